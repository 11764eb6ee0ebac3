package com.caltarex;

/**
 * Used to receive a callback after each animation completes on SimpleAnimationLayout.
 */
public interface OnSimpleAnimationCompleteListener {
    /**
     * Callback for when the animation completes.
     */
    void onSimpleAnimationComplete();
}
