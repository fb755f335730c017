/*
 * Runs the launch sequence: it records the launch data URI in App.webData, clears WebView cookies,
 * then checks a stored consent flag. Until "qx" is true, a consent panel with two linked documents
 * is shown. Accepting stores the flag and moves on, and declining finishes the activity. showPage
 * then either shows the four-page guide or waits one second and calls jumpMain. jumpMain routes to
 * CitySelectActivity or MainActivity depending on whether "city" is stored.
 */
package com.midarix.ysfy

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.midarix.ysfy.databinding.ActivitySplashBinding
import com.midarix.ysfy.fragment.GuideFourFragment
import com.midarix.ysfy.fragment.GuideOneFragment
import com.midarix.ysfy.fragment.GuideThreeFragment
import com.midarix.ysfy.fragment.GuideTwoFragment

class SplashActivity : AppCompatActivity() {

    lateinit var binding: ActivitySplashBinding
    private var loadingDialog: WaitDialog? = null
    lateinit var fAdapter: FragmentAdapter

    /**
     * Paints the status bar black; any exception from the window or resources is printed and
     * ignored, leaving the default bar.
     */
    fun setWindowStatusBarColor(activity: Activity) {
        try {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = activity.resources.getColor(R.color.black)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the data URI this activity was launched with; onNewIntent replaces it when the
        // activity is reused for a new intent.
        App.webData = intent.dataString
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setWindowStatusBarColor(this)
        loadingDialog = WaitDialog(this)

        initData()

        //清除Cookie
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, cookie changes go through CookieSyncManager, which has to be
            // created before getInstance and synced afterwards to persist the removal.
            CookieSyncManager.createInstance(this)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            CookieSyncManager.getInstance().sync()
            CookieSyncManager.getInstance().startSync()
        } else {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            App.webData = intent.dataString
        }
    }

    private fun initData() {
        // Until "qx" reads true, the consent panel is shown and navigation waits for the user's
        // answer.
        if (!PreferencesUtils.getBoolean(this,"qx")){
            binding.inQd.llQx.visibility = View.VISIBLE
            initTipData()
            binding.inQd.tvOk.setOnClickListener {
                binding.inQd.llQx.visibility = View.GONE
                // The flag is saved before showPage so later launches skip the panel.
                PreferencesUtils.putBoolean(this,"qx",true)
                showPage()
            }
            // Declining saves nothing, so the panel reappears on the next launch.
            binding.inQd.tvNo.setOnClickListener { finish() }
        }else{
            showPage()
        }
    }

    private fun showPage() {
        // Until jumpMain has stored first_enter, each launch shows the guide pager instead of the
        // timed jump.
        if (!PreferencesUtils.getBoolean(this, "first_enter")) {
            binding.rlBg.visibility = View.GONE
            guide()
        } else {
            // The one-second delay runs off the main thread, so jumpMain starts activities from a
            // background thread; a splash closed meanwhile (back) starts nothing.
            Thread {
                Thread.sleep(1000)
                if (!isFinishing) jumpMain()
            }.start()
        }
    }

    fun jumpMain() {
        PreferencesUtils.putBoolean(this, "first_enter", true)
        // isNullOrEmpty catches both a never-set city and the blank value CitySelectActivity
        // writes on entry.
        if (PreferencesUtils.getString(this,"city").isNullOrEmpty()){
            startActivity(Intent(this,CitySelectActivity::class.java))
        }else{
            startActivity(Intent(this,MainActivity::class.java))
        }
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish()
    }

    private fun guide(){
        val mList: ArrayList<Fragment> = arrayListOf()
        mList.add(GuideOneFragment())
        mList.add(GuideTwoFragment())
        mList.add(GuideThreeFragment())
        mList.add(GuideFourFragment())
        fAdapter = FragmentAdapter(supportFragmentManager,mList)

        // With four pages, a limit of 4 keeps every guide fragment alive instead of recreating it
        // on swipe.
        binding.viewPager.offscreenPageLimit = 4
        binding.viewPager.adapter = fAdapter
        binding.viewPager.currentItem = 0
    }

    fun initTipData() {
        val builder = SpannableStringBuilder("您可以随时在系统设置中关闭以上权限，请在使用云上妇幼前查看并同意完整的")
        var spannableString: SpannableString = SpannableString("用户服务协议")
        // Each phrase opens WebNormalActivity with its own title and url extras.
        var clickSpan = Clickable(View.OnClickListener { startActivity(Intent(this,WebNormalActivity::class.java).putExtra("title","用户服务协议").putExtra("url", Constant.USER_AGREEMENT)) })
        // Both spans cover the whole phrase, indices 0 to its length, so the entire text is
        // tappable and coloured.
        spannableString.setSpan(clickSpan, 0, "用户服务协议".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,R.color.guide_main)), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spannableString)
        builder.append("以及")
        spannableString = SpannableString("隐私条款")
        clickSpan = Clickable(View.OnClickListener { startActivity(Intent(this,WebNormalActivity::class.java).putExtra("title","隐私条款").putExtra("url", Constant.USER_PRIVACY)) })
        spannableString.setSpan(clickSpan, 0, "隐私条款".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,R.color.guide_main)), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(spannableString)
        binding.inQd.tvAccept.text = builder
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan, so the
        // links would not respond.
        binding.inQd.tvAccept.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Forwards span clicks to the wrapped listener and draws the text in the paint's link colour
     * without underline.
     */
    open inner class Clickable(private val mListener: View.OnClickListener) : ClickableSpan(),
        View.OnClickListener {
        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }

}
