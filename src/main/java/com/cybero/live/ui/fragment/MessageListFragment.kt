/*
 * Lists recorded camera messages for a chosen device and day, and plays a selected clip in an
 * embedded video player. The device choice lives in mIsChoiceDevice and mPosition, which index the
 * shared Constants.DEVICE_INFOLIST. The date picker, the device dialog and setDeviceInfo all pass
 * that choice to viewModel.getCameraMsg. Results come back through cameraMsgResultLiveData, are
 * parsed with Gson into the adapter, and the first entry starts playing. Every step looks views up
 * through requireView(), so the fragment's view must exist whenever these methods run.
 */
package com.cybero.live.ui.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.cybero.live.R
import com.cybero.live.annotation.BindEventBus
import com.cybero.live.app.Constants
import com.cybero.live.base.BaseFragment
import com.cybero.live.bean.MessageListBean
import com.cybero.live.ui.adapter.DeviceListAdapter
import com.cybero.live.ui.view.MyStandardGSYVideoPlayer
import com.cybero.live.ui.viewmodel.MessageListViewModel
import com.cybero.live.utils.MyObserver
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import java.util.TimeZone
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

@BindEventBus
class MessageListFragment : BaseFragment() {

    val viewModel by viewModels<MessageListViewModel>()
    private val mAdapter by lazy { DeviceListAdapter(null) }
    /**
     * Starts false and becomes true only after the user picks a row in the device dialog; every
     * request sends its current value.
     */
    var mIsChoiceDevice = false
    /**
     * Index into Constants.DEVICE_INFOLIST, shared by the date and device buttons.
     */
    var mPosition = 0

    override fun getLayoutId(): Int = R.layout.fragment_message_list

    override fun initView(view: View) {
        // Top padding equal to the status bar height keeps the content below the status bar.
        requireView().findViewById<LinearLayout>(R.id.ll_message)
            .setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        requireView().findViewById<AppCompatButton>(R.id.bt_time).setOnClickListener {
            // Without this check, reading DEVICE_INFOLIST[mPosition] below would fail on an empty
            // list.
            if (Constants.DEVICE_INFOLIST.isNullOrEmpty()) {
                ToastUtils.showShort("没有检测到设备")
                return@setOnClickListener
            }
            val datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText("请选择观看日期")
                .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                .build()
            datePicker.addOnPositiveButtonClickListener {
                // 减去时区偏移，得到当地当天零点
                // The picker returns UTC midnight, and subtracting the local zone's offset then
                // yields local midnight. In UTC+8 that is 28,800,000 ms, so begin moves 8 hours
                // earlier; west of UTC it moves later.
                val zoneOffset = TimeZone.getDefault().getOffset(it)
                val begin = it - zoneOffset
                viewModel.getCameraMsg(
                    mIsChoiceDevice,
                    Constants.DEVICE_INFOLIST[mPosition].camera_id,
                    begin,
                    begin + 86400000
                )
            }
            datePicker.show(childFragmentManager, "MaterialDatePicker")
        }
        requireView().findViewById<AppCompatButton>(R.id.bt_device).setOnClickListener {
            val list = mutableListOf<String>()
            for (i in 0 until Constants.DEVICE_INFOLIST.size) {
                list.add(Constants.DEVICE_INFOLIST[i].camera_name)
            }
            val builder = MaterialAlertDialogBuilder(mContext).setTitle("选择要查看的设备")
            // The list was filled in DEVICE_INFOLIST order, so the tapped row index `which` maps
            // straight to that device.
            builder.setItems(list.toTypedArray()) { dialog, which ->
                mIsChoiceDevice = true
                mPosition = which
                requireView().findViewById<TextView>(R.id.tv_camera_name).text =
                    Constants.DEVICE_INFOLIST[mPosition].camera_name
                // Unlike the date path, this request passes no begin or end time.
                viewModel.getCameraMsg(
                    mIsChoiceDevice,
                    Constants.DEVICE_INFOLIST[mPosition].camera_id
                )
            }
            builder.show()
        }

        // With exactly one device, setDeviceInfo already issues a request here.
        setDeviceInfo()
        initVideo()


        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Tapping a row replays that row's url, and setUpPlayLogic picks the engine again for it.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).run {
                setUpPlayLogic(mAdapter.data[position].url)
            }
        }
    }

    private fun initVideo() {
        requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).titleTextView.visibility = View.GONE
        requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).backButton.visibility = View.GONE
        requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).layoutParams.run {
            width = ScreenUtils.getScreenWidth()
            // Integer math gives a 16:9 box, for example a width of 1080 gives 1080 * 9 / 16 =
            // 607.
            height = width * 9 / 16
            requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).layoutParams = this
        }

        // Turns off touch gestures, the full-screen animation and automatic rotation on the
        // player.
        GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setShowFullAnimation(false)
            .setRotateViewAuto(false)
            .build(requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player))
    }


    override fun initViewModel() {
        viewModel.cameraMsgResultLiveData.observe(
            this,
            MyObserver({ json ->
                val msg = Gson().fromJson(json, MessageListBean::class.java).msg
                mAdapter.setNewInstance(msg)
                if (msg.isNullOrEmpty()) {
                    // On an empty result the player is left on whatever clip it had before.
                    mAdapter.setEmptyView(R.layout.view_rv_empty)
                } else {
                    requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).run {
                        // A non-empty result starts playing its first entry right away.
                        setUpPlayLogic(msg[0].url)
                    }
                }
            })
        )
    }

    override fun initData() {
        // The first load sends an empty camera id, before the user has chosen any device.
        viewModel.getCameraMsg(mIsChoiceDevice, "")
    }

    override fun onPause() {
        // The player pauses with the fragment and resumes without a seek argument in onResume.
        requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).currentPlayer.onVideoPause()
        super.onPause()
    }

    override fun onResume() {
        requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).currentPlayer.onVideoResume(false)
        super.onResume()
    }

    override fun onDestroyView() {
        // The player is released before super.onDestroyView, while requireView() can still return
        // the view.
        requireView().findViewById<MyStandardGSYVideoPlayer>(R.id.detail_player).currentPlayer.release()
        super.onDestroyView()
    }

    private fun setDeviceInfo() {
        // A device picked from a longer list is gone, so the choice falls back to the first one.
        if (mPosition >= Constants.DEVICE_INFOLIST.size) mPosition = 0
        // Only a list with two or more devices shows the device button; with zero or one there is
        // nothing to pick.
        when (Constants.DEVICE_INFOLIST.size) {
            0 -> {
                requireView().findViewById<AppCompatButton>(R.id.bt_device).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_camera_name).text = "暂无设备"
            }
            1 -> {
                requireView().findViewById<AppCompatButton>(R.id.bt_device).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_camera_name).text =
                    Constants.DEVICE_INFOLIST[0].camera_name
                // A single device loads its messages at once, while several wait for a choice in
                // the dialog.
                viewModel.getCameraMsg(mIsChoiceDevice, Constants.DEVICE_INFOLIST[0].camera_id)
            }
            else -> {
                requireView().findViewById<AppCompatButton>(R.id.bt_device).visibility = View.VISIBLE
            }
        }
    }

    override fun onMessageEvent(vararg event: String?) {
        super.onMessageEvent(*event)
        // Only the first event argument is compared, and a match re-runs setDeviceInfo so the
        // button, label and index follow the current DEVICE_INFOLIST.
        if (event[0] == "更新消息设备") {
            setDeviceInfo()
        }
    }

    fun MyStandardGSYVideoPlayer.setUpPlayLogic(url: String) {
        // rtmp 流使用 Exo 内核
        if (url.startsWith("rtmp")) {
            // PlayerFactory's manager is global, so it is set again before each setUp; otherwise
            // the engine from the previous URL would stay in use.
            PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
        } else {
            PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
        }
        // setUp must come before startPlayLogic.
        setUp(url, false, "")
        startPlayLogic()
    }

    companion object {
        @JvmStatic
        fun newInstance() = MessageListFragment()
    }
}
