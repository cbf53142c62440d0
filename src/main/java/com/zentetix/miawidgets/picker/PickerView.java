/*
 * Wheel-style picker built on a ListView from picker_layout, padded with a blank header and footer
 * one row tall, so that with three visible rows every item, the first and last included, can sit
 * in the middle slot. When a scroll settles, the row under the list's center is snapped into line
 * and its adapter index is reported along with this view's id. A tap above or below the middle row
 * moves the list by one row. init must run before setAdapter, since setAdapter uses the list that
 * init creates.
 */
package com.zentetix.miawidgets.picker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentetix.miawidgets.R;

public class PickerView extends LinearLayout {
    private ListView lv;
    private BasePickerViewAdapter adapter;
    private View header;
    private View footer;
    private ImageView selector;
    private ImageView selector_top;
    private ImageView selector_bottom;
    private int selector_height;
    private boolean inScroll = false;
    /**
     * Set by item taps and by setAdapter; the next scroll-state callback clears it and returns
     * early, skipping one snap and report.
     */
    private boolean onClick = false;
    private int visibleItems = 3;
    /**
     * Mirrors the list's first visible position. Because the header holds list position 0, this
     * equals the adapter index of the middle row when rows are aligned: header on top (0) means
     * item 0 is in the middle.
     */
    private int firstVisibleItem = 0;
    private int last_pos_selected = -1;

    private OnSelectionChangeListener onSelectionChangeListener;


    public PickerView(Context context) {
        super(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnSelectionChangeListener{
        void onSelected(int id, int pos);
    }

    public OnSelectionChangeListener getOnSelectionChangeListener() {
        return onSelectionChangeListener;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener onSelectionChangeListener) {
        this.onSelectionChangeListener = onSelectionChangeListener;
    }

    public void init(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.picker_layout, this, false);

        // Matches the 56dp row height that BasePickerViewAdapter forces, so the header and footer
        // each take exactly one row.
        selector_height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());


        lv = (ListView) view.findViewById(R.id.list);
        header = new View(getContext());
        header.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, selector_height));
        footer = new View(getContext());
        footer.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, selector_height));


        lv.addHeaderView(header);
        lv.addFooterView(footer);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Kept across callbacks, so if no child covers the center the previous index is
            // reported again.
            private int mPosition = 0;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(onClick){
                    onClick = false;
                    return;
                }

                if (scrollState == SCROLL_STATE_IDLE) {
                    // Find the item under the list's center and snap it into place
                    int listViewCenterX = lv.getWidth() / 2;
                    int listViewCenterY = lv.getHeight() /2;
                    Rect listViewCenterRect = new Rect();
                    for (int i = 0; i < lv.getChildCount(); ++i) {
                        View listItem = lv.getChildAt(i);
                        listItem.getHitRect(listViewCenterRect);
                        // Hit rects are in the list's coordinates, so the child containing the
                        // center point is the middle row.
                        if (listViewCenterRect.contains(listViewCenterX , listViewCenterY)) {
                            int position = lv.getPositionForView(listItem);
                            int distance = listViewCenterY - listItem.getHeight() / 2;
                            // List positions count the header, so list position 4 is adapter index
                            // 3.
                            mPosition = position - 1;

                            final View c = lv.getChildAt(0);
                            Rect windowVisibleRect = new Rect(0, 0, c.getWidth(), c.getHeight());
                            double viewH = c.getHeight()*1.0;
                            lv.getChildVisibleRect(c, windowVisibleRect, null);
                            double minusDistance = Math.abs(windowVisibleRect.height()) - viewH;

                            lv.post(new Runnable() {
                                @Override
                                public void run() {
                                    final View c = lv.getChildAt(0);
                                    Rect windowVisibleRect = new Rect(0, 0, c.getWidth(), c.getHeight());
                                    double viewH = c.getHeight()*1.0;
                                    lv.getChildVisibleRect(c, windowVisibleRect, null);
                                    int dpDistance = Math.abs(windowVisibleRect.height());
                                    double minusDistance = Math.abs(windowVisibleRect.height()) - viewH;

                                    // With a 168-pixel row, 60 visible pixels are under half, so
                                    // the list scrolls 60 to push the top child off; 120 visible
                                    // gives 120 - 168 = -48, which pulls it back into full view.
                                    if(Math.abs(windowVisibleRect.height()) < viewH/2){
                                        lv.smoothScrollBy(dpDistance, 100);
                                    }else{
                                        lv.smoothScrollBy((int)minusDistance, 100);
                                    }
                                }
                            });
                            break;
                        }
                    }

                    // The listener fires at once with the center row found above, before the
                    // posted snap has run.
                    if(onSelectionChangeListener != null){
                        onSelectionChangeListener.onSelected(getId(), mPosition);
                    }

                    inScroll = true;
                }else{
                    inScroll = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Until the first onScroll, last_pos_selected is -1 and start() falls back to
                // firstVisibleItem, which starts at 0.
                last_pos_selected = firstVisibleItem;
                PickerView.this.firstVisibleItem = firstVisibleItem;
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                onClick = true;
                // Positions here include the header and footer, and the middle row is first
                // visible + 1. A tap below it, but not on the footer, steps down one row: with
                // first visible 3, tapping 5 moves list position 4 to the top, the middle becomes
                // list position 5, which is adapter index 4, matching the reported value.
                if (position > lv.getFirstVisiblePosition() + 1 && position < (lv.getAdapter().getCount() - 1)) {
                    lv.post(new Runnable() {
                        @Override
                        public void run() {
                            if(onSelectionChangeListener != null){
                                onSelectionChangeListener.onSelected(getId(), lv.getFirstVisiblePosition() + 1);
                            }
                            lv.setSelectionFromTop(lv.getFirstVisiblePosition() + 1, 0);
                        }
                    });
                } else if (position < lv.getFirstVisiblePosition() + 1 && lv.getFirstVisiblePosition() > 0) {
                    lv.post(new Runnable() {
                        @Override
                        public void run() {
                            if(onSelectionChangeListener != null){
                                onSelectionChangeListener.onSelected(getId(), lv.getFirstVisiblePosition() - 1);
                            }
                            lv.setSelectionFromTop(lv.getFirstVisiblePosition() - 1, 0);
                        }
                    });
                }
            }
        });

        selector = (ImageView) view.findViewById(R.id.selector);
        selector_top = (ImageView) view.findViewById(R.id.selectorTop);
        selector_bottom = (ImageView) view.findViewById(R.id.selectorBottom);

        // Returning false leaves each touch unconsumed by the selector images.
        selector.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        selector_top.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        selector_bottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        addView(view);

        // After 500 ms, reports firstVisibleItem as the starting choice, so a listener gets a
        // value even if the user never scrolls; the listener must be set before the delay ends.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(onSelectionChangeListener != null) {
                    onSelectionChangeListener.onSelected(getId(), firstVisibleItem);
                }
            }
        }, 500);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
    }

    /**
     * setSelection puts the given list position on top, so, with the header counted, the adapter
     * item of that index lands in the middle: 2 puts list position 2 on top and adapter index 2 in
     * the middle.
     */
    public void setAdapter(BasePickerViewAdapter adapter) {
        this.adapter = adapter;
        lv.setAdapter(adapter);
        int selPos = adapter.getPositionByOption(this.adapter.getSelection_text());
        lv.setSelection(selPos);
        onClick = true;
    }

    public void start(){
        if(onSelectionChangeListener != null) {
            onSelectionChangeListener.onSelected(getId(), last_pos_selected > -1 ? last_pos_selected : firstVisibleItem);
        }
    }

    public void notifyDataSetChanged(){
        // Does nothing until both init and setAdapter have run.
        if(lv != null && adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
