package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import com.btys.app.R
import com.valretro.app.bean.AgreementBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.LoadDialogFragment
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_new_web.*
import java.util.LinkedHashMap

class NewWebView2 : BaseActivity() {
    private var loadDialog: LoadDialogFragment? = null
    private lateinit var page_type: String
    override fun getStateView(): View {
        return top_view_state
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(com.valretro.app.R.layout.activity_new_web)
        top_back.setOnClickListener(MyClick())



        // getStringExtra yields null for a missing extra, and toString then shows the text "null"
        // as the title.
        top_title.text = intent!!.getStringExtra("title").toString()

        // A missing type becomes "null", which matches no branch, so nothing loads and the dialog
        // stays up.
        page_type = intent!!.getStringExtra("type").toString()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page pull http resources; the setting exists only from API 21.
            newWeb_web.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        when (page_type) {
            "youmeng" -> {
                // The !! throws if a "youmeng" launch carries no url extra.
                val url = intent.getStringExtra("url")!!
                newWeb_web.loadUrl(url)
            }
            "privacy","agreement","copyright" -> {
                var url = ""
                if (page_type == "privacy") {
                    url =QUtils.getInitBean()!!.privacy_url
                } else {
                    url = QUtils.getInitBean()!!.agreement_url
                }
                newWeb_web.loadUrl(url)
            }
        }

        if (loadDialog != null) {
            loadDialog!!.dismiss()
        }
        // The loading dialog is created after loadUrl was issued and is dismissed when a page
        // finishes.
        loadDialog = LoadDialogFragment()


        loadDialog!!.setStyle(DialogFragment.STYLE_NORMAL, com.valretro.app.R.style.Dialog_FullScreen)

        loadDialog!!.show(supportFragmentManager, "")

        // Page script calls the @JavascriptInterface methods below as window.android.
        newWeb_web.addJavascriptInterface(this, "android")

        val webSettings: WebSettings = newWeb_web.settings
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置WebView属性,能够执行Javascript脚本
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true;
        webSettings.blockNetworkImage = false//不阻塞加载image
        newWeb_web.webChromeClient = WebChromeClient()
        // Consuming every long press keeps the WebView from starting its own long-press handling,
        // such as text selection.
        newWeb_web.setOnLongClickListener { true }
        newWeb_web.webViewClient = object : WebViewClient() {
            // Leaves http and https to the WebView; other schemes go out through ACTION_VIEW and
            // are reported as handled even when no app accepts them.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                //覆写shouldOverrideUrlLoading实现内部显示网页
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        // 以下固定写法
                        val intent = Intent(Intent.ACTION_VIEW,
                                Uri.parse(url))
                        startActivity(intent)
                    } catch (e: Exception) {
                    }
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (loadDialog != null) {
                    loadDialog!!.dismiss()
                }
            }
        }

    }

    /**
     * Only the back button is handled, and it closes the screen.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> {
                finish()
            }
        }
    }

    /**
     * 回调
     */
    @JavascriptInterface
    fun  PayCallback(base: String) {
        // Called from page script on a WebView-owned thread; it shows a toast, returns RESULT_OK
        // to the caller and finishes.
        println("********************** JS   ***********************************" + base)
        ToastUtils.showMessage(mActivity,"开通成功！")
        setResult(Activity.RESULT_OK)
        finish()
    }

    @JavascriptInterface
    fun inviteCallback(con: String, url: String) {
        // Only writes both arguments to standard output; nothing is shared from here.
        println(con + " JSweb拿到的" + url)
    }

    /**
     * Posts type and appname to appInit and, on success, renders the returned txt as HTML; a
     * failure leaves the view unchanged.
     */
    private fun getData(type: String) {
        var map = LinkedHashMap<String, Any>()
        map["type"] = type
        var string = getString(com.valretro.app.R.string.app_name)

        map["appname"] = string

        RClient.getImpl(mActivity).appInit(map, object : ResponseCallBack<AgreementBean>() {
            override fun success(resultBean: AgreementBean?) {
                newWeb_web.loadDataWithBaseURL(null, resultBean!!.txt, "text/html", "utf-8", null)

            }

            override fun fail(msg: String?) {
            }
        });
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the WebView releases its page and script state with the activity.
        if (newWeb_web != null) {
            newWeb_web.destroy()
        }
    }
}
