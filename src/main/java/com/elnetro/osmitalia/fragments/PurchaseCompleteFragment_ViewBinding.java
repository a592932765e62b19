/*
 * Binds the fragment's close button from the inflated layout and releases it on unbind. The
 * constructor fails if no Button with id btn_close exists.
 */
package com.elnetro.osmitalia.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnetro.osmitalia.R;

public class PurchaseCompleteFragment_ViewBinding implements Unbinder {
    private PurchaseCompleteFragment target;

    public PurchaseCompleteFragment_ViewBinding(PurchaseCompleteFragment target, View source) {
        this.target = target;

        target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mBtnClose'", Button.class);
    }

    @Override
    public void unbind() {
        PurchaseCompleteFragment target = this.target;
        // The target is nulled just below, so a second unbind call throws here instead of doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnClose = null;
    }
}
