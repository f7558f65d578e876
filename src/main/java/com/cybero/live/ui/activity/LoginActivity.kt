/*
 * Runs a login screen that sends a phone number and a second input field to LoginModel, and can
 * also ask the view model to send an SMS for that number. A click on login first checks that both
 * fields are filled and that the agreement checkbox is ticked; the checkbox label carries two
 * clickable links that open web pages. Results come back through the three LiveData streams
 * observed in initViewModel: SMS results drive a 60-second countdown on the send button, a login
 * result stores the token and opens MainActivity, and the loading stream shows or hides the
 * dialog. One lazily created CountDownTimerUtils is shared by sendCode, the SMS observer and
 * onDestroy.
 */
package com.cybero.live.ui.activity

import android.content.Intent
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.cybero.live.R
import com.cybero.live.app.MyApp
import com.cybero.live.base.BaseActivity
import com.cybero.live.bean.LoginBean
import com.cybero.live.ui.viewmodel.LoginModel
import com.cybero.live.utils.CountDownTimerUtils
import com.cybero.live.utils.MyObserver
import com.cybero.live.utils.getSharedPreferences
import com.noober.background.view.BLButton
import com.noober.background.view.BLTextView

class LoginActivity : BaseActivity() {
    private val viewModel: LoginModel by viewModels()
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }


    override fun initView() {
        ImmersionBar.with(this).transparentStatusBar().fitsSystemWindows(false).init()
        // SpanUtils builds the whole label and applies it to the checkbox in create(); each of the
        // two ClickableSpans opens its page through startWeb with the matching title.
        SpanUtils.with(findViewById(R.id.checkbox))
            .append("未注册手机号登录后将自动生成账号，且代表您已充分阅读并同意")
            .append("《用户协议》").setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startWeb("https://www.app-site.example/UserServiceAgreement.html", "用户协议")
                }

                // Recolours the link text with the app colour and removes the underline that
                // ClickableSpan draws by default.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.main_32C)
                    ds.isUnderlineText = false
                }
            }).append("和")
            .append("《隐私政策》").setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startWeb("https://www.app-site.example/UserPrivacyAgreement.html", "隐私政策")
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.main_32C)
                    ds.isUnderlineText = false
                }
            }).create()
        // Without LinkMovementMethod the spans would not receive clicks; the transparent highlight
        // stops a tinted box appearing behind a tapped link.
        findViewById<CheckBox>(R.id.checkbox).movementMethod = LinkMovementMethod.getInstance()
        findViewById<CheckBox>(R.id.checkbox).highlightColor =
            ContextCompat.getColor(this, android.R.color.transparent)
        findViewById<BLButton>(R.id.tv_login).setOnClickListener {
            // Empty fields are checked before the agreement, so with both problems present only
            // the "fill in" toast appears.
            if (findViewById<EditText>(R.id.et_phone).text.toString().isNotEmpty() &&
                findViewById<EditText>(R.id.et_pwd).text.toString().isNotEmpty()
            ) {
                if (!findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    ToastUtils.showShort("请勾选协议")
                    return@setOnClickListener
                }
                viewModel.getLogin(
                    findViewById<EditText>(R.id.et_phone).text.toString(),
                    findViewById<EditText>(R.id.et_pwd).text.toString()
                )
            } else {
                ToastUtils.showShort("请填写完整信息")
            }
        }
        findViewById<BLTextView>(R.id.tv_send_code).setOnClickListener {
            // Only the length is checked, so any 11-character input is sent to getSms.
            if (findViewById<EditText>(R.id.et_phone).text.toString().isNotEmpty() && findViewById<EditText>(R.id.et_phone).text.toString().length == 11
            ) {
                viewModel.getSms(findViewById<EditText>(R.id.et_phone).text.toString())
            } else {
                ToastUtils.showShort("请输入有效的手机号")
            }
        }
    }

    override fun initViewModel() {
        // The first callback starts the countdown and the third cancels the shared timer; the
        // second does nothing.
        viewModel.smsResultLiveData.observe(this, MyObserver({
            sendCode()
        }, {

        }, {
            mCountDownTimer.cancel()
        }))
        viewModel.loginResultLiveData.observe(this, MyObserver({
            // The login payload is parsed as LoginBean, and its token is kept in MyApp.mToken and
            // saved under "TOKEN". The phone is read from the field when the result arrives.
            val data = Gson().fromJson(it, LoginBean::class.java)
            MyApp.mToken = data.token
            val edit = getSharedPreferences().edit()
            edit.putString("TOKEN", MyApp.mToken)
            edit.putString("PHONE", findViewById<EditText>(R.id.et_phone).text.toString())
            edit.apply()
            startActivity(Intent(this, MainActivity::class.java))
            // finish removes this screen, so back from MainActivity does not return to login.
            finish()
        }))
        viewModel.loadingLiveData.observe(this,MyObserver({
            // The value is a string, and toBoolean is true only for "true" in any letter case;
            // every other value dismisses the dialog.
            if (it.toBoolean()){
                mLoadingDialog.show()
            }else{
                mLoadingDialog.dismiss()
            }
        }))
    }
    /**
     * The button stays disabled while counting. If the tick delegate receives 45000, the label
     * reads "45 s"; on finish it is re-enabled with a retry label.
     */
    private fun sendCode() {
        findViewById<BLTextView>(R.id.tv_send_code).isEnabled = false
        // The interval and duration are set again before every start, so the same timer can be
        // reused for later sends.
        mCountDownTimer.setCountDownInterval(1000)
        mCountDownTimer.setMillisInFuture(60 * 1000)
        mCountDownTimer.setTickDelegate { l -> findViewById<BLTextView>(R.id.tv_send_code).text = "${l / 1000} s" }
        mCountDownTimer.setFinishDelegate {
            findViewById<BLTextView>(R.id.tv_send_code).isEnabled = true
            findViewById<BLTextView>(R.id.tv_send_code).text = "点击重试"
        }
        mCountDownTimer.start()
    }
    private val mCountDownTimer: CountDownTimerUtils by lazy {
        CountDownTimerUtils()
    }

    override fun onDestroy() {
        // Because the timer is lazy, this call creates it if no code was ever sent.
        mCountDownTimer.cancel()
        super.onDestroy()
    }

    /**
     * It starts at 0, so the first back press always shows the toast; only a second press within
     * 2000 ms of it leaves the screen.
     */
    private var previousTimeMillis: Long = 0
    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - previousTimeMillis < 2000) {
            super.onBackPressed()
        } else {
            ToastUtils.showShort("在按一次退出应用")
            previousTimeMillis = currentTimeMillis
        }
    }
}
