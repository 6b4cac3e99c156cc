/*
 * Shows the name of the WiFi device the phone is on, or "not connected". It registers for
 * DevicePresenter's connect broadcasts first and only then asks, so a quick reply is not missed.
 * It asks only when WiFi is connected. Without WiFi no broadcast comes, and the text keeps
 * whatever the layout gives it.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.app.utils.NetStateUtils;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.bean.DeviceInfoBean;
import net.zaltatro.uuwifi.presenter.DevicePresenter;
import net.zaltatro.uuwifi.util.AppUtils;

/**
 * 设备页：当前连接的设备名，或未连接设备
 */
public class DeviceFragment extends BaseFragment {
    private TextView deviceNameView;
    /**
     * Handles both connect actions. Only SUCCESS carries a DataBean. A failure, a null DataBean or
     * an empty device code all show device_not_connected.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceInfoBean.DataBean device = null;
            if ("ACTION_CONNECT_DEVICE_SUCCESS".equals(intent.getAction())) {
                device = (DeviceInfoBean.DataBean) intent.getSerializableExtra("KEY_ACTION_CONNECT_DEVICE");
            }
            if (device != null && !TextUtils.isEmpty(device.getDevice())) {
                deviceNameView.setText(AppUtils.getDeviceNameSuffix(device.getDevice()));
            } else {
                deviceNameView.setText(R.string.device_not_connected);
            }
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);
        // The receiver writes to this view, so the view has to exist before a broadcast can
        // arrive.
        deviceNameView = view.findViewById(R.id.tv_device_name);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                IntentUtil.createFilter("ACTION_CONNECT_DEVICE_SUCCESS", "ACTION_CONNECT_DEVICE_FAIL"));
        // 设备只在它的 WiFi 上可达
        if (NetStateUtils.isWifiConnected()) {
            new DevicePresenter().connectDevice();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered here so that the receiver stops touching a view that has been destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
