/*
 * Shows a swipeable gallery of image URLs, opened through start with a list and a starting index.
 * onCreate runs its steps in order because initHeader and the pager setup read the position and
 * list that createView pulls from the intent, and initData needs the ViewPager that initView
 * finds. A header counter shows the page as "n/total".
 */
package com.dravelin.com.wzsb.photoview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravelin.com.wzsb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 *
 */

public class ImageGalleryActivity extends FragmentActivity {

    private ViewPager mViewPager;
    private List<String> imgUrls;
    private int position;
    private TextView headTitle;

    public static void start(Context context, List<String> imgUrls, int position) {
        Intent intent = new Intent(context, ImageGalleryActivity.class);
        // The list is cast because putStringArrayListExtra takes only an ArrayList, so callers
        // must pass one.
        intent.putStringArrayListExtra("images", (ArrayList<String>) imgUrls);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createView();
        initHeader();
        initView();
        initData();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void createView() {
        setContentView(R.layout.activity_touch_gallery);
        // 获取imgUrls和位置信息
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        imgUrls = intent.getStringArrayListExtra("images");
        // A missing extra becomes an empty list so size() cannot fail; the header then reads
        // "1/0".
        if (imgUrls == null) {
            imgUrls = new ArrayList<>();
        }
    }

    protected void initHeader() {
        headTitle = findViewById(R.id.title);
        // position + 1 is added as numbers before the string join, so index 0 of 5 images reads
        // "1/5".
        headTitle.setText(position + 1 + "/" + imgUrls.size());
    }

    public void initView() {
        mViewPager = findViewById(R.id.viewer);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    public void initData() {
        initGalleryViewPager();
    }

    private void initGalleryViewPager() {
        PhotoViewAdapter photoViewAdapter = new PhotoViewAdapter(this, imgUrls);
        photoViewAdapter.setOnItemChangeListener(new PhotoViewAdapter.OnItemChangeListener() {

            int len = imgUrls.size();

            @Override
            public void onItemChange(int position) {
                // The zero-based index from the callback is shown one-based against the total
                // captured in len when the listener was built.
                headTitle.setText(position + 1 + "/" + len);
            }
        });
        mViewPager.setBackgroundColor(getResources().getColor(R.color.image_select_status_bar_color));
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(photoViewAdapter);
        // Set after the adapter, since the pager has no pages before that.
        mViewPager.setCurrentItem(position);
    }
}
