/*
 * Runs a three-slide introduction on top of the AppIntro2 library, each slide built with a title,
 * a description, an animated drawable and its own background colour. The library drives paging and
 * calls back when the user skips or finishes, and both callbacks lead to the same step of opening
 * the login screen. The layout used is supplied through getLayoutId.
 */
package com.melnerel.somnio.ui.intro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.melnerel.somnio.LoginActivity;
import com.melnerel.somnio.R;
import com.github.paolorotolo.appintro.AppIntro2;

/**
 * Intro slideshow activity.
 */
public class AppIntroActivity extends AppIntro2 {

    private TextView skipTextViewButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        skipTextViewButton = (TextView) findViewById(R.id.skip);

        // Screen 1
        addSlide(SomnioAppIntroFragment.newInstance("Never forget a dream again",
                "Record your dreams securely and privately in the cloud with Somnio",
                R.drawable.app_intro1_animated_drawable,
                Color.parseColor("#1A5486")));

        // Screen 2
        addSlide(SomnioAppIntroFragment.newInstance("Easily organise and categorise dreams",
                "Add tags to each of your dreams to sort them into any topic or group you like",
                R.drawable.app_intro2_animated_drawable,
                Color.parseColor("#1F4470")));

        // Screen 3
        addSlide(SomnioAppIntroFragment.newInstance("Get the big picture",
                "Use the dream calendar to quickly and easily flick through every dream",
                R.drawable.app_intro3_animated_drawable,
                Color.parseColor("#0C233E")));

        // Enable progress button
        setProgressButtonEnabled(true);
        // With colour transitions on, the background blends between the slide colours while paging
        // instead of switching at once.
        setColorTransitionsEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        // This layout replaces the library's default one.
        return R.layout.activity_app_intro;
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // The library's own skip handling runs before the login screen is opened.
        super.onSkipPressed(currentFragment);
        moveToApplication();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        moveToApplication();
    }

    private void moveToApplication() {
        // User is done with the intro screens
        // Move user on to the login screen
        Intent intent = new Intent(this, LoginActivity.class);
        // The intro activity is not finished here, so it stays beneath the login screen.
        startActivity(intent);
    }
}
