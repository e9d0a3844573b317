/*
 * Demo screen that only inflates the activity_main layout when created; it has no behaviour of its
 * own.
 */
package com.obbero.ddhelper.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obbero.ddhelper.R;

/**
 * 演示界面
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
