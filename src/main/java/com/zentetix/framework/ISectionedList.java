package com.zentetix.framework;

import android.view.View;

/**
 * A list shown in sections: each section starts with a header row.
 */
public interface ISectionedList {

    /**
     * The header view of the section with the given title, or null to use the header layout.
     */
    View getSectionHeaderView(String title);

    /**
     * Layout resource of a section header row.
     */
    int getHeaderRowLayout();
}
