/*
 * Listens for speech with the platform SpeechRecognizer inside a dialog and returns the first
 * candidate text. The recognizer is created and started in onCreate, restarted by taps on the
 * status text and destroyed in dismiss, so it lives only while the dialog is shown. The dialog is
 * its own RecognitionListener: onEndOfSpeech, onResults and onError update the status or finish,
 * and the other events are ignored. Without the RECORD_AUDIO permission it asks the hosting
 * Activity for it and waits for a tap.
 */
package com.app.android.minjieprint.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.interface_.CommCallBack;

import java.util.ArrayList;

/**
 * 语音输入：用系统的 SpeechRecognizer 听写，回调最可能的一条文字 (String) 并关闭。
 * 出错时显示原因，点提示文字重新开始听。
 */
public class Voice_Dialog extends Dialog implements RecognitionListener {
    public CommCallBack callBack;
    public SpeechRecognizer recognizer;
    public TextView tv_status;
    /**
     * Used for the permission check and to create the recognizer; the permission can be requested
     * only when this is an Activity.
     */
    public Context mContext;

    public Voice_Dialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setIntputCallBack(CommCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_voice);
        tv_status = findViewById(R.id.tv_status);
        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startListening();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        recognizer.setRecognitionListener(this);
        startListening();
    }

    private void startListening() {
        // 没有录音权限时先申请，授权后点提示文字再听
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                && mContext instanceof Activity) {
            // The status text then asks for a tap, which calls this method again once the
            // permission has been granted.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            tv_status.setText(R.string.voice_tap_to_speak);
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Passes the app's current locale as a language tag, for example zh-CN, so dictation
        // follows the chosen language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mContext.getResources().getConfiguration().locale.toLanguageTag());
        tv_status.setText(R.string.voice_listening);
        // Cancels any session still running before a new one starts, so a repeated tap restarts
        // listening cleanly.
        recognizer.cancel();
        recognizer.startListening(intent);
    }

    @Override
    public void dismiss() {
        // The null check makes a second dismiss harmless, and clearing the field stops later calls
        // on a destroyed recognizer.
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        super.dismiss();
    }

    @Override
    public void onResults(Bundle results) {
        // Candidates arrive best first, and only the first one is passed on.
        ArrayList<String> list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (list == null || list.isEmpty()) {
            // An empty answer is shown as no match, and the dialog stays open for another try.
            onError(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        dismiss();
        if (callBack != null) {
            callBack.onResult(list.get(0));
        }
    }

    @Override
    public void onError(int error) {
        // No match and a silence timeout get the retry hint; every other error code shows the
        // generic error text.
        tv_status.setText(error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT
                ? R.string.voice_no_match : R.string.voice_error);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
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
        // The status shows that recognition is running until onResults or onError replaces it.
        tv_status.setText(R.string.voice_recognizing);
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
