/*
 * Shows the captured pictures and videos, one per page, starting at the index passed in. The
 * action bar title gives the current page as "n/total". The inner adapter makes each page's view
 * when the pager asks for it and removes it when it is dropped. Pictures are decoded from their
 * files, and videos show a thumbnail above their file name.
 */
package com.jaldezo.monitor.activity;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldezo.goolink.R;
import com.tonicartos.widget.langtao.FileUtil;
import com.tonicartos.widget.langtao.GridItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the captured pictures and videos (extras "list" of GridItem and the "position"
 * to start at). A picture is shown whole; a video shows its thumbnail and file name.
 */
public class ViewPagerActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<GridItem> items;
    private TextView tv_title;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        getActionBar().setCustomView(R.layout.frame_action_bar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        View bar = getActionBar().getCustomView();
        tv_title = (TextView) bar.findViewById(R.id.action_title_text);
        bar.findViewById(R.id.action_right_bto).setVisibility(View.INVISIBLE);
        ((ImageButton) bar.findViewById(R.id.action_left_bto)).setImageResource(R.drawable.back_selector);
        bar.findViewById(R.id.action_left_bto).setOnClickListener(this);

        items = (ArrayList<GridItem>) getIntent().getSerializableExtra("list");
        // A missing "list" extra gives an empty list, so the adapter and the title never read
        // null.
        if (items == null) {
            items = new ArrayList<GridItem>();
        }
        ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
        pager.setAdapter(new ItemAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page index counts from 0 and the title counts from 1. For example, page 0 of
                // 5 shows "1/5".
                tv_title.setText((position + 1) + "/" + items.size());
            }
        });
        int position = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(position, false);
        // The title is set here as well, because moving to the start page without animation may
        // not call onPageSelected. For position 0 nothing changes pages, so the listener would not
        // run.
        tv_title.setText((position + 1) + "/" + items.size());
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class ItemAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so the two are matched by
            // identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String path = items.get(position).getPath();
            View page;
            if (FileUtil.isVideo(path)) {
                TextView name = new TextView(ViewPagerActivity.this);
                name.setGravity(Gravity.CENTER);
                name.setTextColor(Color.WHITE);
                name.setText(new File(path).getName());
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                // If no thumbnail can be made, the page shows only the file name.
                if (thumb != null) {
                    name.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), thumb), null, null);
                }
                page = name;
            } else {
                ImageView image = new ImageView(ViewPagerActivity.this);
                // The file is decoded at full size, with no sampling.
                image.setImageBitmap(BitmapFactory.decodeFile(path));
                page = image;
            }
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view that instantiateItem added, so removing it drops the page from
            // the pager.
            container.removeView((View) object);
        }
    }
}
