/*
 * Shows the welcome screens as three swipeable slides before login. Each slide is built from a
 * SlideItem by SlidePagerAdapter. A page-change listener keeps the buttons in step with the
 * current page: on the last slide Skip is hidden and Next reads Done. Skip, or Next when it reads
 * Done, opens LoginActivity and closes this screen so Back does not return here.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.m2recharge.R;

import java.util.ArrayList;

// Welcome Page
public class StartActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public AppCompatButton skipButton, nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        viewPager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);

        final ArrayList<SlideItem> slides = new ArrayList<SlideItem>();
        slides.add(new SlideItem(getResources().getString(R.string.mobile_title),
                getResources().getString(R.string.mobile_description), Color.WHITE, R.drawable.image_1));
        slides.add(new SlideItem(getResources().getString(R.string.dth_title),
                getResources().getString(R.string.dth_description), Color.WHITE, R.drawable.image_2));
        slides.add(new SlideItem(getResources().getString(R.string.electricity_title),
                getResources().getString(R.string.electricity_description), Color.WHITE, R.drawable.image_3));
        SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter(this, slides);
        viewPager.setAdapter(slidePagerAdapter);

        // Update Text on nextButton
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Last Slide
                if(position == slides.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setText(R.string.done);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Press Skip Button
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
                finish();
            }
        });

        // Press Next Button
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button decides what to do by its current label, which onPageSelected keeps
                // up to date. While it reads Next it advances one page; otherwise it moves on to
                // login.
                if(nextButton.getText().toString().equals(getResources().getString(R.string.next))) {
                    int position = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(position + 1);
                } else {
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * Builds one view per slide. The inflated view itself is returned as the page key, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    public class SlidePagerAdapter extends PagerAdapter {
        public Context context;
        public ArrayList<SlideItem> items;

        public SlidePagerAdapter(Context context, ArrayList<SlideItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent and added to the container by hand below, as PagerAdapter
            // requires the adapter to add its own page views.
            View itemView = inflater.inflate(R.layout.start_view, null);

            TextView title = itemView.findViewById(R.id.tvTitle);
            TextView description = itemView.findViewById(R.id.tvMessage);
            ImageView image = itemView.findViewById(R.id.imageView);
            RelativeLayout layout = itemView.findViewById(R.id.relative_layout);

            SlideItem item = items.get(position);

            title.setText(item.title);
            description.setText(item.description);
            image.setImageResource(item.imageResId);

            layout.setBackgroundColor(item.backgroundColor);
            container.addView(itemView);

            return itemView;
        }
    }

    /**
     * Holds one slide's title, description, background color and drawable resource id, all fixed
     * when constructed.
     */
    public class SlideItem {
        public String title, description;
        public int backgroundColor, imageResId;

        public SlideItem(String title, String description, int backgroundColor, int imageResId) {
            this.title = title;
            this.description = description;
            this.backgroundColor = backgroundColor;
            this.imageResId = imageResId;
        }
    }
}
