/*
 * Shows a device list whose source is picked by the name argument: "所有" loads every device through
 * getData, and any other value loads the followed list through getGzData. Row and button clicks
 * open the player or the settings screen, or change a device's followed flag through DeviceModel.
 * The LiveData observers replace the adapter's data whenever a result arrives. The full-list
 * result is also copied into Constants.DEVICE_INFOLIST. Pull-to-refresh, becoming visible,
 * returning from settings and bind events all reload through initData.
 */
package com.cybero.live.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.flyco.dialog.listener.OnBtnClickL
import com.flyco.dialog.widget.NormalDialog
import com.google.gson.Gson
import com.home.net_library.utils.EventBusUtil
import com.cybero.live.R
import com.cybero.live.annotation.BindEventBus
import com.cybero.live.app.Constants
import com.cybero.live.base.BaseFragment
import com.cybero.live.bean.DeviceListBean
import com.cybero.live.ui.activity.CAMERA_ID
import com.cybero.live.ui.activity.DEVICE_NAME
import com.cybero.live.ui.activity.LiveSettingAcitivty
import com.cybero.live.ui.activity.VideoPlayer2Activity
import com.cybero.live.ui.adapter.DeviceAdapter
import com.cybero.live.ui.viewmodel.DeviceModel
import com.cybero.live.utils.MyObserver
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Bundle key read back in initView; when it is absent the fragment keeps the "所有" default.
 */
const val NAME = "name"

@BindEventBus
class DeviceFragment : BaseFragment() {
    companion object {
        /**
         * Passing "所有" gives the full device list; any other string gives the followed list (see
         * initData).
         */
        fun newInstance(name: String): DeviceFragment {
            val fragment = DeviceFragment()
            val bundle = Bundle()
            bundle.putString(NAME, name)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapter: DeviceAdapter
    /**
     * Request code for the settings screen; onActivityResult reloads the list when it sees this
     * code.
     */
    val CODE_SETTING = 101

    private val viewModel: DeviceModel by viewModels()

    private var mName: String = "所有" //名称

    override fun getLayoutId(): Int = R.layout.fragment_device

    override fun initView(view: View) {
        arguments?.let {
            mName = it.getString(NAME, "所有")
        }

        mAdapter = DeviceAdapter(null).apply {
            addChildClickViewIds(R.id.tv_item_gz, R.id.tv_item_setting, R.id.tv_item_video)
            // mAdapter is assigned when this block ends, before any row can be clicked.
            setOnItemClickListener { a, v, position ->
                //直播
                if (TextUtils.isEmpty(mAdapter.data[position].live_url)) {
                    // TextUtils.isEmpty is true for both null and "", so a device without a stream
                    // URL only gets a toast.
                    ToastUtils.showShort("直播流未开启，请检查设备")
                } else {
                    val intent = Intent(mContext, VideoPlayer2Activity::class.java)
                    // The row click sends TYPE true and the video button sends TYPE false; both
                    // pass the whole row bean as JSON under DEVICE_INFO.
                    intent.putExtra("TYPE", true)
                    intent.putExtra("DEVICE_INFO", Gson().toJson(mAdapter.data[position]))
                    startActivity(intent)
                }
            }
            setOnItemChildClickListener { _, v, position ->
                when (v.id) {
                    R.id.tv_item_gz -> {
                        // "Y" marks a followed device. Unfollowing asks for confirmation first,
                        // while following happens at once.
                        if (data[position].favourite == "Y") {
                            val dialog = NormalDialog(mContext)
                            dialog.isTitleShow(false).content("确定取消关注此设备？").btnText("取消", "确定").show()
                            dialog.setOnBtnClickL(
                                OnBtnClickL { dialog.dismiss() },
                                OnBtnClickL {
                                    dialog.dismiss()
                                    viewModel.getGzDel(data[position].camera_id)
                                    // The local flag changes before the server replies. The delete
                                    // result then redraws the rows and reloads the list.
                                    data[position].favourite = "N"
                                }
                            )
                        } else {
                            viewModel.getGzAdd(data[position].camera_id)
                            // The add result only redraws the rows, so this local "Y" is what the
                            // button shows until the next load.
                            data[position].favourite = "Y"
                        }
                    }
                    R.id.tv_item_setting -> {
                        val intent = Intent(mContext, LiveSettingAcitivty::class.java)
                        intent.putExtra(CAMERA_ID, data[position].camera_id)
                        intent.putExtra(DEVICE_NAME, data[position].camera_name)
                        // onActivityResult checks only the request code, so any return from
                        // settings reloads the list.
                        startActivityForResult(intent, CODE_SETTING)
                    }
                    R.id.tv_item_video -> {
                        val intent = Intent(mContext, VideoPlayer2Activity::class.java)
                        intent.putExtra("TYPE", false)
                        intent.putExtra("DEVICE_INFO", Gson().toJson(mAdapter.data[position]))
                        startActivity(intent)
                    }
                    R.id.tv_item_zb -> {
                        val intent = Intent(mContext, VideoPlayer2Activity::class.java)
                        intent.putExtra("TYPE", true)
                        intent.putExtra("DEVICE_INFO", Gson().toJson(mAdapter.data[position]))
                        startActivity(intent)
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initData()
        }

    }

    override fun initViewModel() {
        viewModel.loadingLiveData.observe(this, MyObserver({
            // toBoolean is true only for the text "true", in any case, so any other value leaves
            // the refresh spinner running.
            if (it.toBoolean()) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        }))
        viewModel.deviceResultLiveData.observe(this, MyObserver({
            // The JSON is parsed into DeviceListBean and bean.result replaces the adapter data
            // instead of being appended.
            val bean = Gson().fromJson(it, DeviceListBean::class.java)
            mAdapter.setNewInstance(bean.result)
            // The shared list is emptied and refilled from the adapter, so an empty result also
            // clears it. The event is posted only when devices remain.
            Constants.DEVICE_INFOLIST.clear()
            Constants.DEVICE_INFOLIST.addAll(mAdapter.data)
            if (Constants.DEVICE_INFOLIST.isNotEmpty()) {
                EventBusUtil.post("更新消息设备")
            }
        }))

        // The followed-list result updates only the adapter and leaves Constants.DEVICE_INFOLIST
        // as it was.
        viewModel.gzResultDeviceLiveData.observe(this, MyObserver({
            val bean = Gson().fromJson(it, DeviceListBean::class.java)
            mAdapter.setNewInstance(bean.result)
        }))

        viewModel.gzAddResultLiveData.observe(this, MyObserver({
            mAdapter.notifyDataSetChanged()
        }, showToast = true))

        viewModel.gzDelResultLiveData.observe(this, MyObserver({
            mAdapter.notifyDataSetChanged()
            // Reloads after an unfollow, so on the followed tab the device drops out of the list.
            initData()
        }, showToast = true))

        viewModel.bindResultLiveData.observe(this, MyObserver({
            initData()
        }))

    }

    override fun initData() {
        // Plain string equality with the "所有" default picks the full list over the followed list.
        if (mName == "所有") {
            viewModel.getData()
        } else {
            viewModel.getGzData()
        }

    }

    //是否显示
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    //是否显示
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // view is null before the view is created, so an early call skips the refresh. autoRefresh
        // runs whether the hint is true or false.
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        if (refreshLayout != null) {
            // autoRefresh fires the listener set in initView, which calls initData.
            refreshLayout.autoRefresh()
        }
    }

    //事件总线
    override fun onMessageEvent(vararg array: String?) {
        super.onMessageEvent(*array)
        // The sender must put the camera value in array[1] for this event. Only the all-devices tab
        // binds it, and the bind result then reloads that list.
        if (array[0] == Constants.EVENT_REFRESH_HOME && mName == "所有") {
            // A null second element returns without binding anything.
            viewModel.getBindCamear(array[1] ?: return)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are ignored, so the list reloads even when settings was cancelled.
        if (requestCode == CODE_SETTING) {
            initData()
        }
    }

}
