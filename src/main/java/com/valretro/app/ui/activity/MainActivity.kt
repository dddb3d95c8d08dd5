/*
 * Hosts the four-tab main screen: a RadioGroup picks one of four fragments, which are all added
 * once and then shown or hidden, and tab changes notify other screens through handlers looked up
 * by name in QUtils.handlers. Numbered messages reach dealMessage and drive update prompts, APK
 * installation, tab switching, login and the shelf edit state. At start it asks for missing
 * runtime permissions after a delay, loads init and whitelist data, and reads the clipboard for a
 * JSON share payload that can call the invitation API and open a video screen. Back needs two
 * presses within 2000 ms to finish, unless a forced update blocks it.
 */
package com.valretro.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.gson.Gson
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import com.valretro.app.R
import com.valretro.app.bean.Book
import com.valretro.app.bean.ClipboardBean
import com.valretro.app.bean.InitBean
import com.valretro.app.bean.UpdateBean
import com.valretro.app.net.RClient
import com.valretro.app.net.RequestBean
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.base.BaseFragment
import com.valretro.app.ui.fragment.FragmentHome
import com.valretro.app.ui.fragment.FragmentMine
import com.valretro.app.ui.fragment.FragmentRanking
import com.valretro.app.ui.fragment.FragmentSpecial
import com.valretro.app.ui.view.UpdateDialog
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils

import java.io.File
import java.util.LinkedHashMap

class MainActivity : BaseActivity() {
    var fm: FragmentManager? = null
    /**
     * Assigned in getClipboard; userInvitatione's success callback dereferences it with !!, and it
     * is only reached after getClipboard has set it.
     */
    var cm: ClipboardManager? = null
    /**
     * Set by message 1006 (nonzero arg1 means true); while false, the right header button on
     * non-home tabs only hides its text and does not toggle shelfState.
     */
    var dataState = false
    /**
     * Toggled by the right header button and sent to the "shelf" handler as arg1 of message 1001.
     */
    private var shelfState = false
    /**
     * Index into listFragment, 0 to 3, taken from the checked radio button.
     */
    private var showPage = 0
    private var endReadType = 0
    private var readBook: Book? = null

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initView()
        // If init data already holds an update, message 2000 goes to the handler stored under
        // "main"; the !! throws if no handler is stored under that key yet.
        if (QUtils.initBean != null) {
            if (QUtils.initBean!!.updateBean != null) {
                QUtils.handlers["main"]!!.sendEmptyMessage(2000)
            }
        }

        // After 2000 ms, hands the launching intent's data and the install parameters to
        // MobclickLink, both reported through umlinkAdapter.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                MobclickLink.handleUMLinkURI(mActivity, intent.data, umlinkAdapter)
                MobclickLink.getInstallParams(this@MainActivity, umlinkAdapter)
                if (isContinue) {
                    isContinue = false
                }
            }
        }, 2000)

        // The read-record banner hides itself after 60 * 1000 ms = 60 s even if record_close was
        // never tapped.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                findViewById<ConstraintLayout>(R.id.read_record_layout).visibility = View.GONE
            }
        }, 60 * 1000L)
    }

    /**
     * Without READ_PHONE_STATE the device id comes from QUtils.getMac, otherwise from
     * QUtils.getIMEI; either way it is stored in the static RequestBean.deviceId.
     */
    fun setAppPhoneId() {
        //检查是否拥有了某种权限
        if (ActivityCompat.checkSelfPermission(
                mActivity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            RequestBean.deviceId = QUtils.getMac(mActivity!!)
        } else {
            RequestBean.deviceId = QUtils.getIMEI(mActivity!!)
        }
    }

    /**
     * Runs after any permission dialog, whatever was granted, so the device id and the clipboard
     * check are redone with the permissions now held.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        setAppPhoneId()
        getClipboard()
    }

    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            com.btys.app.R.id.top_right2 -> {
                startActivity(
                    Intent(
                        mActivity,
                        SearchActivity::class.java
                    )
                )
            }
            com.btys.app.R.id.layout_right1 -> {
                // On the home tab (showPage 0) the button opens search; on any other tab it
                // toggles the shelf edit state.
                if (showPage == 0) {
                    startActivity(
                        Intent(
                            mActivity,
                            SearchActivity::class.java
                        )
                    )
                } else {
                    if (!dataState) {
                        val topRight1Text = findViewById<TextView>(R.id.top_right1_text)
                        topRight1Text.visibility = View.GONE
                        return
                    }
                    // Example: shelfState false becomes true, top_right1_text is shown, and
                    // message 1001 with arg1 1 is sent.
                    shelfState = !shelfState
                    if (shelfState) {
                        val topRight1Text = findViewById<TextView>(R.id.top_right1_text)
                        topRight1Text.visibility = View.VISIBLE
                    } else {
                        val topRight1Text = findViewById<TextView>(R.id.top_right1_text)
                        topRight1Text.visibility = View.GONE
                    }
                    sendShelfStateMessage()
                }
            }
            R.id.record_close -> {
                val readRecordLayout = findViewById<ConstraintLayout>(R.id.read_record_layout)
                readRecordLayout.visibility = View.GONE
            }
        }
    }


    /**
     * 发送筛选状态改变消息
     *
     */
    private fun sendShelfStateMessage() {
        // The message is only sent when a "shelf" handler is stored; otherwise the toggle changes
        // the header text alone.
        val message = Message.obtain()
        message.what = 1001
        message.arg1 = if (shelfState) 1 else 0
        if (QUtils.handlers["shelf"] != null) {
            QUtils.handlers["shelf"]!!.sendMessage(message)
        }
    }

    override fun dealMessage(message: Message) {
        when (message.what) {
            2015 -> getClipboard()
            // Waits 3000 ms before showing the update window; QUtils.initBean!! throws if init
            // data was never loaded.
            2000 -> {
                if (QUtils.initBean!!.updateBean != null) {
                    val r: Runnable = object : Runnable {
                        override fun run() {
                            showUpdateWindow(QUtils.initBean!!.updateBean!!)
                        }
                    }
                    Handler().postDelayed(r, 3000)
                }
            }
            // Installs only when QUtils.getApkPath returns a path; installApkO may first send the
            // user to the install-permission settings.
            1012 -> {
                val apkPath = QUtils.getApkPath(mActivity!!)
                if (apkPath != null) {
                    installApkO(mActivity, apkPath)
                }
            }
            // Dismisses the update dialog if one is held, then finishes the activity.
            1013 -> {
                updateDialog?.dismiss()
                finish()
            }
            // arg1 is a child index in layout_rg; checking it fires the checked-change listener in
            // initView, which shows that fragment. Example: arg1 2 checks the third button and
            // shows listFragment[2].
            1014 -> {
                val rg_mid_tab_bar = findViewById<RadioGroup>(R.id.layout_rg)
                rg_mid_tab_bar.check(findViewById<RadioGroup>(R.id.layout_rg).getChildAt(message.arg1).id)
            }
            1004 -> startActivity(
                Intent(
                    mActivity,
                    LoginActivity::class.java
                )
            )
            // The header text is always hidden; the icon is shown again only when dataState is
            // true.
            1005 -> {
                val topRight1Text = findViewById<TextView>(R.id.top_right1_text)
                topRight1Text.visibility = View.GONE
                if (dataState) {
                    val topRight1 = findViewById<ImageView>(R.id.top_right1)
                    topRight1.visibility = View.VISIBLE
                }
            }
            1006 -> dataState = message.arg1 != 0
            else -> {}
        }

    }

    /**
     * Created once; the order must match showPage: index 0 for rb_home, 1 for rb_project, 2 for
     * rb_ranking, 3 for rb_mine.
     */
    private val listFragment = arrayListOf<BaseFragment>(FragmentHome(),FragmentSpecial(),FragmentRanking(),FragmentMine())

    private var position = -1

    fun initView() {
        // Only permissions not yet granted go into the list, which PermissionRequestTask receives
        // after 1500 ms.
        val per = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ); var permissions = mutableListOf<String>()
        for(p in per){
            if (ContextCompat.checkSelfPermission(
                        this,
                        p
                    ) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(p)
            }
        }
        Handler().postDelayed(PermissionRequestTask(this, permissions), 1500)

        getClipboard()
        // Fragments must be added before any tab is checked, because showFragment only shows and
        // hides fragments already added.
        addFragment()
        val rg_mid_tab_bar = findViewById<RadioGroup>(R.id.layout_rg)
        rg_mid_tab_bar.setOnCheckedChangeListener { group, checkedId ->
            showPage = when (checkedId) {
                R.id.rb_mine -> {
                    3
                }
                R.id.rb_project -> {
                    1
                }
                R.id.rb_home -> {
                    0
                }
                R.id.rb_ranking -> {
                    2
                }
                else -> {showPage}
            }
            showFragment(listFragment[showPage])
            // Only for a logged-in user: tab 0 sends 3001 to "shelf", tab 2 sends 3001 to
            // "welfare", tab 3 sends 1007 to "mine"; tab 1 sends nothing, and missing handlers are
            // skipped.
            if (QUtils.user.isLogin) {
                when (showPage) {
                    0 -> {
                        if (QUtils.handlers["shelf"] != null) {
                            QUtils.handlers["shelf"]!!.sendEmptyMessage(3001)
                        }
                    }
                    2 -> {
                        if (QUtils.handlers["welfare"] != null) {
                            QUtils.handlers["welfare"]!!.sendEmptyMessage(
                                3001
                            )
                        }
                    }
                    3 -> {
                        if (QUtils.handlers["mine"] != null) {
                            QUtils.handlers["mine"]!!.sendEmptyMessage(1007)
                        }
                    }
                }
            }
        }


        // Posted to the view queue so it runs after layout; checking child 0 fires the listener
        // above and shows the home fragment.
        findViewById<RadioGroup>(R.id.layout_rg).post {
            val rg_mid_tab_bar = findViewById<RadioGroup>(R.id.layout_rg)
            rg_mid_tab_bar.check(findViewById<RadioGroup>(R.id.layout_rg).getChildAt(0).id)
        }

        getWhiteList()
        // Requested only when QUtils has no init data; on success the result is stored and, if it
        // carries an update, "main" gets 2000 through a safe call. Failures are ignored.
        if (QUtils.initBean == null) RClient.getImpl(mActivity, false).getInitAbout(LinkedHashMap<String, Any>(), object : ResponseCallBack<InitBean>() {
            override fun success(resultBean: InitBean?) {
                QUtils.initBean = resultBean
                if (resultBean?.updateBean != null) QUtils.handlers["main"]?.sendEmptyMessage(2000)
            }

            override fun fail(msg: String?) {}
        })
    }

    /**
     * 获取剪贴板数据
     */
    fun getClipboard() {
        // Runs after 200 ms and only while QUtils.app_state is true. Clipboard text that is not
        // JSON makes Gson throw, and the catch below logs it and drops it.
        Handler().postDelayed({
            if (QUtils.app_state) {
                try {
                    cm =
                        mActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    if (cm!!.hasPrimaryClip() && cm!!.primaryClip != null) {
                        val data = cm!!.primaryClip!!.getItemAt(0)
                        val content = data.text
                        Logger.i("ClipboardManager", content.toString())

                        val clipboardBean =
                            Gson().fromJson(content.toString(), ClipboardBean::class.java)
                        // For type "share": a positive uid or aid goes through the invitation
                        // request, which opens the video afterwards; otherwise a positive vid
                        // opens VideoDetailsActivity right away.
                        if (clipboardBean != null && clipboardBean.type == "share") {
                            if (clipboardBean.uid > 0 || clipboardBean.aid > 0) {
                                userInvitatione(clipboardBean)
                            } else {
                                if (clipboardBean.vid > 0) {
                                    val intent =
                                        Intent(mActivity, VideoDetailsActivity::class.java).putExtra(
                                            "videoId",
                                            clipboardBean.vid
                                        )
                                    startActivity(intent)
                                    // The clip is cleared so a later check (message 2015 or a
                                    // permission result) does not act on the same share again;
                                    // clearPrimaryClip needs API 28, so older versions overwrite
                                    // it with an empty plain-text clip.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        cm!!.clearPrimaryClip()
                                    } else {
                                        cm!!.setPrimaryClip(ClipData.newPlainText(null, null))
                                    }
                                }
                            }

                        }
                    }
                } catch (e: Exception) {
                    Logger.i("e", e.printStackTrace().toString())
                }


            }
        }, 200)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent!!.data
    }

    /**
     * All four fragments are added to main_fragment and hidden in one transaction, so none is
     * visible until showFragment runs.
     */
    fun addFragment(){
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        for(i in 0 until listFragment.size)
            transaction.add(R.id.main_fragment,listFragment[i])
        hideFragment(transaction)
        transaction.commit()
    }

    /**
     * Hides every fragment, then shows the given one in the same transaction; a null argument
     * throws at the !!.
     */
    fun showFragment(fragment: Fragment?){
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        hideFragment(transaction)
        transaction.show(fragment!!)
        transaction.commit()
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        for(i in 0 until listFragment.size)
            if(listFragment[i] != null)
                transaction.hide(listFragment[i])
    }

    private var isContinue = true

    override fun onDestroy() {
        super.onDestroy()
    }
    
    private fun getWhiteList() {
        // Sends a fixed one-entry map, key "aa", to whiteList; WhiteListCallback handles the
        // reply.
        val data: MutableMap<String, Any> = LinkedHashMap()
        data["aa"] = "1"
        RClient
            .getImpl(mActivity, false)
            .whiteList(
                data,
                WhiteListCallback()
            )
    }


    /**
     * The same listener receives both MobclickLink calls made in onCreate.
     */
    var umlinkAdapter: UMLinkListener = UmlinkAdapter()


    /**
     * 邀请
     *
     */
    private fun userInvitatione(clipboardBean: ClipboardBean) {
        // The sharer's uid is sent as "fid" and aid as "aid". On success with a positive vid, it
        // opens the video and clears the clip, as in getClipboard's direct path; on failure
        // nothing happens and the clip stays.
        val data: MutableMap<String, Any> = LinkedHashMap()
        data["fid"] = clipboardBean.uid
        data["aid"] = clipboardBean.aid
        RClient.getImpl(mActivity, false).userInvitatione(
            data,
            object : ResponseCallBack<Any?>() {
                override fun success(resultBean: Any?) {
                    if (clipboardBean.vid > 0) {
                        val intent =
                            Intent(mActivity, VideoDetailsActivity::class.java).putExtra(
                                "videoId",
                                clipboardBean.vid
                            )
                        startActivity(intent)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            cm!!.clearPrimaryClip()
                        } else {
                            cm!!.setPrimaryClip(ClipData.newPlainText(null, null))
                        }
                    }
                }

                override fun fail(msg: String) {}
            }
        )
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        println("点击事件 $keyCode")
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first back event (repeatCount 0) is handled here; repeats from a held key
            // go to super.
            if (event!!.repeatCount == 0) {
                //判断当前版本 如果强制安装 不允许退出应用
                val updateBean = QUtils.initBean?.updateBean
                // isUpdate 1 with force 2 makes back return false, so exit() is never reached
                // while that update is pending.
                if (updateBean != null && updateBean.isUpdate == 1
                    && updateBean.force == 2
                ) {
                    return false
                }
                exit()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private var mExitTime: Long = 0
    fun exit() {
        // The first press records the time and shows a toast; a second press within 2000 ms
        // finishes. Example: presses at 0 ms and 1500 ms finish; at 0 ms and 2500 ms the second
        // press shows the toast again and resets the time.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(mActivity, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            mExitTime = System.currentTimeMillis()
        } else {
            finish()
        }
    }

    private var updateDialog: UpdateDialog? = null

    /**
     * 安装应用
     *
     */
    private fun installApkO(context: Context, downloadApkPath: String) {
        // On API 26+ installation waits for canRequestPackageInstalls: without it, the settings
        // screen opens with request code 1 and onActivityResult retries the install; below API 26
        // it installs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val hasInstallPermission = packageManager.canRequestPackageInstalls()
            if (!hasInstallPermission) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //Android8.0
                    startInstallPermissionSettingActivity()
                } else {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(
                            Manifest.permission.REQUEST_INSTALL_PACKAGES
                        ), 123
                    )
                }
                return
            } else {
                installApk(context, downloadApkPath)
                return
            }
        } else {
            installApk(context, downloadApkPath)
            return
        }
    }

    fun installApk(context: Context, downloadApk: String?) {
        val install = Intent(Intent.ACTION_VIEW)
        val apk = File(downloadApk)
        // On API 24+ the file is exposed as a content URI under the authority packageName +
        // ".provider", with read permission granted to the installer; older versions pass a file
        // URI with FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            val apkUri: Uri = FileProvider.getUriForFile(
                context,
                packageName + ".provider",
                apk
            )
            //Granting Temporary Permissions to a URI
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            install.setDataAndType(apkUri, "application/vnd.android.package-archive")
        } else {
            install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            install.setDataAndType(
                Uri.fromFile(apk),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(install)
    }


    private var updateState = false

    /**
     * 显示更新窗口
     *
     */
    private fun showUpdateWindow(updateBean: UpdateBean) {
        // Only isUpdate 1 builds an UpdateDialog; its dismiss listener restores background alpha
        // to 1 and clears updateDialog, so a later 1013 finds nothing to dismiss.
        if (updateBean.isUpdate == 1) {
            updateState = true
            updateDialog =
                UpdateDialog(mActivity, updateBean, object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        QUtils.setBackgroundAlpha(1f, mActivity!!)
                        updateDialog = null
                    }
                })
        } else {
            updateState = false
        }
    }


    /****************************************** 权限设置  */
    private fun startInstallPermissionSettingActivity() {
        // Opens the system unknown-sources page for this package, using request code 1 that
        // onActivityResult checks.
        val intent =
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("mainActivity 返回 $requestCode")
        // RESULT_OK on request 1 retries the install. Result code 3005 sends 3003 to
        // "shelf_cartoon", request 2003 sends 1000 to "shelf_book", and any other result on
        // request 1 checks the install permission again; both handler lookups throw if nothing is
        // stored under that key.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                installApkO(mActivity, QUtils.getApkPath(mActivity!!)!!)
            }
        } else if (resultCode == 3005) {
            println("漫画阅读返回监听************************")
            QUtils.handlers["shelf_cartoon"]!!.sendEmptyMessage(
                3003
            )
        } else if (requestCode == 2003) {
            println("小说阅读返回监听************************")
            QUtils.handlers["shelf_book"]!!.sendEmptyMessage(
                1000
            )
        } else if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val isCan =
                    packageManager.canRequestPackageInstalls()
                if (isCan) installApkO(mActivity, QUtils.getApkPath(mActivity!!)!!)
            }
        }
        // Reset after every result, whichever branch ran.
        updateState = false
    }

    override fun addHandler(): String {
        // Key returned to the base class; other code here posts to QUtils.handlers["main"].
        return "main"
    }


}
