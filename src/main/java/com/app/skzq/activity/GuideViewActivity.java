/*
 * Shows three guide images in a pager and leads into the home screen. onCreate stores "1" under
 * the guide key through Localxml before building the pages. Each image view is made once in
 * initView and attached to or detached from the pager as pages come and go. The enter image is
 * hidden on the second page and shown on the third; tapping it opens MainHomeActivity and closes
 * this screen.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.skzq.R;
import com.app.skzq.util.Localxml;
import com.umeng.analytics.MobclickAgent;

public class GuideViewActivity extends FragmentActivity {
    
    private ViewPager viewPager;
    ImageView enter_img;
    int[] imgIds = { R.drawable.guide_page1, R.drawable.guide_page2, R.drawable.guide_page3 };
    /**
     * Sized from imgIds when the object is created, so both arrays always have the same length.
     */
    ImageView[] imageViews = new ImageView[imgIds.length];
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideview);
        
        // Saved on create, before the user has seen any page or tapped enter.
        Localxml.save(this, "guide", "1");
        
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.guideView_viewPager);
        enter_img = (ImageView) findViewById(R.id.guideView_enter_img);

        // The views are built once here; the adapter only attaches and detaches these same
        // instances.
        for (int i = 0; i < imgIds.length; i++) {
            ImageView iv = new ImageView(this);

            imageViews[i] = iv;
            iv.setBackgroundResource(imgIds[i]);
        }

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity check matches each
                // page to its view.
                return view == object;
            }

            @Override
            public int getCount() {
                return imgIds.length;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(imageViews[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(imageViews[position]);
                return imageViews[position];
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The first page sets no visibility, so the enter image keeps its layout
                // visibility until another page is selected.
                switch (position) {
                case 1:
                    enter_img.setVisibility(View.GONE);
                    break;

                case 2:
                    enter_img.setVisibility(View.VISIBLE);
                    break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        enter_img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideViewActivity.this, MainHomeActivity.class);
                // Reuses a home screen already in the task rather than stacking a new one; finish
                // then removes the guide from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the page end in onPause under the same name.
        MobclickAgent.onPageStart("引导页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("引导页");
        MobclickAgent.onPause(this);
    }
}
