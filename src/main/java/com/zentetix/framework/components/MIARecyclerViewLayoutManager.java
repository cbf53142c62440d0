/*
 * Grid layout manager that sizes each cell from the bound data model: header and load-more items
 * fill the whole row, and every other item takes one column. It keeps its own copies of the span
 * count and the data model, and the span lookup reads both on every layout pass. Both setters must
 * therefore be used to keep those copies current.
 */
package com.zentetix.framework.components;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;

public class MIARecyclerViewLayoutManager extends GridLayoutManager {
    private DataModel dataModel;
    private int spanCount;
    public MIARecyclerViewLayoutManager(Context context, DataModel dataModel, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        this.dataModel = dataModel;
        this.spanCount = spanCount;
        // Instance field initializers run after super() and before the rest of the constructor
        // body, so spanSizeLookup is already built when it is installed here.
        setSpanSizeLookup(spanSizeLookup);
    }

    // Items with the special unique ids take the full row width
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Example with spanCount 3: a header or load-more item returns 3, any other item
            // returns 1, and an invalid position returns 0. With one column, every valid position
            // returns 1.
            if (position != RecyclerView.NO_POSITION && position >= 0) {
                if (spanCount > 1) {
                    // The item is cast to a HashMap, and its uniqueid is read through
                    // String.valueOf, so a missing key compares as the text null instead of
                    // throwing.
                    if (String.valueOf(((HashMap) dataModel.getData().get(position)).get("uniqueid")).equalsIgnoreCase(MIARecyclerViewHeaderComponent.unique_id)) {
                        return spanCount;
                    } else if (String.valueOf(((HashMap) dataModel.getData().get(position)).get("uniqueid")).equalsIgnoreCase(MIALoadMoreComponent.unique_id)) {
                        return spanCount;
                    } else {
                        return 1;
                    }
                } else {
                    return spanCount;
                }
            }
            return 0;
        }
    };

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the local copy, which the lookup reads, equal to the count the grid uses.
        this.spanCount = spanCount;
    }

    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }
}
