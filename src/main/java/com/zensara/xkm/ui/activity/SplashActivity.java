/*
 * Runs a swipeable welcome guide built entirely in code: a ViewPager whose adapter turns each
 * entry of PAGES into a full-screen coloured TextView. Only the last page reacts to a tap. That
 * tap opens the login screen and finishes this activity, so Back does not return to the guide.
 */
package com.zensara.xkm.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The first-run guide: a few pages introducing the app; the last one leads to login.
 */
public class SplashActivity extends Activity {

    private static final String[] PAGES = {"科室工作, 一手掌握", "同事、患者, 随时沟通", "开始使用"};
    /**
     * One colour per page, indexed like PAGES; both arrays must keep the same length or
     * instantiateItem reads past the end of COLORS.
     */
    private static final int[] COLORS = {Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xFB, 0x8C, 0x00)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so comparing identity
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(SplashActivity.this);
                page.setText(PAGES[position]);
                page.setTextSize(24);
                page.setTextColor(Color.WHITE);
                page.setGravity(Gravity.CENTER);
                page.setBackgroundColor(COLORS[position]);
                // With three pages this is position 2, the last entry of PAGES.
                if (position == PAGES.length - 1) {
                    page.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(SplashActivity.this, LoginNewActivity.class));
                            finish();
                        }
                    });
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page the pager no longer keeps; the adapter holds no references of its
                // own.
                container.removeView((View) object);
            }
        });
        setContentView(pager);
    }
}
