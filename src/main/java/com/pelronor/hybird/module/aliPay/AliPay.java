/*
 * Bridges payment requests from the web view to the Alipay SDK's PayTask and reports the outcome
 * as a JSON callback. payOrder sends an order string that the caller already built. pay builds one
 * from subject, body, amount and tradeNO plus the "aliPay" third-party config, then signs it. Both
 * run payV2 on a new thread and post the result map to mHandler. The handler maps resultStatus to
 * a numeric code, and sendPayResult turns that code into a JSON callback. The callback id and the
 * signing key are static, so every instance shares them.
 */
package com.pelronor.hybird.module.aliPay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay extends MDModule {

	/**
	 * Read by sign(). getOrderInfo overwrites it from the "payRsaPriKey" config entry, and pay
	 * calls getOrderInfo just before signing.
	 */
	public static String RSA_PRIVATE = "";

	/**
	 * Tags messages from the payment threads so that handleMessage can recognise them.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Holds the callback id of the latest pay or payOrder call on any instance; a result that
	 * arrives later goes to whatever id is stored at that moment.
	 */
	public static String payCallback;

	public AliPay(Context context, MDWebview webview) {
		super(context, webview);
	}

	public void payOrder(String params, String callbackId) {
		payCallback = callbackId;
		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				// getString throws when "orderInfo" is absent. That, like a JSON parse error, ends
				// in the empty catch, so no thread starts and no callback is sent.
				final String orderInfo = jsonObject.getString("orderInfo");
				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask((MDActivity) mContext);
						// 调用支付接口，获取支付结果
						Map<String, String> result = alipay.payV2(orderInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} catch (Exception e) {
			}
		}

	}

	public void pay(String params, String callbackId) {
		payCallback = callbackId;

		if (!MDTextUtil.isEmpty(params)) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				// 商品名称
				String subject = jsonObject.getString("subject");
				// 商品详情
				String body = jsonObject.getString("body");
				// 价格
				String amount = jsonObject.getString("amount");
				// 订单号
				String tradeNO = jsonObject.getString("tradeNO");

				// getOrderInfo also reloads RSA_PRIVATE from config, so it has to run before sign.
				String orderInfo = getOrderInfo(subject, body, amount, tradeNO);

				/**
				 * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
				 */
				String sign = sign(orderInfo);

				// The signature covers orderInfo only; sign and sign_type are appended after it,
				// ending in ...&sign="<signature>"&sign_type="RSA".
				final String payInfo = orderInfo + "&sign=\"" + sign + "\"" + "&"
						+ getSignType();

				Runnable payRunnable = new Runnable() {

					@Override
					public void run() {
						// 构造PayTask 对象
						PayTask alipay = new PayTask((MDActivity) mContext);
						// 调用支付接口，获取支付结果
						Map<String, String> result = alipay.payV2(payInfo, true);

						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};

				// 必须异步调用
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 构造支付订单参数列表
	 * 
	 * @param price
	 *            价格
	 * @param tradeNO
	 *            订单号
	 */
	private String getOrderInfo(String subject, String body, String price,
			String tradeNO) {
		// 签约合作者身份ID
		String partner = null;
		// Without a usable config, partner and paySeller stay null, and string concatenation
		// writes the text null into the order; keys missing from valid JSON become empty strings
		// through optString.
		String paySeller = null;
		String thirdConfig = MDModlueUtil.getThirdConfigInfo("aliPay", mContext);
		if (!TextUtils.isEmpty(thirdConfig)) {
			try {
				JSONObject jsonObject = new JSONObject(thirdConfig);
				partner = jsonObject.optString("payPartner");
				paySeller = jsonObject.optString("paySeller");
				RSA_PRIVATE = jsonObject.optString("payRsaPriKey");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 服务器异步通知页面路径
		String notifyUrl = "http://notify.msp.hk/notify.htm";

		// 服务接口名称， 固定值
		String service = "mobile.securitypay.pay";
		// 支付类型， 固定值
		String paymentType = "1";
		// 参数编码， 固定值
		String inputCharset = "utf-8";
		// 设置未付款交易的超时时间
		String itBPay = "30m";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		String showUrl = "m.alipay.com";

		// 构造支付订单参数信息
		String orderInfo = "partner=\"" + partner + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=\"" + paySeller + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=\"" + tradeNO + "\"";
		// 商品名称
		orderInfo += "&subject=\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=\"" + price + "\"";
		// Every field is written as key="value" and joined with &, e.g. tradeNO T100 becomes
		// &out_trade_no="T100"; the signature is computed over this exact text.
		orderInfo += "&notify_url=\"" + notifyUrl + "\"";
		orderInfo += "&service=\"" + service + "\"";
		orderInfo += "&payment_type=\"" + paymentType + "\"";
		orderInfo += "&_input_charset=\"" + inputCharset + "\"";
		orderInfo += "&it_b_pay=\"" + itBPay + "\"";
		orderInfo += "&return_url=\"" + showUrl + "\"";

		return orderInfo;
	}

	/**
	 * Created without a Looper, so it binds to the looper of the thread that constructs this
	 * module; that thread must have a Looper, normally the main one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					sendPayResult(payCallback, 9000);

				} else if (TextUtils.equals(resultStatus, "8000")) {
					sendPayResult(payCallback, 8000);
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）

				} else {
					// Any other listed status is forwarded as its own code; a status outside this
					// list, or null, sends no callback at all.
					int[] codes = new int[] { 4000, 4001, 4003, 4004, 4005,
							4006, 4010, 6000, 6001, 1, 2, 3 };
					for (int i = 0; i < codes.length; i++) {
						// Compares as text, e.g. status "6001" matches 6001 once the int becomes a
						// string; the codes are distinct, so at most one callback is sent.
						if (TextUtils.equals(resultStatus, codes[i] + "")) {
							sendPayResult(payCallback, codes[i]);
						}
					}
				}
				break;
			}
			}
		};
	};

	/**
	 * Builds a one-entry JSON object keyed by the code's text, e.g. 6001 gives {"6001":
	 * <message>}, and delivers it to payCallback as data with no error.
	 */
	private void sendPayResult(String callbackId, int code) {

		try {
			JSONObject jsonObject = new JSONObject();
			switch (code) {
			case 9000:
				jsonObject.put(code + "", "支付成功");
				break;
			case 8000:
				jsonObject
						.put(code + "",
								"支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）");

				break;
			case 4000:
				jsonObject.put(code + "", "系统异常");

				break;
			case 4001:
				jsonObject.put(code + "", "数据格式不正确");

				break;

			case 4003:
				jsonObject.put(code + "", "该用户绑定的支付宝账户被冻结或不允许支付");

				break;

			case 4004:
				jsonObject.put(code + "", "该用户已解除绑定");

				break;

			case 4005:
				jsonObject.put(code + "", "绑定失败或没有绑定");

				break;
			case 4006:
				jsonObject.put(code + "", "订单支付失败");

				break;

			case 4010:
				jsonObject.put(code + "", "重新绑定账户");

				break;

			case 6000:
				jsonObject.put(code + "", "支付服务正在进行升级操作");

				break;

			case 6001:
				jsonObject.put(code + "", "用户中途取消支付操作");

				break;

			case 1:
				jsonObject
						.put(code + "",
								"缺少商户配置信息（商户id，支付公钥，支付密钥）");
				break;

			case 2:
				jsonObject.put(code + "", "缺少参数（subject、body、amount、tradeNO）");
				break;

			case 3:
				jsonObject.put(code + "", "签名错误（公钥私钥错误）");
				break;

			default:
				break;
			}

			handleCallback(payCallback, jsonObject.toString(), null);
		} catch (Exception e) {
		}
	}

	/**
	 * Packs id, data and error into a CallbackInfo for MDModule's excuteCallback; the only caller
	 * passes a null error, so failure codes also arrive as data.
	 */
	private void handleCallback(String callbackId, String data, String err) {
		CallbackInfo callbackinfo = new CallbackInfo();
		callbackinfo.callbackId = callbackId;
		callbackinfo.data = data;
		callbackinfo.error = err;
		this.excuteCallback(callbackinfo);
	}

}
