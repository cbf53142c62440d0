/*
 * Groups menu entries into named categories, each holding a list of child maps. addItem merges by
 * case-insensitive name, so adding a group again replaces its children without duplicating it.
 * orderList rearranges the groups to match a given name list, and toString prints one line per
 * group.
 */
package com.zentetix.framework;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MIAMenuCollectionGroup {

    private ArrayList<MIAMenuCollectionItem> items = new ArrayList<>();


    /**
     * Looks up the group by name ignoring case, replaces its children and appends it to the list
     * if it is not already there.
     */
    public void addItem(String groupName, ArrayList<ConcurrentHashMap> items) {
        MIAMenuCollectionItem item = getItem(groupName);
        item.setChilds(items);
        // The found item is already in the list and is skipped here; only a newly created item is
        // appended.
        if (!this.items.contains(item)) {
            this.items.add(item);
        }
    }

    public ArrayList<MIAMenuCollectionItem> getItems() {
        return this.items;
    }

    /**
     * Rebuilds the list in the order of the given names, matching them case-sensitively, unlike
     * addItem. Unlisted groups are dropped, and a name listed twice adds its group twice. Example:
     * items [B, A, C] with order [A, B] becomes [A, B].
     */
    public void orderList(ArrayList<String> orderedGroups) {

        ArrayList<MIAMenuCollectionItem> tmpArray = new ArrayList<MIAMenuCollectionItem>(this.items.size());

        for (int i=0; i<orderedGroups.size(); i++) {
            String groupName = orderedGroups.get(i);

            for (int k=0;k<this.items.size();k++) {
                MIAMenuCollectionItem item = this.items.get(k);
                if (item.getCategory().compareTo(groupName) == 0) {
                    tmpArray.add(item);
                }
            }
        }

        this.items.clear();
        // The shallow clone gives items its own list, so clearing tmpArray on the next line does
        // not empty it.
        this.items = (ArrayList<MIAMenuCollectionItem>) tmpArray.clone();

        tmpArray.clear();
    }

    private MIAMenuCollectionItem getItem(String groupName) {
        for (int i = 0; i < this.items.size(); i++) {
            MIAMenuCollectionItem item = this.items.get(i);
            if (item.getCategory().compareToIgnoreCase(groupName) == 0) {
                return item;
            }
        }

        // The new item is not stored here; addItem appends it.
        return new MIAMenuCollectionItem(groupName, new ArrayList<ConcurrentHashMap>(0));
    }

    @Override
    public String toString() {

        String string = "";

        for (int i = 0; i < this.items.size(); i++) {
            MIAMenuCollectionItem item = this.items.get(i);

            string += ((i > 0) ? "\n" : "") + item.toString();
        }

        return string;
    }

    public class MIAMenuCollectionItem {

        private String category = "";
        private ArrayList<ConcurrentHashMap> childs = new ArrayList<>();

        public MIAMenuCollectionItem(String category, ArrayList<ConcurrentHashMap> childs) {
            this.category = category;
            this.childs = childs;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public ArrayList<ConcurrentHashMap> getChilds() {
            return this.childs;
        }

        public void setChilds(ArrayList<ConcurrentHashMap> childs) {
            this.childs = childs;
        }

        @Override
        public String toString() {
            String string = "";

            string += "# category : " + this.getCategory() + " childs : " + this.getChilds().toString();

            return string;
        }
    }
}
