/*
 * Shows the app version and contact details, and lets the user copy them or open the user
 * agreement and privacy pages. onCreate reads the contact email from QUtils.initBean when it
 * exists, fills in the version line and wires the click listeners. It then calls initData, which
 * loads the email, QQ and site text from the server into their views. click either copies a value
 * to the clipboard or builds a bundle and opens NewWebView, choosing by the clicked view's id.
 */
package com.valretro.app.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.valretro.app.R
import com.valretro.app.bean.InitBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.QUtils

/**
 * @Description: 关于我的 View
 */
class AboutActivity : BaseActivity() {

    /**
     * Set only when QUtils.initBean exists, so it may stay uninitialized; click checks
     * isInitialized before reading it.
     */
    private lateinit var email: String
    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())

        findViewById<TextView>(R.id.top_title).text = "关于我们"
        if (QUtils.initBean != null) {
            val initBean = QUtils.initBean!!
            email = initBean.contactEmail
        }
        // Any failure while reading the package info falls back to an empty version string instead
        // of ending onCreate with an exception.
        val versionName = try {
            getVersionName()
        } catch (e: Exception) {
            ""
        }

        findViewById<TextView>(R.id.about_tv_version).text = resources.getString(R.string.about_version, versionName)

        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<View>(R.id.tv_qq).setOnClickListener(MyClick())
        findViewById<View>(R.id.tv_email).setOnClickListener(MyClick())
        findViewById<View>(R.id.tv_site).setOnClickListener(MyClick())
        findViewById<View>(R.id.about_layout_email).setOnClickListener(MyClick())
        findViewById<View>(R.id.tv_user_agreement).setOnClickListener(MyClick())
        findViewById<View>(R.id.tv_privacy).setOnClickListener(MyClick())

        initData()

    }

    fun initData() {
        RClient.getImpl(mActivity).getInitAbout(LinkedHashMap(), object : ResponseCallBack<InitBean>() {
            // Fills the views that the copy actions later read, so after this succeeds copying
            // returns the server's values.
            override fun success(resultBean: InitBean?) {
                findViewById<TextView>(R.id.tv_email).text = resultBean!!.contactEmail
                findViewById<TextView>(R.id.tv_qq).text = resultBean.qq
                findViewById<TextView>(R.id.tv_site).text = resultBean.site
            }

            override fun fail(msg: String?) {

            }
        })

    }

    override fun click(v: View?, arg: Int) {
        // An empty copyText means nothing is copied and type 2 means no page opens; each branch
        // sets at most one of them.
        var copyText = ""
        var type = 2
        var bundle: Bundle? = null
        when (v!!.id) {
            R.id.top_back -> finish()

            R.id.tv_email -> copyText = findViewById<TextView>(R.id.tv_email).text.toString()

            // Copies the email from QUtils.initBean rather than the displayed text, and does
            // nothing if none was loaded or it is empty.
            R.id.about_layout_email -> {
                if (!::email.isInitialized || email.isEmpty()) {
                    return
                }
                copyText = email
            }
            R.id.tv_qq -> copyText = findViewById<TextView>(R.id.tv_qq).text.toString()

            R.id.tv_site -> copyText = findViewById<TextView>(R.id.tv_site).text.toString()

            R.id.tv_user_agreement -> {
                bundle = Bundle()
                bundle.putString("title", "用户协议")
                bundle.putString("type", "agreement")
                type = 1
            }
            R.id.tv_privacy -> {
                bundle = Bundle()
                bundle.putString("title", "隐私条款")
                bundle.putString("type", "privacy")
                type = 1
            }
            else -> {
            }
        }
        // Runs for any branch that set text, so a view still showing empty text copies nothing and
        // shows no toast.
        if (copyText != "") {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("Label", copyText))
            Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show()
        }

        when (type) {
            1 -> {
                // The bundle holding the title and type strings travels under the extra key data.
                val intent = Intent(mActivity, NewWebView::class.java)
                bundle?.run {
                    intent.putExtra("data", this)
                }

                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * Throws if the package cannot be found; onCreate catches this and uses an empty version
     * instead.
     */
    @Throws(Exception::class)
    private fun getVersionName(): String? {
        val packageManager = packageManager
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    }

}
