/*
 * Payment dialog content that lets the user pay for an order by account balance, Alipay or WeChat,
 * and reports back through a PayCloseListener. The host sets title, message and button visibility
 * through the setters before the view is created, because createView applies them only once.
 * setPayParameter must be called before any button tap. A tap creates an order through
 * FlowPresenter, and the outcome comes back as local broadcasts handled by PayActionReceiver. For
 * Alipay, the returned order string goes to the SDK on a worker thread, and the result is posted
 * through PayHandler to handlePayResult, which shows a toast, broadcasts a refresh on success and
 * closes the dialog.
 */
package net.zaltatro.uuwifi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import net.zaltatro.app.base.BaseFragment;
import net.zaltatro.app.log.AppLogger;
import net.zaltatro.app.util.AppEnv;
import net.zaltatro.app.util.IntentUtil;
import net.zaltatro.suixingmao.R;
import net.zaltatro.uuwifi.PayConstants;
import net.zaltatro.uuwifi.bean.PayParameterBean;
import net.zaltatro.uuwifi.bean.PayResult;
import net.zaltatro.uuwifi.presenter.FlowPresenter;
import net.zaltatro.uuwifi.util.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PayFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = PayFragment.class.getSimpleName();
	@ViewInject(R.id.iv_delete)
	private ImageView closeButton;
	@ViewInject(R.id.btn_account)
	private Button accountButton;
	@ViewInject(R.id.btn_alipay)
	private Button alipayButton;
	@ViewInject(R.id.btn_weixin)
	private Button weixinButton;
	@ViewInject(R.id.tv_title)
	private TextView titleView;
	@ViewInject(R.id.tv_msg)
	private TextView messageView;
	private PayCloseListener listener;
	private BroadcastReceiver receiver = new PayActionReceiver();
	/**
	 * Built at field initialization, so it binds to the Looper of the thread that constructs the
	 * fragment; Alipay results are delivered on that thread.
	 */
	private PayHandler handler = new PayHandler(this);
	private FlowPresenter flowPresenter;
	private PayParameterBean payParameter;
	/**
	 * Order type of the last submitted order; refreshAfterPay uses it to choose which data to
	 * refresh once payment completes.
	 */
	private String orderType = null;
	private String title = null;
	private String msg = null;
	/**
	 * By default the balance button is hidden and the Alipay and WeChat buttons are shown, unless
	 * the setters change them.
	 */
	private boolean accountVisible = false;
	private boolean alipayVisible = true;
	private boolean weixinVisible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLogger.getInstance().d(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppLogger.getInstance().d(TAG, "onDestroy");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		AppLogger.getInstance().d(TAG, "onAttach");
	}

	@Override
	public void onResume() {
		super.onResume();

		AppLogger.getInstance().d(TAG, "onResume");
	}

	@Override
	public void onDetach() {
		super.onDetach();

		AppLogger.getInstance().d(TAG, "onDetach");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Pairs with the registration in initView, so no order broadcast reaches this fragment
		// after its views are torn down.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

		AppLogger.getInstance().d(TAG, "onDestroyView");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		AppLogger.getInstance().d(TAG, "initView");

		View v = inflater.inflate(R.layout.fragment_pay, container, false);
		x.view().inject(this, v);

		// Reads the fields the setters fill, so calling a setter after this point does not change
		// the displayed view.
		titleView.setText(title);
		messageView.setText(msg);
		accountButton.setVisibility(accountVisible ? View.VISIBLE : View.GONE);
		alipayButton.setVisibility(alipayVisible ? View.VISIBLE : View.GONE);
		weixinButton.setVisibility(weixinVisible ? View.VISIBLE : View.GONE);
		return v;
	}

	@Override
	protected void onLoadData() {

	}

	@Override
	public void initView(Bundle savedInstanceState) {
		flowPresenter = new FlowPresenter();
		// The receiver handles the outcome of createOrder calls made by startPay.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, IntentUtil.createFilter(
				"ACTION_PACK_ORDER_ACCOUNT", "ACTION_PACK_ORDER_WX", "ACTION_PACK_ORDER_ALI", "ACTION_PACK_ORDER_FAIL"));
	}

	@Override
	public void setListeners() {
		closeButton.setOnClickListener(this);
		accountButton.setOnClickListener(this);
		alipayButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_delete:
				if (listener != null) {
					listener.onClose();
				}
				break;

			case R.id.btn_account:
				startPay(PayConstants.PayMethod.PAY_ACCOUNT);
				break;

			case R.id.btn_alipay:
				startPay(PayConstants.PayMethod.PAY_ALI);
				break;

			case R.id.btn_weixin:
				startPay(PayConstants.PayMethod.PAY_WX);
				break;
		}
	}

	/**
	 * 发起支付
	 *
	 * @param method 充值方式
	 */
	private void startPay(PayConstants.PayMethod method) {
		// Shows the ordering toast first, then writes the chosen method's name into payParameter,
		// which must already be set.
		ToastUtil.show(AppEnv.getContext().getString(R.string.pay_order), Toast.LENGTH_LONG);

		switch (method) {
			case PAY_ACCOUNT:
				payParameter.setPayType(PayConstants.PayMethod.PAY_ACCOUNT.toString());
				break;

			case PAY_WX:
				payParameter.setPayType(PayConstants.PayMethod.PAY_WX.toString());
				break;

			case PAY_ALI:
				payParameter.setPayType(PayConstants.PayMethod.PAY_ALI.toString());
				break;
		}

		// Only negative amounts are rejected, so zero passes. Both checks return before orderType
		// is stored, so any earlier order's type stays recorded.
		if (payParameter.getAmount() < 0) {
			ToastUtil.show(AppEnv.getContext().getString(R.string.fragment_pay_error_amount_empty));
			return;
		}

		if (TextUtils.isEmpty(payParameter.getPkgId())) {
			ToastUtil.show(AppEnv.getContext().getString(R.string.fragment_pay_error_pkgid_empty));
			return;
		}

		// orderType is recorded before the request so that the result handlers can choose the
		// refresh broadcast; the amount is sent as its decimal string.
		orderType = payParameter.getOrdertype();
		flowPresenter.createOrder(payParameter.getPayType(), payParameter.getPkgId(),
				String.valueOf(payParameter.getAmount()),
				payParameter.getOrdertype(),
				payParameter.getDataDay(), payParameter.getDsDate(), payParameter.getDeDate());
	}

	/**
	 * 刷新界面
	 */
	private void refreshAfterPay() {
		// Without a recorded order type nothing is refreshed, but the callers still close the
		// dialog afterwards.
		if (TextUtils.isEmpty(orderType)) {
			AppLogger.getInstance().warn("order type is empty");
			return;
		}

		// Balance orders refresh the account, package and rent orders refresh the package data,
		// and any other type is only logged.
		if (orderType.equals(PayConstants.OrderType.ORDER_BAL.toString())) { //更新账户余额
			AppLogger.getInstance().warn("ACTION_UPDATE_ACCOUNT");

			IntentUtil.sendLocalAction("ACTION_UPDATE_ACCOUNT");

		} else if (orderType.equals(PayConstants.OrderType.ORDER_PKG.toString()) ||
				orderType.equals(PayConstants.OrderType.ORDER_RENT.toString())) { //更新套餐信息

			AppLogger.getInstance().warn("ACTION_UPDATE_PACKAGE");

			IntentUtil.sendLocalAction("ACTION_UPDATE_PACKAGE");

		} else {

			AppLogger.getInstance().warn("pay error order type");
		}
	}

	/**
	 * 账户余额支付结果
	 *
	 * @param intent
	 */
	private void onAccountPayResult(Intent intent) {
		//支付成功
		ToastUtil.show(AppEnv.getContext().getString(R.string.activity_recharge_tip1));
		refreshAfterPay();

		if (listener != null) {
			listener.onClose();
		}
	}

	/**
	 * 微信支付结果
	 *
	 * @param intent
	 */
	private void onWxPayResult(Intent intent) {

	}

	/**
	 * 支付宝下单成功后发起支付
	 *
	 * @param intent
	 */
	private void onAliPayRequest(Intent intent) {
		// A broadcast without the order-info extra is ignored, and the dialog stays open.
		if (IntentUtil.hasExtra(intent, "ACTION_PACK_ORDER_KEY")) {
			String str = intent.getStringExtra("ACTION_PACK_ORDER_KEY");
			AppLogger.getInstance().info("ali pay orderinfo : " + str);

			try {
				// The order string arrives URL-encoded; if decoding throws, the raw string is used
				// as it is.
				str = URLDecoder.decode(str, "UTF-8");
				AppLogger.getInstance().info("ali pay decode orderinfo : " + str);

			} catch (UnsupportedEncodingException e) {
				AppLogger.getInstance().info("ali pay decode UnsupportedEncodingException");
				e.printStackTrace();
			}

			if (!TextUtils.isEmpty(str)) {
				final String orderInfo = str;
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {

						// PayTask.pay blocks until the Alipay flow finishes, so it runs on the new
						// thread. Its raw result string is posted to the handler with what=1 and
						// processed on the handler's thread.
						PayTask alipay = new PayTask(getActivity());
						String result = alipay.pay(orderInfo, true);

						AppLogger.getInstance().info("ali pay result : " + result);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				};

				Thread payThread = new Thread(payRunnable);
				payThread.start();

			} else {
				AppLogger.getInstance().warn("ali pay orderinfo is empty");
			}
		}
	}

	/**
	 * 订单失败
	 *
	 * @param intent
	 */
	private void onPackOrderFail(Intent intent) {
		// Server-supplied text is shown when present, otherwise a generic failure string; the
		// dialog closes either way, even when the extra is absent.
		if (IntentUtil.hasExtra(intent, "ACTION_PACK_ORDER_KEY")) {
			String str = intent.getStringExtra("ACTION_PACK_ORDER_KEY");

			if (TextUtils.isEmpty(str)) {
				ToastUtil.show(AppEnv.getContext().getString(R.string.activity_recharge_tip3));

			} else {
				ToastUtil.show(str);
			}
		}

		if (listener != null) {
			listener.onClose();
		}
	}

	/**
	 * 支付宝支付结果界面处理
	 *
	 * @param msg
	 */
	private void handlePayResult(Message msg) {
		// PayResult parses the raw SDK result string, and only its status code is used below.
		PayResult payResult = new PayResult((String) msg.obj);

		String resultInfo = payResult.getResultStatus();
		// 判断resultStatus 为9000则代表支付成功
		if (TextUtils.equals(resultInfo, "9000")) {
			//支付成功
			ToastUtil.show(AppEnv.getContext().getString(R.string.activity_recharge_tip1));
			refreshAfterPay();

		} else if (TextUtils.equals(resultInfo, "8000")) {
			// 支付结果确认中
			ToastUtil.show(AppEnv.getContext().getString(R.string.activity_recharge_tip2));

		} else {
			//支付失败
			ToastUtil.show(AppEnv.getContext().getString(R.string.activity_recharge_tip3));
		}

		// The dialog closes on success, pending and failure alike.
		if (listener != null) {
			listener.onClose();
		}
	}

	/**
	 * 关闭监听接口
	 */
	public interface PayCloseListener {
		void onClose();
	}

	/**
	 * 设置关闭监听
	 *
	 * @param l
	 */
	public void setPayCloseListener(PayCloseListener l) {
		listener = l;
	}

	/**
	 * 设置下单参数
	 *
	 * @param parameter
	 */
	public void setPayParameter(PayParameterBean parameter) {
		payParameter = parameter;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String msg) {
		this.msg = msg;
	}

	public void setAccountVisible(boolean visible) {
		accountVisible = visible;
	}

	public void setAlipayVisible(boolean visible) {
		alipayVisible = visible;
	}

	public void setWeixinVisible(boolean visible) {
		weixinVisible = visible;
	}

	private class PayActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Routes each order broadcast to its handler.
			switch (intent.getAction()) {
				case "ACTION_PACK_ORDER_ACCOUNT": //账户余额支付成功
					AppLogger.getInstance().info("ACTION_PACK_ORDER_ACCOUNT");
					onAccountPayResult(intent);
					break;

				case "ACTION_PACK_ORDER_WX": //微信支付
					AppLogger.getInstance().info("ACTION_PACK_ORDER_WX");
					onWxPayResult(intent);
					break;

				case "ACTION_PACK_ORDER_ALI": //支付宝支付
					AppLogger.getInstance().info("ACTION_PACK_ORDER_ALI");
					onAliPayRequest(intent);
					break;

				case "ACTION_PACK_ORDER_FAIL":
					AppLogger.getInstance().info("ACTION_PACK_ORDER_FAIL");
					onPackOrderFail(intent);
					break;
			}
		}
	}

	/**
	 * 支付结果处理
	 */
	private static class PayHandler extends Handler {
		/**
		 * The weak reference lets the fragment be collected while a result message is pending; a
		 * message that arrives after that is dropped.
		 */
		private final WeakReference<PayFragment> fragmentRef;

		/**
		 * 实例化
		 *
		 * @param fragment 订单信息界面
		 */
		public PayHandler(PayFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			PayFragment fragment = fragmentRef.get();
			if (fragment != null) {
				switch (msg.what) {
					// 1 is the what value the Alipay worker sets in onAliPayRequest.
					case 1:
						fragment.handlePayResult(msg);
						break;

				}
			}
		}
	}
}
