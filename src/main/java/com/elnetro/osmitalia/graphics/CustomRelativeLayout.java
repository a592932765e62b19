package com.elnetro.osmitalia.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that passes on only the bottom system window inset. The top and side insets are
 * ignored.
 */
public class CustomRelativeLayout extends RelativeLayout {


    /**
     * Class constructor taking only a context. Use this constructor to create
     * {@link RelativeLayout} objects from your own code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public CustomRelativeLayout(Context context) {
        super(context);
    }

    /**
     * Class constructor taking a context and an attribute set. This constructor
     * is used by the layout engine to construct a RelativeLayout from a set of
     * XML attributes.
     *
     * @param context The context to associate with this view
     * @param attrs   The attributes from the XML file
     */
    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Perform inflation from XML and apply a style
     *
     * @param context  the context to associate with this view
     * @param attrs    The attributes from the XML file
     * @param defStyle Default style to apply
     */
    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Class constructor taking a context, attribute set, default style attribute
     * and default style resource
     */
    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The left, top and right insets become zero and the bottom one is kept. For example, (0, 63,
     * 0, 126) becomes (0, 0, 0, 126). The method is final, so subclasses cannot change this.
     */
    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
    }
}
