/*
 * Static helpers that convert lists of string maps between plain HashMap/ArrayList and
 * ConcurrentHashMap/CopyOnWriteArrayList forms, sort string maps by key or by value, and drop
 * duplicate rows. The list converters call the single-map converters on each element, so every row
 * is copied into a new map of the target type. No state is shared between calls. Every method
 * builds and returns new collections, except eliminateDuplicates, which can return its input list
 * unchanged.
 */
package com.zentetix.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ManipulateDataSets {

    /**
     * Row order is preserved, and a null element becomes an empty ConcurrentHashMap because the
     * map converter treats null as empty.
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> converListToCopyOnArrayList(ArrayList<HashMap<String, String>> listToConvert) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> returnList = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        ConcurrentHashMap<String, String> map;
        for (HashMap<String, String> hm : listToConvert) {
            map = converMapToConcurrentMap(hm);
            returnList.add(map);
        }
        return returnList;
    }

    public static ArrayList<HashMap<String, String>> converCopyOnArrayListToList(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> listToConvert) {
        ArrayList<HashMap<String, String>> returnList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map;
        for (ConcurrentHashMap<String, String> hm : listToConvert) {
            map = converConcurrentMapToMap(hm);
            returnList.add(map);
        }
        return returnList;
    }

    /**
     * A null or empty input yields a new empty HashMap rather than null.
     */
    public static HashMap<String, String> converConcurrentMapToMap(ConcurrentHashMap<String, String> inputMap) {
        HashMap<String, String> outputMap = new HashMap<String, String>();
        if (inputMap != null && inputMap.size() > 0) {
            for (Map.Entry<String, String> element : inputMap.entrySet()) {
                outputMap.put(element.getKey(), element.getValue());
            }
        }
        return outputMap;
    }

    /**
     * A null or empty input yields an empty map. Any entry with a null key or value makes
     * ConcurrentHashMap.put throw NullPointerException, so callers must pass maps without nulls.
     */
    public static ConcurrentHashMap<String, String> converMapToConcurrentMap(HashMap<String, String> inputMap) {
        ConcurrentHashMap<String, String> outputMap = new ConcurrentHashMap<String, String>();
        if (inputMap != null && inputMap.size() > 0) {
            for (Map.Entry<String, String> element : inputMap.entrySet()) {
                outputMap.put(element.getKey(), element.getValue());
            }
        }
        return outputMap;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static TreeMap<String, String> sortMap(HashMap<String, String> passedMap,
                                                  String sortType) {
        TreeMap<String, String> contactRef;
        // sortType is trimmed and compared case-insensitively, so " byValue " and "BYVALUE" both
        // select the value sort. Any other text sorts by key, and a null sortType throws.
        if (sortType.trim().equalsIgnoreCase("byValue")) {
            // Inverting the map makes each value a key, so the TreeMap orders by value and maps
            // each value to its key. When two keys share a value only one survives: {a=1, b=1}
            // yields a single entry 1 mapped to whichever of a or b the HashMap iterates last.
            HashMap<String, String> revertedMap = new HashMap<String, String>();
            for (String key : passedMap.keySet()) {
                revertedMap.put(passedMap.get(key), key);
            }
            contactRef = new TreeMap(revertedMap);
        } else {
            contactRef = new TreeMap(passedMap);
        }
        return contactRef;
    }

    /**
     * Keeps the first row for each distinct value of the searchingIn column, drops later rows with
     * the same value and preserves order. For example, rows whose searchingIn values are x, y, x
     * return the first two rows. Rows lacking the column all share the value null, so only the
     * first of them is kept. An empty column name, a null list or a one-row list returns the input
     * itself.
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> eliminateDuplicates(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> structuredData, String searchingIn) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> returnDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

        try {
            if (Utils.isNotEmpty(searchingIn) && structuredData != null && structuredData.size() > 1) {
                int iterator = 0;

                //Temporary usage of a simple ArrayList object
                ArrayList<String> tempListForPicks = new ArrayList<String>();
                ArrayList<Integer> indexesList = new ArrayList<Integer>();

                for (iterator = 0; iterator < structuredData.size(); iterator++) {
                    String tab = structuredData.get(iterator).get(searchingIn);

                    if (!tempListForPicks.contains(tab)) {
                        indexesList.add(iterator);
                        tempListForPicks.add(tab);
                    }

                }

                for (Integer tabIndex : indexesList) {
                    returnDataSet.add(structuredData.get(tabIndex));
                }

                // This line is reached only after both loops finish. If anything above throws, the
                // catch logs it and the original list is returned unfiltered.
                structuredData = returnDataSet;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return structuredData;
    }

    /**
     * Rows are compared by map equality, that is by equal keys and values. Because the HashSet
     * does not keep row order, the order of the result is unspecified.
     */
    public static CopyOnWriteArrayList<ConcurrentHashMap<String, String>> removeDuplicates(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> input) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> tempInput = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        HashSet<ConcurrentHashMap<String, String>> hs = new HashSet<ConcurrentHashMap<String, String>>();
        hs.addAll(input);
        tempInput.addAll(hs);
        return tempInput;
    }

    /**
     * This method sort a HashMap by values.
     *
     * @param passedMap HashMap
     * @return LinkedHashMap
     */
    public static LinkedHashMap<String, String> sortHashMapByValues(
            HashMap<String, String> passedMap) {
        // Copying the map lets matched keys be removed below without changing the caller's map.
        passedMap = new HashMap<String, String>(passedMap);
        List mapKeys = new ArrayList(passedMap.keySet());
        List mapValues = new ArrayList(passedMap.values());
        // Values and keys must be non-null Strings for these sorts and for the toString
        // comparisons below.
        Collections.sort(mapValues);
        Collections.sort(mapKeys);

        LinkedHashMap sortedMap = new LinkedHashMap();

        // For each value in ascending order, the first unused key in ascending key order whose
        // value matches is moved into the result. Removing that key stops it from matching a
        // repeated value. Example: {b=1, a=1, c=0} gives values [0,1,1] and keys [a,b,c],
        // producing c=0, a=1, b=1.
        Iterator valueIt = mapValues.iterator();
        while (valueIt.hasNext()) {
            Object val = valueIt.next();
            Iterator keyIt = mapKeys.iterator();

            while (keyIt.hasNext()) {
                Object key = keyIt.next();
                String comp1 = passedMap.get(key).toString();
                String comp2 = val.toString();

                if (comp1.equals(comp2)) {
                    passedMap.remove(key);
                    mapKeys.remove(key);
                    sortedMap.put((String) key, (String) val);
                    // The break is required because mapKeys was just modified, and advancing keyIt
                    // further would throw ConcurrentModificationException.
                    break;
                }

            }

        }
        return sortedMap;
    }
}
