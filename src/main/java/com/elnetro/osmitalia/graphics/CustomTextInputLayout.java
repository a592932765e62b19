/*
 * Changes how the error text of a text input layout looks whenever errors are turned on. It calls
 * the base method, finds the error view, and widens its parent frame to match the width. It then
 * right-aligns the text, sets the color to a color resource, and makes it italic.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnetro.osmitalia.R;
import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        // Then adjust alignment
        if (!enabled)
            return; // Nothing to do

        // Any failure is caught and printed, and the error keeps its default styling. Examples are
        // the error view not being found or its parent not being a FrameLayout.
        try {
            TextView errorView = findViewById(R.id.textinput_error);
            FrameLayout frame = (FrameLayout) errorView.getParent();
            frame.setLayoutParams(new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            errorView.setGravity(Gravity.END);
            errorView.setTextColor(getResources().getColor(R.color.colorOSMRed));
            errorView.setTypeface(errorView.getTypeface(), Typeface.ITALIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
