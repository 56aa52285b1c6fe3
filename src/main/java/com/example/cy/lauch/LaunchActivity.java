/*
 * Entry screen that immediately opens the main screen with a fixed address and finishes itself,
 * leaving no back-stack entry.
 */
package com.example.cy.lauch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.example.cy.config.ConfigApp;

public class LaunchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigApp.startMain(this, "https://service.example/app");
        finish();
    }
}
