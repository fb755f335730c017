/*
 * Shows the page named by the "url" extra in a com.tencent.smtt WebView and lets a toggle start or
 * stop a live session through FormRequest. openLive tracks the state the user asked for. The click
 * flips it and sends the matching request, and a failure callback flips it back and shows a toast.
 * Pages can close the screen through the "android" JavaScript bridge.
 */
package com.midarix.ysfy

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.utils.widget.ImageFilterView
import com.tencent.smtt.sdk.WebView
import com.midarix.ysfy.net.FormRequest
import com.midarix.ysfy.net.IRequestCallBack
import com.midarix.ysfy.utils.ToastYYQ

class WebActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    private var url = ""
    var openLive = false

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
        setContentView(R.layout.activity_web)

        setWindowStatusBarColor(this)

        webView = findViewById(R.id.web_view)

        url = intent.getStringExtra("url").orEmpty()
        // Configuration runs before initData because initData loads the URL; script support and
        // the bridge must exist before the page starts.
        initWebConfig()
        initData()

        findViewById<ImageFilterView>(R.id.iv_back).setOnClickListener { finish() }
    }

    private fun initWebConfig() {
        // settingsExtension may be null, in which case the cutout setting is skipped.
        webView.settingsExtension?.setDisplayCutoutEnable(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Pages reach nativeGoBack as window.android.nativeGoBack().
        webView.addJavascriptInterface(this, "android")
    }

    private fun initData() {
        webView.loadUrl(url)

        findViewById<TextView>(R.id.tv_switch).setOnClickListener {
            // openLive is flipped before the request is sent; a failed request flips it back.
            if(openLive){
                openLive = false
                closeLive()
            }else{
                openLive = true
                openLive()
            }
        }
    }

    override fun onBackPressed() {
        // Back walks the page history first and only leaves the activity when there is nothing to
        // go back to.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Posts the id, no and company fields to live/live/start; company is sent as the text "null",
     * not omitted.
     */
    private fun openLive(){
        val map : HashMap<String,String> = hashMapOf()
        map["id"] = "9680d9d47da4a7e9017dfc0cf0b3200e"
        map["no"] = "910005779534"
        map["company"] = "null"
        val request = FormRequest(this)
        request.methodName = "live/live/start"
        request.token = "YOUR_ACCESS_TOKEN"
        // A failed start is shown to the user; success needs no message.
        request.dataResource = true
        request.setJsonParam(map)
            .requestCallBack(object : IRequestCallBack {
                // openLive was already set true by the click, so success has nothing to update.
                override fun success(data: String?) {
                }

                override fun failure(code: Int, msg: String?) {
                    openLive = false
                    // A blank server message falls back to a fixed start-failure text.
                    if (TextUtils.isEmpty(msg)) {
                        ToastYYQ.makeText("开启直播失败")
                    } else {
                        ToastYYQ.makeText(msg)
                    }
                }
            })
            .commit()
    }

    /**
     * Mirrors openLive against live/live/stop with the same fields; on failure openLive returns to
     * true because the stop did not go through.
     */
    private fun closeLive(){
        val map : HashMap<String,String> = hashMapOf()
        map["id"] = "9680d9d47da4a7e9017dfc0cf0b3200e"
        map["no"] = "910005779534"
        map["company"] = "null"
        val request = FormRequest(this)
        request.methodName = "live/live/stop"
        request.token = "YOUR_ACCESS_TOKEN"
        request.dataResource = true
        request.setJsonParam(map)
            .requestCallBack(object : IRequestCallBack {
                override fun success(data: String?) {
                }

                override fun failure(code: Int, msg: String?) {
                    openLive = true
                    if (TextUtils.isEmpty(msg)) {
                        ToastYYQ.makeText("关闭直播失败")
                    } else {
                        ToastYYQ.makeText(msg)
                    }
                }
            })
            .commit()
    }

    /**
     * Called from page script; closes the activity outright rather than stepping back in WebView
     * history as onBackPressed does.
     */
    @JavascriptInterface
    fun nativeGoBack() {
        finish()
    }
}
