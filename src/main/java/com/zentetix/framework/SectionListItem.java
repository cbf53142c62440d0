package com.zentetix.framework;

import java.util.Map;

/**
 * One row of a sectioned list: the row's values and the section it is grouped under.
 */
public class SectionListItem {

    public Map<String, String> map;
    public String section;

    public SectionListItem(Map<String, String> map, String section) {
        this.map = map;
        this.section = section;
    }
}
