/*
 * Draws a progress ring: init builds the paints and rectangles from color resources and sizes, and
 * onDraw strokes the full track ring and then the foreground arc using the shared fromAngle and
 * sweepAngle fields. The animate methods change those fields over time with ObjectAnimator. Each
 * update listener copies the animated values back into the fields and invalidates the view. Each
 * public animation entry point first calls stopAnim, which cancels running animators and hides the
 * view, and then makes the view visible again. The spinner chains a grow animator and a shrink
 * animator through their end listeners while a RotateAnimation turns the whole view.
 */
package com.quataren.mathhero;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Draws a full background ring (trackOval, mTrackPaint) with a foreground arc on top (oval,
 * mPaint) that starts at fromAngle and spans sweepAngle degrees. Canvas angles run clockwise from
 * 3 o'clock, so 270 is 12 o'clock.
 */
public class CircleView2 extends View {
    Paint mPaint;
    Paint mTrackPaint;
    Paint mPaint3;
    Paint mPaint_fill;
    RectF oval;
    RectF trackOval;
    RectF oval3;
    RectF oval_fill;
    Canvas mCanvas;
    /**
     * ObjectAnimator reaches this through the property name "sweepAngle", which it resolves by
     * reflection to getSweepAngle and setSweepAngle; renaming either breaks the animations that
     * target it.
     */
    public float sweepAngle = 0;
    ObjectAnimator anim;
    ObjectAnimator shrinkAnim;
    /**
     * Start of the foreground arc in canvas degrees. The spinner phases move it forward and
     * subtract 360 once it reaches 360, so each cycle starts from a wrapped value rather than an
     * ever larger one.
     */
    public float fromAngle = 270;
    public float result_from_angle = 270;
    Context mContext;
    RotateAnimation ra;
    /**
     * Size passed to init. animateSpinner rotates about (w/2, h/2), so if init never ran both are
     * 0 and the pivot is the top-left corner.
     */
    int w = 0, h = 0;

    /**
     * Stores only the context, which init needs to resolve color resources; nothing can be drawn
     * until init runs.
     */
    public CircleView2(Context context) {
        super(context);
        mContext = context;
    }

    public CircleView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CircleView2(Context context, int width, int height, int stroke_width, int move_stroke_width, int color, int color2, float start_angle, float sweep_angle) {
        super(context);
        mContext = context;
        this.init(width, height, stroke_width, move_stroke_width, color, color2, start_angle, sweep_angle);
    }

    /**
     * Passes the same id for both colors, which makes init fade the track to alpha 64 out of 255,
     * a quarter of the arc's opacity.
     */
    public void init(int width, int height, int stroke_width, int move_stroke_width, int color, float start_angle, float sweep_angle) {
        this.init(width, height, stroke_width, move_stroke_width, color, color, start_angle, sweep_angle);
    }

    /**
     * color and color2 are color resource ids, not ARGB values. This must run before the first
     * draw, because onDraw uses oval, trackOval, mPaint and mTrackPaint, which are null until then.
     */
    public void init(int width, int height, int stroke_width, int move_stroke_width, int color, int color2, float start_angle, float sweep_angle) {
        // Bitmap.createBitmap throws IllegalArgumentException when width or height is 0 or
        // negative, so init needs real pixel sizes.
        Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        w = width;
        h = height;
        mCanvas = new Canvas(mBitmap);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Context.getColor(int) exists only from API 23. On older devices the call throws
        // NoSuchMethodError, and the older Resources.getColor is used instead.
        try {
            mPaint.setColor(mContext.getColor(color));
        } catch (NoSuchMethodError e) {
            mPaint.setColor(mContext.getResources().getColor(color));
        }
        mPaint.setStrokeWidth(stroke_width);
        mPaint.setAlpha(255);

        oval = new RectF();
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is centered on the oval's edge, so insetting by the full stroke width leaves
        // half a stroke of margin. Width 200 and stroke 10 give a rect from 10 to 190, and the
        // stroke covers 5 to 195.
        oval.set(stroke_width, stroke_width , (width - stroke_width), (height - stroke_width));

        mPaint3 = new Paint();
        mPaint3.setAntiAlias(true);
        try {
            mPaint3.setColor(mContext.getColor(color));
        } catch (NoSuchMethodError e) {
            mPaint3.setColor(mContext.getResources().getColor(color));
        }
        mPaint3.setAlpha(255);

        oval3 = new RectF();
        int padding = (int) (width * 0.3);
        int padding_h = (int) (height * 0.3);
        oval3.set(padding, padding_h , (width - padding), (height - padding_h));

        this.fromAngle = start_angle;
        this.sweepAngle = sweep_angle;
        // Equal start and sweep values mean a full ring. Start 270 with sweep 270 becomes a sweep
        // of 630, and drawArc draws the whole oval for any sweep of 360 or more.
        if (fromAngle == sweep_angle) {
            this.sweepAngle = 360f + fromAngle;
        }

        mTrackPaint = new Paint();
        mTrackPaint.setAntiAlias(true);
        try {
            mTrackPaint.setColor(mContext.getColor(color2));
        } catch (NoSuchMethodError e) {
            mTrackPaint.setColor(mContext.getResources().getColor(color2));
        }
        // The track is faded only when both ids are the same; a distinct track color keeps the
        // alpha of its resource.
        if (color2 == color)
            mTrackPaint.setAlpha(64);
        mTrackPaint.setStrokeWidth(move_stroke_width);
        trackOval = new RectF();
        mTrackPaint.setStyle(Paint.Style.STROKE);
        trackOval.set(stroke_width, stroke_width, (width - stroke_width), (height - stroke_width));

        this.invalidate();
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    /**
     * Does not invalidate. The animator update listeners call invalidate themselves, and other
     * callers must do the same to see the change.
     */
    public void setSweepAngle(float sweep_angle) {
        this.sweepAngle = sweep_angle;
    }

    /**
     * Resets the arc to empty at fromAngle, then grows it to the span between fromAngle and
     * toAngle, always drawn clockwise as a positive sweep.
     */
    public void animateArc(float fromAngle, float toAngle, long duration) {
        stopAnim();
        // stopAnim leaves the view INVISIBLE, so it is shown again before the new animation
        // starts.
        this.setVisibility(View.VISIBLE);
        this.fromAngle = fromAngle;

        this.sweepAngle = 0;
        this.invalidate();
        // ObjectAnimator exists from API 11; older devices skip the animation and show the full
        // ring at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            float toValue = toAngle;
            if (fromAngle == toAngle) {
                toValue = fromAngle + 360f;
            }
            // The sweep runs from 0 to the absolute difference. From 270 to 90 gives 180, and
            // equal angles give 360 because toValue was moved a full turn ahead.
            anim = ObjectAnimator.ofFloat(this, "sweepAngle", 0, Math.abs(toValue - fromAngle));
            anim.setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (Float) animation.getAnimatedValue("sweepAngle");
                    invalidate();
                }
            });
            anim.start();
        } else {
            this.sweepAngle = 360f;
            this.invalidate();
        }
    }

    // Spinner: the arc grows, then startShrinkPhase shrinks it while the whole view rotates.
    public void animateSpinner(final float fromAngle, long duration) {
        stopAnim();
        this.setVisibility(View.VISIBLE);
        this.fromAngle = fromAngle;

        this.sweepAngle = 0;
        this.invalidate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // First spinner phase: the start holds still while the arc grows from 5 to 270 degrees
            // over a quarter of duration, slowing toward the end. The start holds because both
            // fromAngle values are equal and the listener reads only sweepAngle.
            anim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("fromAngle",fromAngle, fromAngle), PropertyValuesHolder.ofFloat("sweepAngle",5, 270));
            anim.setDuration(duration/4);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (Float) animation.getAnimatedValue("sweepAngle");
                    invalidate();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // getDuration returns duration/4, so the shrink phase lasts as long as this
                    // grow phase, and one grow-plus-shrink cycle spans half a rotation.
                    startShrinkPhase(animation.getDuration());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();

            // Pivot is the view's center in pixels. The view turns once per full duration, forever
            // and at constant speed, on top of the angle changes the animators make.
            ra = new RotateAnimation(0, 360f, w*0.5f, h*0.5f);
            ra.setStartOffset(0);
            ra.setDuration(duration);
            ra.setRepeatCount(RotateAnimation.INFINITE);
            ra.setInterpolator(new LinearInterpolator());
            startAnimation(ra);
        } else {
            this.sweepAngle = 360f;
            this.invalidate();
        }
    }

    /**
     * Grows the arc from 5 to 270 degrees while moving its start forward 90 degrees, wrapping the
     * start past 360. It then hands the same duration to startShrinkPhase.
     */
    private void startGrowPhase(final long duration) {
        if (anim != null) {
            try {
                if (anim.isRunning() || anim.isStarted()) {
                    anim.cancel();
                }
            } catch (Exception e) {
            } catch (NoSuchMethodError e) {
            }
        }
        // stopAnim leaves the view INVISIBLE, so this check keeps a stopped spinner from starting
        // another phase.
        if (this.getVisibility() == VISIBLE) {
            anim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("fromAngle", fromAngle, fromAngle+90f), PropertyValuesHolder.ofFloat("sweepAngle", 5, 270));
            anim.setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (Float) animation.getAnimatedValue("sweepAngle");
                    fromAngle = (Float) animation.getAnimatedValue("fromAngle");
                    if (fromAngle >= 360f) {
                        fromAngle = fromAngle-360f;
                    }
                    invalidate();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    startShrinkPhase(animation.getDuration());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        }
    }

    private void startShrinkPhase(final long duration) {
        if (shrinkAnim != null) {
            try {
                if (shrinkAnim.isRunning() || shrinkAnim.isStarted()) {
                    shrinkAnim.cancel();
                }
            } catch (Exception e) {
            } catch (NoSuchMethodError e) {
            }
        }
        if (this.getVisibility() == VISIBLE) {
            // The start moves 265 degrees while the sweep drops from 270 to 5, so the leading end
            // (start plus sweep) stays put. From start F it goes from F+270 to F+265+5 = F+270,
            // and only the tail catches up.
            shrinkAnim = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("fromAngle", fromAngle, fromAngle + 265f), PropertyValuesHolder.ofFloat("sweepAngle", 270, 5));
            shrinkAnim.setDuration(duration);
            shrinkAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (Float) animation.getAnimatedValue("sweepAngle");
                    fromAngle = (Float) animation.getAnimatedValue("fromAngle");
                    if (fromAngle >= 360f) {
                        fromAngle = fromAngle - 360f;
                    }
                    invalidate();

                }
            });
            shrinkAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        if (anim != null) {
                            try {
                                if (anim.isRunning() || anim.isStarted()) {
                                    // Animator.pause exists only from API 19, which the HONEYCOMB
                                    // check does not guarantee, so NoSuchMethodError is caught.
                                    anim.pause();
                                }
                            } catch (Exception e) {

                            } catch (NoSuchMethodError e) {
                            }
                        }
                    }

                    if (anim != null && getVisibility() == VISIBLE) {
                        // Restarting anim reuses its end listener, so grow and shrink alternate
                        // until stopAnim removes the listeners or the view is hidden. After
                        // animateSpinner, anim's update listener sets only sweepAngle, so each
                        // grow starts where this shrink left fromAngle, 265 degrees further on.
                        anim.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            shrinkAnim.setInterpolator(new DecelerateInterpolator());
            shrinkAnim.start();
        }
    }

    /**
     * Moves the sweep from its current value to toAngle and leaves fromAngle as it is. stopAnim
     * does not reset sweepAngle, so an interrupted animation continues from where it stopped, for
     * example from 90 to 180.
     */
    public void animateArc(float toAngle, long duration) {
        stopAnim();
        this.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A target of 0 becomes 5, so a small stub of the arc stays visible.
            if (toAngle == 0) {
                toAngle = 5;
            }
            anim = ObjectAnimator.ofFloat(this, "sweepAngle", this.sweepAngle, toAngle);
            anim.setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (Float) animation.getAnimatedValue("sweepAngle");
                    invalidate();
                }
            });
            anim.start();
        } else {
            this.sweepAngle = 360f;
            this.invalidate();
        }
    }

    /**
     * Empties the foreground arc but keeps the view visible, so only the track ring shows.
     */
    public void clearArc() {
        stopAnim();
        this.setVisibility(View.VISIBLE);

        this.sweepAngle = 0;
        this.invalidate();
    }

    /**
     * Cancels both animators, without their listeners so that no next spinner phase starts, and
     * the rotation, then leaves the view INVISIBLE for callers to show again. isStarted exists
     * only from API 14, which the HONEYCOMB check does not guarantee, so NoSuchMethodError is
     * caught.
     */
    public void stopAnim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (anim != null) {
                try {
                    if (anim.isRunning() || anim.isStarted()) {
                        anim.removeAllListeners();
                        anim.cancel();
                    }
                } catch (Exception e) {
                } catch (NoSuchMethodError e) {
                }
            }
            if (shrinkAnim != null) {
                try {
                    if (shrinkAnim.isRunning() || shrinkAnim.isStarted()) {
                        shrinkAnim.removeAllListeners();
                        shrinkAnim.cancel();
                    }
                } catch (Exception e) {
                } catch (NoSuchMethodError e) {
                }
            }
        }
        clearAnimation();
        if (ra  != null)
            ra.cancel();
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(this.trackOval, 270, 360f, false, mTrackPaint);
        // useCenter false strokes only the curve, with no lines to the center, so a partial sweep
        // looks like a segment of the ring.
        canvas.drawArc(this.oval, this.fromAngle, this.sweepAngle, false, mPaint);
    }
}
