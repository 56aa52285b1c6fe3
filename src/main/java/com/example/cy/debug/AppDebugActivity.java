/*
 * Debug screen for choosing which address the main screen loads. It reads the last saved choice
 * from the "dataServerUrl" preferences to preselect one of three radio buttons. One button saves
 * the checked radio button's text and opens the main screen with it. The other opens the main
 * screen with a typed address and clears the saved choice.
 */
package com.example.cy.debug;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cy.R;
import com.example.cy.config.ConfigApp;

public class AppDebugActivity extends AppCompatActivity {
    private RadioButton mServer1, mServer2, mServer3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_debug);
        // Pan mode keeps the address field visible above the soft keyboard without resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View titleBack = findViewById(R.id.titleBack);
        mServer1 = findViewById(R.id.server1);
        mServer2 = findViewById(R.id.server2);
        mServer3 = findViewById(R.id.server3);
        titleBack.setOnClickListener((v) -> finish());
        // Both button handlers below write this same file and "serverUrl" key, and an empty or
        // missing value leaves every radio button unchecked.
        SharedPreferences sharedPreferences = getSharedPreferences("dataServerUrl", MODE_PRIVATE);
        String serverUrl = sharedPreferences.getString("serverUrl", "");
        if (!TextUtils.isEmpty(serverUrl)) {
            // A radio button is preselected only on an exact string match, so any other saved
            // value checks nothing.
            switch (serverUrl) {
                case "file:///android_asset/demo/nativeInterAction.html":
                    mServer1.setChecked(true);
                    break;
                case "http://10.73.192.58:6306":
                    mServer2.setChecked(true);
                    break;
                case "https://service.example/app":
                    mServer3.setChecked(true);
                    break;
            }
        }
        // The value saved and passed on is the radio button's label text. The labels must
        // therefore equal the cases above for the choice to be preselected on the next visit. If
        // no radio button is checked, nothing is saved and the screen just closes.
        findViewById(R.id.btnOk).setOnClickListener((view) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (mServer1.isChecked()) {
                editor.putString("serverUrl", mServer1.getText().toString());
                editor.apply();
                ConfigApp.startMain(this, mServer1.getText().toString());
            } else if (mServer2.isChecked()) {
                editor.putString("serverUrl", mServer2.getText().toString());
                editor.apply();
                ConfigApp.startMain(this, mServer2.getText().toString());
            } else if (mServer3.isChecked()) {
                editor.putString("serverUrl", mServer3.getText().toString());
                editor.apply();
                ConfigApp.startMain(this, mServer3.getText().toString());
            }
            finish();
        });
        // A typed address is used once: the key is set to null, which SharedPreferences treats as
        // a removal, so the next visit preselects nothing. An empty field shows a toast and keeps
        // the screen open.
        findViewById(R.id.btnOk_edit).setOnClickListener((v) -> {
            EditText editText = findViewById(R.id.editAddress);
            String serverUrlNew = editText.getText().toString();
            if (!TextUtils.isEmpty(serverUrlNew)) {
                SharedPreferences dataServerUrl = getSharedPreferences("dataServerUrl", MODE_PRIVATE);
                SharedPreferences.Editor edit = dataServerUrl.edit();
                edit.putString("serverUrl", null);
                edit.apply();
                ConfigApp.startMain(this, editText.getText().toString());
                finish();
            } else {
                Toast.makeText(this, "输入地址为空", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
