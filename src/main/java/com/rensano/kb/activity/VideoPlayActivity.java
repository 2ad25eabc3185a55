/*
 * Reads the list and the index from the starting intent, loads that item's address into the video
 * view and starts playback at once; back closes the screen.
 */
package com.rensano.kb.activity;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.common.sns.bean.MyVideoItemBean;
import com.rensano.kb.R;
import com.rensano.kb.base.BaseActivity;

import java.util.List;

/**
 * Plays the video at "position" of the "urls" extra (a list of MyVideoItemBean).
 */
public class VideoPlayActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        super.initData();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The caller must pass a non-empty urls list and, if it gives a position, one inside that
        // list; a missing position means 0, the first video.
        List<MyVideoItemBean> urls = (List<MyVideoItemBean>) getIntent().getSerializableExtra("urls");
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(Uri.parse(urls.get(getIntent().getIntExtra("position", 0)).getVideoUrl()));
        videoView.start();
    }
}
