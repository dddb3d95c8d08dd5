/*
 * Shows a page in a WebView, taking "title" and "url" from the "data" bundle, with a full-screen
 * loading dialog that closes when a page finishes. The activity registers itself as a JavaScript
 * object named "android". Page calls to UrlCallback are forwarded to H5ClickUtils only while the
 * current page's host matches the starting URL's host; the WebViewClient tracks this in foreign.
 * The native side calls into the page by loading javascript: URLs. It calls get_refresh() on
 * handler message 3001 or result code 3005, and get_read_add() on pause and finish. Links whose
 * scheme is not http or https are handed to the system as ACTION_VIEW intents.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.valretro.app.R
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.LoadDialogFragment
import com.valretro.app.utils.H5ClickUtils

/**
 * 用于H5网页加载
 */
class H5WebView : BaseActivity()  {
    private var loadDialog: LoadDialogFragment? = null //加载提示框
    /**
     * Marked volatile because onPageStarted writes it on the UI thread, while UrlCallback reads it
     * on the thread the WebView uses for JavascriptInterface calls.
     */
    @Volatile private var foreign = false //当前页面不在打开的网址的域名下，不接受它的回调

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()

        }
    }

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    /**
     * 处理各自Activity的消息
     */
    override fun dealMessage(msg: Message) {
        super.dealMessage(msg)
        // Message 3001 makes the page refresh itself through its own get_refresh() function.
        if(msg.what == 3001){
            println("请求H5 的地址  ")
            findViewById<WebView>(R.id.newWeb_web).loadUrl("javascript:get_refresh();")
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_web)
        initView()
    }

    private fun initView() {
        val bundle = intent.getBundleExtra("data")
        val title = bundle!!.getString("title", "").toString()
        val pageUrl = bundle.getString("url", "").toString()
        println("请求网址： "+ pageUrl)
        if (pageUrl == "") {
            finish()
        }
        // With an empty title, the back button and title bar are hidden and no click listener is
        // attached to the back button.
        if (title != "") {
            findViewById<TextView>(R.id.top_title).text = title
            findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        } else {
            findViewById<TextView>(R.id.top_back).visibility = View.GONE
            findViewById<View>(R.id.menu_title).visibility = View.GONE
        }


        // On the first call loadDialog is still null, so the safe call skips dismiss.
        loadDialog?.dismiss()
        loadDialog = LoadDialogFragment()
        loadDialog!!.setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.Dialog_FullScreen
        )
        loadDialog!!.show(supportFragmentManager, "")

        //5.0以上不加载https页面里的http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // MIXED_CONTENT_NEVER_ALLOW needs API 21, hence the version check.
            findViewById<WebView>(R.id.newWeb_web).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        //加载需要显示的网页
        findViewById<WebView>(R.id.newWeb_web).loadUrl(pageUrl)

        //设置Web视图
       findViewById<WebView>(R.id.newWeb_web).addJavascriptInterface(this,"android")
        findViewById<WebView>(R.id.newWeb_web).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        findViewById<WebView>(R.id.newWeb_web).settings.javaScriptEnabled = true //支持js
        findViewById<WebView>(R.id.newWeb_web).settings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        findViewById<WebView>(R.id.newWeb_web).settings.blockNetworkImage = false //解决图片不显示
        findViewById<WebView>(R.id.newWeb_web).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.newWeb_web).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.newWeb_web).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.newWeb_web).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.newWeb_web).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Any scheme other than http: or https: is sent to an ACTION_VIEW intent and
                // reported as handled, so the WebView never tries to load it. A launch failure,
                // such as no app for the scheme, is silently ignored. Returning false for http and
                // https lets the WebView load them itself.
                if (!url!!.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                    }

                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Runs at the start of every page. For example, if the start URL is on host a and
                // the user navigates to host b, foreign becomes true and UrlCallback ignores calls
                // until a page on host a starts again.
                foreign = Uri.parse(url).host != Uri.parse(pageUrl).host
            }


            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (loadDialog != null) loadDialog!!.dismiss()
            }
        }
    }

    /**
     * H5 拦截处理
     */
    @JavascriptInterface
    fun UrlCallback(title: String, url: String) {
        // Calls from pages on another host are dropped here.
        if (foreign) return
        System.out.println(title + "********************** JS   ***********************************" + url)
        H5ClickUtils.fragmentH5Click(mActivity, title, url)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // With RESULT_OK, request 2004 reloads the page and request 100 does nothing. A separate
        // result code, 3005, asks the page to refresh. It is posted to the WebView so the
        // javascript: load runs on the UI thread.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                }
                2004 -> {
                    findViewById<WebView>(R.id.newWeb_web).reload()
                }
            }
        }else if(resultCode ==  3005 ){
            //请求H5方法
            findViewById<WebView>(R.id.newWeb_web).post(Runnable {
                println("请求H5方法")
                findViewById<WebView>(R.id.newWeb_web).loadUrl("javascript:get_refresh();")
            })

        }
    }

    override fun onPause() {
        super.onPause()
        addReadRecord()
    }

    override fun finish() {
        super.finish()
        try {
            // finish() posts the read record as well as onPause does. Any exception from it is
            // swallowed so that finishing is never interrupted.
            addReadRecord()
        } catch (ex: Exception) {
        }
    }

    private fun addReadRecord() {
        // Posting queues the javascript: load on the WebView's UI thread, so the page's
        // get_read_add() runs after the current work completes.
        findViewById<WebView>(R.id.newWeb_web).post(Runnable {
            println("保存漫画阅读记录")
            findViewById<WebView>(R.id.newWeb_web).loadUrl("javascript:get_read_add();")
        })
    }

    override fun addHandler(): String? {
        return "h5web"
    }

}
