/*
 * onStart creates the system recogniser once and starts listening; the recogniser's callbacks
 * update the status text, and the final result or a cancel (the button, back, or a touch outside)
 * goes through finish. finish reports to the listener at most once, destroys the recogniser and
 * dismisses the dialog. Errors only show a message with the error code and leave the dialog open
 * until the user cancels.
 */
package com.galvolia.iflylib;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * The listening dialog: the system's speech recogniser hears one utterance and the dialog hands
 * its text to the listener; leaving the dialog cancels. The recogniser keeps no recording, so the
 * audio path is null.
 */
public class SpeechVoiceDialog extends DialogFragment implements RecognitionListener {
    private final OnClickListener listener;
    private final String language;
    private SpeechRecognizer recognizer;
    private TextView status;
    /**
     * Set on the first call of finish, so the listener gets exactly one submit or cancel however
     * many ways the dialog closes.
     */
    private boolean answered;

    public interface OnClickListener {
        void submit(SpeechVoiceDialog dialog, String msg, String path);

        void cancel(SpeechVoiceDialog dialog);
    }

    /**
     * language is the recogniser's language tag, such as "zh-CN"; null takes the device's.
     */
    public SpeechVoiceDialog(OnClickListener listener, String language) {
        this.listener = listener;
        this.language = language;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The padding of 48 is in raw pixels, not dp.
        status = new TextView(requireContext());
        status.setPadding(48, 48, 48, 48);
        status.setText("请说话…");
        return new AlertDialog.Builder(requireContext())
                .setView(status)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish(null))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check stops a return to the foreground from starting a second listening session
        // while one is open.
        if (recognizer == null) {
            // Without a recogniser the dialog only shows a message; cancelling still ends it
            // through finish.
            if (!SpeechRecognizer.isRecognitionAvailable(requireContext())) {
                status.setText("语音识别不可用");
                return;
            }
            // SpeechRecognizer has to be used from the main thread, which onStart runs on.
            recognizer = SpeechRecognizer.createSpeechRecognizer(requireContext());
            recognizer.setRecognitionListener(this);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            if (language != null) {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
            }
            recognizer.startListening(intent);
        }
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        // Back presses and touches outside the dialog end here as a cancel.
        finish(null);
    }

    /**
     * Order: report, then destroy the recogniser, then dismiss; a second call reports nothing and
     * finds the recogniser already null.
     */
    private void finish(String text) {
        if (!answered) {
            answered = true;
            if (text == null) {
                listener.cancel(this);
            } else {
                listener.submit(this, text, null);
            }
        }
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        // Skips dismissing when the fragment is no longer attached.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // An empty result list still submits, with an empty string rather than a cancel; otherwise
        // the first candidate is used.
        finish(texts == null || texts.isEmpty() ? "" : texts.get(0));
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> texts = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts != null && !texts.isEmpty()) {
            status.setText(texts.get(0));
        }
    }

    @Override
    public void onError(int error) {
        // The recogniser is not restarted, so the user must cancel and open the dialog again.
        status.setText("没有听清，请重试 (" + error + ")");
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        status.setText("请说话…");
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        status.setText("识别中…");
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
