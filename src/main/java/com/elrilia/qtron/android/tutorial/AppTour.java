package com.elrilia.qtron.android.tutorial;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.elrilia.qtron.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A tour of slides, each on its own background, with Skip, Next and Done buttons.
 */
public abstract class AppTour extends AppCompatActivity {
    private List<Fragment> slides = new ArrayList<>();
    private List<Drawable> backgrounds = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton, nextButton, doneButton;

    public abstract void init(Bundle savedInstanceState);

    public abstract void onSkipPressed();

    public abstract void onDonePressed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_tour);
        pager = (ViewPager) findViewById(R.id.tour_pager);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);
        doneButton = (Button) findViewById(R.id.btn_done);
        init(savedInstanceState);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSlide(position);
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentSlide(pager.getCurrentItem() + 1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed();
            }
        });
        showSlide(0);
    }

    private void showSlide(int position) {
        pager.setBackground(backgrounds.get(position));
        boolean last = position >= slides.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment slide, Drawable background) {
        slides.add(slide);
        backgrounds.add(background);
    }

    public void setCurrentSlide(int position) {
        pager.setCurrentItem(position);
    }

    public void setSkipButtonTextColor(int color) {
        skipButton.setTextColor(color);
    }

    public void setNextButtonColorToWhite() {
        nextButton.setTextColor(android.graphics.Color.WHITE);
    }

    public void setDoneButtonTextColor(int color) {
        doneButton.setTextColor(color);
    }
}
