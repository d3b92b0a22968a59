package com.melnerel.somnio.ui.settings.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerel.somnio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar with a label and a switch that a settings screen shows above its content; the label reads
 * switch_on_text or switch_off_text after the switch.
 */
public class SwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    /**
     * Told when the user flips the switch, not when setChecked changes it.
     */
    public interface OnSwitchChangeListener {
        void onSwitchChanged(SwitchCompat switchView, boolean isChecked);
    }

    private final TextView mTextView;
    private final SwitchCompat mSwitch;
    private final List<OnSwitchChangeListener> mSwitchChangeListeners = new ArrayList<>();

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.switch_bar, this);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

        mTextView = (TextView) findViewById(R.id.switch_text);
        mSwitch = (SwitchCompat) findViewById(R.id.switch_widget);
        mSwitch.setOnCheckedChangeListener(this);
        setTextViewLabel(mSwitch.isChecked());
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar and forgets its listeners, since the screen that added them has gone.
     */
    public void hide() {
        setVisibility(View.GONE);
        mSwitchChangeListeners.clear();
    }

    /**
     * Sets the switch and its label without telling the listeners.
     */
    public void setChecked(boolean checked) {
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(this);
        setTextViewLabel(checked);
    }

    public void addOnSwitchChangeListener(OnSwitchChangeListener listener) {
        mSwitchChangeListeners.add(listener);
    }

    private void setTextViewLabel(boolean checked) {
        mTextView.setText(checked ? R.string.switch_on_text : R.string.switch_off_text);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setTextViewLabel(isChecked);
        for (OnSwitchChangeListener listener : mSwitchChangeListeners) {
            listener.onSwitchChanged(mSwitch, isChecked);
        }
    }
}
