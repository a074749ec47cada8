package com.mivorio.dev245803.app276390;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

/**
 * View work for the ad panels.
 */
final class AdViewUtils {

    /**
     * Inflates layoutId in the place of view (same parent, index and layout params) and returns
     * the new view; a ViewStub inflates it itself.
     */
    static View inflateLayout(View view, int layoutId) {
        if (view instanceof ViewStub) {
            ViewStub stub = (ViewStub) view;
            stub.setLayoutResource(layoutId);
            return stub.inflate();
        }
        // The view must be attached to a ViewGroup; with no parent, indexOfChild fails on null.
        ViewGroup parent = (ViewGroup) view.getParent();
        // attachToRoot is false, so the parent only supplies layout params; the view is added
        // below at the old index.
        View newView = LayoutInflater.from(view.getContext()).inflate(layoutId, parent, false);
        int index = parent.indexOfChild(view);
        parent.removeViewAt(index);
        parent.addView(newView, index, view.getLayoutParams());
        return newView;
    }
}
