package com.zentetix.framework.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView of the list component. It knows its scroll direction and scales the fling velocity
 * along it (a paged list flings at a third of the normal speed).
 */
public class MIARecyclerView extends RecyclerView {

    private boolean horizontal = false;
    private float flingSpeed = 1f;

    public MIARecyclerView(Context context) {
        super(context);
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public void setFlingSpeed(float flingSpeed) {
        this.flingSpeed = flingSpeed;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        if (horizontal) {
            velocityX = (int) (velocityX * flingSpeed);
        } else {
            velocityY = (int) (velocityY * flingSpeed);
        }
        return super.fling(velocityX, velocityY);
    }
}
