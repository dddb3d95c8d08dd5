/*
 * Builds the app's popups and one system alert on top of a given Activity, each from a static
 * method in the companion object. Nearly every builder follows one sequence: dim the activity
 * through QUtils.setBackgroundAlpha(0.7f), inflate a layout with no parent, wrap it in a
 * PopupWindow, bind per-button listeners that carry a fixed position number, register a dismiss
 * listener that puts the alpha back to 1f, size the window and show it on the activity's decor
 * view. Callers learn which button was pressed through OnClick.click(position), where each builder
 * fixes its own position numbers. IsOperation uses an AlertDialog.Builder instead of a
 * PopupWindow.
 */
package com.valretro.app.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valretro.app.R
import com.valretro.app.bean.FlowTag
import com.valretro.app.inf.OnClickResultList
import com.valretro.app.inf.OnOkCommit
import com.valretro.app.other.SpaceItemDecoration
import com.valretro.app.ui.adapter.CheckRuleAdapter
import com.valretro.app.utils.FontUtils
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ScreenSizeUtils
import com.valretro.app.utils.ScreenUtils
import com.valretro.app.utils.ToastUtils

/**
 * tips: Its engine for returning a dialog box.
 */
class GetDialog {

    /**
     * Single-method callback that receives the position number bound to the tapped button. Being a
     * fun interface, callers can pass a Kotlin lambda. Position numbers mean different things in
     * each builder: iconChangeDialog uses 1 and 2, while titleMessageTwoDialog uses 0 and 1.
     */
    fun interface OnClick {
        fun click(position: Int)
    }
    /**
     * Static-style builders with no shared state between calls. Each call creates its own view
     * tree, PopupWindow and listeners, so two calls in a row produce two independent popups.
     */
    companion object{
        /**
         * Bottom sheet with two choices. The camera button hands position 1 and the photo button
         * position 2 to PopChoice together with the caller's callback. The cancel button gets a
         * null callback and position 0.
         */
        fun iconChangeDialog(activity: Activity, choose:OnClick){
            QUtils.setBackgroundAlpha(0.7f, activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.layout_popupwindow, null)
            // PopupWindow(View) starts with a width and height of 0, so the width and height
            // assignments below are required before showAtLocation. Without them the window would
            // have no visible size.
            val window = PopupWindow(view)
            val btn_camera =
                view.findViewById<TextView>(R.id.btn_camera)
            //拍摄
            val btn_photo =
                view.findViewById<TextView>(R.id.btn_photo)
            //从相册选择
            val btn_cancel =
                view.findViewById<TextView>(com.btys.app.R.id.btn_cancel)

            //取消
            //设置按钮监听

            btn_camera.setOnClickListener(PopChoice(window, choose, 1))
            btn_photo.setOnClickListener(PopChoice(window, choose, 2))
            btn_cancel.setOnClickListener(PopChoice(window, null, 0))
            // MyDismiss passes 1f to QUtils.setBackgroundAlpha when the window closes, balancing
            // the 0.7f set at the top. If this listener were dropped, the activity would stay at
            // 0.7f after the popup is gone.
            window.setOnDismissListener(MyDismiss(activity))
            // A focusable popup takes key input such as the back key while it is shown.
            window.setFocusable(true)
            window.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.animationStyle = R.style.sign_pop_anim
            // The layout supplies all visible styling, so the window background itself is fully
            // transparent. Giving the window a non-null background drawable is also what lets
            // PopupWindow treat touches outside it on older API levels.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The last two arguments of showAtLocation are x and y pixel offsets, not sizes.
            // MATCH_PARENT and WRAP_CONTENT therefore act here as offsets of -1 and -2 pixels from
            // the bottom-anchored position.
            window.showAtLocation(
                activity.window.decorView, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * Same bottom-sheet setup as iconChangeDialog, built from a different layout. The first
         * two options report 1 and 2, and the third option reports nothing to the caller.
         */
        fun sexChangeDialog(activity:Activity, choose:OnClick){
            QUtils.setBackgroundAlpha(0.7f, activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.pop_sex_window, null)
            val window = PopupWindow(view)
            val tvMan = view.findViewById<TextView>(R.id.tv_man)
            val tvGirl = view.findViewById<TextView>(R.id.tv_girl)
            val tvSecrecy = view.findViewById<TextView>(R.id.tv_secrecy)
            tvMan.setOnClickListener(PopChoice(window, choose, 1))
            tvGirl.setOnClickListener(PopChoice(window, choose, 2))
            // This option gets a null callback, so unlike the two options above it hands no
            // OnClick to PopChoice.
            tvSecrecy.setOnClickListener(PopChoice(window, null, 0))
            window.setOnDismissListener(MyDismiss(activity))
            window.isFocusable = true
            // 设置popwindow弹出窗体的宽
            window.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.animationStyle = R.style.sign_pop_anim
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


            window.showAtLocation(
                activity.window.decorView, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * Centered permission prompt. Only the submit button carries the caller's callback, with
         * position 1. Cancel gets a null callback and position 0.
         */
        fun getUserPermissionHint(
            activity:Activity,
            onClick: OnClick
        ){
            QUtils.setBackgroundAlpha(0.7F, activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.dialog_user_permission, null)
            val window = PopupWindow(view)
            val dialogTitleSubmit =
                view.findViewById<TextView>(R.id.dialogTitle_submit)
            val dialogTitleCancel =
                view.findViewById<TextView>(R.id.dialogTitle_cancel)
            val dialogTitleLayoutRoot =
                view.findViewById<LinearLayout>(
                    R.id.dialogTitle_layout_root
                )

            // Replaces the root's background with the drawable built by QUtils.getGradientDrawable
            // from radius argument 10 and the white color resource.
            dialogTitleLayoutRoot.background =
                QUtils.getGradientDrawable(
                    activity,
                    10,
                    R.color.white
                )

            dialogTitleSubmit.setOnClickListener(PopChoice(window, onClick, 1))
            dialogTitleCancel.setOnClickListener(PopChoice(window, null, 0))


            // MyOnDismissListener also passes 1f to QUtils.setBackgroundAlpha, so it restores the
            // dimming the same way MyDismiss does.
            window.setOnDismissListener(MyOnDismissListener(activity))
            val instance = ScreenSizeUtils.getInstance(
                activity
            )
            // The width is the screen width minus the pixel value QUtils.dip2px returns for 76.
            // Example: on a 1080-pixel-wide screen where dip2px(76) gives 228, the window is 852
            // pixels wide.
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 76f))
            window.width = dialogWidth
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.isFocusable = true
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.animationStyle = R.style.sign_pop_anim
            // Centered on the decor view. The two trailing constants are pixel offsets of -1, not
            // size values.
            window.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )

        }


        /**
         * Shows the given hint text with only a close icon. The window is sized to the whole
         * screen and is not focusable, so the rounded root view sits inside a transparent
         * full-screen window.
         */
        fun startAppNoticePop(activity : Activity,hint : String){
            QUtils.setBackgroundAlpha(0.7F, activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.dialog_start_notice, null)
            val window = PopupWindow(view)
            val tvContent =
                view.findViewById<TextView>(com.btys.app.R.id.tv_content)


            val ivClose =
                view.findViewById<ImageView>(com.btys.app.R.id.iv_clone)


            val layout =
                view.findViewById<ConstraintLayout>(
                    R.id.layout_root
                )

            layout.background =
                QUtils.getGradientDrawable(
                    activity,
                    10,
                    R.color.white
                )


            // The caller's text replaces whatever text the layout defines for tv_content.
            tvContent.text = hint
            // The close icon is the only listener bound here. It passes a null callback, so the
            // caller is never told when the notice closes.
            ivClose.setOnClickListener(PopChoice(window, null, 0))
            window.setOnDismissListener(MyOnDismissListener(activity))
            window.width =
                ViewGroup.LayoutParams.MATCH_PARENT
            window.height = ViewGroup.LayoutParams.MATCH_PARENT
            // With focus off, key events such as back go to the activity window rather than this
            // popup.
            window.isFocusable = false
            window.animationStyle = R.style.sign_pop_anim
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        /**
         * Bottom menu with two text rows. The caller's titles[0] labels the row that reports
         * position 1, and titles[1] labels a row bound with a null callback and position 0.
         */
        fun textMenuPopupWindow(activity: Activity, titles : List<String>, onClick : OnClick){
            QUtils.setBackgroundAlpha(0.7f, activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.dialog_text_menu, null)
            val window = PopupWindow(view)
            val dialogSexLayoutRoot =
                view.findViewById<LinearLayout>(
                    R.id.dialogSex_layout_root
                )
            val tvFirst = view.findViewById<TextView>(R.id.dialogText_tv_1)
            val tvSecond = view.findViewById<TextView>(R.id.dialogText_tv_2)

            // Builds the rounded background directly instead of through QUtils, because only some
            // corners are rounded.
            val drawable = GradientDrawable()
            drawable.setColor(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.white, null))
            // cornerRadii holds four x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. The first four values round the two top corners by the dip2px result
            // for 20, and the zeros keep the bottom corners square for a sheet that sits on the
            // screen bottom.
            val value = QUtils.dip2px(activity, 20f).toFloat()
            drawable.cornerRadii = floatArrayOf(
                value, value, value, value,
                0f, 0f, 0f, 0f)
            dialogSexLayoutRoot.background = drawable
            // titles must hold at least two entries; a shorter list throws
            // IndexOutOfBoundsException here before anything is shown.
            tvFirst.text = titles[0]
            tvSecond.text = titles[1]
            tvFirst.setOnClickListener(PopChoice(window, onClick, 1))
            tvSecond.setOnClickListener(PopChoice(window, null, 0))

            window.setOnDismissListener(MyOnDismissListener(activity))
            val instance = ScreenSizeUtils.getInstance(
                activity
            )
            // The full screen width, with no margin, unlike the centered dialogs, which subtract a
            // dp margin.
            val dialogWidth = (instance.screenWidth)
            window.width = dialogWidth
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.isFocusable = true
            window.animationStyle = R.style.sign_pop_anim
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.showAtLocation(
                activity.window.decorView, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * Privacy-consent popup. It formats the app name into the body text, turns three bracketed
         * titles inside the link string into colored spans, and binds separate agree and refuse
         * handlers. No background drawable is set on this window.
         */
        @SuppressLint("InflateParams")
        fun privateDialog(activity : Activity,onCommit: OnOkCommit){
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate =
                mInflater.inflate(R.layout.diaolog_privte, null)
            val window = PopupWindow(inflate)

            val title =
                inflate.findViewById<TextView>(R.id.dialog_privte_title)
            val content =
                inflate.findViewById<TextView>(R.id.dialog_privte_content)
            val tvPrivateLink =
                inflate.findViewById<TextView>(R.id.tv_privte_link)
            val yinsiLayout =
                inflate.findViewById<View>(R.id.dialog_privte_layout)
            val ok = inflate.findViewById<TextView>(R.id.dialog_privte_ok)
            val no =
                inflate.findViewById<TextView>(R.id.dialog_privte_cancle)
            // The rounded white background comes from QUtils.setButtonShape, which receives the
            // pixel radius and the resolved color value rather than a color resource ID.
            yinsiLayout.background = QUtils.setButtonShape(
                QUtils.dip2px(activity, 10f),
                activity.getColor(R.color.white)
            )
            val builder =
                SpannableStringBuilder()
            val appName = activity.resources.getString(R.string.app_name)
            val privateLink = activity.resources.getString(
                R.string.user_privte_show_link
            )
            val privateContent =
                activity.resources.getString(R.string.user_privte_content)


            // The content string resource is formatted with two arguments, and both are the app
            // name.
            content.text = String.format(privateContent, appName,appName)
            builder.append(privateLink)
            // Each of the three PublicCallBackSpan objects is created with its own number (1, 2 or
            // 3) so the spans can tell the titles apart. Each span also gets setSplashYinsi(true).
            val mPolicyClickableSpan = PublicCallBackSpan(activity, 1)
            mPolicyClickableSpan.setSplashYinsi(true)
            val mPolicyClickableSpan2 = PublicCallBackSpan(activity, 2)
            mPolicyClickableSpan2.setSplashYinsi(true)
            val mPolicyClickableSpan3 = PublicCallBackSpan(activity, 3)
            mPolicyClickableSpan3.setSplashYinsi(true)
            // The three indexOf results are the start offsets of the bracketed titles within the
            // link text. Each title must occur in that resource string for its span range below to
            // be a valid start and end.
            val yinsi =
                privateLink.indexOf("《隐私政策》")
            val user =
                privateLink.indexOf("《用户协议》")
            val friend = privateLink.indexOf(
                "《友盟隐私政策》"
            )
            // Span 1 covers the user-agreement title. The end offset is exclusive: if the title
            // starts at 12, its 6 characters make the span cover 12 up to 18.
            builder.setSpan(
                mPolicyClickableSpan, user, user + "《用户协议》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Span 2 covers the privacy-policy title found at offset yinsi.
            builder.setSpan(
                mPolicyClickableSpan2,
                yinsi,
                yinsi + "《隐私政策》".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Span 3 covers the third, 8-character bracketed title found at offset friend.
            builder.setSpan(
                mPolicyClickableSpan3, friend,
                friend + "《友盟隐私政策》".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // A new ForegroundColorSpan is created for each range. Setting the same span object on
            // a Spannable a second time moves it rather than copying it, so one shared instance
            // would color only the last range.
            val forgroud1 =
                ForegroundColorSpan(activity.getColor(R.color.color_266))
            builder.setSpan(
                forgroud1, yinsi, yinsi + "《隐私政策》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val forgroud2 =
                ForegroundColorSpan(activity.getColor(R.color.color_266))
            builder.setSpan(
                forgroud2, user, user + "《用户协议》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val forgroud3 =
                ForegroundColorSpan(activity.getColor(R.color.color_266))
            builder.setSpan(
                forgroud3, friend,
                friend + "《友盟隐私政策》".length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // LinkMovementMethod routes taps on the text to any ClickableSpan it contains. Without
            // it, tapping a span would not call that span's onClick.
            tvPrivateLink.movementMethod = LinkMovementMethod.getInstance()
            tvPrivateLink.text = builder
            ok.setOnClickListener(PrivacyAgreeClick(onCommit, window))
            no.setOnClickListener(PrivacyRefuseClick(window, activity))
            val instance =
                ScreenSizeUtils.getInstance(activity)
            val screenWidth = instance.screenWidth
            // The dialog is the screen width minus the dip2px result for 75.
            val dialogWidth = screenWidth - QUtils.dip2px(activity, 75f)

            window.width = dialogWidth
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // With focus off and outside touches off, the popup neither takes the back key nor
            // closes on taps outside it. The two buttons bound above are the handlers this method
            // sets up to close it.
            window.isFocusable = false
            window.isOutsideTouchable = false
            window.animationStyle = R.style.sign_pop_anim
            window.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * Centered dialog with a title, a message and two caller-labelled buttons. Both buttons
         * forward to onClick: the t1 button reports 0 and the t2 button reports 1.
         */
        public fun titleMessageTwoDialog(
            activity: Activity, title: String,
            message: String, t1: String, t2: String, onClick : OnClick
        ){
            QUtils.setBackgroundAlpha(0.7f, activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.title_two_dialog, null)
            val window = PopupWindow(view)
            val dialogLayoutRoot =
                view.findViewById<ConstraintLayout>(R.id.titleTwo_root)
            val dialogTvTitle =
                view.findViewById<TextView>(R.id.titleTwo_tv_title)
            val dialogTvMessage =
                view.findViewById<TextView>(R.id.titleTwo_tv_message)
            val dialogTvT1 = view.findViewById<TextView>(R.id.titleTwo_tv_t1)
            val dialogTvT2 = view.findViewById<TextView>(R.id.titleTwo_tv_t2)

            dialogTvTitle.text = title
            dialogTvMessage.text = message
            dialogTvT1.text = t1
            dialogTvT2.text = t2
            val drawable = GradientDrawable()
            drawable.setColor(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.white, null))
            // A single cornerRadius rounds all four corners by the dip2px result for 10.
            drawable.cornerRadius = QUtils.dip2px(activity, 10f)
                .toFloat()
            dialogLayoutRoot.background = drawable
            dialogTvT1.setOnClickListener(PopChoice(window, onClick, 0))
            dialogTvT2.setOnClickListener(PopChoice(window, onClick, 1))
            window.setOnDismissListener(MyDismiss(activity))
            window.isFocusable = true
            // 80% of ScreenUtils.dmWidth, truncated to an Int. For example, 1080 gives 864.
            window.width = (ScreenUtils.dmWidth * 0.8f).toInt()
            window.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.animationStyle = R.style.sign_pop_anim
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /***
         * Common confirm pop.
         *
         * @param activity the activity
         * @param title    the title
         * @param textHint the text hint
         * @param onclick  the onclick
         */
        fun commonConfirmPop(
            activity: Activity, title: String,
            textHint: String, onclick: OnClick
        ){
            // Confirm dialog. Both buttons forward to the same onclick callback, with cancel
            // reporting 0 and submit reporting 1.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_title_message, null)
            val pop = PopupWindow(inflate)
            val dialogTitleTitle = inflate.findViewById<TextView>(
                R.id.dialogTitle_title
            )
            val dialogTitleMessage =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_message
                )
            val dialogTitleSubmit =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_submit
                )
            val dialogTitleCancel =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_cancel
                )
            val dialogTitleLayoutRoot =
                inflate.findViewById<LinearLayout>(
                    R.id.dialogTitle_layout_root
                )

            dialogTitleLayoutRoot.background =
                QUtils.getGradientDrawable(activity, 10, R.color.white)
            // An empty title hides the title view with GONE, so it takes no space in the layout.
            // Any other string, including blank spaces, is shown as given.
            if (title != "") dialogTitleTitle.text =
                title else dialogTitleTitle.visibility = View.GONE
            dialogTitleMessage.text = textHint
            dialogTitleCancel.setOnClickListener(PopChoice(pop, onclick, 0))
            FontUtils.setTextBold(dialogTitleSubmit)
            FontUtils.setTextBold(dialogTitleTitle)
            dialogTitleSubmit.setOnClickListener(PopChoice(pop, onclick, 1))
            pop.setOnDismissListener(MyDismiss(activity))
            val instance =
                ScreenSizeUtils.getInstance(activity)
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 100f))
            pop.width = dialogWidth
            // The height is MATCH_PARENT and the window is not focusable, so the back key is left
            // to the activity.
            pop.height = ViewGroup.LayoutParams.MATCH_PARENT
            pop.isFocusable = false
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            pop.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        /***
         * Read menu dialog.
         *
         * @param activity the activity
         * @param onClick  the on click
         */
        fun readMenuDialog(activity: Activity, onClick: OnClick){
            // Bottom menu with four entries and a cancel row. The four entries are wired through
            // ReadMenuClick with positions 0 to 3, and cancel goes through PopChoice with a null
            // callback.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_read_menu, null)
            val pop = PopupWindow(inflate)
            val readMenuView1 =
                inflate.findViewById<View>(R.id.readMenu_view1)
            val readMenuView2 =
                inflate.findViewById<View>(R.id.readMenu_view2)
            val readMenuView3 =
                inflate.findViewById<View>(R.id.readMenu_view3)
            val readMenuView4 =
                inflate.findViewById<View>(R.id.readMenu_view4)
            val readMenuTvCancel =
                inflate.findViewById<TextView>(R.id.readMenu_tv_cancel)
            val readMenuRoot =
                inflate.findViewById<ConstraintLayout>(R.id.readMenu_root)

            readMenuView1.setOnClickListener(ReadMenuClick(pop, onClick, 0))
            readMenuView2.setOnClickListener(ReadMenuClick(pop, onClick, 1))
            readMenuView3.setOnClickListener(ReadMenuClick(pop, onClick, 2))
            readMenuView4.setOnClickListener(ReadMenuClick(pop, onClick, 3))
            readMenuTvCancel.setOnClickListener(PopChoice(pop, null, 0))
            // The radius argument 10 matches the rounded roots in the other centered dialogs.
            readMenuRoot.background = QUtils.getGradientDrawable(
                activity,
                10,
                R.color.white
            )
            pop.setOnDismissListener(MyDismiss(activity))
            pop.width = WindowManager.LayoutParams.MATCH_PARENT
            pop.height = WindowManager.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            // Anchored to the bottom with pixel offsets of -1 and -1.
            pop.showAtLocation(activity.window.decorView, Gravity.BOTTOM, -1, -1)
        }

        /**
         * Closes the popup first and then reports the item number. Because the callback runs after
         * dismiss, any popup the callback opens is shown after this one has closed.
         */
        internal fun readMenuClick(
            pop: PopupWindow,
            item: Int,
            onClick: OnClick
        ) {
            pop.dismiss()
            onClick.click(item)
        }

        /***
         * Share show pop.
         *
         * @param activity  the activity
         * @param shareText the share text
         */
        @SuppressLint("InflateParams")
        fun shareShowPop(activity: Activity, shareText: String) {
            // Bottom share menu. Four ShareClick listeners each carry the activity, the popup, the
            // share text and a position from 0 to 3.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_share_menu, null)
            val pop = PopupWindow(inflate)
            val shareWx =
                inflate.findViewById<TextView>(R.id.tv_wx)
            val shareQQ =
                inflate.findViewById<TextView>(com.btys.app.R.id.tv_qq)
            val shareWb = inflate.findViewById<TextView>(R.id.tv_wb)
            val sharePath =
                inflate.findViewById<TextView>(R.id.tv_path)
            // The share layout reuses the readMenu_root ID for its root view, which receives the
            // rounded white background.
            val shareMenuRoot =
                inflate.findViewById<ConstraintLayout>(R.id.readMenu_root)


            shareWx.setOnClickListener(ShareClick(activity, pop, shareText, 0))
            shareQQ.setOnClickListener(ShareClick(activity, pop, shareText, 1))
            shareWb.setOnClickListener(ShareClick(activity, pop, shareText, 2))
            sharePath.setOnClickListener(ShareClick(activity, pop, shareText, 3))
            shareMenuRoot.background =
                QUtils.getGradientDrawable(activity, 10, R.color.white)
            pop.setOnDismissListener(MyDismiss(activity))
            pop.width = WindowManager.LayoutParams.MATCH_PARENT
            pop.height = WindowManager.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            pop.showAtLocation(activity.window.decorView, Gravity.BOTTOM, -1, -1)
        }

        /**
         * Copies text to the clipboard, then acts by position. Positions 0 and 1 also try to open
         * the app whose package name matches the position. Positions 2 and 3 only show a
         * confirmation toast. Any other position copies nothing. The popup is dismissed in every
         * case.
         */
        fun shareTextCopy(
            activity: Activity, popupWindow: PopupWindow, position: Int,
            text: String
        ) {
            if (position == 0 || position == 1) {
                // Position 0 maps to the first package name and 1 to the second; inside this
                // branch no other value can occur.
                val packageName: String? = if (position == 0) {
                    "com.tencent.mm"
                } else if (position == 1) {
                    "com.tencent.mobileqq"
                } else {
                    ""
                }
                val cm =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The text is copied before the app launch is tried, so the copy is kept even when
                // the launch fails.
                val clipData = ClipData.newPlainText("Label", text)
                cm.setPrimaryClip(clipData)
                try {
                    // getLaunchIntentForPackage returns null when the package is missing or has no
                    // launch activity. Starting that null intent then throws, so the catch shows
                    // the install hint instead of crashing.
                    activity.startActivity(
                        activity.packageManager.getLaunchIntentForPackage(
                            packageName!!
                        )
                    )
                } catch (e: Exception) {
                    // The toast names the app that matches the position.
                    ToastUtils.showMessage(
                        activity,
                        "请检查是否安装" + if (position == 0) "微信" else "QQ"
                    )
                }
            } else if (position == 2 || position == 3) {
                val cm =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("Label", text)
                cm.setPrimaryClip(clipData)
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT)
                    .show()
            }
            // Reached on every path, including positions outside 0 to 3, so the popup always
            // closes after a tap.
            popupWindow.dismiss()
        }

        /***
         * Title message window.
         *
         * @param activity  the activity
         * @param title     the title
         * @param message   the message
         * @param btNames   the bt names
         * @param click     the click
         * @param operation the operation
         */
        fun titleMessageWindow(
            activity: Activity, title: String?,
            message: String?, btNames: Array<String>?, click: OnClick?, operation: Boolean
        ){
            // Centered title-and-message dialog with an optional pair of button labels. The submit
            // button always reports 1 to click, and click itself may be null. The cancel button
            // reports 0 to click only when operation is true; otherwise it gets a null callback.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_title_message, null)
            val pop = PopupWindow(inflate)
            val dialogTitleTitle = inflate.findViewById<TextView>(
                R.id.dialogTitle_title
            )
            val dialogTitleMessage =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_message
                )
            val dialogTitleSubmit =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_submit
                )
            val dialogTitleCancel =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_cancel
                )
            val dialogTitleLayoutRoot =
                inflate.findViewById<LinearLayout>(
                    R.id.dialogTitle_layout_root
                )


            dialogTitleLayoutRoot.background = QUtils.getGradientDrawable(
                activity,
                10,
                R.color.white
            )
            // Null title or message values are passed straight to setText.
            dialogTitleTitle.text = title
            dialogTitleMessage.text = message
            // When btNames is null, the layout's own button labels stay. When it is given, it must
            // hold at least two entries: index 0 labels submit and index 1 labels cancel.
            if (btNames != null) {
                dialogTitleSubmit.text = btNames[0]
                dialogTitleCancel.text = btNames[1]
            }
            FontUtils.setTextBold(dialogTitleSubmit)
            FontUtils.setTextBold(dialogTitleTitle)
            dialogTitleSubmit.setOnClickListener(PopChoice(pop, click, 1))
            // With operation false, cancel gets a null callback, so the caller hears only about
            // submit.
            dialogTitleCancel.setOnClickListener(PopChoice(pop, if (operation) click else null, 0))
            pop.setOnDismissListener(MyOnDismissListener(activity))
            val instance = ScreenSizeUtils.getInstance(activity)
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 100f))
            pop.width = dialogWidth
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            // Centered with pixel offsets of -1 and -1.
            pop.showAtLocation(activity.window.decorView, Gravity.CENTER, -1, -1)
        }

        /***
         * Clear read history window.
         *
         * @param activity  the activity
         * @param message   the message
         * @param click     the click
         * @param operation the operation
         */
        fun clearReadHistoryWindow(
            activity: Activity, message: String?, click: OnClick?,
            operation: Boolean
        ){
            // Bottom-anchored confirm dialog that takes only a message. The width is the screen
            // width minus the dip2px result for 32. Its button rules are the same as in
            // titleMessageWindow: submit reports 1, and cancel reports 0 only when operation is
            // true.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_clear_message, null)
            val pop = PopupWindow(inflate)
            val dialogTitleMessage =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_message
                )
            val dialogTitleSubmit =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_submit
                )
            val dialogTitleCancel =
                inflate.findViewById<TextView>(
                    R.id.dialogTitle_cancel
                )
            val dialogTitleLayoutRoot =
                inflate.findViewById<ConstraintLayout>(
                    R.id.dialogTitle_layout_root
                )

            dialogTitleLayoutRoot.background =
                QUtils.getGradientDrawable(activity, 10, R.color.white)
            // The cancel button gets its own rounded white background, on top of the rounded root.
            dialogTitleCancel.background =
                QUtils.getGradientDrawable(activity, 10, R.color.white)
            dialogTitleMessage.text = message
            dialogTitleSubmit.setOnClickListener(PopChoice(pop, click, 1))
            dialogTitleCancel.setOnClickListener(PopChoice(pop, if (operation) click else null, 0))
            pop.setOnDismissListener(MyOnDismissListener(activity))
            val instance = ScreenSizeUtils.getInstance(activity)
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 32f))
            pop.width = dialogWidth
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            pop.showAtLocation(activity.window.decorView, Gravity.BOTTOM, -1, -1)
        }

        /***
         * Is operation.
         *
         * @param activity the activity
         * @param title    the title
         * @param suretext the suretext
         * @param click    the click
         */
        fun IsOperation(
            activity: Activity?,
            title: String,
            suretext: String?,
            click: OnClick
        ){
            // A null activity returns silently, so no dialog is shown and click is never called.
            // This method does not call QUtils.setBackgroundAlpha; AlertDialog handles its own
            // dimming.
            if (activity == null) return
            val builder = AlertDialog.Builder(activity)
            // An empty title leaves the AlertDialog without a title area.
            if (title.isNotEmpty()) builder.setTitle(title)
            builder.setMessage(suretext)
            // The negative button uses the cancel string resource and DismissDialogClick. The
            // caller's click is bound only to the positive button, through ConfirmDialogClick.
            builder.setNegativeButton(
                activity.resources.getString(R.string.splashactivity_cancle),
                DismissDialogClick()
            )
            //设置确定按钮
            builder.setPositiveButton(
                activity.resources.getString(R.string.public_sure),
                ConfirmDialogClick(click)
            )
            val dialog = builder.create()
            dialog.show()
        }

        /***
         * Show message.
         *
         * @param activity the activity
         * @param message  the message
         */
        fun showMessage(activity: Activity, message: String?) {
            // Timed message popup. A task is posted to close it after 1000 ms, and the dismiss
            // listener then restores the activity alpha.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_show_message, null)
            val pop = PopupWindow(inflate)
            val tvMessage =
                inflate.findViewById<TextView>(R.id.dialogShow_message)
            // The rounded background goes on the message TextView itself, with radius argument 8.
            tvMessage.background = QUtils.getGradientDrawable(
                activity,
                8,
                R.color.white
            )
            tvMessage.text = message
            // Handler() with no arguments binds to the calling thread's Looper and throws if that
            // thread has none, so this method must run on a Looper thread such as the main thread.
            // The delay is counted from this call, which comes before showAtLocation.
            Handler().postDelayed(DismissPopupTask(pop),1000)
            pop.setOnDismissListener(MyOnDismissListener(activity))
            val instance = ScreenSizeUtils.getInstance(activity)
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 90f))
            pop.width = dialogWidth
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.animationStyle = R.style.sign_pop_anim
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * Alias that forwards straight to showMessage with the same arguments.
         */
        fun MsgDialog(activity: Activity, message: String) = showMessage(activity, message)

        /***
         * Check rule dialog.
         *
         * @param activity the activity
         * @param ruleList the rule list
         * @param title    the title
         * @param type     the type
         */
        fun checkRule(
            activity: Activity, ruleList: List<String>,
            title: String, type: Int
        ){
            // Centered rules dialog. It lists ruleList in a vertical RecyclerView under a colored
            // title and closes through a single submit button bound with a null callback.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.diaolog_check_rule, null)
            val pop = PopupWindow(inflate)
            val rvRule =
                inflate.findViewById<RecyclerView>(R.id.dialogRule_rv)
            val tvTitle =
                inflate.findViewById<TextView>(R.id.dialogRule_tv_title)
            val tvTip = inflate.findViewById<TextView>(R.id.dialogRule_tv_tip)
            val dialogTitleSubmit =
                inflate.findViewById<TextView>(
                    R.id.dialogRule_tv_submit
                )
            val dialogTitleLayoutRoot =
                inflate.findViewById<LinearLayout>(
                    R.id.dialogRule_layout_root
                )


            // Only type 2 makes the tip visible. For other types the tip keeps the visibility set
            // in the layout.
            if (type == 2) {
                tvTip.visibility = View.VISIBLE
            }
            // The submit button is forced visible whatever its visibility in the layout.
            dialogTitleSubmit.visibility = View.VISIBLE

            dialogTitleSubmit.background = QUtils.getGradientDrawable(
                activity,
                22,
                R.color.color_fa6
            )
            dialogTitleSubmit.setOnClickListener(PopChoice(pop, null, 0))
            tvTitle.text = title
            tvTitle.background = QUtils.getGradientDrawable(
                activity,
                8,
                R.color.color_fa6
            )
            dialogTitleLayoutRoot.background = QUtils.getGradientDrawable(
                activity,
                8,
                R.color.white
            )
            val linearLayoutManager = LinearLayoutManager(activity)
            linearLayoutManager.orientation =
                LinearLayoutManager.VERTICAL
            val adapter = CheckRuleAdapter(activity, ruleList)
            // The decoration is added to a freshly inflated RecyclerView on each call, so
            // decorations never stack up across calls. The middle argument is the dip2px result
            // for 10; SpaceItemDecoration itself is defined elsewhere.
            rvRule.addItemDecoration(
                SpaceItemDecoration(
                    0,
                    QUtils.dip2px(activity, 10f), 0
                )
            )
            rvRule.layoutManager = linearLayoutManager
            // CheckRuleAdapter is given the caller's list as passed.
            rvRule.adapter = adapter
            pop.setOnDismissListener(MyOnDismissListener(activity))
            val instance = ScreenSizeUtils.getInstance(activity)
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 90f))
            pop.width = dialogWidth
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.animationStyle = R.style.sign_pop_anim
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /***
         * Sign award pop.
         *
         * @param activity the activity
         * @param goldNum  the gold num
         * @param onclick  the onclick
         */
        fun signAwardPop(
            activity: Activity, goldNum: String,
            onclick: OnClick
        ){
            // Centered reward popup showing the gold amount. The sub_text button reports position
            // 1 to onclick.
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_sign_message, null)
            val pop = PopupWindow(inflate)
            val mGold =
                inflate.findViewById<TextView>(R.id.layout_gold)
            val layoutRoot =
                inflate.findViewById<ConstraintLayout>(
                    R.id.dialogTitle_layout_root
                )
            val subText = inflate.findViewById<TextView>(R.id.sub_text)


            layoutRoot.background = QUtils.getGradientDrawable(
                activity,
                10,
                R.color.white
            )
            // Radius argument 25 with the theme color gives the action button its own rounded
            // fill.
            subText.background = QUtils.getGradientDrawable(
                activity,
                25,
                R.color.theme_color
            )
            // The amount is prefixed with "+" and followed by a fixed suffix. Example: goldNum "5"
            // shows as "+5" followed by that suffix.
            mGold.text = "+$goldNum" + "金币"
            subText.setOnClickListener(PopChoice(pop, onclick, 1))
            pop.setOnDismissListener(MyDismiss(activity))
            val instance = ScreenSizeUtils.getInstance(activity)
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 100f))
            pop.width = dialogWidth
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            pop.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * Centered label picker. A flow layout shows the tags, and taps on them are tracked in a
         * selection list. Confirm hands that list to the caller through LabelConfirmClick, while
         * cancel gets a null callback.
         */
        fun labelSelectPop(
            activity: Activity,
            list: List<FlowTag>,
            onclick: OnClickResultList
        ){
            QUtils.setBackgroundAlpha(0.7f, activity)
            val li = LayoutInflater.from(activity)
            val v = li.inflate(R.layout.dialog_label_select, null)
            val pop = PopupWindow(v)
            val mRoot =
                v.findViewById<ConstraintLayout>(com.btys.app.R.id.root_layout)
            val mFlowLayout =
                v.findViewById<FlowTagLiveList>(com.btys.app.R.id.rg_flow)
            val mTvCancel = v.findViewById<TextView>(R.id.tv_cancel)
            val mTvConfirm =
                v.findViewById<TextView>(com.btys.app.R.id.tv_confirm)

            mRoot.background = QUtils.getGradientDrawable(
                activity,
                13,
                R.color.white
            )
            mTvCancel.background = QUtils.getGradientDrawable(
                activity,
                21,
                R.color.color_f3
            )
            mTvConfirm.background = QUtils.getGradientDrawable(
                activity,
                21,
                R.color.theme_color
            )

            // Loads the tag list into the flow layout, with item_book_label as the layout for each
            // tag.
            mFlowLayout.setDataAndBox(list, R.layout.item_book_label)
            // A new list is created for each call and shared by the toggle listener and the
            // confirm listener. Selections therefore start empty every time and never carry over
            // between popups.
            val mSelectList =
                ArrayList<FlowTag>()
            mFlowLayout.setOnItemClickListener(LabelToggleListener(mSelectList))

            mTvCancel.setOnClickListener(PopChoice(pop, null, 0))

            mTvConfirm.setOnClickListener(LabelConfirmClick(pop, onclick, mSelectList))
            pop.setOnDismissListener(MyDismiss(activity))
            val instance = ScreenSizeUtils.getInstance(activity)
            val dialogWidth = (instance.screenWidth
                    - QUtils.dip2px(activity, 100f))
            pop.width = dialogWidth
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Not focusable, so the back key goes to the activity while the picker is open.
            pop.isFocusable = false
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            pop.showAtLocation(
                activity.window.decorView, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }


        /**
         * Centered two-button message. The title text goes into the titleTwo_tv_title view, and
         * textHint labels the bold button that reports 1 to onclick. The other button is bound
         * with a null callback and position 0.
         */
        fun showMessageWindow(
            activity: Activity, title: String,
            textHint: String, onclick: OnClick
        ){
            QUtils.setBackgroundAlpha(0.7f, activity)
            val mInflater = LayoutInflater.from(activity)
            val inflate: View =
                mInflater.inflate(R.layout.dialog_affirm_message, null)
            val pop = PopupWindow(inflate)
            val dialog_shelf_layout_root =
                inflate.findViewById<ConstraintLayout>(
                    R.id.dialogShelf_layout_root
                )
            val tv_no =
                inflate.findViewById<TextView>(R.id.titleTwo_tv_title)
            val tv_title1 = inflate.findViewById<TextView>(R.id.titleTwo_tv_t1)
            val tv_title2 = inflate.findViewById<TextView>(R.id.titleTwo_tv_t2)

            FontUtils.setTextBold(tv_title2)
            tv_title2.text = textHint
            tv_no.text = title
            dialog_shelf_layout_root.background = QUtils.getGradientDrawable(
                activity,
                10,
                R.color.white
            )
            tv_title1.setOnClickListener(PopChoice(pop, null, 0))
            tv_title2.setOnClickListener(PopChoice(pop, onclick, 1))
            // backgroundAlpha with 1.0f sets the activity window alpha to 1 and clears
            // FLAG_DIM_BEHIND. It runs after QUtils.setBackgroundAlpha(0.7f) at the top of this
            // method.
            backgroundAlpha(activity, 1.0f)
            pop.setOnDismissListener(MyDismiss(activity))
            // The width is ScreenUtils.dmWidth minus the dip2px result for 76.
            pop.width = ScreenUtils.dmWidth - QUtils.dip2px(activity, 76F)
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pop.animationStyle = R.style.sign_pop_anim
            pop.showAtLocation(
                activity.window.decorView, Gravity.CENTER, -1,
                -1
            )
        }

        /**
         * Background alpha.
         *
         * @param context the context
         * @param bgAlpha the bg alpha
         */
        fun backgroundAlpha(context: Activity, bgAlpha: Float) {
            // Reads the activity's window attributes, changes alpha, switches the dim flag, then
            // writes the attributes back. The write-back is needed because changing the object
            // returned by getAttributes alone does not push the change to the window.
            val lp = context.window.attributes
            lp.alpha = bgAlpha
            // Exactly 1f clears FLAG_DIM_BEHIND, and any other value sets it. Example: 0.7f gives
            // window alpha 0.7 with dimming on, while 1f gives full alpha with dimming off. The
            // comparison is exact, so 0.999f still turns dimming on.
            if (bgAlpha == 1f) {
                context.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            } else {
                context.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
            // Assigning through the window.attributes property calls setAttributes, which applies
            // both the alpha and the flag change.
            context.window.attributes = lp
        }

        /**
         * The type My dismiss.
         */
        class MyDismiss // 有参构造，获取activity的引用，改变activity透明度
            (// 自定义的一个属性
            private var activity: Activity
        ) : PopupWindow.OnDismissListener {
            // Holds the activity for as long as the popup keeps this listener. On dismiss it
            // passes 1f to QUtils.setBackgroundAlpha, balancing the 0.7f each builder applies.
            override fun onDismiss() {
                QUtils.setBackgroundAlpha(1f, activity)
            }
        }

        /**
         * The type My on dismiss listener.
         */
        class MyOnDismissListener(private val activity: Activity) : PopupWindow.OnDismissListener {
            /**
             * Does the same as MyDismiss.onDismiss, and the builders use the two listener classes
             * interchangeably.
             */
            override fun onDismiss() {
                QUtils.setBackgroundAlpha(1f, activity)
            }
        }

    }



}
