/*
 * Lets the user rename one camera. The camera ID arrives as an Intent extra, and the save button
 * sends that ID and the typed name through LiveSettingViewModel.getData. The observer set up in
 * initViewModel then broadcasts the new name and closes the screen. The save button stays disabled
 * while a request is pending and is re-enabled from the observer.
 */
package com.cybero.live.ui.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.blankj.utilcode.util.ToastUtils
import com.home.net_library.utils.EventBusUtil
import com.cybero.live.R
import com.cybero.live.base.BaseActivity
import com.cybero.live.ui.viewmodel.LiveSettingViewModel
import com.cybero.live.utils.MyObserver
import com.noober.background.view.BLButton

class CameraNameActivity : BaseActivity() {
    private val viewModel: LiveSettingViewModel by viewModels()
    override fun initData() {
    }

    /**
     * Holds an empty string when the launching Intent has no CAMERA_ID extra, and that value is
     * still sent on save.
     */
    private lateinit var mCameraId: String

    override fun initView() {
        findViewById<TextView>(R.id.title_info).text = "摄像头名称"
        findViewById<ImageView>(R.id.title_back).setOnClickListener {
            finish()
        }
        mCameraId = intent.getStringExtra(CAMERA_ID) ?: ""

        findViewById<BLButton>(R.id.bt_save).setOnClickListener {
            // Disabled first to block repeat taps; the empty-name branch turns it back on before
            // returning without a request.
            findViewById<BLButton>(R.id.bt_save).isEnabled = false
            if (findViewById<EditText>(R.id.et_name).text.isEmpty()) {
                ToastUtils.showShort("请输入设备名称")
                findViewById<BLButton>(R.id.bt_save).isEnabled = true
                return@setOnClickListener
            }
            viewModel.getData(mCameraId, findViewById<EditText>(R.id.et_name).text.toString())
        }

    }

    override fun initViewModel() {
        viewModel.dataResultLiveData.observe(this,
            MyObserver({
                // Posts the text read again from the input field under a fixed string key, so it
                // is the same name that was just sent.
                EventBusUtil.post("更新摄像头名称", findViewById<EditText>(R.id.et_name).text.toString())
                finish()
            }, showToast = true, alwaysExcueteOnFinish = {
                findViewById<BLButton>(R.id.bt_save).isEnabled = true
            }))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera_name
    }
}
