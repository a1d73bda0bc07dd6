package com.brivinia.distancelasermeter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The screen that the launch screen's start button opens.
 */
public class ActivityMain extends AppCompatActivity {

    public static boolean exceptionOne = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
