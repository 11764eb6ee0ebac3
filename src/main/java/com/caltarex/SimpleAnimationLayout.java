package com.caltarex;

import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SimpleAnimationLayout {

  /**
   * Only BACKGROUND_STEP3 constants are used by the background animation below; step 2 is never
   * referenced.
   */
  public static final float BACKGROUND_COVER_PCTG = 0.50F;
  public static final long BACKGROUND_STEP1_DURATION = 350;
  public static final long BACKGROUND_STEP2_DURATION = 150;
  public static final long BACKGROUND_STEP3_DURATION = 350;
  public static final long BACKGROUND_STEP3_START = 500;

  public static final long FOREGROUND_ANIMATION_DURATION = 350;
  public static final long TABS_VIEW_ANIMATION_DURATION = 350;

  public final AnimateableLayout sourceLayout;

  public Handler handler = new Handler();
  public ChromeAnimation<ChromeAnimation.Animatable<?>> mLayoutAnimations = new ChromeAnimation<ChromeAnimation.Animatable<?>>();

  public AnimateableLayout animateableView;
  public boolean removeAfterFinish = true;
  public long removeDelay = 0;

  public List<WeakReference<OnSimpleAnimationCompleteListener>> onAnimationCompletion =
      new ArrayList<>();

  public SimpleAnimationLayout(AnimateableLayout source) {
    sourceLayout = source;
  }

  /**
   * <p>Utility method to generically add an animated property to an AnimateableLayout.  This
   * handles creating the Animation and adding it to the ChromeAnimation wrapper</p>
   * 
   * @param <T> The property or style being animated.
   * @param to The object that owns the property or style being animated.
   * @param prop The Property that is being animated.
   * @param start The start value for the Property.
   * @param end The ending value for the Property.
   * @param duration The duration the animation should take in ms.
   * @param startTime The delay before the animation should start in ms.
   * @param toStart Passed on to the created animation.
   * @param interpolator The type of interpolator used to calculate the transition.
   */
  public <T extends Enum<?>> void addToAnimation(
      ChromeAnimation.Animatable<T> to,
      T prop,
      float start,
      float end,
      long duration,
      long startTime,
      boolean toStart,
      Interpolator interpolator) {
    ChromeAnimation.Animation<ChromeAnimation.Animatable<?>> animation =
        ChromeAnimation.AnimatableAnimation.createAnimation(
            to, prop, start, end, duration, startTime, toStart, interpolator);
    addToAnimation(animation);
  }

  /**
   * Adds a built animation to the pending set of animations.
   * 
   * @param animation The Animation to add to the set of pending animations.
   */
  public void addToAnimation(ChromeAnimation.Animation<ChromeAnimation.Animatable<?>> animation) {
    // Start a new animation set if none is running.
    if (mLayoutAnimations == null || mLayoutAnimations.finished()) {
      mLayoutAnimations = new ChromeAnimation<ChromeAnimation.Animatable<?>>();
      mLayoutAnimations.start();
    }
    animation.start();
    mLayoutAnimations.add(animation);
  }

  /**
   * @return Whether an animation is currently being played.
   */
  public boolean animationIsRunning() {
    return mLayoutAnimations != null && !mLayoutAnimations.finished();
  }

  public void forceAnimationToFinish() {
    // A null set means nothing is running, so no completion is sent twice.
    if (mLayoutAnimations == null) return;
    mLayoutAnimations.updateAndFinish();
    notifyAnimationFinished();
  }

  /**
   * Each frame updates once, then posts a check that either schedules the next frame or finishes.
   */
  public void onUpdate(long timeInMs) {
    if (mLayoutAnimations == null) return;
    mLayoutAnimations.update(timeInMs);
    // Posting rather than calling directly yields to the UI thread between frames.
    handler.post(requestFrameRunnable);
  }

  /**
   * Posted by onUpdate() to check whether the animations are done.
   */
  public Runnable requestFrameRunnable = new Runnable() {
    @Override
    public void run() {
      requestAnimation();
    }
  };

  /**
   * Finishes up once the animations are done, otherwise schedules the next frame.
   */
  public void requestAnimation() {
    // notifyAnimationFinished() nulls mLayoutAnimations, so a frame still posted after finishing
    // does nothing.
    if (mLayoutAnimations == null) return;
    if (mLayoutAnimations.finished()) {
      notifyAnimationFinished();
    } else {
      // Kick off a request layout to animate the next frame.
      handler.post(updateFrameRunnable);
    }
  }

  /**
   * Handles cleaning up state after an animation completes.
   */
  public final void notifyAnimationFinished() {
    // Clearing the set lets the next addToAnimation() start a fresh one.
    mLayoutAnimations = null;
    if (animateableView != null) {
      // Remove the cover view after the delay.
      handler.postDelayed(removeViewRunnable, removeDelay);
    }

    // Listeners run on a later handler turn, after the cover view removal is queued; ones already
    // garbage collected are skipped.
    handler.post(new Runnable() {
      @Override
      public void run() {
        for (WeakReference<OnSimpleAnimationCompleteListener> listener : onAnimationCompletion) {
          OnSimpleAnimationCompleteListener listenerObject = listener.get();
          if (listenerObject != null) {
            listenerObject.onSimpleAnimationComplete();
          }
        }
      }
    });
  }

  /**
   * Advances the animations to the current time.
   */
  public Runnable updateFrameRunnable = new Runnable() {
    @Override
    public void run() {
      onUpdate(SystemClock.uptimeMillis());
    }
  };

  /**
   * Posted by notifyAnimationFinished() to remove the cover view.
   */
  public Runnable removeViewRunnable = new Runnable() {
    @Override
    public void run() {
      // Only when removeAfterFinish is true is the cover view taken out of its parent; either way
      // the field is reset so the next animation must opt in again.
      if (removeAfterFinish) {
        ViewParent parent = animateableView.getParent();
        if (parent != null) {
          ((ViewGroup) parent).removeView(animateableView);
        }
      }
      animateableView = null;
      removeAfterFinish = false;
    }
  };

  public void hideTabsView(int tabViewId) {
    DisplayMetrics displayMetrics = sourceLayout.getContext().getResources().getDisplayMetrics();
    // Slides by the longer screen side plus 100 px so the layout ends fully off-screen in either
    // orientation, e.g. 1920x1080 gives 2020.
    final float toTransY = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) + 100;
    // tabViewId is passed as the start delay in ms, and only a positive id sets toStart.
    addToAnimation(sourceLayout, AnimateableLayout.Property.Y, toTransY, 0f,
        TABS_VIEW_ANIMATION_DURATION, tabViewId, (tabViewId > 0), BakedBezierInterpolator.TRANSFORM_CURVE);
    // addToAnimation() always leaves a set, so this check only guards against it being null later.
    if (mLayoutAnimations != null) {
      mLayoutAnimations.start();
      // Kick off a request layout to animate the next frame.
      handler.post(updateFrameRunnable);
    }
  }

  /**
   * Kicks off an animation for the creation of a new tab in the background.
   * 
   * @param addAnimation Whether the cover view is removed once the animation finishes.
   */
  public void tabCreatedForBackground(boolean addAnimation) {
    // Call before the cover view exists so removeViewRunnable knows whether to detach it.
    removeAfterFinish = addAnimation;
    Math.min(sourceLayout.getWidth(), sourceLayout.getHeight());
    float density = sourceLayout.getResources().getDisplayMetrics().density;

    animateableView = new AnimateableLayout(sourceLayout.getContext());
    // Elevation of 10 dp keeps the white cover drawn above the other children.
    ViewCompat.setElevation(animateableView, density * 10.0f);
    sourceLayout.addView(animateableView, new FrameLayout.LayoutParams(
        sourceLayout.getWidth(), sourceLayout.getHeight()));
    animateableView.setBackgroundColor(Color.WHITE);

    // Height minus half the height, i.e. the midpoint: 1000 px tall gives 500 (integer division,
    // so 999 gives 500).
    float animationY = (sourceLayout.getHeight() - (sourceLayout.getHeight() / 2));
    // Step one: over 350 ms the cover fades in, grows to 90% scale and drops to mid-height.
    addToAnimation(animateableView, AnimateableLayout.Property.ALPHA, 0f, 1f,
        BACKGROUND_STEP1_DURATION, 0, false, BakedBezierInterpolator.FADE_IN_CURVE);
    addToAnimation(animateableView, AnimateableLayout.Property.SCALE, 0f, 0.9f,
        BACKGROUND_STEP1_DURATION, 0, false, BakedBezierInterpolator.FADE_IN_CURVE);
    addToAnimation(animateableView, AnimateableLayout.Property.Y, 0f, animationY,
        BACKGROUND_STEP1_DURATION, 0, false, BakedBezierInterpolator.FADE_IN_CURVE);
    // Step three starts at 500 ms, leaving a 150 ms hold after step one; the fade lasts 350 ms
    // while the slide to the bottom lasts 700 ms.
    addToAnimation(animateableView, AnimateableLayout.Property.ALPHA, 1f, 0f,
        BACKGROUND_STEP3_DURATION, BACKGROUND_STEP3_START, true, BakedBezierInterpolator.FADE_OUT_CURVE);
    addToAnimation(
        animateableView, AnimateableLayout.Property.Y, animationY,
        sourceLayout.getHeight(),
        700,
        BACKGROUND_STEP3_START, true, BakedBezierInterpolator.FADE_OUT_CURVE);

    if (mLayoutAnimations != null) {
      mLayoutAnimations.start();
      // Kick off a request layout to animate on the ui thread.
      handler.post(updateFrameRunnable);
    }
  }

  public void tabsView() {
    DisplayMetrics displayMetrics = sourceLayout.getContext().getResources().getDisplayMetrics();
    // Mirror of hideTabsView(): slides from 0 to just past the longest screen side with no delay.
    final float toTransY = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels) + 100;
    addToAnimation(sourceLayout, AnimateableLayout.Property.Y, 0f, toTransY,
        TABS_VIEW_ANIMATION_DURATION, 0, false, BakedBezierInterpolator.TRANSFORM_CURVE);
    if (mLayoutAnimations != null) {
      mLayoutAnimations.start();
      // Kick off a request layout to animate the next frame.
      handler.post(updateFrameRunnable);
    }
  }

  /**
   * Kicks off an animation for the creation of a new tab in the foreground.
   * 
   * @param addAnimation Whether the cover view is removed once the animation finishes.
   */
  public void tabCreatedInForeground(boolean addAnimation) {
    removeAfterFinish = addAnimation;
    float density = sourceLayout.getResources().getDisplayMetrics().density;

    animateableView = new AnimateableLayout(sourceLayout.getContext());
    ViewCompat.setElevation(animateableView, density * 10.0f);
    // The cover takes the source's current size, so it is zero-sized if the source has not been
    // laid out yet.
    sourceLayout.addView(animateableView, new FrameLayout.LayoutParams(
        sourceLayout.getWidth(), sourceLayout.getHeight()));
    animateableView.setBackgroundColor(Color.WHITE);

    // Scale and alpha grow together over 350 ms so the cover pops in from the centre.
    addToAnimation(animateableView, AnimateableLayout.Property.SCALE, 0f, 1f,
        FOREGROUND_ANIMATION_DURATION, 0, false, BakedBezierInterpolator.TRANSFORM_CURVE);
    addToAnimation(animateableView, AnimateableLayout.Property.ALPHA, 0f, 1f,
        FOREGROUND_ANIMATION_DURATION, 0, false, BakedBezierInterpolator.TRANSFORM_CURVE);

    if (mLayoutAnimations != null) {
      mLayoutAnimations.start();
      // Kick off a request layout to animate the next frame.
      handler.post(updateFrameRunnable);
    }

  }

  /**
   * Adds a new listener that will be notified on animation completion. Note: This does not ensure
   * that a listener is only added once.
   * 
   * @param listener The listener to add to the set of completion listeners.
   */
  public void addOnCompeteListener(OnSimpleAnimationCompleteListener listener) {
    // Held weakly, so a listener with no other reference may be dropped before completion;
    // duplicates are called once per add.
    onAnimationCompletion.add(new WeakReference<>(listener));
  }
}
