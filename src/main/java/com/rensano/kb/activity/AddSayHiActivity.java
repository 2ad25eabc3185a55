package com.rensano.kb.activity;

import android.widget.TextView;

import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;

/**
 * The 文字招呼 (a task target of the task centres): its title and back.
 */
public class AddSayHiActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_kb_titled;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.say_hi_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
