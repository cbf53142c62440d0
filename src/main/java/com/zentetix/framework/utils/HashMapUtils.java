package com.zentetix.framework.utils;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * HashMap auxiliary methods
 *
 */
public class HashMapUtils {

    /**
     * Print a {@link ConcurrentHashMap} of Strings
     *
     * @param hashTable the table to be printed
     */
    public static void printStringHashMap(ConcurrentHashMap<String, String> hashTable) {
        if (hashTable == null || hashTable.size() == 0) {
            Debug.log("# HashMapUtils: hashMap is null or empty");
            return;
        }
        printStringMap(hashTable);
    }


    /**
     * Print a {@link HashMap} of Strings
     *
     * @param hashMap the map to be printed
     */
    public static void printStringHashMap(HashMap<String, String> hashMap) {
        if (hashMap == null || hashMap.size() == 0) {
            Debug.log("# HashMapUtils: hashMap is null or empty");
            return;
        }
        printStringMap(hashMap);
    }


    /**
     * Print a {@link HashMap} of Objects
     *
     * @param hashMap the map to be printed
     */
    public static void printObjectHashMap(HashMap<String, Object> hashMap) {
        if (hashMap == null || hashMap.size() == 0) {
            Debug.log("# HashMapUtils: hashMap is null or empty");
            return;
        }
        printObjectMap(hashMap);
    }


    /**
     * Simple method for printing all of the values in a map of Strings
     * Uses Iterator
     *
     * @param map map to print
     */
    public static void printStringMap(Map<String, String> map, String... logIdentifier) {
        if (map == null || map.size() == 0) {
            Debug.log(logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] : "# HashMapUtils: map is null or empty");
            return;
        }
        Debug.log(logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] : "# HashMapUtils: start ###");
        for(Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue() != null ? entry.getValue() : "";
            Debug.log((logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] + " " : "# HashMapUtils: value ") + "{" + key + ", " + value + "}");
        }
        Debug.log(logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] : "# HashMapUtils: end ###");
    }


    /**
     * Simple method for printing all of the values in a map of Objects
     * Uses Iterator
     *
     * @param map map to print
     */
    public static void printObjectMap(Map<String, Object> map, String... logIdentifier) {
        if (map == null || map.size() == 0) {
            Debug.log(logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] : "# HashMapUtils: map is null or empty");
            return;
        }
        Debug.log(logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] : "# HashMapUtils: start ###");
        for(Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue() != null ? entry.getValue().toString() : "";
            Debug.log((logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] + " " : "# HashMapUtils: value ") + "{" + key + ", " + value + "}");
        }
        Debug.log(logIdentifier != null && logIdentifier.length > 0 ? logIdentifier[0] : "# HashMapUtils: end ###");
    }


    /**
     * Transform a {@link LinkedTreeMap} into a {@link HashMap} and return it
     *
     * @param linkedTreeMap the {@link LinkedTreeMap} to be transformed
     */
    public static HashMap<String, Object> linkedTreeMapToHashMap(LinkedTreeMap<String, Object> linkedTreeMap) {
        HashMap<String, Object> hashMap;
        if (linkedTreeMap == null || linkedTreeMap.size() == 0) {
            hashMap = new HashMap<>();
        } else {
            hashMap = new HashMap<>();
            for(Map.Entry<String, Object> entry : linkedTreeMap.entrySet()) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return hashMap;
    }


    /**
     * Transform a {@link HashMap} into a {@link LinkedTreeMap} and return it
     *
     * @param hashMap the {@link HashMap} to be transformed
     */
    public static LinkedTreeMap<String, Object> hashMapToLinkedTreeMap(HashMap<String, Object> hashMap) {
        LinkedTreeMap<String, Object> linkedTreeMap;
        if (hashMap == null || hashMap.size() == 0) {
            linkedTreeMap = new LinkedTreeMap<>();
        } else {
            linkedTreeMap = new LinkedTreeMap<>();
            for(Map.Entry<String, Object> entry : hashMap.entrySet()) {
                linkedTreeMap.put(entry.getKey(), entry.getValue());
            }
        }
        return linkedTreeMap;
    }


    /**
     * Transform a {@link LinkedTreeMap} with values of type String into a
     * {@link HashMap} with values of type String
     *
     * @param linkedTreeMap the {@link LinkedTreeMap} to be transformed
     */
    public static HashMap<String, String> linkedTreeMapToHashMap_StringValued(
            LinkedTreeMap<String, String> linkedTreeMap) {
        HashMap<String, String> hashMap;
        if (linkedTreeMap == null || linkedTreeMap.size() == 0) {
            hashMap = new HashMap<>();
        } else {
            hashMap = new HashMap<>();
            for(Map.Entry<String, String> entry : linkedTreeMap.entrySet()) {
                hashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return hashMap;
    }


    /**
     * Transform a {@link ConcurrentHashMap} with values of type Object into a
     * {@link HashMap} with values of type String
     *
     * @param concurrentHashMapHashtable the {@link ConcurrentHashMap} to be transformed
     */
    public static HashMap<String, Object> concurrentHashMapToHashMap(
            ConcurrentHashMap<String, Object> concurrentHashMapHashtable) {
        HashMap<String, Object> hashMap;
        if (concurrentHashMapHashtable == null || concurrentHashMapHashtable.size() == 0) {
            hashMap = new HashMap<>();
        } else {
            hashMap = new HashMap<>();
            for(Map.Entry<String, Object> entry : concurrentHashMapHashtable.entrySet()) {
                if (entry.getValue() != null) {
                    hashMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        return hashMap;
    }


    /**
     * Transform a {@link ConcurrentHashMap} with values of type String into a
     * {@link HashMap} with values of type String
     *
     * @param concurrentHashMapHashtable the {@link ConcurrentHashMap} to be transformed
     */
    public static HashMap<String, Object> concurrentHashMapToHashMap_StringValued(
            ConcurrentHashMap<String, String> concurrentHashMapHashtable) {
        HashMap<String, Object> hashMap;
        if (concurrentHashMapHashtable == null || concurrentHashMapHashtable.size() == 0) {
            hashMap = new HashMap<>();
        } else {
            hashMap = new HashMap<>();
            for(Map.Entry<String, String> entry : concurrentHashMapHashtable.entrySet()) {
                if (entry.getValue() != null) {
                    hashMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return hashMap;
    }

}
