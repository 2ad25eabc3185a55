package com.rensano.kb.activity;

import android.content.Intent;
import android.widget.TextView;

import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;

/**
 * Invite friends (a task target of the task centres): its title, back, and the share button that
 * offers Android's share chooser with the invitation text.
 */
public class ShareFriendActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_share_friend;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title_name)).setText(R.string.share_friend_title);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_friend_text));
            startActivity(Intent.createChooser(send, getString(R.string.share_friend_button)));
        });
    }
}
