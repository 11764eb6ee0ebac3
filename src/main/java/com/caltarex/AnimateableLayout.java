/*
 * Wraps a FrameLayout so ChromeAnimation can drive it through enum keys. Each animated value goes
 * straight to the view's alpha, scale or translation as it arrives. Finishing needs no cleanup.
 */
package com.caltarex;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AnimateableLayout extends FrameLayout implements ChromeAnimation.Animatable<AnimateableLayout.Property> {

  /**
   * The only keys an animation may drive on this layout.
   */
  public enum Property {
    ALPHA,
    SCALE,
    X,
    Y
  }

  public AnimateableLayout(@NonNull Context context) {
    super(context);
  }

  public AnimateableLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setProperty(Property property, float value) {
    switch (property) {
      case ALPHA:
        setAlpha(value);
        break;
      case SCALE:
        // One SCALE value sets both axes, so the layout always scales evenly.
        setScaleX(value);
        setScaleY(value);
        break;
      case X:
        // X and Y move the view by an offset from its laid-out position.
        setTranslationX(value);
        break;
      case Y:
        setTranslationY(value);
        break;
      default:
        break;
    }
  }

  /**
   * Does nothing, so the layout keeps whatever the last frame set.
   */
  @Override
  public void onPropertyAnimationFinished(Property prop) {

  }

}
