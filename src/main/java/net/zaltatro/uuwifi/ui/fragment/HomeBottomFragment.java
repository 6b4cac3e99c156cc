/*
 * Drives the lower half of the home screen: network state, the connected device's current package
 * and remaining or used flow, a seven-day usage chart, purchasable data packages, a scrolling
 * announcement and a live download speed. initData builds the package grid and both presenters,
 * registers a local broadcast receiver, then starts the requests and the speed timer. Presenter
 * results come back as local broadcasts that ActionReceiver routes to the on* handlers, which
 * update the views and the shared fields (package lists, packageCount, dpList, connectFailCount).
 * onDestroyView must follow initData, since it unregisters the receiver made there and stops the
 * timer.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.CacheUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.utils.NetStateUtils;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.adapter.PackageAdapter;
import net.zaltatro.uuwifi.bean.AnnouncementBean;
import net.zaltatro.uuwifi.bean.DataPackageBean;
import net.zaltatro.uuwifi.bean.DayUsageBean;
import net.zaltatro.uuwifi.bean.DeviceFlowInfoBean;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.presenter.DevicePresenter;
import net.zaltatro.uuwifi.presenter.FlowPresenter;
import net.zaltatro.uuwifi.ui.activity.PackageListActivity;
import net.zaltatro.uuwifi.ui.device.DevicePackActivity;
import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.DateUtils;
import net.zaltatro.uuwifi.util.PrefsUtil;
import net.zaltatro.uuwifi.util.ToastUtil;
import net.zaltatro.uuwifi.utils.NetworkUtils;
import net.zaltatro.uuwifi.utils.PackageUtils;
import net.zaltatro.uuwifi.view.ChartView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as its own click listener, pull-to-refresh listener and package-grid click listener, so
 * initListeners and initData only pass this.
 */
public class HomeBottomFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, PackageAdapter.PackageClickListener
{

	//流量数值
	@ViewInject(R.id.tv_flow_count)
	private TextView tvFlowCount;

	//流量单位
	@ViewInject(R.id.tv_flow_count_unit)
	private TextView tvFlowCountUnit;

	//购买新流量
	@ViewInject(R.id.bt_buy_flow)
	private Button btBuyFlow;

	//周流量
	@ViewInject(R.id.cv_week_flow)
	private ChartView cvWeekFlow;

	//未联网布局
	@ViewInject(R.id.ll_unconnected)
	private LinearLayout llUnconnected;

	//套餐为空布局
	@ViewInject(R.id.ll_unconnected_package)
	private LinearLayout llUnconnectedPackage;

	//更多套餐
	@ViewInject(R.id.tv_bottom_more_package)
	private TextView tvBottomMorePackage;

	//套餐列表
	@ViewInject(R.id.gv_data_package)
	private GridView gvDataPackage;

	/**
	 * Holds the purchasable packages and is the same list the adapter reads, so it is changed in
	 * place (clear then addAll) before notifyDataSetChanged rather than replaced. It is an
	 * ArrayList, which the casts to ArrayList in the intent extras rely on.
	 */
	private List<DataPackageBean.DpBean> dpList = new ArrayList<>();

	//广播接收者
	private BroadcastReceiver actionReceiver;

	/**
	 * Total bytes received on the device as read at the latest timer tick, which becomes the next
	 * baseline.
	 */
	private long currentRxBytes;

	/**
	 * Created in initData; onDataPackageSuccess and onDataPackageFail call it, so those broadcasts
	 * only arrive after initData has run.
	 */
	private PackageAdapter packageAdapter;

	@ViewInject(R.id.refresh_view)
	private SmartRefreshLayout refreshView;

	//滚动消息
	@ViewInject(R.id.tv_scroll_message)
	private TextView tvScrollMessage;

	//当前网络状态图片
	@ViewInject(R.id.iv_net_state_pic)
	private ImageView ivNetStatePic;

	//当前网络状态
	@ViewInject(R.id.tv_net_state_decripet)
	private TextView tvNetStateDesc;

	//当前下载速度
	@ViewInject(R.id.tv_download_speed)
	private TextView tvDownloadSpeed;

	//上传下载图片
	@ViewInject(R.id.iv_download_speed_pic)
	private ImageView ivDownloadSpeedPic;

	//已联网布局
	@ViewInject(R.id.ll_connected)
	private LinearLayout llConnected;

	//更多套餐
	@ViewInject(R.id.tv_more_package)
	private TextView tvMorePackage;

	//当前使用的套餐名字
	@ViewInject(R.id.tv_package_name)
	private TextView tvPackageName;

	//套餐失效日期
	@ViewInject(R.id.tv_invalid_date)
	private TextView tvInvalidDate;

	//已用流量/剩余流量
	@ViewInject(R.id.tv_used_or_left_flow)
	private TextView tvUsedOrLeftFlow;

	//定时器间隔（秒）
	private int count=1;
	//连接失败计数
	private int connectFailCount=0;
	//套餐总数
	private int packageCount;
	//日包
	private List<DeviceFlowInfoBean.RentListBean> dayPackages;
	//月包
	private List<DeviceFlowInfoBean.PkgInfosBean.DBean> monthPackages;

	/**
	 * The baseline is taken again each time the view is made, when the speed timer starts.
	 */
	private long lastRxBytes = TrafficStats.getTotalRxBytes();
	//设备日流量统计
	private int weekUsage[] =new int[7];

	/**
	 * Both presenters are made in initData, so refreshNetState, onResume and onRefresh need
	 * initData to have run first.
	 */
	private DevicePresenter devicePresenter;
	private FlowPresenter flowPresenter;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The xUtils inject call fills every @ViewInject field from this inflated view; all view
		// fields stay null until it runs.
		View view = inflater.inflate(R.layout.fragment_home_bottom, container, false);
		x.view().inject(this, view);
		return view;
	}

	@Override
	protected void initAnnouncement()
	{
		// Shows the last announcement cached under that key so the banner has text before the
		// network request returns; with nothing cached the text is left unchanged.
		AnnouncementBean.MsgBean msgBean = (AnnouncementBean.MsgBean) CacheUtils.get("least_announcement", "least_announcement");
		if(msgBean!=null){
			tvScrollMessage.setText(msgBean.getContent());
		}
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{
		// The adapter shares dpList, so later changes to dpList show up after notifyDataSetChanged
		// without a new adapter.
		packageAdapter = new PackageAdapter(getContext(), R.layout.item_data_package, dpList);
		packageAdapter.setOnPackageClickListener(this);
		packageAdapter.setSelectable(false);
		gvDataPackage.setAdapter(packageAdapter);

		devicePresenter = new DevicePresenter();
		flowPresenter = new FlowPresenter();
		actionReceiver = new ActionReceiver();
		// The receiver only gets these ten actions, and each one has a matching case in
		// ActionReceiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, IntentUtil.createFilter("ACTION_CONNECT_DEVICE_SUCCESS", "ACTION_CONNECT_DEVICE_FAIL", "ACTION_DEVICE_INFO_FAIL", "ACTION_DEVICE_INFO_SUCCESS",
				"ACTION_DAY_USAGE_SUCCESS","ACTION_DAY_USAGE_FAIL","ACTION_GET_ANNOUNCEMENT_FAIL","ACTION_GET_ANNOUNCEMENT_SUCCESS","ACTION_DATA_PACKAGE_SUCCESS","ACTION_DATA_PACKAGE_FAIL"));
		//刷新网络状态
		refreshNetState();
		//刷新套餐
		flowPresenter.requestDataPackages();
		//刷新滚动消息
		flowPresenter.requestAnnouncements("","");
		//启动下载速度定时器
		lastRxBytes = TrafficStats.getTotalRxBytes();
		// A delay of 0 makes the first speed reading happen on the next loop pass; speedRunnable
		// then keeps rescheduling itself.
		handler.postDelayed(speedRunnable,0);
	}

	/**
	 * 刷新网络状态
	 */
	private void refreshNetState()
	{
		// On Wi-Fi, the label and icon are set later by the connect broadcasts, not here. On
		// mobile data, operator and network type are shown. With no network, the unavailable text
		// and greyed speed icon are shown.
		if (NetStateUtils.isAvailable())
		{
			ivDownloadSpeedPic.setImageResource(R.drawable.icon_upload_download);
			if (NetStateUtils.isWifiConnected())
			{
				devicePresenter.connectDevice();
			} else
			{
				String netType=NetStateUtils.getNetworkType();
				ivNetStatePic.setImageResource(R.drawable.icon_netstate_nowifi);
				// A network type of "0" shows only the operator name; any other value is added
				// after it with a space.
				if(netType.equals("0")){
					tvNetStateDesc.setText(NetworkUtils.getOperatorName(getContext()));
				}else{
					tvNetStateDesc.setText(NetworkUtils.getOperatorName(getContext())+" "+NetStateUtils.getNetworkType());
				}
			}
		} else
		{
			ivNetStatePic.setImageResource(R.drawable.icon_netstate_nowifi);
			tvNetStateDesc.setText(R.string.network_unavailable);
			ivDownloadSpeedPic.setImageResource(R.drawable.icon_upload_download_invalid);
		}
	}

	@Override
	public void initListeners()
	{
		refreshView.setOnRefreshListener(this);
		tvMorePackage.setOnClickListener(this);
		btBuyFlow.setOnClickListener(this);
		tvBottomMorePackage.setOnClickListener(this);
		ivNetStatePic.setOnClickListener(this);
	}

	/**
	 * 自定义定时器（获取当前下载速度）
	 */
	final Runnable speedRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			// Rescheduling comes before the message is sent, so ticks continue every count seconds
			// until onDestroyView removes callbacks and messages. With count = 1 this gives one
			// reading per second.
			handler.postDelayed(speedRunnable, count*1000);
			Message message=handler.obtainMessage();
			message.what=1;
			handler.sendMessage(message);
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Reconnecting on every resume lets the device state catch up after returning from Wi-Fi
		// settings or another screen.
		if(NetStateUtils.isWifiConnected()){
			devicePresenter.connectDevice();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
		// Passing null removes every pending runnable and message on this handler, which stops the
		// speedRunnable loop after the view is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private class ActionReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any action outside the ten cases is ignored; an intent with a null action would
			// throw in this string switch.
			switch (intent.getAction())
			{
				case "ACTION_CONNECT_DEVICE_SUCCESS":
					AppLogger.getInstance().info("ACTION_CONNECT_DEVICE_SUCCESS");
					onConnectSuccess(intent);
					break;
				case "ACTION_CONNECT_DEVICE_FAIL":
					AppLogger.getInstance().info("ACTION_CONNECT_DEVICE_FAIL");
					onConnectFail(intent);
					break;
				case "ACTION_DEVICE_INFO_FAIL":
					AppLogger.getInstance().info("ACTION_DEVICE_INFO_FAIL  ");
					onDeviceInfoFail(intent);
					break;
				case "ACTION_DEVICE_INFO_SUCCESS":
					AppLogger.getInstance().info("ACTION_DEVICE_INFO_SUCCESS");
					onDeviceInfoSuccess(intent);
					break;
				case "ACTION_DAY_USAGE_FAIL":
					AppLogger.getInstance().info("ACTION_DAY_USAGE_FAIL");
					onDayUsageFail(intent);
					break;
				case "ACTION_DAY_USAGE_SUCCESS":
					AppLogger.getInstance().info("ACTION_DAY_USAGE_SUCCESS");
					onDayUsageSuccess(intent);
					break;
				case "ACTION_GET_ANNOUNCEMENT_SUCCESS":
					AppLogger.getInstance().info("ACTION_GET_NOTIFICATION_SUCCESS");
					onAnnouncementSuccess(intent);
					break;
				case "ACTION_GET_ANNOUNCEMENT_FAIL":
					AppLogger.getInstance().info("ACTION_GET_NOTIFICATION_FAIL");
					onAnnouncementFail(intent);
					break;
				case "ACTION_DATA_PACKAGE_SUCCESS":
					AppLogger.getInstance().info("ACTION_DATA_PACKAGE_SUCCESS");
					onDataPackageSuccess(intent);
					break;
				case "ACTION_DATA_PACKAGE_FAIL":
					AppLogger.getInstance().info("ACTION_DATA_PACKAGE_FAIL");
					onDataPackageFail(intent);
					break;
			}
		}
	}
	//设备连接成功
	private void onConnectSuccess(Intent intent)
	{
		if (IntentUtil.hasExtra(intent, "KEY_ACTION_CONNECT_DEVICE"))
		{
			// Once the extra's key is present, a null bean is treated as Wi-Fi without a device,
			// which the else branch counts as a failed connect.
			DeviceInfoBean.DataBean deviceInfo = (DeviceInfoBean.DataBean) intent.getExtras().getSerializable("KEY_ACTION_CONNECT_DEVICE");
			if (deviceInfo != null)
			{
				String deviceCode = deviceInfo.getDevice();
				if (!TextUtils.isEmpty(deviceCode))
				{
					//成功连接，连接失败计数置0
					connectFailCount=0;
					// A valid device code resets the failure count and requests two things: device
					// info, which leads to onDeviceInfoSuccess or Fail, and day usage, which leads
					// to onDayUsageSuccess or Fail.
					devicePresenter.requestDeviceInfo(deviceCode, "", "D,U,E,R");
					// Usage is requested from one week before now.
					devicePresenter.requestDayUsage(deviceCode, "",System.currentTimeMillis()-android.text.format.DateUtils.WEEK_IN_MILLIS,10);
					tvNetStateDesc.setText(AppUtils.getDeviceNameSuffix(deviceCode));
					ivNetStatePic.setImageResource(R.drawable.icon_netstate_device);
					//oemname与本应用不一致时按普通wifi显示
					if(!TextUtils.isEmpty(deviceInfo.getOemname())&&!deviceInfo.getOemname().equalsIgnoreCase(getString(R.string.oemname))){
						tvNetStateDesc.setText(NetStateUtils.getWifiName());
						ivNetStatePic.setImageResource(R.drawable.icon_netstate_wifi);
					}else{
						tvNetStateDesc.setText(AppUtils.getDeviceNameSuffix(deviceCode));
						ivNetStatePic.setImageResource(R.drawable.icon_netstate_device);
					}
				}
			} else
			{
				if(NetStateUtils.isWifiConnected()){
					tvNetStateDesc.setText(NetStateUtils.getWifiName());
					ivNetStatePic.setImageResource(R.drawable.icon_netstate_wifi);
				}
				//有wifi，但是没有设备
				connectFailCount++;
				// Three failures in a row without a successful connect hide the connected layout
				// and reset the counter. For example: fail, fail, no change; third fail, switch to
				// unconnected; the count starts again, so the next switch needs three more
				// failures. onConnectFail shares this counter.
				if(connectFailCount>=3){
					llConnected.setVisibility(View.GONE);
					llUnconnected.setVisibility(View.VISIBLE);
					connectFailCount=0;
				}
				AppLogger.getInstance().error("connect success but bean is empty");
			}
		}
	}
	//设备连接失败
	private void onConnectFail(Intent intent){
		if(NetStateUtils.isWifiConnected()){
			tvNetStateDesc.setText(NetStateUtils.getWifiName());
			ivNetStatePic.setImageResource(R.drawable.icon_netstate_wifi);
		}
		// The Wi-Fi label is updated even when the intent has no reason, but failures are only
		// counted when the reason extra is present.
		if(IntentUtil.hasExtra(intent,"KEY_ACTION_CONNECT_DEVICE")){
			String reason=intent.getStringExtra("KEY_ACTION_CONNECT_DEVICE");
			connectFailCount++;
			if(connectFailCount>=3){
				llConnected.setVisibility(View.GONE);
				llUnconnected.setVisibility(View.VISIBLE);
				connectFailCount=0;
			}

			AppLogger.getInstance().error("connect device fail reason:"+reason);
		}
	}

	private void onDeviceInfoSuccess(Intent intent){
		//清空包列表计数
		packageCount=0;
		AppLogger.getInstance().info(intent.toString());
		if (IntentUtil.hasExtra(intent, "KEY_ACTION_DEVICE_INFO_RENT"))
		{
			dayPackages = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_RENT");
		}
		if (IntentUtil.hasExtra(intent, "KEY_ACTION_DEVICE_INFO_PKG"))
		{
			monthPackages = intent.getParcelableArrayListExtra("KEY_ACTION_DEVICE_INFO_PKG");
		}
		if (monthPackages != null)
		{
			// Example: two month packages and one day package give packageCount 3, which shows the
			// connected layout and lets openDevicePackList proceed.
			packageCount += monthPackages.size();
		}

		if (dayPackages != null)
		{
			packageCount += dayPackages.size();
		}

		if(packageCount==0){
			llConnected.setVisibility(View.GONE);
			llUnconnected.setVisibility(View.VISIBLE);
			tvPackageName.setText("--");
			tvInvalidDate.setText("--");
		}else{
			llConnected.setVisibility(View.VISIBLE);
			llUnconnected.setVisibility(View.GONE);
			refreshPackageInfo();
		}
	}
	//刷新流量包的信息
	private void refreshPackageInfo(){
		String pkgDesc="";
		long invalidDate=0L;
		long leftFlow=0L;
		String flowDesc="";
		// PackageUtils picks one current package from each list; either may be null, and with both
		// null the fields keep their empty or zero defaults.
		DeviceFlowInfoBean.PkgInfosBean.DBean monthPackage= PackageUtils.getMonthPackage(monthPackages);
		DeviceFlowInfoBean.RentListBean dayPackage=	PackageUtils.getDayPackage(dayPackages);
		if(monthPackage!=null){
			// The day package wins when the month package took effect before the day package was
			// created. It is then shown as used flow (today's usage); otherwise the month package
			// is shown as remaining flow.
			if( dayPackage!=null && monthPackage.getEffectDate()<dayPackage.getCrtTm()){
				//当前月包不是有效套餐
				pkgDesc=dayPackage.getPkgDesc();
				invalidDate=dayPackage.getEndDate();
				flowDesc=getString(R.string.title_used_flow);
				leftFlow=dayPackage.getTodayUsage();
			}else{
				pkgDesc=monthPackage.getDesc();
				invalidDate=monthPackage.getInvalidDate();
				flowDesc=getString(R.string.title_rest_flow);
				leftFlow=monthPackage.getRest();
			}
		}else if( dayPackage!=null ){
			pkgDesc=dayPackage.getPkgDesc();
			invalidDate=dayPackage.getEndDate();
			flowDesc=getString(R.string.title_used_flow);
			leftFlow=dayPackage.getTodayUsage();
		}
		tvPackageName.setText(pkgDesc);
		// If no package was found, invalidDate stays 0, so the date shown is the one formatted
		// from the epoch.
		tvInvalidDate.setText(getResources().getString(R.string.item_invalite_date)+ DateUtils.formatDate(new Date(invalidDate),"yyyy-MM-dd"));
		tvUsedOrLeftFlow.setText(flowDesc);
		// Units step by factors of 1000 and use integer division. For example, 2,500,000 shows "2"
		// G, 1,500 shows "1" M and 800 shows "800" KB. A negative value matches no branch and
		// leaves the previous number and unit showing.
		if(leftFlow>=1000L*1000L){

			tvFlowCount.setText(""+leftFlow/1000L/1000L);
			tvFlowCountUnit.setText("G");
		}else if(leftFlow>=1000L){
			tvFlowCount.setText(""+leftFlow/1000L);
			tvFlowCountUnit.setText("M");
		}else if(leftFlow>=0){
			tvFlowCount.setText(""+leftFlow);
			tvFlowCountUnit.setText("KB");
		}
	}

	private void onDeviceInfoFail(Intent intent){
		// A failed info request resets packageCount to 0, so the "more package" link shows the
		// zero-count toast instead of opening the list.
		llConnected.setVisibility(View.GONE);
		llUnconnected.setVisibility(View.VISIBLE);
		packageCount=0;
		tvPackageName.setText("--");
		tvInvalidDate.setText("--");
	}

	/**
	 * 处理设备一周流量
	 */
	private void onDayUsageSuccess(Intent intent){
		if (IntentUtil.hasExtra(intent, "KEY_DAY_USAGE"))
		{
			List<DayUsageBean.UsageBean>dayUsages=intent.getParcelableArrayListExtra("KEY_DAY_USAGE");
			if (dayUsages != null && dayUsages.size()!=0)
			{
				// Each chart label is compared with each usage entry's date formatted as "MM-dd".
				// weekUsage is reused between calls, so it is zeroed first.
				String[]week=cvWeekFlow.getxLabel();
				// Days are matched to chart labels by "MM-dd". If several entries share a day, the
				// last one wins. Entries past the seven slots are skipped. Slots with no match show 0.
				Arrays.fill(weekUsage, 0);
				for(int index=0;index<week.length;index++){
					for(DayUsageBean.UsageBean dayUsage:dayUsages){
				 		if(index>=weekUsage.length){
				 			continue;
						}
						String day= DateUtils.formatDate(new Date(dayUsage.getDate()),"MM-dd");
						if(day.equalsIgnoreCase(week[index])){
							// For example, a label "03-05" and an entry whose date formats as
							// "03-05" put that entry's dataTT into the slot at the same index.
							weekUsage[index]=dayUsage.getDataTT();
						}
					}
				}
				cvWeekFlow.setData(weekUsage);
				cvWeekFlow.refresh();
			}
		}
	}
	/**
	 * 记录设备一周流量获取失败的原因
	 */
	private void onDayUsageFail(Intent intent){
		if (IntentUtil.hasExtra(intent, "KEY_DAY_USAGE"))
		{
			// On failure the extra under the same key carries a reason string, which is only
			// logged. The chart keeps its previous data.
			String reason=intent.getStringExtra("KEY_DAY_USAGE");
			AppLogger.getInstance().error("day usage error reason:"+reason);
		}
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			//立即购买
			case R.id.bt_buy_flow:
				openPackageList();
				break;
			case R.id.tv_more_package:
				openDevicePackList();
				break;
			case R.id.tv_bottom_more_package:
				// The purchase list opens only when packages have loaded, either from the network
				// or from the cached file.
				if(dpList.size()>0){
					openPackageList();
				}else{
					ToastUtil.show(getString(R.string.no_more_package));
				}
				break;
			case R.id.iv_net_state_pic:
				// Tapping the network icon opens the system Wi-Fi settings. onResume then
				// reconnects when the user comes back.
				Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiSettings);
				break;
		}
	}

	/**
	 * 打开数据流量包列表
	 */
	private void openPackageList()
	{
		Intent packageIntent = new Intent(getActivity(), PackageListActivity.class);
		// Passes the whole package list; onPackageClick passes the same extra plus a chosen index
		// and package.
		packageIntent.putParcelableArrayListExtra("extra_data_package", (ArrayList<? extends Parcelable>) dpList);
		startActivity(packageIntent);
	}

	/**
	 * 打开设备现有的包列表
	 */
	private void openDevicePackList(){
		// packageCount comes from the latest device-info result. Each list is attached only when
		// it is non-null, so the target screen may receive one of the two extras.
		if(packageCount<=0){
			ToastUtil.show(R.string.package_count_zero);
		}else{
			Intent packageIntent=new Intent(getActivity(), DevicePackActivity.class);
			//设备月包列表
			if(monthPackages!=null){
				// The lists come from getParcelableArrayListExtra, which returns ArrayList, so
				// this cast holds.
				packageIntent.putParcelableArrayListExtra("extra_device_month_pack_lst",(ArrayList<? extends Parcelable>) monthPackages);
			}
			//日包列表
			if(dayPackages!=null){
				packageIntent.putParcelableArrayListExtra("extra_device_day_pack_lst",(ArrayList<? extends Parcelable>) dayPackages);
			}
			startActivity(packageIntent);
		}
	}

	/**
	 * 处理公告
	 */
	private void onAnnouncementSuccess(Intent intent){
		if (IntentUtil.hasExtra(intent, "KEY_GET_ANNOUNCEMENT"))
		{
			List<AnnouncementBean.MsgBean>msgList=intent.getParcelableArrayListExtra("KEY_GET_ANNOUNCEMENT");
			if (msgList != null && msgList.size()>0)
			{
				// The newest id seen is stored only when it is larger than the stored one (default
				// 0), so the saved id never goes down.
				int localid=PrefsUtil.getInt(getContext(),"announcement_localid",0);
				if(msgList.get(0).getMsgId()>localid){
					PrefsUtil.putInt(getContext(),"announcement_localid",msgList.get(0).getMsgId());
				}
				tvScrollMessage.setText(msgList.get(0).getContent());
				// Single line plus selected and focusable lets the text scroll as a marquee,
				// provided the view is set to ellipsize that way.
				tvScrollMessage.setSingleLine(true);
				tvScrollMessage.setSelected(true);
				tvScrollMessage.setFocusable(true);
				tvScrollMessage.setFocusableInTouchMode(true);
			}else{
				// An empty or null list from the server falls back to the cached announcement
				// file, as a failure does.
				loadCachedAnnouncement();
			}
		}
	}
	/**
	 * 加载缓存的公告
	 */
	private void loadCachedAnnouncement(){
		String noticeText = AppUtils.readStringFromFile("announcement_temp_file");
		// JSON.parseObject gives null for empty input, and the checks that follow leave the banner
		// unchanged in that case.
		AnnouncementBean announcement=JSON.parseObject(noticeText,AnnouncementBean.class);
		if(announcement!=null&& announcement.getMsgList()!=null && announcement.getMsgList().size()>0){
			tvScrollMessage.setText(announcement.getMsgList().get(0).getContent());
			tvScrollMessage.setSingleLine(true);
			tvScrollMessage.setSelected(true);
			tvScrollMessage.setFocusable(true);
			tvScrollMessage.setFocusableInTouchMode(true);
		}
	}
	/**
	 * 公告获取失败时加载缓存的公告
	 */
	private void onAnnouncementFail(Intent intent){
		loadCachedAnnouncement();
	}

	/**
	 * 处理套餐
	 */
	private void onDataPackageSuccess(Intent intent)
	{
		List<DataPackageBean.DpBean> dataPackages = intent.getParcelableArrayListExtra("KEY_DATA_PACKAGE");
		// An empty or null result leaves the previous packages and the empty-package layout as
		// they were.
		if (dataPackages != null && dataPackages.size() > 0)
		{
			dpList.clear();
			dpList.addAll(dataPackages);
			llUnconnectedPackage.setVisibility(View.GONE);
			packageAdapter.notifyDataSetChanged();
		}
	}

	private void onDataPackageFail(Intent intent){
		// On failure, packages are read from the cached JSON file; the grid changes only if that
		// file parses to a non-empty list.
		String json=AppUtils.readStringFromFile("data_package_temp_file.txt");
		DataPackageBean dataPackageBean= JSON.parseObject(json,DataPackageBean.class);
		if(dataPackageBean!=null && dataPackageBean.getDpList()!=null && dataPackageBean.getDpList().size()>0){
			List<DataPackageBean.DpBean> list=dataPackageBean.getDpList();
			dpList.clear();
			dpList.addAll(list);
			llUnconnectedPackage.setVisibility(View.GONE);
			packageAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates the fragment.
	 * Both the timer posts and the message handling run there.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what){
				//获取当前网速
				case 1:
					currentRxBytes = TrafficStats.getTotalRxBytes();
					// The difference in total received bytes since the last tick is divided by
					// 1024. With one-second ticks, 2,048,000 new bytes give 2000 per second.
					int downloadSpeed = (int) (currentRxBytes - lastRxBytes) / 1024;
					try{
						tvDownloadSpeed.setText(AppUtils.formatBytes(downloadSpeed) + "/s");
					}catch (RuntimeException e){
						e.printStackTrace();
					}
					// Moving the baseline forward makes each tick measure only the bytes received
					// since the previous tick.
					lastRxBytes = currentRxBytes;
				break;
			}
		}
	};

	/**
	 * 下拉刷新时触发
	 */
	@Override
	public void onRefresh(RefreshLayout refreshLayout)
	{
		//结束刷新
		refreshView.finishRefresh(2000);
		// finishRefresh above only schedules the spinner to close after 2000 ms; the requests
		// start at once and their results arrive later as broadcasts.
		flowPresenter.requestDataPackages();
		refreshNetState();
		if(NetStateUtils.isWifiConnected()){
			devicePresenter.connectDevice();
		}else{
			// Without Wi-Fi no device can be reached, so a visible connected layout is switched to
			// the unconnected one right away.
			if(llConnected.isShown()){
				llConnected.setVisibility(View.GONE);
				llUnconnected.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPackageClick(DataPackageBean.DpBean dataPackage)
	{
		// The index comes from the adapter's selection state, not from where the clicked item sits
		// in dpList.
		int position = packageAdapter.getSelectedIndex();
		Intent packageListIntent = new Intent(getActivity(), PackageListActivity.class);
		packageListIntent.putExtra("data_package_index", position);
		packageListIntent.putExtra("select_data_package", (Parcelable) dataPackage);
		packageListIntent.putParcelableArrayListExtra("extra_data_package", (ArrayList<? extends Parcelable>) dpList);
		startActivity(packageListIntent);
	}
}
