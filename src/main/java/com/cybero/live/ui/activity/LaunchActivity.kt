/*
 * Splash screen that decides which screen comes first. If the ad folder holds files, it shows the
 * last one listed with a skip countdown. Otherwise it moves on at once. Either way, startMain
 * picks login or main depending on whether a saved token exists, then finishes this activity so it
 * is not left behind.
 */
package com.cybero.live.ui.activity

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.gyf.immersionbar.ImmersionBar
import com.cybero.live.R
import com.cybero.live.app.Constants
import com.cybero.live.app.MyApp
import com.cybero.live.base.BaseActivity
import com.cybero.live.utils.CountDownTimerUtils
import com.cybero.live.utils.getSharedPreferences
import com.noober.background.view.BLTextView
import com.tool.plant.utils.GlideUtil

class LaunchActivity : BaseActivity() {
    private val mCountDownTimer by lazy { CountDownTimerUtils() }
    override fun initView() {
        ImmersionBar.with(this)
            .transparentStatusBar()  //透明状态栏
            .fitsSystemWindows(false)
            .init()
        // A null or empty listing means there is no ad, so no countdown is started and the label
        // keeps its layout visibility.
        val file = FileUtils.listFilesInDir(Constants.AD_PATH)
        if (file != null && !file.isEmpty()) {
            findViewById<BLTextView>(R.id.tv_time).visibility = View.VISIBLE
            GlideUtil.loadImageFile(
                this,
                file[file.size - 1],
                findViewById(R.id.iv_ad)
            )
            mCountDownTimer.setCountDownInterval(1000)
            // Counts down four seconds in one-second steps. The label shows whole seconds left,
            // for example 2500 ms remaining gives "(2)".
            mCountDownTimer.setMillisInFuture(4000)
            mCountDownTimer.setTickDelegate(object : CountDownTimerUtils.TickDelegate {
                override fun onTick(millisUntilFinished: Long) {
                    findViewById<BLTextView>(R.id.tv_time).text =
                        "跳过 (${millisUntilFinished / 1000})"
                }
            })
            mCountDownTimer.setFinishDelegate(object : CountDownTimerUtils.FinishDelegate {
                override fun onFinish() {
                    findViewById<BLTextView>(R.id.tv_time).text = "跳过 (0)"
                    startMain()
                }
            })
            mCountDownTimer.start()
        } else {
            startMain()
        }
        // Tapping the label skips the rest of the countdown and moves on right away.
        findViewById<BLTextView>(R.id.tv_time).setOnClickListener {
            startMain()
        }
    }

    private fun startMain() {
        // A missing token reads as empty and leads to login; a stored token is copied into
        // MyApp.mToken before the main screen opens.
        val token = getSharedPreferences().getString("TOKEN", "")!!
        if (token.isEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            MyApp.mToken=token
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun initData() {
    }

    override fun initViewModel() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown started in initView when this screen goes away.
        mCountDownTimer.cancel()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_launch
    }
}
