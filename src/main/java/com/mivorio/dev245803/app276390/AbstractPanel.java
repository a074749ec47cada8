package com.mivorio.dev245803.app276390;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base class used to bind a partial layout to a panel object.
 *
 */
public abstract class AbstractPanel {

  /**
   * Not set by this class.
   */
  FallbackListener fallbackListener ;
  boolean visible = false ;

  /**
   * Determines if the panel is enabled.
   * @return true if enabled; otherwise false.
   */
  protected abstract boolean isEnabled();

  /** Returns the Layout ID of the panel to inflate. */
  protected abstract int getLayoutId();

  /**
   * Returns null when the panel is disabled, the inflater is null, or inflation yields nothing,
   * and in each case nothing is bound.
   */
  public View inflatePanel( LayoutInflater inflater ) {
    View view = null ;
    final int layoutId = this.getLayoutId() ;
    if (isEnabled() && inflater != null) {

      // Inflated without a parent, so root layout params are not applied until the caller adds it
      // to a container.
      view = inflater.inflate(layoutId, null);
      if (view != null) {

        bindView(view);
      }
    }

    return view ;
  }

  /**
   * Optional lifecycle hook; does nothing by default.
   */
  protected void onStart(Activity activity){}

  /**
   * Optional lifecycle hook; does nothing by default.
   */
  protected void onResume(Activity activity){}

  /**
   * Optional lifecycle hook; does nothing by default.
   */
  protected void onPause(Activity activity){}

  /**
   * Returns the View Stub ID needed to inflate a view for this layout
   */
  protected abstract int getStubId();

  /**
   * Inflate panel for the activity using inline ViewStub.
   */
  public boolean showInActivity(Activity activity) {

    boolean bound = false;
    if (isEnabled() && activity != null) {

      ViewStub stub = (ViewStub) activity.findViewById(getStubId());

      if ( activity != null && stub != null ) {
        if ( PanelConditions.canShow(activity) ) {
          // The minimum height is 50 density-independent pixels rounded to the nearest pixel, for
          // example density 2.0 gives 100 px and 1.5 gives 75 px.
          int minHeight = (int) ((activity != null
                  ? activity.getResources().getDisplayMetrics().density : 1.0f) * 50 + 0.5f);

          stub.setLayoutResource(getLayoutId());
          // With NO_ID the inflated view keeps the id from its own layout.
          stub.setInflatedId(View.NO_ID);

          View view = stub.inflate();

          if (view != null) {

            if ( minHeight > 0 ) {
              view.setMinimumHeight(minHeight);
            }

            bound = bindView(view);
          }
        }

        // A stub that was not shown or bound is hidden so it takes no space.
        if ( !bound ) {
          stub.setVisibility(View.GONE);
        }
      }
    }

    return bound;
  }

  /**
   * Show panel with animation
   */
  public boolean showAnimated(final Activity activity, final ViewGroup container,
      final SlideDirection direction) {

    if ( activity != null && container != null ) {

      final View view = inflatePanel( activity.getLayoutInflater() ) ;
      if (view != null) {
        //Add the view to the container
        container.addView(view);

        // The view is already in the container; both directions only schedule a slide-out that
        // later hides it.
        switch (direction) {
          case DOWN:
            if ( AnimationConditions.canAnimate(activity) ) {
              final Handler handler = new Handler();

              final TranslateAnimation animation =
                      new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
              // 0.5 seconds.
              animation.setDuration(500L);    // duration - half a second
              animation.setInterpolator( new AccelerateInterpolator(1.0f) );
              animation.setAnimationListener(new HideOnAnimationEnd( view ));

              /** create a runnable to set this new animation */
              DelayedAnimationStarter launcher =
                            new DelayedAnimationStarter(view, animation);

              /** create the delay of 20 seconds before starting the animation */
              handler.postDelayed(launcher, 20000L);

              // Only the DOWN case returns here; UP falls through to the shared return, which
              // gives the same true result.
              return true;
            }
            break;

          case UP:
            if ( AnimationConditions.canAnimate(activity) ) {
              final Handler handler = new Handler();

              final TranslateAnimation animation =
                      new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
              animation.setDuration(500L);    // duration - half a second
              animation.setInterpolator( new AccelerateInterpolator(1.0f) );
              animation.setAnimationListener(new HideOnAnimationEnd( view ));

              /** create a runnable to set this new animation */
              DelayedAnimationStarter launcher =
                            new DelayedAnimationStarter(view, animation);

              /** create the delay of 20 seconds before starting the animation */
              handler.postDelayed(launcher, 20000L);
            }
            break;

          default:
            break;
        }

      }

      //Return if we did anything...
      return view != null;
    }

    return false;
  }

  /**
   * Binds the specified view to the panel.
   * @param view The view to bind.
   * @return true if bound; otherwise false.
   */
  protected abstract boolean bindView(View view);
}
