/*
 * Opens the profile screen of user 1002 and switches it to its moments list before each test. Two
 * tests tap an image inside a moment row through tapImage and follow the intent that tap starts
 * into the photo viewer or the video player. The third test binds MommentsDuiBanAdapter straight
 * to the same list to check how a reused cell is rebound.
 */
package com.welverex.majiabao.moment.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.rensano.kb.activity.VideoPlayActivity;
import com.welverex.majiabao.R;
import com.welverex.majiabao.StandInCase;
import com.welverex.majiabao.common.activity.VestPhotoSquareActivity;
import com.welverex.majiabao.common.bean.MomentsListBean;
import com.welverex.majiabao.mine.activity.PersonDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * A moment's image opens the photo viewer at that photo, or plays the moment's video; a grid cell
 * shows only its own moment's image.
 */
public class MomentsAdapterMediaTest extends StandInCase {
    /**
     * Set in open before each test; tapImage reads the started intent from this activity.
     */
    private PersonDataActivity profile;
    /**
     * The moments list of the profile screen, filled from the server before any test runs.
     */
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        signIn("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonDataActivity.class).putExtra("user_uid", "1002");
        profile = Robolectric.buildActivity(PersonDataActivity.class, intent).setup().get();
        // The moments list only fills after this tab is tapped, which is why the wait below
        // follows it.
        profile.findViewById(R.id.tv_moment).performClick();
        list = profile.findViewById(R.id.rcy_moment);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    /** Taps image n of the moment with that id. */
    private Intent tapImage(String momentId, int n) {
        @SuppressWarnings("unchecked")
        List<MomentsListBean.ListBean> rows = ((BaseQuickAdapter<MomentsListBean.ListBean, ?>) list.getAdapter()).getData();
        // Walks the adapter data until the id matches; there is no bound check, so an id missing
        // from the data ends in an IndexOutOfBoundsException from get.
        int position = 0;
        while (!rows.get(position).getId().equals(momentId)) {
            position++;
        }
        // Scroll and idle together bring the row into view and lay it out; without them an
        // off-screen row has no view holder and the next line fails.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        RecyclerView images = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_rv);
        // n indexes the moment's own inner image list, not the outer feed.
        images.findViewHolderForAdapterPosition(n).itemView.performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    @Test
    public void photoOpensTheViewerAtThatPhoto() {
        Intent intent = tapImage("2001", 1);
        assertEquals(VestPhotoSquareActivity.class.getName(), intent.getComponent().getClassName());
        VestPhotoSquareActivity viewer = Robolectric.buildActivity(VestPhotoSquareActivity.class, intent).setup().get();
        // The viewer opens on page 1, the same index as the tapped image, so the tapped position
        // travels through the intent.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_photo)).getCurrentItem());
    }

    @Test
    public void aGridCellReusedForAMomentWithoutImagesShowsNoImage() {
        Gson gson = new Gson();
        MommentsDuiBanAdapter cells = new MommentsDuiBanAdapter();
        cells.bindToRecyclerView(list);
        // The first row carries one image served by the test server and the second has an empty
        // image list; Gson's fromJson parses leniently, so the unquoted names and single quotes
        // are accepted.
        cells.setNewData(Arrays.asList(gson.fromJson("{is_love: '0', imgs: ['" + server.address() + "majiabao-media/moment/2001-1.png']}", MomentsListBean.ListBean.class),
                gson.fromJson("{is_love: '0', imgs: []}", MomentsListBean.ListBean.class)));
        ShadowLooper.idleMainLooper();
        // Position 0 is bound first so its image view holds a loaded picture before the reuse is
        // simulated.
        BaseViewHolder cell = (BaseViewHolder) list.findViewHolderForAdapterPosition(0);
        ImageView image = cell.getView(R.id.img_head);
        // The image loads asynchronously, so the test waits for a drawable before rebinding.
        waitUntil(() -> image.getDrawable() != null);
        // Rebinding the same holder with position 1 mimics a recycled cell taking a moment without
        // images; the null drawable shows the old picture was cleared.
        cells.onBindViewHolder(cell, 1);
        assertNull(image.getDrawable());
    }

    @Test
    public void imageOfAVideoMomentPlaysTheVideo() throws IOException {
        Intent intent = tapImage("2005", 0);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        VideoView video = player.findViewById(com.rensano.kb.R.id.video_view);
        // The player is given the server address plus the media path for moment 2005.
        assertEquals(server.address() + "majiabao-media/video/2005.mp4", shadowOf(video).getVideoURIString());
        // The URL answers the video file itself.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(video).getVideoURIString()).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            // An MP4 file begins with a 4-byte box size followed by the box type "ftyp", so bytes
            // 4 to 7 of the first 8 must read "ftyp".
            assertEquals("ftyp", new String(in.readNBytes(8), StandardCharsets.US_ASCII).substring(4));
        }
    }
}
