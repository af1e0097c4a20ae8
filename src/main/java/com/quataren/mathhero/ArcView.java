package com.quataren.mathhero;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;

/**
 * Transparent touch view that shows a white ring only while a finger is down. onTouchEvent sets
 * the touching flag on ACTION_DOWN and clears it on UP or CANCEL, starting a one-second fade-in
 * and half-turn rotation on each press. draw reads the flag to paint the ring. draw does not call
 * super.draw, so the ring is the only thing painted.
 */
public class ArcView extends View {

    /** Arc同士の間隔の角度 */
    private static final float spaceAngle = 2f;
    /** ArcViewに表示される各Arcの角度 */
    private static final float sweepAngle = 34f;
    /** ArcViewに表示されるArcの数 */
    private static final float numberOfArcs = 5f;

    /** Arcを描くRectFの左上のx座標 */
    private static final int left = 0;
    /** Arcを描くRectFの左上のy座標 */
    private static final int top = 100;
    /** Arcを描くRectFの右下のx座標 */
    private static final int right = 200;
    /** Arcを描くRectFの右下のy座標 */
    private static final int bottom = 500;

    /** 回転軸のx座標 */
    private static final int pivotX = 100;
    /** 回転軸のy座標 */
    private static final int pivotY = 300;


    /** タッチを検知するための boolean 値 */
    private boolean touching = false;

    /** Arc を塗りつぶすための paint */
    private Paint bluepaint;

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //Arcの塗りつぶしのためpaint
        bluepaint = new Paint();
        // 塗りつぶす
        bluepaint.setStyle(Paint.Style.FILL);
        // アンチエイリアス(ギザギザを補正する）
        bluepaint.setAntiAlias(true);
        //色を設定
        bluepaint.setColor(Color.rgb(150, 150, 200));

        // 透明にする
        setBackgroundColor(Color.TRANSPARENT);
    }
// ArcViewのタッチイベント
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL change the flag; every other action just triggers a redraw.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //touching ボタンが押されたら true
            touching = true;

            //Arc View の Animation を設定
            setAnimation(createTouchAnimation());
        }else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            //touching ボタンが離されたら false
            touching = false;
        }
        //View を再描画
        invalidate();

        //以降のイベントも受け取るため true を返す
        return true;
    }
// タッチ中のみ円を描画する
    @Override
    public void draw(Canvas canvas) {
        if(touching) drawInnerCircle(canvas);
    }

    private void drawArc(Canvas canvas) {
        // Wedges start at 270 degrees, the top in canvas angles, and each later one starts 36.4
        // degrees further clockwise; the fifth spans 415.6 to 449.6 degrees.
        float angleAtStart = 270;
        for (int i = 0; i < numberOfArcs; i++) {
            // useCenter true closes each arc to the rect's center at (100, 300), filling a pie
            // wedge.
            canvas.drawArc(new RectF(left, top, right, bottom), angleAtStart, sweepAngle, true, bluepaint);
            angleAtStart = angleAtStart + 36.4f;
        }
    }
    /** タッチ時に描く円の描画 */
    private void drawInnerCircle(Canvas canvas) {
        // 白い円を描画
        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(3);
        whitePaint.setStyle(Paint.Style.STROKE);
        // The center and width/2 use integer division before the 0.9 factor: width 201 gives
        // center x 100 and radius 90.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 * 0.9f, whitePaint);
    }
    /** タッチ時のAnimationを設定 */
    private AnimationSet createTouchAnimation() {
        // Stops any earlier touch animation so that a new press restarts from the beginning.
        clearAnimation();
        // true makes the alpha and rotation share the set's interpolator, and both run for 1000 ms
        // together.
        AnimationSet animationSet = new AnimationSet(true);

        //タッチ時のAlphaAnimation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);

        //タッチ時のRotateAnimation
        RotateAnimation rotateAnimation = new RotateAnimation(180,360, getWidth()/2, getHeight()/2);
        // Rotates from 180 to 360 degrees around the view's center in pixels, a half turn ending
        // upright.
        rotateAnimation.setDuration(1000);
        animationSet.addAnimation(rotateAnimation);

        return animationSet;
    }

}
