package com.melnerel.somnio.ui.intro;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.github.paolorotolo.appintro.AppIntroBaseFragment;
import com.github.paolorotolo.appintro.R;

/**
 * One intro slide: a title, a description and an image on a coloured background.
 */
public class SomnioAppIntroFragment extends AppIntroBaseFragment {

    public static SomnioAppIntroFragment newInstance(CharSequence title, CharSequence description,
                                                     @DrawableRes int imageDrawable,
                                                     @ColorInt int bgColor) {
        SomnioAppIntroFragment slide = new SomnioAppIntroFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title.toString());
        args.putString(ARG_DESC, description.toString());
        args.putInt(ARG_DRAWABLE, imageDrawable);
        args.putInt(ARG_BG_COLOR, bgColor);
        slide.setArguments(args);
        return slide;
    }

    @Override
    protected int getLayoutId() {
        // The library's own slide layout, made for AppIntro2.
        return R.layout.fragment_intro2;
    }
}
