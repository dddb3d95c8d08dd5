/*
 * Runs a feedback form where the user types a description, attaches up to three images and submits
 * them. onCreate sets up the title bar and listeners, configures the shared ImagePicker, and
 * starts requests that fill typeList and bookName. Picked images build up in mSelectPath, are
 * drawn by setImageLayout and are uploaded one at a time by uploadImg. Each successful upload
 * appends its returned string to mImsUrl and starts the next index. submitData joins mImsUrl into
 * "pics" and sends it with the text, and isContentNull keeps the submit button's look and
 * clickability in step with whether the description is empty.
 */
package com.valretro.app.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.btys.app.R
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.valretro.app.bean.BaseBean
import com.valretro.app.bean.BookBean
import com.valretro.app.bean.FeedbackBean
import com.valretro.app.bean.FeedbackType
import com.valretro.app.bean.ListResultBean
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.GlideImageLoader
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.SystemUtil
import com.valretro.app.utils.ToastUtils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * @Description : 意见反馈编辑
 */
class FeedbackEditActivity : BaseActivity() {
    /**
     * Assigned in initView, which onCreate runs before any click can arrive; click and the setup
     * calls dereference it with !!.
     */
    var imagePicker: ImagePicker? = null
    /**
     * Replaced by every uploadImg call with a new random file holding the compressed image; the
     * upload thread reads this field when it starts the request.
     */
    var outFile: File? = null

    /**
     * Holds the name of the first record under "book" for the novel query and "comic" for the
     * comic query; a key stays absent if its query fails or returns no entries.
     */
    private var bookName: MutableMap<String, String> = HashMap()
    /**
     * The selected images in order: index i is shown in imageViewIds[i] and is upload number i.
     */
    private var mSelectPath = ArrayList<ImageItem>()

    /**
     * Upload results in the order their uploads succeeded; submitData joins them with commas.
     */
    var mImsUrl = ArrayList<String>()

    /**
     * Request code for ImageGridActivity, matched again in onActivityResult.
     */
    private val REQUEST_IMAGE = 2
    /**
     * Sent as the "type" field on submit; it starts as an empty string.
     */
    var mTyps = ""

    /**
     * Replaced with the "id" string of each returned feedback type when the type request succeeds.
     */
    var typeList: List<String> = ArrayList()

    /**
     * The three image slots; the long-click and add-slot logic index into this list by position.
     */
    var imageViewIds = mutableListOf(R.id.ima_one, R.id.img_two, R.id.img_three)

    /**
     * Routes clicks by view id; view must not be null because of the !!.
     */
    override fun click(view: View?, arg: Int) {
        when (view!!.id) {
            R.id.bt_submit -> submitData()
            R.id.top_back -> //返回按钮
                finish()
            R.id.top_right1_text ->   //我的反馈列表
                startActivity(Intent(mActivity, OpinionFeedbackActivity::class.java))

            R.id.ima_one, R.id.img_two, R.id.img_three -> {
                // Caps the picker at the slots still free so the total stays at three; for
                // example, with one image already chosen the picker allows two more.
                imagePicker!!.selectLimit = 3 - mSelectPath.size
                startActivityForResult(
                    Intent(this, ImageGridActivity::class.java),
                    REQUEST_IMAGE
                )
            }
        }
    }

    override fun getStateView(): View {
        return findViewById(R.id.top_view_state)
    }


    /**
     * Runs initView before initData, so the picker and text watcher are in place before any
     * request callback or user input.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback_edit_activity)
        findViewById<TextView>(R.id.top_title).text = "意见反馈"
        findViewById<TextView>(R.id.top_right1_text).text = "我的反馈"
        findViewById<TextView>(R.id.top_right1_text).visibility = View.VISIBLE
        findViewById<TextView>(R.id.top_right1_text).setOnClickListener(MyClick())
        //设置背景
        findViewById<EditText>(R.id.et_describe).background =
            QUtils.getGradientDrawable(
                mActivity,
                4,
                R.color.color_f9
            )

        initView()
        initData()
    }


    /**
     * Sends three independent requests and waits for none of them; their callbacks only fill
     * typeList and bookName.
     */
    private fun initData() {
        //获取反馈类型
        RClient.getImpl(mActivity, false)
            .getFeedbackType(mutableMapOf(), object : ResponseCallBack<ListResultBean<FeedbackType>>() {
                override fun success(resultBean: ListResultBean<FeedbackType>?) {
                    val moreArray = resultBean!!.list
                    val types = ArrayList<String>()
                    // The list is read by index with size() and getJSONObject, keeping only each
                    // element's "id".
                    for (i in 0 until moreArray.size()) {
                        types.add(moreArray.getJSONObject(i).getString("id"))
                    }
                    typeList = types
                }

                override fun fail(msg: String?) {
                    ToastUtils.showMessage(mActivity, msg.toString())
                }
            })

        // Page 1 with size 1, reused for both record queries, so each asks only for the most
        // recent entry.
        var map: MutableMap<String, Any> = mutableMapOf()
        map["page"] = 1
        map["size"] = 1
        RClient.getImpl(mActivity, false).selectStoryRecord(map,
            object : ResponseCallBack<BaseBean<BookBean>>() {
                override fun success(resultBean: BaseBean<BookBean>?) {
                    /**
                     * 获取当前正在观看的小说
                     */
                    if (resultBean!!.list!!.size > 0) {
                        // Uses only the first entry; an empty list leaves the key unset.
                        bookName["book"] = resultBean.list!![0].name
                    }
                }

                override fun fail(msg: String?) {
                }
            })
        RClient.getImpl(mActivity, false)
            .cartoonRecord(map, object : ResponseCallBack<BaseBean<BookBean>>() {
                override fun success(resultBean: BaseBean<BookBean>?) {
                    if (resultBean!!.list!!.size > 0) {
                        bookName["comic"] = resultBean.list!![0].name
                    }
                }
                override fun fail(msg: String?) { }
            })
    }

    /**
     * Only ima_one gets a click listener here; the other slots get one later, from setImageLayout,
     * when they become the add slot.
     */
    private fun initView() {
        findViewById<TextView>(R.id.bt_submit).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<ImageView>(R.id.ima_one).setOnClickListener(MyClick())

        //绘制白色背景
        findViewById<TextView>(R.id.bt_submit).background =
            QUtils.getGradientDrawable(
                this,
                4,
                R.color.color_f9
            )

        imagePicker = ImagePicker.getInstance()
        imagePicker!!.imageLoader = GlideImageLoader() //设置图片加载器
        imagePicker!!.setShowCamera(false) //显示拍照按钮
        imagePicker!!.setCrop(false) //允许裁剪（单选才有效）
        imagePicker!!.setSaveRectangle(true) //是否按矩形区域保存
        imagePicker!!.selectLimit = 3 //选中数量限制
        imagePicker!!.style = CropImageView.Style.RECTANGLE //裁剪框的形状
        imagePicker!!.focusWidth = 800 //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker!!.focusHeight = 800 //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker!!.outPutX = 1000 //保存文件的宽度。单位像素
        imagePicker!!.outPutY = 1000 //保存文件的高度。单位像素

        findViewById<EditText>(R.id.et_describe).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the current length against 200; for example, 57 characters gives "57/200".
                findViewById<TextView>(R.id.edit_num).text =
                    s!!.length.toString() + "/" + 200
            }

            // Re-evaluates the submit button after every edit, including deleting the last
            // character.
            override fun afterTextChanged(s: Editable?) {
                isContentNull()
            }
        })
    }

    /**
     * A non-empty description gives a theme_color button with white text that is clickable; an
     * empty one gives a color_f9 button with color_99 text that is not clickable.
     */
    fun isContentNull() {
        val st_desc  = findViewById<EditText>(R.id.et_describe).getText()
        if (st_desc.isNotEmpty()) {
            findViewById<TextView>(R.id.bt_submit).background =
                QUtils.getGradientDrawable(
                    this,
                    4,
                    R.color.theme_color
                )
            findViewById<TextView>(R.id.bt_submit).isClickable= true
            findViewById<TextView>(R.id.bt_submit).setTextColor(getColor(R.color.white))
        }else{
            findViewById<TextView>(R.id.bt_submit).background =
                QUtils.getGradientDrawable(
                    this,
                    4,
                    R.color.color_f9
                )
            findViewById<TextView>(R.id.bt_submit).isClickable= false
            findViewById<TextView>(R.id.bt_submit).setTextColor(getColor( R.color.color_99))
        }
    }

    /**
     * 提交反馈
     */
    private fun submitData() {
        // Checks the text again here, so an empty description shows a toast and sends no request.
        if (isTextState()) {
            var map: MutableMap<String, Any> = mutableMapOf()
            map["text"] = findViewById<EditText>(R.id.et_describe).text.toString()

            // Joins the upload results with commas; for example, ["a","b"] gives "a,b", and no
            // uploads gives "".
            var pics = ""
            for (s in mImsUrl) {
                if (pics == "") {
                    pics = s
                } else {
                    pics += "," + s
                }
                Logger.i("feedbackeditActivity", "当前图片 " + s)
            }
            map["pics"] = pics
            Logger.i(
                "feedbackeditActivity",
                "---------------------------------------"
            )
            Logger.i(
                "feedbackeditActivity",
                "当前图片数量 " + mImsUrl.size
            )
            for (s in mImsUrl) {
                Logger.i("feedbackeditActivity", "当前图片 $s")
            }

            // Adds the device model only when READ_PHONE_STATE is granted; otherwise the "phone"
            // key is left out.
            val hasPhoneStatePermission = packageManager
                .checkPermission(
                    Manifest.permission.READ_PHONE_STATE, packageName
                )
            if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                map["phone"] = SystemUtil.getSystemModel().toString()
            }
            map["type"] = mTyps

            RClient.getImpl(mActivity).addFeedback(map,
                object : ResponseCallBack<FeedbackBean>() {
                    override fun success(resultBean: FeedbackBean?) {
                        ToastUtils.showMessage(
                            mActivity,
                            "提交反馈成功"
                        )
                        // Returns RESULT_OK to the caller before closing.
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun fail(msg: String?) {
                        ToastUtils.showMessage(mActivity, msg.toString())
                        println("报错了")
                    }
                })
        } else {
            ToastUtils.showMessage(mActivity, "信息不完善！")
        }
    }

    /**
     * 判断信息完整度
     */
    private fun isTextState(): Boolean {
        // Counts any character, so a description made only of spaces still passes.
        return findViewById<EditText>(R.id.et_describe).text.length > 0
    }

    /**
     * Clears all three slots and their long-click listeners, redraws them from mSelectPath, and
     * then places the add icon in the first free slot.
     */
    fun setImageLayout() {
        for (i in 0..2) {
            findViewById<ImageView>(imageViewIds[i]).setImageDrawable(null)
            findViewById<ImageView>(imageViewIds[i]).setOnLongClickListener(null)
        }
        var imgSize = mSelectPath.size;
        var imgList = mutableListOf<String>()
        // Shows the selected count out of three; for example, two images give "2/3".
        findViewById<TextView>(R.id.tv_img_num).text = "" + imgSize + "/3"
        for (i in 0 until mSelectPath.size) {
            imgList.add(mSelectPath[i].path)
            var imageView = findViewById<ImageView>(imageViewIds[i])
            QUtils.loadImage(imageView, mSelectPath[i].path)
            imageView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    ToastUtils.showMessage(
                        mActivity,
                        "移除图片"
                    )
                    // Removes entry i from both lists and redraws; the redraw binds new listeners,
                    // so the indexes match the shifted list.
                    mSelectPath.removeAt(i)
                    if (i < mImsUrl.size) mImsUrl.removeAt(i)
                    setImageLayout()
                    return true
                }
            })
            // A filled slot loses its click listener, so tapping it no longer opens the picker.
            imageView.setOnClickListener(null)
        }

        // With three images there is no add slot; with two, imageViewIds[2] shows the add icon and
        // opens the picker.
        if (imgSize < 3) {
            var imageView = findViewById<ImageView>(imageViewIds[imgSize])
            imageView.setImageDrawable(mActivity.getDrawable(R.mipmap.icon_feedback_add))
            imageView.setOnClickListener(MyClick())
        }
    }

    /**
     * Appends the new picks, clears mImsUrl and restarts the upload chain from index 0, so earlier
     * images are uploaded again together with the new ones; any exception shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            try {
                mSelectPath.addAll(data!!.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>)
                setImageLayout()
                mImsUrl.clear()
                if (mSelectPath.size > 0) {
                    val imgurl = Uri.parse("file://" + mSelectPath[0].path)
                    uploadImg(imgurl, 0)
                }
            } catch (e: Exception) {
                ToastUtils.showMessage(mActivity, "上传图片异常")
            }
        }
    }

    /**
     * Opens the uri through contentResolver, decodes and compresses the bitmap with QUtils, writes
     * it as a PNG to a random file, and then uploads that file on a new thread. A failed upload
     * shows a toast and ends the chain, while an IOException is only printed.
     */
    fun uploadImg(uri: Uri, imgIndex: Int = 0) {
        var bis: BufferedInputStream? = null
        var fos: FileOutputStream? = null
        Logger.i("UserInfoActivity", "$imgIndex 上传地址: $uri")
        try {
            //获取图片文件
            bis = BufferedInputStream(contentResolver.openInputStream(uri))
            val bmp = BitmapFactory.decodeStream(bis)
            //调用压缩方法
            val newBitmap = QUtils.compressImage(bmp)
            outFile = QUtils.getRandomFile()

            //保存到文件
            fos = FileOutputStream(outFile)
            //这里指定了图片格式为PNG
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            Thread{
                //上传图片
                RClient.getImpl(mActivity, false)
                    .upLoadIMG(outFile!!, object : ResponseCallBack<String>() {
                        override fun success(resultBean: String?) {
                            mImsUrl.add(resultBean!!)
                            Logger.i("UpLoadImg", "上传成功 ${imgIndex} : $resultBean")
                            // Moves the chain to the next index; with three images the uploads go
                            // 0, 1, 2 and stop when imgIndex + 1 equals the size.
                            if (imgIndex + 1 < mSelectPath.size) uploadImg(Uri.parse("file://" + mSelectPath[imgIndex + 1].path), imgIndex + 1)
                        }

                        override fun fail(msg: String?) {
                            ToastUtils.showMessage(mActivity, msg.toString())
                        }
                    })
            }.start()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (bis != null) bis.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                if (fos != null) fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
