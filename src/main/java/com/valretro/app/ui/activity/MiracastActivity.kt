/*
 * Casts a media url, taken from the intent's "url" extra, to a DLNA renderer. searchDevice runs
 * discovery through DLNADeviceManager and saves each non-empty device update into OxDlnaDv. When
 * discovery finishes, it reads that saved list back to pick between the device list and a
 * not-found view with a retry button. Tapping a row's connect button plays the url on that device
 * through one shared MultiPointController, and tv_stop stops playback on the last chosen device.
 */
package com.valretro.app.ui.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.dcloud.oxeplayer.DLNADeviceManager
import com.dcloud.oxeplayer.IController
import com.dcloud.oxeplayer.MultiPointController
import com.dcloud.oxeplayer.OxDlnaDv
import com.dcloud.oxeplayer.upnp.upnp.Device
import com.valretro.app.R
import com.valretro.app.ui.adapter.DeviceAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import kotlinx.android.synthetic.main.miracast_layout.*

import java.util.ArrayList

class MiracastActivity : BaseActivity() {

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    var url:String = ""

    var deviceAdapter: DeviceAdapter?=null
    private val mController: IController = MultiPointController()
    private var deviceList:MutableList<Device> = ArrayList()
    /**
     * The device whose connect button was tapped last; it stays null until then, and tv_stop uses
     * it.
     */
    private var mCurDevice: Device? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.miracast_layout)

        // If the extra is missing, toString on the null gives the text "null", and that text is
        // later passed to play.
        url = intent.getStringExtra("url").toString()

        tv_show_2.background = QUtils.getGradientDrawable(mActivity,18, R.color.color_ffc4)

        top_title.text = "投屏"
        top_back.setOnClickListener(MyClick())
        tv_show_2.setOnClickListener(MyClick())
        tv_stop.setOnClickListener(MyClick())
        rv_device.layoutManager = LinearLayoutManager(mActivity)

        deviceAdapter = DeviceAdapter()
        // The button must be registered here, or the child-click listener below gets no taps from
        // it.
        deviceAdapter?.addChildClickViewIds(R.id.btn_connect)
        rv_device.adapter = deviceAdapter
        deviceAdapter!!.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.btn_connect){
                    // position indexes deviceList, which is the same list handed to the adapter in
                    // onFinished.
                    mCurDevice = deviceList[position]
                    Logger.i("PlayerMonitor",mCurDevice?.friendlyName)
                    startPlay(mCurDevice!!, url)
                }
            }
        })

        searchDevice()
    }

    fun startPlay(device: Device, url: String) {
        // The transport state is queried before play, and its result is not used.
        mController.getTransportState(device)
        Logger.i("PlayerMonitor", url)
        mController.play(device, url)
        // A monitor is set again on every play call and only logs state changes.
        mController.setPlayMonitor(object : IController.PlayerMonitor {
            override fun onPlayStateChanged(state: String?) {
                Logger.i("PlayerMonitor", device.friendlyName + "----" + state)
            }
        })
    }

    fun searchDevice(){
        DLNADeviceManager.getInstance().startDiscovery(object: DLNADeviceManager.MediaRenderDeviceChangeListener{
            override fun onStarted() {
                // Clears the local list and hides the result views while a search runs.
                deviceList.clear()
                tv_show_2.visibility = View.GONE
                rv_device.visibility = View.GONE
                v_device.visibility = View.GONE
            }

            override fun onDeviceListChanged(list: List<Device>) {
                if (list.isNotEmpty()) {
                    // Only non-empty updates are saved, so an empty update does not wipe a list
                    // saved earlier.
                    OxDlnaDv.getInstance().setmMultiData(list)
                }
            }

            override fun onFinished() {
                // deviceList is replaced by the saved list rather than the listener's argument, so
                // adapter positions map to this list.
                deviceList = OxDlnaDv.getInstance().getmMultiData()
                if (deviceList.isNotEmpty()) {
                    Logger.i("deviceList", deviceList.size.toString() + "----" + deviceList.toString())

                    search_layout.visibility = View.GONE
                    rv_device.visibility = View.VISIBLE
                    v_device.visibility = View.GONE
                    deviceAdapter?.setList(deviceList)
                    deviceAdapter?.notifyDataSetChanged()
                } else {
                    Logger.i("deviceList", "----")
                    rv_device.visibility = View.GONE
                    v_device.visibility = View.GONE
                    search_layout.visibility = View.VISIBLE
                    // Shows tv_show_2 as the retry button when nothing was found.
                    tv_show_2.visibility = View.VISIBLE
                    progress_bar.visibility = View.GONE
                    tv_show_1.text = "未搜索到可投屏设备~"
                }
            }
        })
    }


    override fun click(v: View?, arg: Int) {
        when(v!!.id){
            R.id.top_back->{
                finish()
            }
            R.id.tv_show_2->{
                // Shows progress and the searching text before discovery starts again.
                progress_bar.visibility = View.VISIBLE
                tv_show_1.text = "正在搜索可投屏设备~"
                searchDevice()
            }
            R.id.tv_stop->{
                // mCurDevice is passed as it is, including null when no device has been chosen.
                mController.stop(mCurDevice)
            }
        }

    }
}
