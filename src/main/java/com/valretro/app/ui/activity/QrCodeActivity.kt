/*
 * Scans QR codes with a ZBarView camera preview and routes each decoded text. The activity
 * registers itself as the scan delegate, starts spotting in onCreate, and ties the camera to
 * onStart, onStop and onDestroy. Each result is treated as one of four kinds: a scan-to-login
 * token, a numeric video id, a web link, or plain text shown in a dialog. The login path reports
 * the token through qrcodeInit. If the user is not logged in, LoginActivity runs first, and code
 * keeps the token until it returns.
 */
package com.valretro.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView

import com.gyf.immersionbar.ImmersionBar
import com.valretro.app.R
import com.valretro.app.net.RClient
import com.valretro.app.net.ResponseCallBack
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.GetDialog
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.ToastUtils

// 通过实现 QRCodeView.Delegate 接口，来实现扫描二维码回调
class QrCodeActivity : BaseActivity(), QRCodeView.Delegate {

	/**
	 * Token from the last login-type scan, kept so onActivityResult can submit it after the login
	 * screen returns.
	 */
	var code: String = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_qr_code)

		// 初始化沉浸式
		ImmersionBar.with(this)
			.fitsSystemWindows(true)
			.statusBarColor(R.color.white)
			.statusBarDarkFont(true, 0.2f)
			.init()

		findViewById<TextView>(R.id.top_title).text = "扫一扫"
		// 设置二维码解析回调
		findViewById<ZBarView>(R.id.zbarview).setDelegate(this)
		// 绑定点击事件
		findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
		// 开始识别并显示扫描框
		findViewById<ZBarView>(R.id.zbarview).startSpotAndShowRect()
	}

	/**
	 * 相机的生命周期
	 */
	override fun onStart() {
		super.onStart()

		// The preview starts on each onStart and stops in onStop, so the camera is off while the
		// screen is hidden.
		findViewById<ZBarView>(R.id.zbarview).startCamera() // 打开摄像头预览
	}

	override fun onStop() {
		findViewById<ZBarView>(R.id.zbarview).stopCamera()  // 关闭摄像头预览
		super.onStop()
	}

	override fun onDestroy() {
		findViewById<ZBarView>(R.id.zbarview).onDestroy()   // 销毁二维码扫描控件
		super.onDestroy()
	}

	/**
	 * 扫码结束回调
	 */
	override fun onScanQRCodeSuccess(result: String?) {
		// Null or empty results are ignored.
		if (result == null || result.isEmpty()) {
			return
		}

		Logger.i("result", result)
		if (result.contains("yhcmslog-")) {
			//扫码登录
			code = result.substring(result.indexOf("-") + 1, result.length)
			Logger.i("result-code", code)
			if (QUtils.getUser().isLogin) {
				qrcodeInit(code)
			} else {
				startActivityForResult(Intent(mActivity, LoginActivity::class.java), 123)
			}
		} else if (result.contains("yhvod-") && result.substring(result.indexOf("-") + 1).toIntOrNull() != null) {
			//打开视频
			val v_id = result.substring(result.indexOf("-") + 1, result.length)
			Logger.i("result-v_id", v_id)
			startActivity(
				Intent(
					mActivity,
					VideoDetailsActivity::class.java
				).putExtra("videoId", v_id.toInt())
			)
			finish()
		} else if (result.startsWith("http")) {
			//打开链接
			startActivity(
				Intent(mActivity, H5WebView1::class.java).putExtra("url", result)
			)
			finish()
		} else {
			// Any other text appears in a dialog. Position 1 closes the scanner; the other button
			// restarts spotting so another code can be read.
			GetDialog.titleMessageTwoDialog(mActivity, "扫码结果", result, "取消", "确定", object : GetDialog.OnClick {
				override fun click(position: Int) {
					if (position == 1) {
						finish()
					} else {
						//重新识别
						findViewById<ZBarView>(R.id.zbarview).startSpot()
					}
				}
			})
		}
	}

	private fun qrcodeInit(code: String) {
		//登录上报
		val map: MutableMap<String, Any> = mutableMapOf()
		map["token"] = code
		
		// On success, opens QrCodeLoginActivity with the token and closes the scanner. On failure
		// it only logs, and the scanner stays open.
		RClient.getImpl(mActivity!!, false).qrcodeInit(map, object : ResponseCallBack<Any>() {
			override fun success(resultBean: Any?) {
				startActivity(Intent(mActivity, QrCodeLoginActivity::class.java).putExtra("code", code))
				finish()
			}

			override fun fail(msg: String?) {
				Logger.i("fragmentMine ", "扫码提交异常")
			}
		})
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			// Request 123 comes from the login step of a login-type scan; after a successful
			// login, the saved code is submitted. Any other RESULT_OK return shows a login error
			// toast.
			if (requestCode == 123) {
				qrcodeInit(code)
			} else {
				ToastUtils.showMessage(mActivity, "登录错误")
			}
		}
	}

	/**
	 * 环境亮度提示回调
	 */
	override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
		Logger.i("onCameraAmbientBrightnessChanged", isDark.toString())
	}

	/**
	 * 错误回调
	 */
	override fun onScanQRCodeOpenCameraError() {
		Logger.i("onScanQRCodeOpenCameraError", "打开摄像头错误")
	}

	override fun click(v: View, arg: Int) {
		when (v.id) {
			com.btys.app.R.id.top_back -> finish()
		}
	}

	override fun getStateView(): View? {
		return null
	}
}
