package com.caltarex;

/**
 * Property animations of layout objects; an Animatable takes the animated values of its
 * properties.
 */
public class ChromeAnimation<T> {

    public interface Animatable<T extends Enum<?>> {
        void setProperty(T property, float value);

        void onPropertyAnimationFinished(T property);
    }
}
