package com.ixbenex.xiaadbtool.Activity;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's activity base.
 */
public class BaseActivity extends AppCompatActivity {
}
