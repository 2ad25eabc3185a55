/*
 * Builds one avatar child per user and lays the children on a ring inside the shorter side of the
 * view. It handles taps on the centre itself and draws a ring around each selected child.
 * setMenuItemIconsAndTexts rebuilds the children and wires each one to report its own position.
 * onMeasure and onLayout size every child to a quarter of the shorter side and place it by angle.
 * dispatchDraw paints the rings over the children for the positions held in the index list.
 */
package com.welverex.majiabao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.welverex.majiabao.home.bean.NearbyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows users' avatars evenly around a circle, the first at the top. A tap on an avatar reports
 * its position, a tap in the middle reports the centre. The selected positions (getIndex, set with
 * setIndex) get a ring.
 */
public class CircleMenuLayout extends ViewGroup {
    public interface OnMenuItemClickListener {
        void itemClick(View view, int pos);

        void itemCenterClick(View view);
    }

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMenuItemClickListener listener;
    /**
     * Child positions that get a ring. getIndex returns this same list, so changes made through it
     * show only after the next redraw.
     */
    private List<Integer> index = new ArrayList<>();

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.parseColor("#FF5A8C"));
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public List<Integer> getIndex() {
        return index;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
        invalidate();
    }

    /** One avatar per user, in the order given. */
    public void setMenuItemIconsAndTexts(List<NearbyBean> users) {
        // The old avatars are dropped, so the children match the new list exactly.
        removeAllViews();
        for (int i = 0; i < users.size(); i++) {
            // Each click listener captures its own final copy of the position, because i keeps
            // changing after the listener is created.
            final int position = i;
            CircleImageView avatar = new CircleImageView(getContext());
            avatar.setContentDescription(users.get(i).getNickname());
            Glide.with(getContext()).load(users.get(i).getAvatar()).into(avatar);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.itemClick(v, position);
                    }
                }
            });
            addView(avatar);
        }
    }

    private int itemSize() {
        // A 400x600 view gives avatars of 100 px. The measured size is used so that onMeasure can
        // call this right after super.onMeasure.
        return Math.min(getMeasuredWidth(), getMeasuredHeight()) / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int spec = MeasureSpec.makeMeasureSpec(itemSize(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = itemSize();
        // Avatar centres sit half an avatar in from the shorter side, so avatars touch the edge
        // without crossing it: 400 px wide with 100 px avatars gives a radius of 150.
        float radius = (Math.min(getWidth(), getHeight()) - size) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            // Subtracting a quarter turn puts child 0 at the top. Because y grows downward, four
            // children go top, right, bottom, left, which is clockwise.
            double angle = 2 * Math.PI * i / getChildCount() - Math.PI / 2;
            int left = (int) (getWidth() / 2f + radius * Math.cos(angle) - size / 2f);
            int top = (int) (getHeight() / 2f + radius * Math.sin(angle) - size / 2f);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // The centre target is a circle with the avatar's diameter. A touch outside it returns
        // false, so the layout does not take the gesture.
        boolean centre = Math.hypot(dx, dy) < itemSize() / 2f;
        // The callback fires only on ACTION_UP. Returning true for a DOWN inside the centre is
        // what lets the matching UP reach this method.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && centre && listener != null) {
            listener.itemCenterClick(this);
        }
        return centre;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The stroke width follows the avatar size. The ring's radius is one stroke width beyond
        // the avatar's half width, which leaves a gap of half a stroke between avatar and ring.
        ring.setStrokeWidth(itemSize() / 12f);
        for (int position : index) {
            // Positions at or past the child count are skipped, for example when the index list is
            // longer than the current users.
            if (position < getChildCount()) {
                View child = getChildAt(position);
                canvas.drawCircle((child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f,
                        child.getWidth() / 2f + ring.getStrokeWidth(), ring);
            }
        }
    }
}
