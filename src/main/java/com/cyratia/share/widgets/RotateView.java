/*
 * Container that centres every child, measured to the diagonal of this view, and draws the
 * children inside a canvas rotated about this view's centre. Each draw inverts the canvas matrix
 * into a shared field. Touch dispatch maps each event's coordinates through that inverse before
 * the normal dispatch, so touches land in the children's rotated frame. Until the first draw the
 * inverse is the identity, and touches pass through unchanged.
 */
package com.cyratia.share.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class RotateView extends ViewGroup
{
    /**
     * Filled with this view's screen location during layout; [0] is then replaced by the first
     * child's left offset, and [1] has the first child's top offset added.
     */
    public final int[] screenOffset = new int[2];
    /**
     * Inverse of the canvas matrix from the latest draw, read by every touch dispatch.
     */
    public final Matrix inverseMatrix;
    public final boolean rotationEnabled = true;

    public RotateView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        inverseMatrix =  new Matrix();
    }

    public RotateView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        inverseMatrix =  new Matrix();
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children get the diagonal of this view as their size, so they cover it at any rotation.
        final int minimumFrameSize = (int) Math.hypot(this.getMeasuredWidth(), this.getMeasuredHeight());
        // For a 300 x 400 view the diagonal is 500, so every child is measured at exactly 500 x
        // 500.
        final int newMeasureSpec = MeasureSpec.makeMeasureSpec(minimumFrameSize, MeasureSpec.EXACTLY);

        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++)
            this.getChildAt(i).measure(newMeasureSpec, newMeasureSpec);
    }

    @Override
    public final void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        final int parentWidth = getWidth();
        final int parentHeight = getHeight();

        final int childCount = this.getChildCount();
        getLocationOnScreen(screenOffset);
        for (int i = 0; i < childCount; i++)
        {
            final View child = this.getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            // A child larger than this view gets negative offsets and overhangs evenly: a 500 x
            // 500 child in a 300 x 400 view gets left -100 and top -50.
            final int childLeft = (parentWidth - childWidth) / 2;
            final int childTop = (parentHeight - childHeight) / 2;

            child.layout(childLeft, childTop, childLeft + childWidth, childTop+ childHeight);

            if (i == 0)
            {
                screenOffset[0] = childLeft;
                screenOffset[1] += childTop;
            }
        }
    }

    @Override
    public final void dispatchDraw(final Canvas canvas)
    {
        // Save and restore confine the rotation to the children's drawing.
        canvas.save();
        // Rotating about the centre keeps the centred children in place as they turn.
        canvas.rotate(-0.0f, this.getWidth() * 0.5f, this.getHeight() * 0.5f);
        canvas.getMatrix().invert(inverseMatrix); // Used to map touch events into the rotated frame.

        super.dispatchDraw(canvas);

        canvas.restore();
    }

    @Override
    public final boolean dispatchTouchEvent(final MotionEvent ev)
    {
        if (this.rotationEnabled)
        {
            // A fresh two-element array holds the point; setLocation then rewrites the event
            // itself before it is dispatched.
            final float[] point = new float[2];
            point[0] = ev.getX();
            point[1] = ev.getY();

            inverseMatrix.mapPoints(point);
            ev.setLocation(point[0], point[1]);
        }

        return super.dispatchTouchEvent(ev);
    }
}
