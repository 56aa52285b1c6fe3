/*
 * Checks that both payment handlers answer fail when Robolectric has neither payment app
 * installed. WxPay's answer comes back from call. AliPay is sent, and the test waits for one
 * message and reads the answer wrapped inside it.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class PayActionsTest {
    private ShellPage page;

    @Before
    public void openPage() {
        page = ShellPage.open("https://app.example/pay.html");
    }

    @Test
    public void wechatPayWithoutWechatFails() {
        // orderInfo is itself a JSON string inside the request JSON, so its quotes are escaped
        // twice.
        JSONObject answer = page.call("WxPay", "{\"orderInfo\":\"{\\\"appId\\\":\\\"wx1\\\",\\\"partnerid\\\":\\\"p\\\",\\\"prepayId\\\":\\\"pp\\\","
                + "\\\"package\\\":\\\"Sign=WXPay\\\",\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"s\\\"}\"}");
        assertEquals("fail", answer.getString("result"));
        // The msg field carries the handler's not-installed message.
        assertEquals("未安装微信", answer.getString("msg"));
    }

    @Test
    public void alipayWithoutAlipayDoesNotPay() {
        // The AliPay answer arrives later, so the test waits for exactly one message. answerOf
        // then pulls the answer out of it.
        List<JSONObject> answers = page.sendAndAwait("AliPay", "{\"orderInfo\":\"app_id=1&biz_content=x&sign=s\"}", 1);
        assertNotNull(answers.get(0));
        assertEquals("fail", ShellPage.answerOf(answers.get(0)).getString("result"));
    }
}
