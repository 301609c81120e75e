/*
 * Shows the face-recognition indicator: two circle images that spin in opposite directions, and a
 * status text line. start or startAnimation makes the view visible and runs both looping
 * animations. stop cancels them and hides the view. Each show method sets one status tip and
 * remembers it as the current state, so asking for the same tip again does nothing. The text
 * change itself is posted to the UI thread, so callers on other threads can use these methods.
 */
package com.draletro.beauty.smartbeauty;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.beauty.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecognitionView extends FrameLayout {

    /**
     * Both animations are loaded once and shared between the two circles; the reverse flag decides
     * which circle gets which.
     */
    private Animation clockwiseAnimation;
    private Animation anticlockwiseAnimation;

    public RecognitionView(@NonNull Context context) {
        super(context);
        init();
    }

    public RecognitionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecognitionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The layout must be inflated into this view before the lookups, since the circles and the
     * status text are its children; all three constructors end here.
     */
    private void init() {
        inflateLayout();
        initAnimations();
        outsideCircleView = findViewById(R.id.iv_outside_circle);
        insideCircleView = findViewById(R.id.iv_inside_circle);
        statusView = findViewById(R.id.tv_recognition_status);
    }

    /**
     * The repeat count is INFINITE, so the circles keep turning until stop cancels them.
     */
    private void initAnimations() {
        clockwiseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_recognition_clockwise);
        clockwiseAnimation.setRepeatCount(Animation.INFINITE);
        anticlockwiseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_recognition_anticlockwise);
        anticlockwiseAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void inflateLayout() {
        // Passing this as root attaches the inflated layout as a child of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_recognition, this);
    }


    /**
     * The default start turns the outer circle anticlockwise and the inner one clockwise.
     */
    public void start() {
        startAnimation(false);
    }

    /** When reverse is true the outer circle turns clockwise, otherwise anticlockwise. */
    public void startAnimation(boolean reverse) {
        setVisibility(View.VISIBLE);
        if (reverse) {
            outsideCircleView.setAnimation(clockwiseAnimation);
            insideCircleView.setAnimation(anticlockwiseAnimation);
        } else {
            outsideCircleView.setAnimation(anticlockwiseAnimation);
            insideCircleView.setAnimation(clockwiseAnimation);
        }
        // setAnimation only attaches an animation to a view, so each shared animation is started
        // here to make both circles turn together.
        clockwiseAnimation.start();
        anticlockwiseAnimation.start();
    }

    public void stop() {
        // Both animations are cancelled and then the view is hidden with GONE, so it takes no
        // space in the parent; a later start makes it visible again.
        clockwiseAnimation.cancel();
        anticlockwiseAnimation.cancel();
        setVisibility(View.GONE);
    }


    @Retention(RetentionPolicy.SOURCE)
    @interface RecognitionState{}
    /**
     * STATE_IDLE is only the starting value and no show method sets it, so it is never entered
     * again once a tip has been shown.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_NO_FACE = 1;
    private static final int STATE_MOVE_FACE = 2;
    private static final int STATE_ADJUST_FACE = 3;
    private static final int STATE_KEEP_STABLE = 4;
    private static final int STATE_CLOSE_CAMERA = 5;
    private static final int STATE_MORE_PEOPLE = 6;

    /**
     * Holds the last tip shown. Only the show methods change it; stop does not reset it.
     */
    @RecognitionState private int state = STATE_IDLE;

    private ImageView outsideCircleView;
    private ImageView insideCircleView;
    private TextView statusView;

    public void showNoFace() {
        // Returns early when this tip is already shown, so a caller that keeps sending the same
        // tip posts only one text update.
        if (state == STATE_NO_FACE) {
            return;
        }
        // The state changes at once on the calling thread, while the text is set only when the
        // posted runnable runs on the UI thread.
        state = STATE_NO_FACE;
        post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.tip_no_face);
            }
        });
    }

    public void showMoveFace() {
        if (state == STATE_MOVE_FACE) return;
        state = STATE_MOVE_FACE;
        post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.tip_move_face);
            }
        });
    }

    public void showAdjustFace() {
        if (state == STATE_ADJUST_FACE) return;
        state = STATE_ADJUST_FACE;
        post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.tip_adjust_face);
            }
        });
    }

    public void showKeepStable() {
        if (state == STATE_KEEP_STABLE) return;
        state = STATE_KEEP_STABLE;
        post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.tip_keep_stable);
            }
        });
    }

    public void showCloseCamera() {
        if (state == STATE_CLOSE_CAMERA) return;
        state = STATE_CLOSE_CAMERA;
        post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.tip_close_camera);
            }
        });
    }

    public void showMorePeople() {
        if (state == STATE_MORE_PEOPLE) return;
        state = STATE_MORE_PEOPLE;
        post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.tip_one_more_people);
            }
        });
    }
}
