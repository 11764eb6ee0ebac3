// Stand-in for StfalconImageViewer (com.github.stfalcon:stfalcon-imageviewer, not served): the images
// in a ViewPager of ImageViews, each filled by the caller's loader. Members are those this project
// calls, among them its additions to the library: embedding in a container (no dialog), single-tap
// and scroll-state callbacks, the current position, and a slide show that moves to the next image
// every SLIDE_SHOW_INTERVAL_MS (a cut, no scroll), wrapping round after the last.
package com.stfalcon.imageviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class StfalconImageViewer<T> {
    public static final long SLIDE_SHOW_INTERVAL_MS = 3000;

    public interface ImageLoader<T> {
        void loadImage(ImageView imageView, T image);
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    public interface OnSingleClickListener {
        void onSingleClick();
    }

    public interface OnImageScrollChangeListener {
        /** state: 0 idle, 1 dragged by the user, 2 settling. */
        void onImageScrollChange(int state);
    }

    private final Builder<T> builder;
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % builder.images.length, false);
            handler.postDelayed(this, SLIDE_SHOW_INTERVAL_MS);
        }
    };

    private StfalconImageViewer(Builder<T> builder) {
        this.builder = builder;
        pager = new ViewPager(builder.context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are plain ImageViews that fit the image in the page, without the library's
                // pinch zoom or swipe-to-dismiss.
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> {
                    if (builder.singleClickListener != null) builder.singleClickListener.onSingleClick();
                });
                builder.imageLoader.loadImage(imageView, builder.images[position]);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) builder.imageChangeListener.onImageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (builder.scrollChangeListener != null) builder.scrollChangeListener.onImageScrollChange(state);
            }
        });
    }

    public int currentPosition() {
        return pager.getCurrentItem();
    }

    public void startSlideShow() {
        handler.removeCallbacks(nextSlide);
        handler.postDelayed(nextSlide, SLIDE_SHOW_INTERVAL_MS);
    }

    public void stopSlideShow() {
        handler.removeCallbacks(nextSlide);
    }

    public static class Builder<T> {
        private final Context context;
        private final T[] images;
        private final ImageLoader<T> imageLoader;
        private int startPosition;
        private ViewGroup container;
        private OnImageChangeListener imageChangeListener;
        private OnSingleClickListener singleClickListener;
        private OnImageScrollChangeListener scrollChangeListener;

        public Builder(Context context, T[] images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public Builder<T> withStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> withImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        public Builder<T> withSingleClick(OnSingleClickListener listener) {
            singleClickListener = listener;
            return this;
        }

        public Builder<T> withImageScrollChangeListener(OnImageScrollChangeListener listener) {
            scrollChangeListener = listener;
            return this;
        }

        public Builder<T> withContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        /** Adds the viewer to the container, at the start position. */
        public StfalconImageViewer<T> show(boolean animate) {
            // The animate flag is ignored, and the pager is added to the container at once; the
            // library can play an opening animation.
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.pager.setCurrentItem(startPosition, false);
            container.addView(viewer.pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return viewer;
        }
    }
}
