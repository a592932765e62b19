/*
 * Edit text whose getHint reads the hint stored in TextView's private mHint field through
 * reflection. If that lookup or access throws, it falls back to the normal getHint result.
 */
package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.reflect.Field;

public class MeizuTextInputEditText extends TextInputEditText {
    public MeizuTextInputEditText ( Context context ) {
        super(context);
    }

    public MeizuTextInputEditText ( Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public MeizuTextInputEditText ( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
    }

    @Override public CharSequence getHint () {
        try {
            return getMeizuHintHack();
        } catch ( Exception e ) {
            // Catches any exception, including a missing field or refused access, so callers
            // always get a hint value.
            return super.getHint();
        }
    }

    /* Reads TextView's mHint member variable directly through reflection instead of
       going through getHint() */
    private CharSequence getMeizuHintHack ()
            throws NoSuchFieldException, IllegalAccessException {
        Field hintField = TextView.class.getDeclaredField("mHint");
        // Access must be allowed first because the field is private in TextView.
        hintField.setAccessible(true);
        return (CharSequence) hintField.get(this);
    }
}
