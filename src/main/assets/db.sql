-- The bundled database (db.db): the tables the app reads before its first download.
-- DbManager.checkDBFiles() runs these statements once, on a database without them.
-- The content tables of IDataBase.CREATE_TABLES_QUERIES are created by SQLiteHelper.

-- Settings sent by getsettings: key, value, type (string, color, image, ...) and, for images, content.
-- Image settings carry a density suffix (_ldpi, _mdpi, _hdpi, _xdpi, _xxdpi); CacheManager reads
-- only image rows whose content is not null.
CREATE TABLE IF NOT EXISTS app_settings (id INTEGER PRIMARY KEY NOT NULL,
    key VARCHAR NOT NULL UNIQUE,
    value VARCHAR DEFAULT '',
    type VARCHAR DEFAULT '',
    content BLOB);

-- Controllers (screens and menu entries). id is the controller name, android_controller the
-- Activity (simple class name or a logical name of activities_name.json), controller_args the
-- JSON of its components, terms_url the page its terms box (accept_rules) shows, lat, lng and name
-- the pin of a map entry (LocationsOnMapActivity); these three are left out of other rows.
CREATE TABLE IF NOT EXISTS app_controllers (id VARCHAR DEFAULT '',
    instance_id VARCHAR NOT NULL UNIQUE,
    android_controller VARCHAR DEFAULT '',
    controller_args TEXT DEFAULT '',
    active VARCHAR DEFAULT 'YES',
    has_login VARCHAR DEFAULT 'NO',
    has_distance VARCHAR DEFAULT 'NO',
    has_internal_login VARCHAR DEFAULT 'NO',
    title_key VARCHAR DEFAULT '',
    icon_key VARCHAR DEFAULT '',
    main_category VARCHAR DEFAULT '',
    terms_url VARCHAR DEFAULT '',
    lat VARCHAR, lng VARCHAR, name VARCHAR,
    ordering INTEGER DEFAULT (0));

-- Points of interest shown by POIDetailActivity (cached for offline use).
CREATE TABLE IF NOT EXISTS app_points_of_interest (id INTEGER PRIMARY KEY NOT NULL,
    uniqueid VARCHAR NOT NULL UNIQUE,
    title VARCHAR DEFAULT '', name VARCHAR DEFAULT '', alias VARCHAR DEFAULT '',
    category VARCHAR DEFAULT '', category_id VARCHAR DEFAULT '', category_info VARCHAR DEFAULT '',
    address VARCHAR DEFAULT '', city VARCHAR DEFAULT '', zip VARCHAR DEFAULT '',
    lat DOUBLE DEFAULT (0.0), lng DOUBLE DEFAULT (0.0),
    email1 VARCHAR DEFAULT '', email2 VARCHAR DEFAULT '', website VARCHAR DEFAULT '', url VARCHAR DEFAULT '',
    phone1 VARCHAR DEFAULT '', phone2 VARCHAR DEFAULT '', phone3 VARCHAR DEFAULT '',
    link_name_1 VARCHAR DEFAULT '', link_name_2 VARCHAR DEFAULT '', link_url_1 VARCHAR DEFAULT '', link_url_2 VARCHAR DEFAULT '',
    app_link_android VARCHAR DEFAULT '', color VARCHAR DEFAULT '', icon VARCHAR DEFAULT '',
    image VARCHAR DEFAULT '', image_width VARCHAR DEFAULT '', image_height VARCHAR DEFAULT '',
    cover_gallery VARCHAR DEFAULT '', gallerypreview TEXT DEFAULT '',
    text TEXT DEFAULT '', comments TEXT DEFAULT '', rating TEXT DEFAULT '', social_feed TEXT DEFAULT '',
    social_accounts TEXT DEFAULT '', suggestions TEXT DEFAULT '',
    default_location VARCHAR DEFAULT '', last_update VARCHAR DEFAULT '',
    insertdate VARCHAR DEFAULT '', synchronized VARCHAR DEFAULT '');

-- Vouchers of the logged-in user shown by VoucherDetailActivity (read back by vcode and status).
CREATE TABLE IF NOT EXISTS app_user_vouchers (id INTEGER PRIMARY KEY NOT NULL,
    uniqueid VARCHAR NOT NULL UNIQUE,
    vcode VARCHAR DEFAULT '', status VARCHAR DEFAULT '',
    title VARCHAR DEFAULT '', name VARCHAR DEFAULT '', alias VARCHAR DEFAULT '',
    category VARCHAR DEFAULT '', category_id VARCHAR DEFAULT '', category_info VARCHAR DEFAULT '',
    address VARCHAR DEFAULT '', city VARCHAR DEFAULT '', zip VARCHAR DEFAULT '',
    lat DOUBLE DEFAULT (0.0), lng DOUBLE DEFAULT (0.0),
    email1 VARCHAR DEFAULT '', email2 VARCHAR DEFAULT '', website VARCHAR DEFAULT '', url VARCHAR DEFAULT '',
    phone1 VARCHAR DEFAULT '', phone2 VARCHAR DEFAULT '', phone3 VARCHAR DEFAULT '',
    link_name_1 VARCHAR DEFAULT '', link_name_2 VARCHAR DEFAULT '', link_url_1 VARCHAR DEFAULT '', link_url_2 VARCHAR DEFAULT '',
    app_link_android VARCHAR DEFAULT '', color VARCHAR DEFAULT '', icon VARCHAR DEFAULT '',
    image VARCHAR DEFAULT '', image_width VARCHAR DEFAULT '', image_height VARCHAR DEFAULT '',
    cover_gallery VARCHAR DEFAULT '', gallerypreview TEXT DEFAULT '',
    text TEXT DEFAULT '', rating TEXT DEFAULT '', social_feed TEXT DEFAULT '', suggestions TEXT DEFAULT '',
    currency VARCHAR DEFAULT '', qty VARCHAR DEFAULT '', value VARCHAR DEFAULT '',
    default_location VARCHAR DEFAULT '', last_update VARCHAR DEFAULT '',
    insertdate VARCHAR DEFAULT '', synchronized VARCHAR DEFAULT '');
