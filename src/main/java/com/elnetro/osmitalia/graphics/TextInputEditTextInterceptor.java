/*
 * Intercepts ViewPump inflation requests by comparing the requested class name with
 * TextInputEditText's full class name. On a match it builds MeizuTextInputEditText with the
 * request's context and attributes and returns it without calling proceed, so later interceptors
 * are skipped. Any other request passes down the chain.
 */
package com.elnetro.osmitalia.graphics;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

import io.github.inflationx.viewpump.InflateRequest;
import io.github.inflationx.viewpump.InflateResult;
import io.github.inflationx.viewpump.Interceptor;

/**
 * Inflates MeizuTextInputEditText wherever a layout names TextInputEditText.
 */
public class TextInputEditTextInterceptor implements Interceptor {

    @Override
    public InflateResult intercept(Chain chain) {
        InflateRequest request = chain.request();
        if (TextInputEditText.class.getName().equals(request.name())) {
            View view = new MeizuTextInputEditText(request.context(), request.attrs());
            return new InflateResult(view, request.name(), request.context(), request.attrs());
        }
        return chain.proceed(request);
    }
}
