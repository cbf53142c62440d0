/*
 * Builds SQL table definitions for the app's local database as compile-time string constants, and
 * runs none of them. Small fragments for the primary key, the unique key and each column type are
 * joined into one CREATE TABLE IF NOT EXISTS statement per table. CREATE_TABLES_QUERIES then
 * gathers those statements into one array. Implementers also inherit the constants of ITable,
 * ISqlStrings and IV2JSONKeys through the extends clause.
 */
package com.zentetix.framework;

/**
 * Every interface field is implicitly public, static and final, so the explicit modifiers below
 * change nothing and every constant is visible to any implementer.
 */
public interface IDataBase extends ITable, ISqlStrings, IV2JSONKeys {

	static final public String DATABASE_NAME = "db.db";

	/**
	 * Ends with a space so a table name can be appended directly, as in DROP_TABLE + "app_news".
	 */
	static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
	static final String CREATE_TABLE = "CREATE TABLE ";

	/**
	 * IF NOT EXISTS turns each CREATE into a no-op when the table already exists, so editing a
	 * column list below does not alter a table already on disk.
	 */
	static final String IF_NOT_EXIST = "IF NOT EXISTS ";

	/**
	 * Opens the column list, so the parenthesis comes from here rather than from the table name,
	 * and id is always the first column.
	 */
	static final String ROW_ID = "(id INTEGER PRIMARY KEY NOT NULL,";
	/**
	 * Inserting a second row with the same uniqueid fails this constraint.
	 */
	static final String UNIQUE_ID = "uniqueid VARCHAR NOT NULL UNIQUE,";
	/**
	 * Fragments ending in a comma continue the column list, while the _END variants close it with
	 * a parenthesis, so the last column of a table must use an _END fragment or the statement
	 * stays unterminated.
	 */
	static final String VARCHAR = " VARCHAR,";
	static final String VARCHAR_END = " VARCHAR)";
	/**
	 * D-prefixed fragments add defaults ('' for text, 0 for integers, 0.0 for doubles), so a row
	 * inserted without those columns gets that value; the plain VARCHAR, INTEGER and DOUBLE
	 * fragments leave NULL.
	 */
	static final String DVARCHAR_END = " VARCHAR DEFAULT '')";
	static final String DVARCHAR = " VARCHAR DEFAULT '',";
	static final String INTEGER = " INTEGER,";
	static final String INTEGER_END = " INTEGER)";
	static final String DINTEGER_END = " INTEGER DEFAULT (0))";
	static final String DINTEGER = " INTEGER DEFAULT (0),";
	static final String DOUBLE = " DOUBLE,";
	static final String DDOUBLE = " DOUBLE DEFAULT (0.0),";
	static final String DTEXT = " TEXT DEFAULT '',";

	/**
	 * Column names carry no leading space because each type fragment starts with one: "title" +
	 * DVARCHAR yields "title VARCHAR DEFAULT '',". Here category uses plain VARCHAR, so it is NULL
	 * when not supplied.
	 */
	static final String CREATE_NEWS_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_news " + ROW_ID + UNIQUE_ID + "title" + DVARCHAR // title

			+ "subtitle" + DVARCHAR // subtitle

			+ "date" + DVARCHAR // date

			+ "category" + VARCHAR // category

			+ "address" + DVARCHAR // address

			+ "city" + DVARCHAR // city

			+ "district" + DVARCHAR // district

			+ "lat" + DDOUBLE // lat

			+ "lng" + DDOUBLE // lng

			+ "text" + DTEXT // text

			+ "image" + DVARCHAR // image

			+ "url" + DVARCHAR // url

			+ "insertdate" + DVARCHAR // insertdate

			+ "lastupdate" + DINTEGER

			+ "location_id" + DVARCHAR // location id

			+ "location_name" + DVARCHAR // location name

			+ "synchronized" + DVARCHAR_END; // sync

	/**
	 * No space is needed after app_locations, since ROW_ID begins with the parenthesis:
	 * "app_locations(id INTEGER PRIMARY KEY NOT NULL,".
	 */
	static final String CREATE_LOCATIONS_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_locations" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR // name

			+ "address" + DVARCHAR // address

			+ "city" + DVARCHAR // city

			+ "lat" + DDOUBLE // lat

			+ "lng" + DDOUBLE // lng

			+ "zip" + DVARCHAR // zip

			+ "email1" + DVARCHAR // email1

			+ "email2" + DVARCHAR // email2

			+ "website" + DVARCHAR // web

			+ "phone1" + DVARCHAR // phone 1

			+ "phone2" + DVARCHAR // phone 2

			+ "phone3" + DVARCHAR // phone 3

			+ "image" + DVARCHAR // image

			+ "text" + DTEXT // text

			+ "insertdate" + DVARCHAR // insert date

			+ "lastupdate" + DINTEGER // last update

			+ "default_location" + DINTEGER // default location

			+ "category" + DVARCHAR // category

			+ "" + DVARCHAR // column with an empty name

			+ "category_id" + DVARCHAR // category id

			+ "parent_name" + DVARCHAR // parent name

			+ "synchronized" + DVARCHAR_END; // sync

	/**
	 * ordering is an integer defaulting to 0 here, while app_services and the gallery tables store
	 * their ordering as text.
	 */
	static final String CREATE_STAFF_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_staff" + ROW_ID + UNIQUE_ID + "category" + DVARCHAR // category

			+ "name" + DVARCHAR // name

			+ "role" + DVARCHAR // role

			+ "email" + DVARCHAR // email

			+ "website" + DVARCHAR // website

			+ "phone" + DVARCHAR // phone

			+ "lat" + DDOUBLE // lat

			+ "lng" + DDOUBLE // lng

			+ "text" + DTEXT // text

			+ "image" + DVARCHAR // image

			+ "insertdate" + DVARCHAR // insertdate

			+ "lastupdate" + DINTEGER

			+ "location_id" + DVARCHAR // location id

			+ "location_name" + DVARCHAR // location name

			+ "ordering" + DINTEGER

			+ "synchronized" + DVARCHAR_END; // sync

	/**
	 * weekday is an integer defaulting to 0, while date and both hour fields are text; image uses
	 * plain VARCHAR and so may be NULL.
	 */
	static final String CREATE_ACTIVITIES_PLANNING_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_planner" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR // name

			+ "weekday" + DINTEGER

			+ "date" + DVARCHAR // date

			+ "hour" + DVARCHAR // hour

			+ "hour_stop" + DVARCHAR // hour stop

			+ "image" + VARCHAR // image

			+ "text" + DTEXT // text

			+ "area" + DVARCHAR // area

			+ "phone" + DVARCHAR // phone

			+ "sms" + DVARCHAR // sms

			+ "email" + DVARCHAR // email

			+ "itemid" + DVARCHAR // item id

			+ "location_id" + DVARCHAR // location id

			+ "color" + DVARCHAR // colour

			+ "insertdate" + DVARCHAR // insertdate

			+ "lastupdate" + DINTEGER

			+ "booking_active" + DVARCHAR // booking active

			+ "synchronized" + DVARCHAR_END; // sync

	static final String CREATE_COURSES = CREATE_TABLE + IF_NOT_EXIST + "app_courses" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR // name

			+ "image" + VARCHAR // image

			+ "text" + DTEXT // text

			+ "phone" + DVARCHAR // phone

			+ "sms" + DVARCHAR // sms

			+ "email" + DVARCHAR // email

			+ "location_name" + DVARCHAR // location name

			+ "location_id" + DVARCHAR // location id

			+ "color" + DVARCHAR // colour

			+ "insertdate" + DVARCHAR // insertdate

			+ "lastupdate" + DINTEGER

			+ "gallery_id" + DVARCHAR // gallery id

			+ "synchronized" + DVARCHAR_END; // sync

	/**
	 * Link tables skip UNIQUE_ID, so the same course_uniqueid and staffid pair can be stored more
	 * than once.
	 */
	static final String CREATE_RELATED_STAFFS_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_relatedstaffs" + ROW_ID

			+ "course_uniqueid" + DVARCHAR // course id

			+ "staffid" + DVARCHAR // staff id

			+ "name" + DVARCHAR_END; // name

	/**
	 * uniqueid is an ordinary defaulted text column here, not the UNIQUE NOT NULL one from
	 * UNIQUE_ID, so duplicate values are accepted.
	 */
	static final String CREATE_RELATED_IMAGES_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_relatedimages" + ROW_ID

			+ "uniqueid" + DVARCHAR // id

			+ "content" + DVARCHAR // content id

			+ "gid" + DVARCHAR // gallery id

			+ "image" + DVARCHAR_END; // image

	static final String CREATE_EVENTS_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_events" + ROW_ID + UNIQUE_ID + "title" + DVARCHAR // title

			+ "subtitle" + DVARCHAR // subtitle

			+ "subtitle_extra" + DVARCHAR // subtitle extra

			+ "date" + DVARCHAR // date

			+ "date_stop" + DVARCHAR // date stop

			+ "hour" + DVARCHAR // hour

			+ "hour_stop" + DVARCHAR // hour stop

			+ "price" + DVARCHAR // price

			+ "category" + DVARCHAR // category

			+ "address" + DVARCHAR // address

			+ "city" + DVARCHAR // city

			+ "district" + DVARCHAR // district

			+ "lat" + DDOUBLE // lat

			+ "lng" + DDOUBLE // lng

			+ "text" + DTEXT // text

			+ "image" + DVARCHAR // image

			+ "url" + DVARCHAR // url

			+ "email" + DVARCHAR // email

			+ "insertdate" + DVARCHAR // insertdate

			+ "lastupdate" + DINTEGER

			+ "location_id" + DVARCHAR // location id

			+ "location_name" + DVARCHAR // location name

			+ "duration" + DVARCHAR // duration

			+ "synchronized" + DVARCHAR_END; // sync

	static final String CREATE_SERVICES_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_services" + ROW_ID + UNIQUE_ID + "category" + DVARCHAR // category

			+ "title" + DVARCHAR // title

			+ "lat" + DDOUBLE // lat

			+ "lng" + DDOUBLE // lng

			+ "city" + DVARCHAR // city

			+ "district" + DVARCHAR // district

			+ "image" + DVARCHAR // image

			+ "text" + DTEXT // text

			+ "location_id" + DVARCHAR // location id

			+ "location_name" + DVARCHAR // location name

			+ "link_name_1" + DVARCHAR // link name_1

			+ "link_name_2" + DVARCHAR // link name_2

			+ "link_url_1" + DVARCHAR // link url_1

			+ "link_url_2" + DVARCHAR // link url_2

			+ "insertdate" + DVARCHAR // insertdate

			+ "lastupdate" + DINTEGER

			+ "ordering" + DVARCHAR // ordering

			+ "synchronized" + DVARCHAR_END; // sync

	/**
	 * imagescount and ordering are text columns defaulting to '', so they compare as text: "10"
	 * sorts before "9".
	 */
	static final String CREATE_PHOTO_GALLERIES_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_galleries" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR + "cover" + DVARCHAR + "imagescount" + DVARCHAR + "ordering" + DVARCHAR + "date" + DVARCHAR + "insertdate" + DVARCHAR + "synchronized" + DVARCHAR_END;

	static final String CREATE_VIDEO_GALLERIES_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_video_galleries" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR + "cover" + DVARCHAR + "videoscount" + DVARCHAR + "ordering" + DVARCHAR + "date" + DVARCHAR + "insertdate" + DVARCHAR + "synchronized" + DVARCHAR_END;

	static final String CREATE_GALLERY_VIDEOS_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_videos" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR + "image" + DVARCHAR + "text" + DTEXT + "videourl" + DVARCHAR + "lastupdate" + DINTEGER + "insertdate" + DVARCHAR + "synchronized" + DVARCHAR_END;

	static final String CREATE_PRODUCTS_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_products" + ROW_ID + UNIQUE_ID + "pay_url" + DVARCHAR + "category" + DVARCHAR + "title" + DVARCHAR + "subtitle" + DVARCHAR + "date" + DVARCHAR + "address" + DVARCHAR + "location_id" + DVARCHAR + "location_name" + DVARCHAR + "city" + DVARCHAR + "district" + DVARCHAR + "lat" + DDOUBLE + "lng" + DDOUBLE + "image" + DVARCHAR + "image_width" + DINTEGER + "image_height" + DINTEGER + "text" + DTEXT + "url" + DVARCHAR + "lastupdate" + DINTEGER + "price" + DVARCHAR + "category_id" + DVARCHAR + "parent_name" + DVARCHAR + "insertdate" + DVARCHAR + "synchronized" + DVARCHAR_END;

	static final String CREATE_CATEGORY_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_categories" + ROW_ID + UNIQUE_ID + "name" + DVARCHAR + "icon" + DVARCHAR + "color" + DVARCHAR + "component" + DVARCHAR + "childrens" + DINTEGER + "parent_id" + DVARCHAR + "break_category_tree" + DVARCHAR + "insertdate" + DVARCHAR + "synchronized" + DVARCHAR_END;

	/**
	 * Expands to "CREATE TABLE IF NOT EXISTS app_favorites(id INTEGER PRIMARY KEY NOT
	 * NULL,uniqueid VARCHAR NOT NULL UNIQUE,type VARCHAR DEFAULT '')", the smallest full example
	 * of how the fragments join.
	 */
	static final String CREATE_FAVORITE_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_favorites" + ROW_ID + UNIQUE_ID + "type" + DVARCHAR_END;

	static final String CREATE_BIOGRAPHY_TABLE = CREATE_TABLE + IF_NOT_EXIST + "app_biography" + ROW_ID + UNIQUE_ID + "text" + DVARCHAR + "image" + DVARCHAR + "url" + DVARCHAR + "lastupdate" + DINTEGER + "email" + DINTEGER + "phone1" + DVARCHAR + "phone2" + DVARCHAR + "insertdate" + DVARCHAR + "synchronized" + DVARCHAR_END;

	/**
	 * Holds the sixteen CREATE statements in a fixed order, and a table constant left out of it is
	 * not part of this set. Each statement uses IF NOT EXISTS, so running the whole array again
	 * skips tables that already exist.
	 */
	static final public String[] CREATE_TABLES_QUERIES = {

	CREATE_NEWS_TABLE, CREATE_LOCATIONS_TABLE, CREATE_STAFF_TABLE, CREATE_ACTIVITIES_PLANNING_TABLE, CREATE_COURSES,
			CREATE_RELATED_STAFFS_TABLE, CREATE_RELATED_IMAGES_TABLE, CREATE_EVENTS_TABLE, CREATE_SERVICES_TABLE,
			CREATE_PHOTO_GALLERIES_TABLE, CREATE_VIDEO_GALLERIES_TABLE, CREATE_GALLERY_VIDEOS_TABLE, CREATE_PRODUCTS_TABLE,
			CREATE_CATEGORY_TABLE, CREATE_FAVORITE_TABLE, CREATE_BIOGRAPHY_TABLE

	};

}
