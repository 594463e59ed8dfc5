package com.lannoza.bmy.app.listener;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lannoza.bmy.base.library.utils.LogHelper;

/**
 * Pans and pinch-zooms the given Matrix only while unlocked. A long press toggles the lock.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Mutated in place, so whoever holds this Matrix sees every change.
     */
    public Matrix matrix;
    public Boolean locked = true;
    /**
     * The finger distance at the previous two-finger event of this gesture, 0 while no pinch is
     * going on.
     */
    private float lastDist;
    /**
     * locked must not be null, because onScroll and onLongPress unbox it.
     */
    public GestureListener(Matrix matrix,Boolean locked){
        this.matrix = matrix;
        this.locked = locked;
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new gesture starts a new pinch.
        lastDist = 0;
        return super.onDown(e);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if(!locked){
            if(e2.getPointerCount()==1){
                lastDist = 0;
                // distanceX is the previous position minus the current one, so it is negated to
                // move content with the finger.
                matrix.postTranslate(-distanceX,-distanceY);
            }else{
                // two-finger pinch: scale by the ratio of the current to the previous finger
                // distance (e1 is the first finger's down event, with one pointer)
                float dx = e2.getX()-e2.getX(1);
                float dy= e2.getY()-e2.getY(1);
                float dist = (float) Math.sqrt(dx*dx+dy*dy);
                float cx = (e2.getX()+e2.getX(1))/2;
                float cy = (e2.getY()+e2.getY(1))/2;
                // Scales about the midpoint of the two current fingers. For example, 100px
                // spacing before and 150px now gives a factor of 1.5; the first two-finger event
                // only records the spacing.
                if(lastDist>0){
                    matrix.postScale(dist/lastDist,dist/lastDist,cx,cy);
                }
                lastDist = dist;
            }
            LogHelper.log(LogHelper.ERROR, e1.getPointerCount()+"----"+e2.getPointerCount());
            return super.onScroll(e1, e2, distanceX, distanceY);
        }else{
            // While locked, the scroll is reported as not consumed.
            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Each long press flips between locked and unlocked.
        locked = !locked;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return super.onSingleTapConfirmed(e);
    }
}
