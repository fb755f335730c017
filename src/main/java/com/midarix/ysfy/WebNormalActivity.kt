/*
 * Displays one web page in the SDK's WebView, loading the "url" intent extra and, when a non-empty
 * "title" extra is given, showing a header bar with that title and a back button. onCreate must
 * assign the lateinit webView before initWebConfig and initData, since both read it. Back presses
 * step through the page's history before leaving, and page script can also close the screen
 * through nativeGoBack, exposed under the name "android".
 */
package com.midarix.ysfy

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.tencent.smtt.sdk.WebView

class WebNormalActivity : AppCompatActivity() {

    private lateinit var webView: WebView
    /**
     * Stays "" when the intent carries no "url" extra, and initData loads whatever is held here.
     */
    private var url: String = ""
    /**
     * While this stays empty the header bar keeps its layout visibility and no title is set.
     */
    private var title: String = ""
    var openLive: Boolean = false

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor to take effect; any
     * exception is printed and swallowed so onCreate carries on.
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

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_normal)
        setWindowStatusBarColor(this)
        webView = findViewById(R.id.web_view)
        val urlExtra = intent.getStringExtra("url")
        if (urlExtra != null) {
            url = urlExtra
        }
        val titleExtra = intent.getStringExtra("title")
        if (titleExtra != null) {
            title = titleExtra
        }
        if (title.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.rl_header).visibility = View.VISIBLE
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            val ivBack = findViewById<ImageFilterView>(R.id.iv_back)
            ivBack.setOnClickListener {
                finish()
            }
            tvTitle.text = title
        }
        initWebConfig()
        initData()
        findViewById<ImageFilterView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun initWebConfig() {
        // The display-cutout option is set only when the extension object is present.
        if (webView.settingsExtension != null) {
            webView.settingsExtension.setDisplayCutoutEnable(true)
        }
        webView.settings.javaScriptEnabled = true

        webView.settings.domStorageEnabled = true
        // Page script reaches this activity as window.android; only methods marked
        // @JavascriptInterface, such as nativeGoBack, are callable from it.
        webView.addJavascriptInterface(this, "android")
    }

    private fun initData() {
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        // Each back press pops one page of history; the activity closes only once none remains.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @JavascriptInterface
    fun nativeGoBack() {
        finish()
    }

}
