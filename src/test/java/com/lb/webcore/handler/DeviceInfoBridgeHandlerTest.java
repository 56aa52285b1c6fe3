package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lb.webcore.ui.WebConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoBridgeHandlerTest {

    @Test
    public void deviceInfoAnswersThisDevice() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> answers = new ArrayList<>();
        DeviceInfoBridgeHandler.INSTANCE.handler(context, new WebView(context),
                WebConstant.HANDLER_DEVICE_INFO, "{}", answers::add);

        assertEquals(1, answers.size());
        JSONObject answer = JSONObject.parseObject(answers.get(0));
        assertEquals("success", answer.getString("result"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(android.os.Build.MODEL, data.getString("model"));
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, data.getIntValue("screenWidth"));
    }
}
