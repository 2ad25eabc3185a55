/*
 * A base fragment that keeps building the view apart from loading data. onCreateView returns the
 * subclass's initView, and onViewCreated calls initData only after that view exists, so initData
 * can use views found in initView.
 */
package com.welverex.majiabao.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The fragment's view comes from initView; initData runs once the view is in place.
 */
public abstract class BaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container go unused; initView makes its own view.
        return initView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    protected abstract View initView();

    protected abstract void initData();
}
