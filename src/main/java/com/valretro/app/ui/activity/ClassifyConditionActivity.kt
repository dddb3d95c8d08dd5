/*
 * Shows a filter panel of condition rows, records the user's picks in parMap and hands that map
 * back to the caller. onCreate reads the caller's type and parMap extras and sets up the
 * RecyclerView with its adapter. It then requests the condition data through getBookTags with a
 * ConditionTypeCallBack bound to this activity. Single-choice taps and tag selections write into
 * parMap through the two listener objects given to the adapter. Confirm returns the map with
 * RESULT_OK, a tap on the root layout returns it with RESULT_CANCELED, and reset clears both the
 * views and the map.
 */
package com.valretro.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.iterator
import androidx.recyclerview.widget.LinearLayoutManager
import com.valretro.app.R
import com.valretro.app.bean.ConditionBean
import com.valretro.app.inf.OnClickResultList
import com.valretro.app.inf.OnRecyclerViewIndexClick
import com.valretro.app.net.RClient
import com.valretro.app.other.LinearLayoutDecoration
import com.valretro.app.ui.adapter.ClassifyTypeItemAdapter
import com.valretro.app.ui.base.BaseActivity
import com.valretro.app.ui.view.FlowRadioGroup
import com.valretro.app.ui.view.FlowTagLiveList
import com.valretro.app.ui.view.MyRecyclerView
import com.valretro.app.utils.Logger
import com.valretro.app.utils.QUtils
import com.valretro.app.utils.StringUtils
import java.io.Serializable

class ClassifyConditionActivity : BaseActivity() {

    internal var mAdapter: ClassifyTypeItemAdapter? = null
    private var mType = 0
    internal var mTypeList: MutableList<ConditionBean> = ArrayList()
    /**
     * Holds the current selection as key to value; initView replaces it with the caller's map.
     */
    internal var parMap: MutableMap<String, String> = LinkedHashMap()
    internal var TAG = "ClassifyConditionActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.classify_condition_layout)
        initView()
        initData()
    }

    private fun initView() {
        mType = intent.getIntExtra("type", 0)
        // The caller must pass a Map under "parMap"; because the generic cast is unchecked, its
        // entries are taken as strings without being verified.
        parMap = intent.getSerializableExtra("parMap") as MutableMap<String, String>
        findViewById<MyRecyclerView>(R.id.recyclerview).background = QUtils.getGradientDrawable(
            mActivity,
            10,
            R.color.white
        )
        findViewById<ConstraintLayout>(R.id.root_layout).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(MyClick())
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(MyClick())
        val manage = LinearLayoutManager(mActivity)
        manage.orientation = LinearLayoutManager.VERTICAL
        findViewById<MyRecyclerView>(R.id.recyclerview).layoutManager = manage
        findViewById<MyRecyclerView>(R.id.recyclerview).isNestedScrollingEnabled = true
        // itemClick and itemTagClick are declared further down, but as property initializers they
        // run during construction, so they are already set when onCreate reaches this point.
        mAdapter =
            ClassifyTypeItemAdapter(
                mActivity,
                mTypeList,
                itemClick,
                itemTagClick
            )
        findViewById<MyRecyclerView>(R.id.recyclerview).adapter = mAdapter
        findViewById<MyRecyclerView>(R.id.recyclerview).addItemDecoration(
            LinearLayoutDecoration(
                QUtils.dip2px(mActivity, 20f),
                false
            )
        )
    }

    private val itemClick = object : OnRecyclerViewIndexClick {
        override fun click(index: Int, position: Int) {
            // index picks the condition row in mTypeList and position picks the option within it;
            // choosing another option of the same row overwrites that row's parKey, so each key
            // holds only the latest pick.
            val parBean = mTypeList[index].type[position]
            parMap[parBean.parKey] = parBean.parVal
            Logger.i(TAG, "当前选择参数：$parMap")
        }
    }

    private val itemTagClick = object : OnClickResultList {
        override fun click(mList: List<String>) {
            // The whole "tags" entry is replaced with the joined list on every change instead of
            // being merged with the previous value.
            parMap["tags"] = StringUtils.listToString(mList)
            Logger.i(TAG, "当前选择参数：$parMap")
        }
    }

    private fun initData() {
        getServiceType()
    }

    fun getServiceType() {
        // This local map shadows the parMap field and carries only request parameters, with size
        // fixed at 99; it does not touch the user's selection.
        val parMap: MutableMap<String, Any> = LinkedHashMap()
        parMap["size"] = 99
        RClient.getImpl(this).getBookTags(parMap, ConditionTypeCallBack(this))
    }

    override fun getStateView(): View? = null

    override fun click(v: View?, arg: Int) {
        // v must be non-null, and its id chooses between closing, confirming and resetting.
        when (v!!.id) {
            com.btys.app.R.id.root_layout -> {
                //关闭弹窗
                val intent = Intent()
                // The current map is returned even on close, so the caller receives it together
                // with RESULT_CANCELED.
                intent.putExtra("parMap", parMap as Serializable)
                setResult(RESULT_CANCELED, intent)
                finish()
            }

            com.btys.app.R.id.tv_confirm -> {
                val intent = Intent()
                intent.putExtra("parMap", parMap as Serializable)
                setResult(RESULT_OK, intent)
                finish()
            }
            com.btys.app.R.id.tv_reset -> {
                //重置条件
                for (view in findViewById<MyRecyclerView>(R.id.recyclerview)) {
                    val itemType = view.findViewById<FlowRadioGroup>(R.id.item_flow_rg)
                    val itemTag = view.findViewById<FlowTagLiveList>(com.btys.app.R.id.rg_flow)
                    itemTag?.let {
                        for (tagItem in itemTag) {
                            val itemName = tagItem.findViewById<CheckBox>(R.id.item_check)
                            itemName.isChecked = false
                        }
                    }
                    itemType?.let {
                        val radioButton = itemType.getChildAt(0)
                        itemType.check(radioButton.id)
                    }
                    // The selection is replaced by a new empty map rather than cleared, so the
                    // previous map object keeps its entries.
                    parMap = LinkedHashMap()
                }
            }
        }
    }

}
