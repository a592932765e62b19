// Stand-in for com.github.paolorotolo.appintro.AppIntro2 (androidx API; not served by any registry):
// the added slides in a ViewPager with a skip button and a next/done button, built in code.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * No page indicator is drawn in this stub, unlike AppIntro2, which shows one for the slides by
 * default.
 */
public class AppIntro2 extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton;
    private Button progressButton;
    private boolean skipEnabled = true;
    private boolean progressEnabled = true;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        pager.setId(R.id.appintro_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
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
                Fragment oldFragment = slides.get(currentPosition);
                currentPosition = position;
                updateButtons();
                onSlideChanged(oldFragment, slides.get(position));
            }
        });

        // The buttons carry fixed Italian text in this stub, whereas the library's AppIntro2 shows
        // icon buttons.
        skipButton = barButton("Salta", Gravity.BOTTOM | Gravity.START);
        skipButton.setOnClickListener(v -> onSkipPressed(currentSlide()));
        progressButton = barButton("Avanti", Gravity.BOTTOM | Gravity.END);
        progressButton.setOnClickListener(v -> {
            if (isLastSlide()) {
                onDonePressed(currentSlide());
            } else {
                pager.setCurrentItem(currentPosition + 1);
            }
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(pager);
        root.addView(skipButton);
        root.addView(progressButton);
        setContentView(root);
    }

    private Button barButton(String text, int gravity) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(currentPosition);
    }

    private boolean isLastSlide() {
        return currentPosition >= slides.size() - 1;
    }

    private void updateButtons() {
        skipButton.setVisibility(skipEnabled && !isLastSlide() ? View.VISIBLE : View.GONE);
        progressButton.setVisibility(progressEnabled ? View.VISIBLE : View.GONE);
        progressButton.setText(isLastSlide() ? "Fine" : "Avanti");
    }

    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    public void setFlowAnimation() {
        pager.setPageTransformer(true, (page, position) -> {
            page.setRotationY(position * -30f);
            page.setCameraDistance(20000f);
        });
    }

    public void showSkipButton(boolean showButton) {
        skipEnabled = showButton;
        updateButtons();
    }

    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        progressEnabled = progressButtonEnabled;
        updateButtons();
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
