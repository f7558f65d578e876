/*
 * Settings screen for one camera, opened with the CAMERA_ID and DEVICE_NAME extras. initView reads
 * both, shows the name and wires each row: info and rename open child screens with the same id,
 * while unbind and the two device actions go to LiveSettingViewModel. initViewModel ties the
 * loading flag to the base class's dialog and closes the screen with RESULT_OK once an unbind
 * result arrives. A renamed camera reaches this screen through onMessageEvent rather than a
 * reload.
 */
package com.cybero.live.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.flyco.dialog.listener.OnOperItemClickL
import com.flyco.dialog.widget.ActionSheetDialog
import com.cybero.live.R
import com.cybero.live.annotation.BindEventBus
import com.cybero.live.base.BaseActivity
import com.cybero.live.ui.dialog.LiveSettingWarningDialog
import com.cybero.live.ui.viewmodel.LiveSettingViewModel
import com.cybero.live.utils.MyObserver
import com.noober.background.view.BLButton

//摄像机ID
const val CAMERA_ID = "CAMERA_ID"

//摄像机名称
const val DEVICE_NAME = "DEVICE_NAME"

//设置页
@BindEventBus
class LiveSettingAcitivty : BaseActivity() {

    private val viewModel by viewModels<LiveSettingViewModel>()

    private lateinit var mCameraId: String

    private lateinit var mDeviceName: String

    override fun initView() {
        // A missing extra leaves an empty id, which is still forwarded to the child screens and
        // view-model calls.
        mCameraId = intent.getStringExtra(CAMERA_ID) ?: ""
        mDeviceName = intent.getStringExtra(DEVICE_NAME) ?: ""
        findViewById<TextView>(R.id.title_info).text = "设置"
        findViewById<TextView>(R.id.tv_device_name).text = mDeviceName
        // Back returns RESULT_OK, the same result as the unbind path, so the caller cannot tell
        // the two exits apart.
        findViewById<ImageView>(R.id.title_back).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_info).setOnClickListener {
            startActivity(Intent(this, LiveSettingInfoActivity::class.java).apply {
                putExtra(CAMERA_ID, mCameraId)
            })
        }
        findViewById<RelativeLayout>(R.id.rl_name).setOnClickListener {
            startActivity(Intent(this, CameraNameActivity::class.java).apply {
                putExtra(CAMERA_ID, mCameraId)
            })
        }
        findViewById<BLButton>(R.id.tv_unbind).setOnClickListener {
            viewModel.getUnBindData(mCameraId)
        }
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            // Clearing is sent only after the warning dialog confirms, with the fixed action
            // "2000".
            LiveSettingWarningDialog(this) {
                viewModel.getData(mCameraId, action = "2000")
            }.show()
        }
        findViewById<RelativeLayout>(R.id.rl_rotate).setOnClickListener {
            // The sheet lists strKeyItems, and the tapped position indexes strValueItems, so both
            // arrays must keep the same length and order; for example, position 2 sends action
            // "1010".
            ActionSheetDialog(this, strKeyItems, null).run {
                isTitleShow(false).show()
                setOnOperItemClickL(OnOperItemClickL { parent, view, position, id ->
                    viewModel.getData(mCameraId, action = strValueItems[position])
                    dismiss()
                })
            }
        }
    }


    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.activity_live_setting_acitivty

    override fun initViewModel() {

        viewModel.loadingLiveData.observe(this, MyObserver({
            // Only a value that reads as true, ignoring case, shows the dialog; anything else
            // dismisses it.
            if (it.toBoolean()) {
                mLoadingDialog.show()
            } else {
                mLoadingDialog.dismiss()
            }
        }))

        // Nothing on screen changes after a device action; its result is handled only by
        // MyObserver with showToast set.
        viewModel.dataResultLiveData.observe(this, MyObserver({

        }, showToast = true))
        viewModel.unBindResultLiveData.observe(this, MyObserver({
            setResult(Activity.RESULT_OK)
            finish()
        }))
    }

    override fun onMessageEvent(vararg array: String?) {
        super.onMessageEvent(*array)
        // Every event goes to the base handler first; only this tag then puts the event's second
        // entry in as the shown name.
        if (array[0] == "更新摄像头名称") {
            findViewById<TextView>(R.id.tv_device_name).text = array[1]
        }
    }

    val strKeyItems = arrayOf(
        "左右翻转关",
        "左右翻转开",
        "上下翻转关",
        "上下翻转开"
    )

    val strValueItems = arrayOf(
        "1000",
        "1001",
        "1010",
        "1011"
    )
}
