/*
 * Loads the URL from the string extra "url" in a WebView under a fixed title, with a full-screen
 * loading dialog that closes when a page finishes. Unlike the bundle-based page activity, it
 * allows pinch zoom, lets the WebView load every URL itself and only logs navigation. Page scripts
 * get an object named "for_android" whose finish() closes this activity.
 */
package com.valretro.app.ui.activity

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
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
import com.valretro.app.utils.Logger

/**
 * 用于H5网页加载
 */
class H5WebView1 : BaseActivity()  {
    private var loadDialog: LoadDialogFragment? = null //加载提示框

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_back -> finish()
        }
    }

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_web)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_title).text = "代理中心"
        // A missing extra gives null, which the !! at the final loadUrl turns into a
        // NullPointerException. An empty string triggers finish().
        val pageUrl =intent.getStringExtra("url")
        if (pageUrl == "") {
            finish()
        }
        loadDialog?.dismiss()
        loadDialog = LoadDialogFragment()
        loadDialog!!.setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.Dialog_FullScreen
        )
        loadDialog!!.show(supportFragmentManager, "")

        //5.0以上不加载https页面里的http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.newWeb_web).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        //设置Web视图
        val webSettings = findViewById<WebView>(R.id.newWeb_web).settings
        //设置Web视图
        findViewById<WebView>(R.id.newWeb_web).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置支持javascript脚本
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true //支持通过JS打开新窗口
        webSettings.blockNetworkImage = false //解决图片不显示
        webSettings.domStorageEnabled = true
        // Built-in zoom controls work together with setSupportZoom(true) to allow pinch zoom on
        // the page.
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        findViewById<WebView>(R.id.newWeb_web).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.newWeb_web).isVerticalScrollBarEnabled = false
        findViewById<WebView>(R.id.newWeb_web).addJavascriptInterface(
            InJavaScriptForAndroid(), "for_android"
        )
        findViewById<WebView>(R.id.newWeb_web).isHorizontalScrollBarEnabled = false
        findViewById<WebView>(R.id.newWeb_web).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger.i("shouldOverrideUrlLoading","网址"+url)
                // Returning false for every URL, whatever its scheme, leaves all navigation to the
                // WebView; the call is only logged.
                return false
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.i("onPageStarted","3333请求的网址"+url)
            }
            override fun onPageFinished(view: WebView, url: String) {
                // loadDialog is assigned earlier in initView before any page can load, so the !!
                // here does not meet null.
                loadDialog!!.dismiss()
                Logger.i("onPageFinished","加载完成...."+url)
            }
        }

        // The page is loaded last, after the client and the JavaScript object are set, so the
        // first load's callbacks reach this client and the page can already call for_android.
        findViewById<WebView>(R.id.newWeb_web).loadUrl(pageUrl!!)
    }

    /**
     * Declared inner so that finish() can reach the outer activity through this@H5WebView1 when
     * page script calls for_android.finish().
     */
    inner class InJavaScriptForAndroid {
        @JavascriptInterface
        fun finish() {
            this@H5WebView1.finish()
        }
    }
}
