/*
 * Builds SQL statement strings by concatenation: select, filtered select, insert, delete and
 * count, plus shared table-name constants. A missing table name or where clause is only printed as
 * a stack trace. Most builders still return a string; getInsertInto and getDeleteQuery return an
 * empty string when the table name is missing. Only the uniqueid value in getSelectQuery and the
 * values in getInsertInto have their single quotes doubled. Field names, where, group by, order by
 * and limit text are inserted as given, so callers must pass valid SQL fragments.
 */
package com.zentetix.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QueryFactory {
    /**
     * Fields are joined with commas: ["id","name"] gives "select  id, name", and null or empty
     * fields select *. A uniqueId adds a where clause on the uniqueid column. orderby_type is
     * checked separately from orderBy and appended after any order by clause.
     */
    public static String getSelectQuery(ArrayList<String> fields, String tablename, String uniqueId, String orderBy, String orderby_type,String groupBy) {

        // The check only logs; building continues, giving "from null" or "from " with nothing
        // after it.
        if (tablename == null || tablename.length() == 0) {
            try {
                throw new Exception("Table name parameter is required");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String sql = "select ";
        if (fields != null && fields.size() != 0) {
            for (int i = 0; i < fields.size(); i++) {
                String field = fields.get(i);
                if (i > 0)
                    sql += ",";
                sql += " " + field;
            }
        } else {
            sql += " *";
        }
        sql += " from " + tablename;

        if (uniqueId != null && uniqueId.length() > 0) {
            // Trims uniqueId and doubles single quotes, so a'b is written as 'a''b'.
            sql += " where uniqueid= '" + uniqueId.trim().replace("'", "''") + "'";
        }

        if (groupBy != null && groupBy.length() > 0) {
            // group by is appended before order by, the order SQL requires.
            sql += " group by " + groupBy.trim();
        }

        if (orderBy != null && orderBy.length() > 0) {
            sql += " order by " + orderBy.trim();
        }
        if (orderby_type != null && orderby_type.length() > 0) {
            sql += " " + orderby_type;
        }
        return sql;
    }


    /**
     * Unlike getSelectQuery, this takes a raw where clause, does not trim groupBy, adds " ASC " to
     * an order by that has no type, and can append a limit. Example: fields null, table t, where
     * "a=1", orderBy "b", limit "10" gives "select  *  from t  where a=1 order by b ASC  limit
     * 10".
     */
    public static String getSelectQueryWhere(ArrayList<String> fields, String tablename, String where, String orderBy, String orderby_type,String groupBy, String limit) {
        if (tablename == null || tablename.length() == 0) {
            try {
                throw new Exception("Table name parameter is required");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing where clause is only logged, so the query ends with "where null" or "where ".
        if (where == null || where.length() == 0) {
            try {
                throw new Exception("Where parameter is required");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String sql = "select ";
        if (fields != null && fields.size() != 0) {
            for (int i = 0; i < fields.size(); i++) {
                String field = fields.get(i);
                if (i > 0)
                    sql += ",";
                sql += " " + field;
            }
        } else {
            sql += " * ";
        }
        sql += " from " + tablename + "  where " + where;

        if (groupBy != null && groupBy.length() > 0) {
            sql += " group by " + groupBy;
        }

        if (orderBy != null && orderBy.length() > 0) {
            sql += " order by " + orderBy.trim();
            // Here the sort type is used only when an order by column is given.
            if (orderby_type != null && orderby_type.length() > 0) {
                sql += " " + orderby_type;
            } else {
                sql += " ASC ";
            }
        }

        if (limit != null && limit.length() > 0) {
            sql += " limit " + limit;
        }

        return sql;
    }

    public static String getInsertInto(String tablename,
                                       HashMap<String, String> data) {

        String query = "";

        if (tablename == null || tablename.length() == 0) {
            try {
                throw new Exception("tablename must be not null");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String fields = "";
            String values = "";
            // data must not be null when a table name is given. Columns and values come from one
            // pass over the map, so they stay paired even though HashMap iteration order is
            // unspecified.
            Iterator<Map.Entry<String, String>> it = data.entrySet()
                    .iterator();
            int index = 0;
            while (it.hasNext()) {
                if(index>0)
                {
                    fields+=",";
                    values+=",";
                }
                Map.Entry<String, String> pairs = it.next();

                String key = pairs.getKey();
                String value = pairs.getValue();

                // A null or empty key becomes '' as a column name, and a null or empty value
                // becomes ''. For example, {name=it's} gives "insert into t (name )
                // VALUES('it''s');".
                fields += key != null && key.length() != 0 ? key : "''";
                values += value != null && value.length() != 0 ? "'"
                        + value.replace("'", "''") + "'" : "''";

                index++;
            }

            query += "insert into " + tablename + " (" + fields + " ) VALUES("
                    + values + ");";

        }

        return query;

    }



    public static String getDeleteQuery(String tablename, String where) {
        String query = "";

        if (tablename == null || tablename.length() == 0) {
            try {
                throw new Exception("tablename must be not null");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            query = "delete from " + tablename;

            // With no where clause, the statement deletes every row of the table.
            if (where != null && where.length() > 0) {
                query += " where " + where;
            }
        }

        return query;
    }


    public static String getCountQuery(String tableName, String where) {
        if (tableName == null || tableName.length() == 0) {
            try {
                throw new Exception("Table name params is required");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns a single-column count(*) query; an empty table name is only logged, as in the
        // select builders.
        String sql = "select count(*) from " + tableName;

        if (where != null && where.length() > 0) {
            sql += " where " + where;
        }

        return sql;

    }




    // table names
    public static String TABLE_NAME_EVENTS = "app_events";
    /**
     * These are mutable static fields, so reassigning one changes the table name for every later
     * caller.
     */
    public static String TABLE_NAME_CATEGORIES = "app_categories";
    public static String TABLE_NAME_PRODUCTS = "app_products";
    public static String TABLE_NAME_PRODUCTS_1 = "app_products_1";
    public static String TABLE_NAME_PRODUCTS_2 = "app_products_2";
    public static String TABLE_NAME_RELATEDIMAGES = "app_relatedimages";
    public static String TABLE_NAME_RELATEDSTAFF = "app_relatedstaff";
    public static String TABLE_NAME_RELATEDSTAFFS = "app_relatedstaffs";
    public static String TABLE_NAME_POI = "app_points_of_interest";
    public static String TABLE_NAME_STAFF = "app_staff";
    public static String TABLE_NAME_STAFFS = "app_staffs";
    public static String TABLE_NAME_LOCATIONS = "app_locations";
    public static String TABLE_NAME_NEWS = "app_news";
    public static String TABLE_NAME_COURSES = "app_courses";
    public static String TABLE_NAME_PLANNER = "app_planner";
    /**
     * Same table as TABLE_NAME_PLANNER.
     */
    public static String TABLE_NAME_ACTIVITIES_PLANNING = "app_planner";
    public static String TABLE_NAME_SESSIONS_WORKOUT = "app_sessions_workout";
    public static String TABLE_NAME_EXERCISES = "app_exercises";
    public static String TABLE_NAME_SERVICES= "app_services";
    public static String TABLE_NAME_MACHINES = "app_machines";
    public static String TABLE_NAME_FAVORITES = "app_favorites";
    public static String TABLE_NAME_CONTROLLERS = "app_controllers";
    public static String TABLE_NAME_SERIES= "app_series";
    /**
     * Same table as TABLE_NAME_PRODUCTS.
     */
    public static String TABLE_NAME_PRODUCTS_ECOMMERCE = "app_products";
    public static String TABLE_NAME_GALLERIES = "app_galleries";
    public static String TABLE_NAME_PHOTO_GALLERIES = "app_photo_galleries";
    public static String TABLE_NAME_VIDEO_GALLERIES = "app_video_galleries";
    public static String TABLE_NAME_SETTINGS = "app_settings";
    /**
     * Same table as TABLE_NAME_VIDEO_GALLERIES.
     */
    public static String TABLE_NAME_VIDEOGALLERIES  = "app_video_galleries";
    public static String TABLE_NAME_VIDEOSGALLERY  = "app_videos";
    public static String TABLE_NAME_LIBRARY = "app_library";
    public static String TABLE_NAME_BIOGRAPHY = "app_biography";
    public static String TABLE_NAME_PHOTOS = "app_photos";
    /**
     * Same table as TABLE_NAME_VIDEOSGALLERY.
     */
    public static String TABLE_NAME_VIDEOS = "app_videos";
    public static String TABLE_NAME_VOUCHERS_DATA = "app_vouchers_data";
    public static String TABLE_NAME_VOUCHERS_USERS = "app_user_vouchers";
}
