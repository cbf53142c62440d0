package com.zentetix.framework;

/**
 * Marker of the SQL side of the local database (see IDataBase).
 */
public interface ISqlStrings {
}
