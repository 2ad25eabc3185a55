/*
 * Back is the only click listener set, and a tap on it finishes the screen and returns to the
 * previous one.
 */
package com.welverex.majiabao.mine.activity;

import android.view.View;

import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;

/**
 * The settings screen: its title and back.
 */
public class VestSettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int initContentView() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        super.initView();
        // No other view is registered, so onClick only ever sees this id.
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
