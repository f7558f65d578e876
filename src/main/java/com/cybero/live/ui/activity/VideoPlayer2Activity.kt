/*
 * Plays one camera's video, either live or as recorded playback, chosen by the boolean "TYPE"
 * extra, with the camera itself passed as JSON in the "DEVICE_INFO" extra. initView parses the
 * extras and wires the views, initViewModel subscribes to the camera-message and playback results,
 * and initData either starts the live URL or requests a playback window, then always asks for the
 * camera's messages. initData reads mIsLiveing and mDeviceInfo, so initView must have run first.
 * Every source, whether the live URL, a message item or a playback result, is played through
 * setUpPlayLogic. Switching mode finishes this screen and reopens it with the flag inverted, while
 * mute state lives in the shared GSYVideoManager.
 */
package com.cybero.live.ui.activity

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.google.gson.Gson
import com.cybero.live.R
import com.cybero.live.base.BaseActivity
import com.cybero.live.bean.DeviceListItemBean
import com.cybero.live.bean.MessageListBean
import com.cybero.live.bean.VideoBean
import com.cybero.live.ui.adapter.DeviceListAdapter
import com.cybero.live.ui.view.MyStandardGSYVideoPlayer
import com.cybero.live.ui.viewmodel.VideoDetailViewModel
import com.cybero.live.utils.MyObserver
import com.cybero.live.utils.savePhoto
import com.cybero.live.utils.setDrawableTop
import com.noober.background.view.BLTextView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import java.io.File
import java.util.TimeZone
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class VideoPlayer2Activity : BaseActivity() {

    /**
     * Supplies camera messages and playback results through the two LiveData observed in
     * initViewModel.
     */
    internal val mViewModel: VideoDetailViewModel by viewModels()

    /**
     * Starts with null data and is filled by setNewInstance once camera messages arrive.
     */
    private val mAdapter: DeviceListAdapter by lazy { DeviceListAdapter(null) }

    /**
     * Stays unset if the "DEVICE_INFO" extra is missing, and then the title lookup in initView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mDeviceInfo: DeviceListItemBean

    /**
     * True means live mode. The notNull delegate throws if this is read before initView assigns
     * it.
     */
    private var mIsLiveing: Boolean by Delegates.notNull()

    private lateinit var mOrientationUtils: OrientationUtils

    /**
     * 3,600,000 ms, the length of both the default playback label and every picked playback
     * window.
     */
    val mOneHourMillis = 60 * 60 * 1000 //一小时毫秒数

    override fun initView() {
        intent.getStringExtra("DEVICE_INFO")?.let { deviceInfo ->
            mDeviceInfo =
                Gson().fromJson(deviceInfo, DeviceListItemBean::class.java)
        }
        // Defaults to true, so a screen opened without "TYPE" starts in live mode.
        val type = intent.getBooleanExtra("TYPE", true)
        if (type) {
            findViewById<TextView>(R.id.title_info).text = "${mDeviceInfo.camera_name} 直播"
        } else {
            findViewById<TextView>(R.id.title_info).text = "${mDeviceInfo.camera_name} 回看"
        }
        mIsLiveing = type
        findViewById<ImageView>(R.id.title_back).setOnClickListener {
            finish()
        }
        initVideo()
        initClick()

        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Tapping a message replaces whatever is playing with that item's url.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            setUpPlayLogic(findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player),mAdapter.data[position].url)
        }
    }

    private fun initVideo() {
        findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).titleTextView.visibility = View.GONE
        findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).backButton.visibility = View.GONE

        mOrientationUtils = OrientationUtils(this, findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player))
        // Automatic rotation is off. The screen only rotates through resolveByClick in the two
        // fullscreen handlers.
        mOrientationUtils.setEnable(false)
        GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setShowFullAnimation(false)
            .setRotateViewAuto(false)
            .setNeedLockFull(true)
            .build(findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player))
    }

    override fun initViewModel() {
        // Each response is parsed as MessageListBean, and its msg list replaces the adapter's
        // data.
        mViewModel.cameraMsgResultLiveData.observe(this, MyObserver({
            mAdapter.setNewInstance(Gson().fromJson(it,MessageListBean::class.java).msg)
        }))
        mViewModel.playbackLiveData.observe(this,MyObserver({
            val videoBean = Gson().fromJson(it, VideoBean::class.java)
            // A null or empty result only shows the toast, so whatever was playing before keeps
            // playing.
            if (videoBean.result.isNullOrEmpty()) {
                ToastUtils.showLong("请重新选择时间")
                return@MyObserver
            }
            setUpPlayLogic(findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player),videoBean.result!!)
        }))
    }
    override fun initData() {
        // The icon shows the shared GSYVideoManager mute flag, which carries over from the previous
        // player screen.
        setDrawableTop(findViewById<TextView>(R.id.tv_sy), if (GSYVideoManager.instance().isNeedMute) R.mipmap.video_icon_jy else R.mipmap.video_icon_sy)
        // Live mode plays the device's live_url at once and hides the playback time picker row.
        if (mIsLiveing) {
            findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).setLiveing(true)
            setDrawableTop(findViewById<TextView>(R.id.tv_hk), R.mipmap.video_icon_hk)
            findViewById<TextView>(R.id.tv_hk).text = "回看"
            findViewById<RelativeLayout>(R.id.rl_look).visibility = View.GONE
            findViewById<ImageView>(R.id.detail_player_full).visibility = View.VISIBLE

            setUpPlayLogic(findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player),mDeviceInfo.live_url)
        } else {
            findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).setLiveing(false)
            setDrawableTop(findViewById<TextView>(R.id.tv_hk), R.mipmap.video_icon_zb)
            findViewById<TextView>(R.id.tv_hk).text = "直播"
            findViewById<RelativeLayout>(R.id.rl_look).visibility = View.VISIBLE
            // csd is read as hours. A multiple of 24 is shown as days, so 72 becomes 3 days, and
            // 30 is shown as 30 hours. A non-numeric value leaves the label untouched.
            mDeviceInfo.csd.toIntOrNull()?.let {
                if (it % 24 == 0) {
                    findViewById<TextView>(R.id.tv_csd).text = "支持${it / 24}天回看"
                } else {
                    findViewById<TextView>(R.id.tv_csd).text = "云录像未开启，仅支持${mDeviceInfo.csd}小时回看"
                }
            }
            findViewById<ImageView>(R.id.detail_player_full).visibility = View.GONE
            // The label shows the hour before now, for example "14:20 ~ 15:20" at 15:20. The
            // request below passes only camera_id, not these two times.
            val current = System.currentTimeMillis()
            val startTime = current - mOneHourMillis
            findViewById<TextView>(R.id.tv_time).text = TimeUtils.millis2String(startTime, "HH:mm") + " ~ " + TimeUtils.millis2String(current, "HH:mm")
            mViewModel.getPlayBackList(mDeviceInfo.camera_id)
        }
        // Runs in both modes and fills the message list below the player.
        mViewModel.getCameraMsg(mDeviceInfo.camera_id)
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tv_sy).setOnClickListener {
            setNeedMuteSy()
        }
        findViewById<TextView>(R.id.tv_jp).setOnClickListener {
            // The loading dialog is shown on the main thread and dismissed once the IO block
            // returns. The timestamped name keeps captures in filesDir from overwriting each
            // other.
            lifecycleScope.launch(Dispatchers.Main) {
                mLoadingDialog.show()
                withContext(Dispatchers.IO) {
                    val fileName = "${System.currentTimeMillis()}.png"
                    val imagePath = "${filesDir.absolutePath}/$fileName"
                    findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).saveFrame(File(imagePath)) { isSuccess, file ->
                        if (isSuccess) {
                            savePhoto(file, fileName)
                            ToastUtils.showShort("成功保存到相册中")
                        } else {
                            ToastUtils.showShort("保存失败")
                        }
                    }
                }
                mLoadingDialog.dismiss()
            }
        }
        // Same fullscreen entry as the player's own fullscreen button below: rotate by click, then
        // open the window fullscreen.
        findViewById<ImageView>(R.id.detail_player_full).setOnClickListener {
            mOrientationUtils.resolveByClick()
            mOrientationUtils.setIsLand(0)
            findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).startWindowFullscreen(this, false, true)
        }
        findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).fullscreenButton.setOnClickListener {
            mOrientationUtils.resolveByClick()
            mOrientationUtils.setIsLand(0)
            findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).startWindowFullscreen(this, false, true)
        }
        // Finishing first and relaunching with !mIsLiveing replaces this screen instead of
        // stacking a second player. mDeviceInfo is serialized again so the new instance can parse
        // it.
        findViewById<TextView>(R.id.tv_hk).setOnClickListener {
            finish()
            startActivity(
                Intent(this, VideoPlayer2Activity::class.java)
                    .putExtra("TYPE", !mIsLiveing)
                    .putExtra("DEVICE_INFO", Gson().toJson(mDeviceInfo))
            )
        }
        // The date picker chains into a 24-hour time picker, and only the time picker's confirm
        // sends a request. The date preselects today in UTC.
        findViewById<BLTextView>(R.id.tv_look_click).setOnClickListener {
            val datePicker =
                MaterialDatePicker.Builder.datePicker()
                    .setTitleText("请选择观看日期")
                    .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                    .build()
            datePicker.addOnPositiveButtonClickListener {
                //it是毫秒时间戳
                val materialTimePicker =
                    MaterialTimePicker.Builder().setTimeFormat(TimeFormat.CLOCK_24H)
                        .build()
                materialTimePicker.addOnPositiveButtonClickListener { _ ->
                    val hms = materialTimePicker.hour * 60 * 60 * 1000 + materialTimePicker.minute * 60 * 1000
                    val zoneOffset = TimeZone.getDefault().getOffset(it)
                    // The date picker returns UTC midnight of the chosen date, and zoneOffset is the
                    // local zone's offset then, so it - zoneOffset is local midnight of that date. In
                    // UTC+8 zoneOffset is 28,800,000. Picking 14:30 then makes the window 13:30–14:30.
                    val endTime = it - zoneOffset + hms
                    val startTime = endTime - mOneHourMillis
                    // The label is updated right away. If the result comes back empty, the
                    // observer only shows a toast and the label keeps the new window.
                    mViewModel.getPlayBackList(mDeviceInfo.camera_id,startTime,endTime)
                    findViewById<TextView>(R.id.tv_time).text = TimeUtils.millis2String(startTime, "HH:mm") + " ~ " + TimeUtils.millis2String(endTime, "HH:mm")
                }
                materialTimePicker.show(supportFragmentManager, "VideoPlayer2Activity")
            }
            datePicker.show(supportFragmentManager, "VideoPlayer2Activity")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_player2
    }

    override fun onBackPressed() {
        //先返回正常状态
        if (GSYVideoManager.backFromWindowFull(this)) {
            mOrientationUtils.backToProtVideo()
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        // Pauses through currentPlayer rather than the layout view itself.
        findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).currentPlayer.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        // Resumes the same currentPlayer that onPause paused.
        findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).currentPlayer.onVideoResume(false)
        super.onResume()
    }

    override fun onDestroy() {
        // Releases the player and the orientation listener before super.onDestroy, so neither
        // outlives the screen.
        findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).currentPlayer.release()
        mOrientationUtils.releaseListener()
        super.onDestroy()
    }

    private fun setNeedMuteSy() {
        // Flips the shared flag and swaps the icon together, so after a tap the icon matches the
        // flag.
        if (GSYVideoManager.instance().isNeedMute) {
            setDrawableTop(findViewById<TextView>(R.id.tv_sy), R.mipmap.video_icon_sy)
            GSYVideoManager.instance().isNeedMute = false
        } else {
            setDrawableTop(findViewById<TextView>(R.id.tv_sy), R.mipmap.video_icon_jy)
            GSYVideoManager.instance().isNeedMute = true
        }
    }

    fun setUpPlayLogic(gsyVideoPlayer: MyStandardGSYVideoPlayer,url:String) {
        if (url.startsWith("rtmp"))
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        else
            PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
        // Caching while playing is off, and the title is empty because initVideo hides the title
        // view.
        gsyVideoPlayer.setUp(
            url,
            false,
            ""
        )
        gsyVideoPlayer.startPlayLogic()
    }
}
