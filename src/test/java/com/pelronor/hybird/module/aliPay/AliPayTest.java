/*
 * Checks the AliPay module against the PayTask stub. pay must build an order from the stored
 * config and the page params, sign it with the configured key and report the status text. payOrder
 * must pass an already signed order through unchanged. The stub's status is static, so @After
 * resets it after each test.
 */
package com.pelronor.hybird.module.aliPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.pelronor.hybird.module.Page;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

    @After
    public void unpaid() {
        // The status is static and shared by all tests, so this reset keeps one test's 9000 from
        // leaking into the next.
        PayTask.setResultStatus("6001");
    }

    @Test
    public void paySignsTheOrderAndReportsPaid() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024 bits keeps key generation quick; the key is used only for a sign and verify round
        // trip.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Page page = new Page();
        page.storeThirdConfig("aliPay", new JSONObject().put("payPartner", "2088").put("paySeller", "shop@example.com")
                .put("payRsaPriKey", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT)).toString());
        PayTask.setResultStatus("9000");

        // The params use single quotes and unquoted keys, which org.json's lenient parser accepts.
        new AliPay(page.activity, page.webview).pay("{subject:'书',body:'一本书',amount:'0.01',tradeNO:'T1'}", "paid");
        Page.await(() -> page.callback() != null);

        // The data argument is a JSON string that excuteCallback quotes again, and the error
        // argument is empty.
        assertEquals("MD.callback(\"paid\"," + JSONObject.quote("{\"9000\":\"支付成功\"}") + ",\"\")", page.callback());
        String order = PayTask.lastOrderInfo;
        assertTrue(order.startsWith("partner=\"2088\"&seller_id=\"shop@example.com\"&out_trade_no=\"T1\"&subject=\"书\""));
        // The signature covers everything before &sign=. Adding 7, the length of &sign=" (quote
        // included), starts the value just after the opening quote, and the next quote ends it.
        int at = order.indexOf("&sign=\"");
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update(order.substring(0, at).getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.decode(order.substring(at + 7, order.indexOf('"', at + 7)), Base64.DEFAULT)));
    }

    @Test
    public void payOrderHandsTheSignedOrderOnAndReportsUnpaid() throws Exception {
        Page page = new Page();
        String orderInfo = "partner=\"2088\"&sign=\"c2lnbg==\"";

        new AliPay(page.activity, page.webview).payOrder(new JSONObject().put("orderInfo", orderInfo).toString(), "unpaid");
        Page.await(() -> page.callback() != null);

        // The order must reach PayTask exactly as given, with no re-signing.
        assertEquals(orderInfo, PayTask.lastOrderInfo);
        // No status was set, so the stub answers 6001, which maps to the user-cancelled text.
        assertEquals("MD.callback(\"unpaid\"," + JSONObject.quote("{\"6001\":\"用户中途取消支付操作\"}") + ",\"\")", page.callback());
    }
}
