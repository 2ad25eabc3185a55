/*
 * Reads the URL list in initView and backs a ViewPager with an inline PagerAdapter that makes one
 * page per URL. instantiateItem inflates a page, starts a Glide load into it and adds it to the
 * container; destroyItem removes it again. After the adapter is set, the pager jumps without
 * animation to the start index.
 */
package com.welverex.majiabao.common.activity;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welverex.majiabao.R;
import com.welverex.majiabao.base.BaseActivity;

import java.util.List;

/**
 * Pages through the photos of the "photo_urls" extra, starting at "position".
 */
public class VestPhotoSquareActivity extends BaseActivity {
    private List<String> urls;

    @Override
    public int initContentView() {
        return R.layout.activity_photo_square;
    }

    @Override
    public void initView() {
        super.initView();
        // getCount calls urls.size(), so the extra must be present before the pager asks for
        // pages.
        urls = getIntent().getStringArrayListExtra("photo_urls");
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = findViewById(R.id.vp_photo);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page key is the page view itself, because instantiateItem returns the view
                // it added.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Inflated with attachToRoot false, so addView below attaches the page exactly
                // once.
                View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_square, container, false);
                // Glide is tied to the activity, so loads stop when the activity is destroyed.
                Glide.with(VestPhotoSquareActivity.this).load(urls.get(position)).into((ImageView) page.findViewById(R.id.iv_photo));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // false skips the scroll animation. For example, position 2 with five URLs opens on the
        // third photo; a missing extra gives 0, the first photo.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
    }
}
