/*
 * A base activity that builds each screen in a fixed order and gives subclasses one loading
 * dialog, made when first needed. The layout is set before initView, so view lookups there find
 * their views, and initData runs last. showLoadingDialog and hideLoadingDialog share the single
 * dialog field.
 */
package com.welverex.majiabao.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

/**
 * Sets the layout from initContentView, then runs initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Null until the first showLoadingDialog, then reused; hideLoadingDialog checks for null, so
     * calling it first does nothing.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        initView();
        initData();
    }

    public abstract int initContentView();

    public void initView() {
    }

    public void initData() {
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            // Not cancelable, so the back key leaves it up; only hideLoadingDialog closes it.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
