/*
 * Orders files for Storage.getFiles by name.
 */
package com.zentetix.framework.storage.helpers;

import java.io.File;
import java.util.Comparator;

/**
 * Order of the files listed by Storage.getFiles
 */
public enum OrderType {

    NAME;

    public Comparator<File> getComparator() {
        return new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Case-sensitive comparison: "B.txt" sorts before "a.txt".
                return f1.getName().compareTo(f2.getName());
            }
        };
    }
}
