package com.zentetix.framework;

/**
 * Marker of the table side of the local database (see IDataBase).
 */
public interface ITable {
}
