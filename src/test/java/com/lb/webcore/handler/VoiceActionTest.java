/*
 * Tests the voice bridge actions against Robolectric's speech recogniser shadow. `openPage`
 * registers a fake recognition service so the device appears to have a recogniser, then opens the
 * page. Each test fires `voiceRecognition` or `oneSentence`. It then either delivers results to
 * the latest recogniser or presses the dialog's cancel button, and checks the answer the page
 * receives.
 */
package com.lb.webcore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.example.cy.PageShadowWebView;
import com.example.cy.ShellPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class VoiceActionTest {
    private ShellPage page;

    @Before
    public void openPage() {
        // The device's speech recogniser.
        ResolveInfo recogniser = new ResolveInfo();
        // A package and class name are enough for the package manager to resolve the recognition
        // service intent to this entry.
        recogniser.serviceInfo = new ServiceInfo();
        recogniser.serviceInfo.packageName = "com.example.recogniser";
        recogniser.serviceInfo.name = "com.example.recogniser.Service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), recogniser);
        page = ShellPage.open("https://app.example/voice.html");
    }

    @Test
    public void voiceRecognitionAnswersTheTextHeard() {
        page.send("voiceRecognition", "{}");
        Bundle results = new Bundle();
        // `RESULTS_RECOGNITION` holds a list of candidate texts; here there is a single one.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("打开订单")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        // `responseData` is a JSON string. Its `result` must be "success" and the heard text must
        // appear somewhere in it.
        String answer = page.await(1).get(0).getString("responseData");
        assertEquals("success", JSONObject.parseObject(answer).getString("result"));
        assertTrue(answer.contains("打开订单"));
    }

    @Test
    public void cancellingTheDialogAnswersCancel() {
        page.send("voiceRecognition", "{}");
        // The dialog is found by its fragment tag on the page's activity. The cast assumes that
        // activity is an `AppCompatActivity`, since the support fragment manager is needed.
        DialogFragment dialog = (DialogFragment) ((AppCompatActivity) page.activity).getSupportFragmentManager().findFragmentByTag("voiceFragment");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("cancel", JSONObject.parseObject(page.await(1).get(0).getString("responseData")).getString("result"));
    }

    @Test
    public void oneSentenceAnswersTheSentenceOnceRecordingStops() {
        page.send("oneSentence", "{}");
        // This recogniser instance is kept so the test can later check that it was destroyed.
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // `stopRecording` answers at once with status 0. The sentence itself only reaches the page
        // once results are delivered below.
        assertEquals("{\"status\":0}", page.call("stopRecording", "{}").getString("data"));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("今天下雨")));
        shadowOf(recognizer).triggerOnResults(results);
        JSONObject answer = ShellPage.answerOf(page.await(1).get(0));
        assertEquals("今天下雨", answer.getJSONObject("data").getString("networkRequestResult"));
        // Delivering the sentence must also destroy the recogniser, so it isn't left holding the
        // microphone.
        assertTrue(shadowOf(recognizer).isDestroyed());
    }
}
