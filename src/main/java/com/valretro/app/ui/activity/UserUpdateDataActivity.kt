/*
 * Lets the signed-in user edit the nickname, sex and avatar, filling the screen from the cached
 * user held by QUtils. Taps are dispatched by view id in click. A sex change goes through RClient
 * and, on success, updates the cached user and redraws the fields through changeUserData. An
 * avatar change runs as a chain of activity results: a picker (request 1002 or 2007) feeds
 * gotoClipActivity, whose cropped result (2010) goes to uploadImg, which writes a compressed PNG
 * and posts it on a background thread. The outFile field is shared between uploadImg and
 * UploadResultTask, which shows that file once the server reports success.
 */
package com.valretro.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.valretro.app.R
import com.valretro.app.bean.User
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.CircleImageView
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.utils.GlideImageLoader
import com.valretro.app.utils.JsonUtil
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import com.valretro.app.net.RequestBean

class UserUpdateDataActivity : BaseActivity() {


    /**
     * Supplies the status-bar placeholder view to BaseActivity; findViewById gives null if the
     * layout has no view with that id.
     */
    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_edit_data)

        val top_title=findViewById<TextView>(R.id.top_title)
        top_title.text="编辑资料"


        findViewById<View>(R.id.top_back).setOnClickListener(MyClick())
        findViewById<View>(R.id.userInfo_tv_iconTip).setOnClickListener(MyClick())
        findViewById<View>(R.id.name_hint).setOnClickListener(MyClick())
        findViewById<View>(R.id.tv_sex).setOnClickListener(MyClick())


        // changeUserData must run after setContentView because it looks up views by id;
        // createCameraTempFile also sets up the shared ImagePicker instance before any picker can
        // be opened.
        changeUserData()
        createCameraTempFile(savedInstanceState)
    }



    private fun changeUserData() {
        findViewById<TextView>(R.id.tv_username).text = QUtils.getUser().nickname
        QUtils.loadImage(findViewById<CircleImageView>(R.id.userInfo_iv_icon),  QUtils.getUser().pic, CircleCrop())
        val sex = QUtils.getUser().sex
        // Sex codes 1 and 2 each map to their own label; 0 or any other value falls back to the
        // third label.
        findViewById<TextView>(R.id.tv_sex_hint).text = if (sex == 1) "男" else if (sex == 2) "女" else "保密"
    }

    /**
     * Request codes for the in-app image grid and the nickname screen; the system picker and crop
     * screen use the literal codes 2007 and 2010, and all four must stay distinct for
     * onActivityResult to route results.
     */
    private var REQUEST_CODE_SELECT = 1002
    private var REQUEST_CODE_UPDATE_NAME = 1003

    /**
     * Receives taps for the four views registered in onCreate and dispatches on id; v is asserted
     * non-null, so a call with null throws.
     */
    override fun click(v: View?, arg: Int) {
        when (v!!.id) {
            R.id.top_back -> finish()
            R.id.tv_sex -> GetDialog.sexChangeDialog(mActivity, object : GetDialog.OnClick{
                override fun click(position: Int) {
                    updateSex(position)
                }
            })
            R.id.userInfo_tv_iconTip -> {

                // The avatar flow checks five permissions up front; the source dialog opens only
                // if every one is already granted, otherwise a hint dialog is shown and the
                // missing ones are requested with code 123.
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                val mPermissionList = ArrayList<String>()
                for (i in permissions.indices) {
                    val permission = permissions[i]
                    //选择每个权限的时候,检查对应的权限有没有被允许 依次返回PERMISSION_GRANTED PERMISSION_DENIED
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

                        //如果没有同意,就将需要请求的权限存储起来
                        mPermissionList.add(permission)
                    }
                }
                if (mPermissionList.size != 0) {
                    GetDialog.getUserPermissionHint(mActivity, object : GetDialog.OnClick{
                        override fun click(position: Int) {
                            if (mPermissionList.size != 0) {
                                ActivityCompat.requestPermissions(mActivity, mPermissionList.toTypedArray(), 123)//申请权限,123是请求码,也就是requestCode

                            }
                        }
                    })
                } else {
                    GetDialog.iconChangeDialog(mActivity, object : GetDialog.OnClick{
                        override fun click(position: Int) {
                            // Position 1 opens the in-app grid with the TAKE extra set; any other
                            // position opens the system picker through a chooser.
                            if (position == 1) {
                                val intent = Intent(mActivity, ImageGridActivity::class.java)
                                intent.putExtra("TAKE", true)
                                startActivityForResult(intent, REQUEST_CODE_SELECT)
                            } else {
                                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                                startActivityForResult(Intent.createChooser(intent, "请选择图片"), 2007)
                            }
                        }
                    })
                }
            }
            R.id.name_hint -> startActivityForResult(Intent(mActivity, UpdateUserNameActivity::class.java),
                    REQUEST_CODE_UPDATE_NAME)

        }
    }

    /**
     * Sends only the chosen code under the sex key; the cached user changes only after the server
     * accepts it, so a failure leaves the screen as it was and shows the message (the text null
     * when msg is null).
     */
    fun updateSex(sex: Int) {

        var params= mutableMapOf<String, Any>()
        params.put("sex", sex)

        RClient.getImpl(mActivity).getUserSex(params, object : ResponseCallBack<User>() {
            override fun success(resultBean: User) {
                QUtils.getUser().sex = sex
                changeUserData()
            }

            override fun fail(msg: String?) {
                ToastUtils.showMessage(mActivity, msg.toString())
            }
        })
    }



    private var tempFile: File? = null
    /**
     * Restores the temp file across recreation so the same name survives; otherwise names it by
     * the current time in milliseconds, e.g. 123456789.jpg, under the image folder of external
     * storage.
     */
    private fun createCameraTempFile(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = savedInstanceState.getSerializable("tempFile") as File?
        } else {
            tempFile = File(checkDirPath(Environment.getExternalStorageDirectory().path + "/image/"), System.currentTimeMillis().toString() + ".jpg")
        }

        // Configures the shared picker: no camera tile, no crop step, up to three picks, though
        // onActivityResult uses only the first.
        imagePicker = ImagePicker.getInstance().apply {
            imageLoader = GlideImageLoader()   //设置图片加载器
            isShowCamera = false                 //是否显示拍照按钮
            isCrop = false                        //是否允许裁剪
            isSaveRectangle = true               //是否按矩形区域保存
            selectLimit = 3          //选中数量限制
            style = CropImageView.Style.RECTANGLE  //裁剪框的形状
            focusWidth = 800                    //裁剪框的宽度。单位像素
            focusHeight = 800                   //裁剪框的高度。单位像素
            outPutX = 1000                       //保存文件的宽度。单位像素
            outPutY = 1000                       //保存文件的高度。单位像素
        }

    }

    var imagePicker: ImagePicker?=null


    /**
     * Pairs with createCameraTempFile, which reads the same tempFile key back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("tempFile", tempFile)
    }

    /**
     * Returns the input path unchanged, creating missing folders on the way; an empty input gives
     * an empty string, and a failed mkdirs is not reported.
     */
    private fun checkDirPath(dirPath: String): String {
        if (TextUtils.isEmpty(dirPath)) {
            return ""
        }
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dirPath
    }


    /**
     * Routes results by request code: 2007 and 1002 both lead to gotoClipActivity, 2010 carries
     * the cropped image to uploadImg, and 1003 refreshes the nickname and passes RESULT_OK on to
     * the caller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2007) {
                //获取选择器返回的数据
                val images = data!!.data
                gotoClipActivity(images)
            } else if (requestCode == 2010) {
                var uri = data!!.data ?: return
                uploadImg(uri)
            } else if (requestCode == REQUEST_CODE_UPDATE_NAME) {
                setResult(Activity.RESULT_OK)
                findViewById<TextView>(R.id.tv_username).setText(QUtils.getUser().nickname)
            }

        } else if (requestCode == REQUEST_CODE_SELECT) {
            val images = (data ?: return).getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
            Logger.i("", images.toString())
            if (images.size > 0) {
                gotoClipActivity(Uri.parse("file://" + images.get(0).path))
            }

        }
    }

    internal var outFile: File? = null
    /**
     * Decodes the image on the calling thread, shrinks it through QUtils.compressImage and saves
     * it as PNG at quality 100 to a fresh random file kept in outFile; only the network call runs
     * on a new thread.
     */
    fun uploadImg(uri: Uri) {
        var fis: BufferedInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = BufferedInputStream(contentResolver.openInputStream(uri))
            var bitmap = BitmapFactory.decodeStream(fis)
            bitmap = QUtils.compressImage(bitmap)
            outFile = QUtils.getRandomFile()
            fos = FileOutputStream(outFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()

            // Form fields come from a new RequestBean map, each value turned to text, then
            // JsonUtil.addImageFile adds the image part. The base URL can be overridden by the
            // app.upload.url system property. Any exception here, including a body that is not
            // JSON, is only printed.
            Thread(Runnable {
                try {
                    val httpClient = OkHttpClient()
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)


                    //添加参数
                    var params= RequestBean().map
                    for (item in params) {
                        builder.addFormDataPart(item.key, item.value.toString())
                    }

                    val multipartBody = JsonUtil.addImageFile(outFile, builder).build()
                    val request = Request.Builder()
                            .url(System.getProperty("app.upload.url", "https://api.example/index.php/apiv1//") + "user/uppic")
                            .post(multipartBody)
                            .build()
                    val response = httpClient.newCall(request).execute()
                    val result = response.body!!.string()
                    val json = JSONObject(result)
                    Logger.i("UserInfoActivity", "上传结果" + json)
                    // get returns the raw JSON value, so this matches only a numeric 1; a string
                    // "1" or any other code shows nothing.
                    if (json.get("code") == 1) {
                        // View updates must run on the main thread, hence runOnUiThread.
                        this.runOnUiThread(UploadResultTask())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }).start()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Streams are closed even when decoding or writing fails; each close has its own try
            // so one failing close does not skip the other.
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Reads outFile when it runs, so it shows whichever file the latest uploadImg assigned,
     * decoded again from disk.
     */
    internal inner class UploadResultTask : Runnable {
        override fun run() {
            val bitmap = BitmapFactory.decodeFile(outFile!!.absolutePath)
            findViewById<CircleImageView>(R.id.userInfo_iv_icon).setImageBitmap(bitmap)
            GetDialog.MsgDialog(mActivity, "更改头像成功")
        }
    }


    /**
     * 跳转的裁剪界面
     *
     * @param uri
     */
    fun gotoClipActivity(uri: Uri?) {
        // The system picker can return a result with no data; that case stops here without any
        // message.
        if (uri == null) {
            return
        }
        val intent = Intent()
        intent.setClass(mActivity, ClipImageActivity::class.java)
        // The crop screen's result comes back under request code 2010, which onActivityResult
        // hands to uploadImg; the type extra is passed as 1.
        intent.putExtra("type", 1)
        intent.data = uri
        startActivityForResult(intent, 2010)
    }

}
