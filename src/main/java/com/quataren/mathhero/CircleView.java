/*
 * Ring view drawn in a white 3 px stroke that either grows as an arc or bursts outward as a full
 * circle. animateArc animates sweepAngle from 0 to 360 starting at the top. expand animates radius
 * from the arc's radius to 1.5 times it, then resets to an empty arc. The expand flag chooses
 * which shape onDraw paints, and both methods call stopAnim first, so only the animator held in
 * anim runs at a time.
 */
package com.quataren.mathhero;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    public CircleView(Context context) { // オブジェクトのセットアップ
        super(context);
        init();
    }
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    Paint paint;        // ペイントの設定
    Path path;
    public float sweepAngle = 0;
    /**
     * Angles follow the canvas convention, 0 at three o'clock and clockwise, so 270 starts the arc
     * at twelve o'clock.
     */
    public float fromAngle = 270;
    public float result_from_angle = 270;
    ObjectAnimator anim;
    boolean expand = false;
    float radius = 0;

    // 　オブジェクト生成時に一度だけ実行され関数
    private void init(){
        //    ペイントを設定
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(expand){
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }else{
            RectF rect = new RectF();
            // The radius is 90 percent of half the smaller side less 6 px: a 200 by 300 view gives
            // (200 - 6) * 0.9 / 2 = 87.3.
            float arcRadius = (Math.min(getWidth(), getHeight()) - 6)  * 0.9f / 2;
            rect.set(getWidth()/2 - arcRadius, getHeight()/2 - arcRadius, getWidth()/2 + arcRadius, getHeight()/2 + arcRadius);
            // useCenter false draws only the curved stroke; with sweepAngle 0 nothing visible is
            // drawn.
            canvas.drawArc(rect, fromAngle, sweepAngle, false, paint);
        }
        super.onDraw(canvas);
    }
    public void expand(long delayms){
        stopAnim();
        setVisibility(VISIBLE);
        float arcRadius = (Math.min(getWidth(), getHeight()) - 6)  * 0.9f / 2;
        // Below Honeycomb this method only makes the view visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            expand = true;
            // For the 200 by 300 example, the circle grows from 87.3 to 130.95 over delayms.
            anim = ObjectAnimator.ofFloat(this, "r", arcRadius, arcRadius * 1.5f);
            anim.setDuration(delayms);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Copies the value named r into radius and redraws on every frame.
                    radius = (float)animation.getAnimatedValue("r");
                    //Viewを再描画
                    invalidate();
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                    // After the burst, expand is cleared and the arc is reset to empty, so no ring
                    // shows until sweepAngle grows again.
                    expand = false;
                    sweepAngle = 0;
                    fromAngle = 270;
                    invalidate();
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                    // Cancel resets the same state, so stopAnim also leaves an empty arc.
                    expand = false;
                    sweepAngle = 0;
                    fromAngle = 270;
                    invalidate();
                }
                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
        }
    }
    // 円弧を描くアニメーション
    public void animateArc(long delayms){
        stopAnim();
        setVisibility(VISIBLE);
        // Resetting before the animator starts means the arc always regrows from empty at the top.
        sweepAngle = 0;
        fromAngle = 270;
        invalidate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            // With the default accelerate-decelerate interpolator, a 1000 ms run reaches 180
            // degrees at 500 ms.
            anim = ObjectAnimator.ofFloat(this, "sweepAngle", 0, 360);
            anim.setDuration(delayms);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweepAngle = (float)animation.getAnimatedValue("sweepAngle");
                    //Viewを再描画
                    invalidate();
                }
            });
            anim.start();
        } else {
            // Without animators, the full circle appears at once.
            sweepAngle = 360;
            invalidate();
        }
    }

    public void stopAnim(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            if (anim != null){
                try {
                    // Cancel is only tried on a started or running animator; any exception or
                    // NoSuchMethodError is swallowed.
                    if (anim.isRunning() || anim.isStarted()){
                        anim.cancel();
                    }
                } catch (Exception e){
                } catch (NoSuchMethodError e) {}
            }
        }
        // Both the view Animation and the expand flag are cleared, so the next onDraw uses arc
        // mode.
        clearAnimation();
        expand = false;
    }
}
