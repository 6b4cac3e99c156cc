/*
 * Shows month-billed and day-use packages in one ListView, switched by two tabs or a horizontal
 * swipe, and passes a tapped item to a PackageSelectListener. Both lists are filled only from
 * CacheUtils by reloadPackages, which runs at setup and whenever a month- or day-package success
 * broadcast arrives. Login, logout, and a tab switch while both lists are empty ask FlowPresenter
 * to query both kinds. The lists are shared by reference with PackageListAdapter, so they are
 * cleared and refilled in place, and the type field mirrors the adapter's mode so that repeated
 * switches are skipped. The receiver is registered in initView and unregistered in onDestroyView.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.CacheUtils;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.adapter.PackageListAdapter;
import net.zaltatro.uuwifi.bean.DayPackageBean;
import net.zaltatro.uuwifi.bean.MonthPackageBean;
import net.zaltatro.uuwifi.presenter.FlowPresenter;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 套餐信息界面
 * 
 */

public class PackageFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, PackageListAdapter.OnPackageItemClickListener {
	@ViewInject(R.id.ll_pack_month)
	private LinearLayout monthTab;
	@ViewInject(R.id.ll_pack_day)
	private LinearLayout dayTab;
	@ViewInject(R.id.lst_pack)
	private ListView packageList;

	/**
	 * X position of the last ACTION_DOWN on the list; ACTION_UP reads it to measure the swipe
	 * distance.
	 */
	private float touchStartX;
	private FlowPresenter flowPresenter;
	private PackageListAdapter adapter;
	/**
	 * These are the same list instances the adapter holds, so they must be mutated rather than
	 * replaced or the adapter would keep showing the old contents.
	 */
	private List<MonthPackageBean.PkgInfosBean> monthPackages = new ArrayList<>();
	private List<DayPackageBean.RentInfosBean> dayPackages = new ArrayList<>();
	private PackageSelectListener listener;
	/**
	 * Holds -1 until initView sets it, so at first neither select method sees a match; afterwards
	 * it holds POSITION_MONTH or POSITION_DAY.
	 */
	private int type = -1;//0:月付;1:日用


	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_package, container, false);
		// Injection fills the @ViewInject fields, which initView and setListeners dereference, so
		// it must run before them.
		x.view().inject(this, v);
		return v;
	}

	@Override
	protected void onLoadData() {
		resetTabs();
	}

	private void resetTabs() {
		monthTab.setSelected(false);
		dayTab.setSelected(false);
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		flowPresenter = new FlowPresenter();

		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(receiver, IntentUtil.createFilter(
						"ACTION_LOGIN_SUCCESS",
						"ACTION_LOGOUT_SUCCESS",
						"ACTION_MONTH_PACK_SUCCESS",
						"ACTION_DAY_PACK_SUCCESS"
				));

		adapter = new PackageListAdapter(monthPackages, dayPackages);
		packageList.setAdapter(adapter);

		// Marks month as current directly, so a later tap on the month tab only runs the
		// empty-list query check.
		type = POSITION_MONTH;
		monthTab.setSelected(true);
		reloadPackages();
	}

	/**
	 * Rebuilds both lists from the cache in place. A missing cache entry leaves that list empty
	 * instead of failing, and the adapter is notified once after both lists are filled.
	 */
	private void reloadPackages() {
		monthPackages.clear();
		dayPackages.clear();

		List<MonthPackageBean.PkgInfosBean> m = (List<MonthPackageBean.PkgInfosBean>)
				CacheUtils.get("title_month_pack_info", "key_month_pack_info");

		List<DayPackageBean.RentInfosBean> d = (List<DayPackageBean.RentInfosBean>)
				CacheUtils.get("title_day_pack_info", "key_day_pack_info");

		if (m != null) {
			monthPackages.addAll(m);
		}

		if (d != null) {
			dayPackages.addAll(d);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void setListeners() {
		monthTab.setOnClickListener(this);
		dayTab.setOnClickListener(this);

		adapter.setOnItemClickListener(this);
		// This touch listener only detects swipes; see onTouch.
		packageList.setOnTouchListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_pack_month:
				selectMonthTab();
				break;

			case R.id.ll_pack_day:
				selectDayTab();
				break;

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				float endX = event.getX();
				float dis = endX - touchStartX;
				float limit = 300;
				if (dis > limit) { //向右滑
					selectMonthTab();

				} else if (dis < -limit) { //向左滑
					selectDayTab();
				}

			default:
				break;
		}
		return false;
	}

	private void selectDayTab() {
		// When nothing is loaded, both kinds are requested whichever tab is chosen; the results
		// appear only when reloadPackages later reads the cache.
		if (monthPackages.size() == 0 && dayPackages.size() == 0) {
			flowPresenter.queryMonthPackages();
			flowPresenter.queryDayPackages();
		}

		// Re-selecting the current tab leaves the adapter and highlights untouched.
		if (POSITION_DAY != type) {
			adapter.setType(POSITION_DAY);
			type = POSITION_DAY;
			resetTabs();
			dayTab.setSelected(true);
		}
	}

	private void selectMonthTab() {
		if (monthPackages.size() == 0 && dayPackages.size() == 0) {
			flowPresenter.queryMonthPackages();
			flowPresenter.queryDayPackages();
		}

		if (POSITION_MONTH != type) {
			adapter.setType(POSITION_MONTH);
			type = POSITION_MONTH;
			resetTabs();
			monthTab.setSelected(true);
		}
	}

	@Override
	public void onMonthItemClick(MonthPackageBean.PkgInfosBean item) {
		// Taps are dropped while no listener is set.
		if (listener != null) {
			listener.onMonthSelected(item);
		}
	}

	@Override
	public void onDayItemClick(DayPackageBean.RentInfosBean item) {
		if (listener != null) {
			listener.onDaySelected(item);
		}
	}

	/**
	 * 套餐选择监听接口
	 */
	public interface PackageSelectListener {
		/**
		 * 月付套餐选择监听
		 *
		 * @param monthInfo
		 */
		void onMonthSelected(MonthPackageBean.PkgInfosBean monthInfo);

		/**
		 * 日用套餐选择监听
		 *
		 * @param dayInfo
		 */
		void onDaySelected(DayPackageBean.RentInfosBean dayInfo);
	}

	/**
	 * 设置套餐选择接口监听
	 *
	 * @param l
	 */
	public void setPackageSelectListener(PackageSelectListener l) {
		listener = l;
	}

	private class PackageActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both success actions reload both lists, not only the kind that changed.
			switch (intent.getAction()) {
				case "ACTION_LOGIN_SUCCESS":
					AppLogger.getInstance().info("ACTION_LOGIN_SUCCESS");

					onLoginSuccess(intent);
					break;

				case "ACTION_LOGOUT_SUCCESS":
					AppLogger.getInstance().info("ACTION_LOGOUT_SUCCESS");

					onLogoutSuccess(intent);
					break;

				case "ACTION_MONTH_PACK_SUCCESS":
					AppLogger.getInstance().info("ACTION_MONTH_PACK_SUCCESS");
					reloadPackages();
					break;

				case "ACTION_DAY_PACK_SUCCESS":
					AppLogger.getInstance().info("ACTION_DAY_PACK_SUCCESS");
					reloadPackages();
					break;
			}
		}
	}

	private void onLogoutSuccess(Intent intent) {
		flowPresenter.queryDayPackages();
		flowPresenter.queryMonthPackages();
	}

	private void onLoginSuccess(Intent intent) {
		flowPresenter.queryDayPackages();
		flowPresenter.queryMonthPackages();
	}

	/**
	 * Created at field initialization, so it exists before initView registers it and is the same
	 * instance onDestroyView unregisters.
	 */
	private PackageActionReceiver receiver = new PackageActionReceiver();
	private static final int POSITION_MONTH = 0;
	private static final int POSITION_DAY = 1;
}
