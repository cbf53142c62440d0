/*
 * Groups string keys as interface constants, so any class can use them by name or by implementing
 * the interface.
 */
package com.zentetix.framework;

public interface ListHeaderComponents {
	
	String ECOMMERCE = "ecommerce";
	
	String VIEW_TITLE = "_view_title";
	
	String INFO_POINTS = "info_points";
	String LOCATIONS_HOME = "locations_home";
	String LOCATIONS = "locations";
	String FIND_LOCATION = "find_location";
	String VIDEOGALLERY = "videogallery";
	String APP_STD = "app_std_";
	String FAVORITES = "favorites";
	
	/**
	 * Several names differ from their values, for example COURSES is "activities" and BOOKINGS is
	 * "scheduler".
	 */
	String NEWS = "news";
	String PHOTOS = "photogalleries";
	String VIDEOS = "videogalleries";
	String COURSES = "activities";
	String BOOKINGS = "scheduler";
	String GROUP_PRODUCTS = "group_products";
	String PRODUCTS = "products";
	String STAFFS = "staffs";
	String EVENTS = "events";
	String SERVICES = "services";
	
}
