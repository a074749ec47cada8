/*
 * Sets a view to GONE once an animation it listens to finishes. The view is held through a
 * WeakReference, so the listener does not keep it alive; if the view was collected, the end event
 * is ignored.
 */
package com.mivorio.dev245803.app276390;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

// Animation listener that hides the view upon animation end
final class HideOnAnimationEnd implements Animation.AnimationListener {

	final int endVisibility;
	final WeakReference<View> viewRef;

	public HideOnAnimationEnd(final View view) {
		viewRef = new WeakReference<View>(view);
		endVisibility = View.GONE;
	}

	@Override
	public final void onAnimationEnd(final Animation anim) {
		final View view = viewRef.get();
		if (view != null)
			view.setVisibility(endVisibility);
	}

	@Override
	public final void onAnimationRepeat(final Animation anim) {
	}

	@Override
	public final void onAnimationStart(final Animation anim) {
	}
}
