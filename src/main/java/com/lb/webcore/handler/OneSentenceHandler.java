/*
 * Runs one-shot speech recognition for the page: handler opens a non-cancellable dialog, starts
 * the platform SpeechRecognizer and a one-second timer, and stopRecording, bound to the dialog's
 * button, ends listening early. The recogniser's callbacks on this singleton finish the call:
 * onResults sends the first recognised text in a SentenceBean and onError sends an error with the
 * code, both through answer, which calls the page back once and tears everything down. The
 * recogniser, dialog, binding and pending callback are shared fields, so one recording runs at a
 * time.
 */
package com.lb.webcore.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.ef.webcore.databinding.DialogRecordingBinding;
import com.lb.webcore.bean.SentenceBean;
import com.lb.webcore.jsbridge.core.BridgeHandler;
import com.lb.webcore.jsbridge.core.CallBackFunction;

import java.util.ArrayList;

/**
 * 一句话识别：弹出录音框（状态、计时、音量），系统语音识别听完一句话后，把识别出的文字放在
 * SentenceBean.networkRequestResult 中返回；stopRecording 提前结束录音并识别已录内容。
 */
public class OneSentenceHandler extends BridgeHandler implements RecognitionListener {
    public static final OneSentenceHandler INSTANCE = new OneSentenceHandler();
    private final Handler main = new Handler(Looper.getMainLooper());
    private SpeechRecognizer recognizer;
    private AlertDialog dialog;
    private DialogRecordingBinding binding;
    /**
     * The page's pending callback; answer clears it so a later result or error cannot call the
     * page a second time.
     */
    private CallBackFunction function;
    private int seconds;

    private OneSentenceHandler() {
    }

    /**
     * Adds one second while recording and shows minutes and seconds, e.g. 75 seconds as 01:15;
     * finish removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            binding.tvTimer.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
            main.postDelayed(this, 1000);
        }
    };

    @Override
    public boolean handler(Context context, WebView webView, String action, String data, CallBackFunction function) {
        // Tears down a recording left from an earlier call, since the fields hold only one.
        finish();
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            function.onCallBack(errorResponse("语音识别不可用"));
            return true;
        }
        this.function = function;
        binding = DialogRecordingBinding.inflate(LayoutInflater.from(context));
        binding.tvStatus.setText("正在录音…");
        // Range of the volume bar that onRmsChanged feeds with the level in dB.
        binding.waveProgress.setMax(12);
        seconds = 0;
        dialog = new AlertDialog.Builder(context).setView(binding.getRoot()).setCancelable(false)
                .setPositiveButton("完成", (d, which) -> stopRecording()).create();
        dialog.show();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);
        recognizer.startListening(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM));
        // The first tick runs a second after start, so the timer reads 00:01 after one second.
        main.postDelayed(tick, 1000);
        return true;
    }

    /**
     * Ends the recording; the recogniser then answers with what it heard.
     */
    public void stopRecording() {
        if (recognizer != null) {
            recognizer.stopListening();
            binding.tvStatus.setText("识别中…");
        }
    }

    private void answer(String response) {
        if (function != null) {
            function.onCallBack(response);
            function = null;
        }
        finish();
    }

    /**
     * Each step checks for null and clears its field, so finish can run when nothing is active, as
     * at the start of handler.
     */
    private void finish() {
        main.removeCallbacks(tick);
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        SentenceBean sentence = new SentenceBean();
        // An empty or missing result list still answers with success and an empty string.
        sentence.networkRequestResult = texts == null || texts.isEmpty() ? "" : texts.get(0);
        answer(successResponse(sentence));
    }

    @Override
    public void onError(int error) {
        answer(errorResponse("识别失败：" + error));
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        // Negative dB levels show as an empty bar, and the cast drops the fraction, e.g. 4.7 shows
        // as 4.
        binding.waveProgress.setProgress((int) Math.max(0, rmsdB));
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        binding.tvStatus.setText("识别中…");
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
