/*
 * Shows read-only details for the camera id in the CAMERA_ID extra. initData asks
 * LiveSettingInfoViewModel for the info. The observer set in initViewModel parses the JSON string
 * it delivers into CameraInfoBean, then fills the text views and cover image. initData reads
 * mCameraId, which initView assigns, so initView has to run first or the lateinit read throws.
 */
package com.cybero.live.ui.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.activity.viewModels
import com.google.gson.Gson
import com.cybero.live.R
import com.cybero.live.base.BaseActivity
import com.cybero.live.bean.CameraInfoBean
import com.cybero.live.ui.viewmodel.LiveSettingInfoViewModel
import com.cybero.live.utils.MyObserver
import com.cybero.live.utils.copy
import com.tool.plant.utils.GlideUtil

//设置页 -- 相机信息界面
class LiveSettingInfoActivity : BaseActivity() {
    lateinit var mCameraId: String
    val viewModel by viewModels<LiveSettingInfoViewModel>()

    override fun initView() {
        findViewById<TextView>(R.id.title_info).text = "摄像机信息"
        mCameraId = intent.getStringExtra(CAMERA_ID) ?: ""
        findViewById<ImageView>(R.id.title_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_camera_sn).setOnClickListener {
            // Copies whatever the serial field shows at tap time: the loaded serial, or the
            // layout's default text before any info arrives.
            copy(findViewById<TextView>(R.id.tv_camera_sn).text.toString())
        }
    }

    override fun initViewModel() {
        viewModel.cameraInfoResultLiveData.observe(this,
            MyObserver({
                // Gson maps the JSON fields onto the bean, and each value is shown exactly as
                // parsed.
                val cameraInfoBean = Gson().fromJson(it, CameraInfoBean::class.java)
                findViewById<TextView>(R.id.tv_camera_id).text = cameraInfoBean.model
                findViewById<TextView>(R.id.tv_wifi_ssid).text = cameraInfoBean.wifi_ssid
                findViewById<TextView>(R.id.tv_os_version).text = cameraInfoBean.os_version
                findViewById<TextView>(R.id.tv_camera_sn).text = cameraInfoBean.camera_sn
                findViewById<TextView>(R.id.tv_ip).text = cameraInfoBean.ip
                findViewById<TextView>(R.id.tv_csp).text = cameraInfoBean.csp
                findViewById<TextView>(R.id.tv_cse).text = cameraInfoBean.cse
                GlideUtil.loadImage(this, cameraInfoBean.image, R.mipmap.live_info_title, findViewById<AppCompatImageView>(R.id.iv_cover))
            }))
    }

    override fun initData() {
        viewModel.getCameraInfo(mCameraId)
    }

    override fun getLayoutId(): Int = R.layout.activity_live_setting_info
}
