/*
 * Translates, in both directions, between the section keys used for content and the simple class
 * names of the detail screens that show them. getSectionFromActivity first resolves its input
 * through getAndroidActivityFromActivity, which tries MIAClassFactory and then a class path. It
 * then matches the simple name case-insensitively against the NAME constants in a fixed order.
 * getActivityFromSection matches a key against the SECTION constants in the same order. Unknown
 * input gives an empty string both ways.
 */
package com.zentetix.framework.utils;

import com.zentetix.framework.BookingDetailActivity;
import com.zentetix.framework.CourseDetailActivity;
import com.zentetix.framework.EComProductDetailActivity;
import com.zentetix.framework.EventDetailActivity;
import com.zentetix.framework.GiftDetailActivity;
import com.zentetix.framework.LocationDetailActivity;
import com.zentetix.framework.NewsDetailActivity;
import com.zentetix.framework.POIDetailActivity;
import com.zentetix.framework.ProductDetailActivity;
import com.zentetix.framework.ServiceDetailActivity;
import com.zentetix.framework.StaffDetailActivity;
import com.zentetix.framework.VideoDetailActivity;
import com.zentetix.framework.VoucherDetailActivity;
import com.zentetix.framework.VoucherPaymentDetailActivity;
import com.zentetix.framework.components.MIAClassFactory;

public class ClassUtils
{
	/**
	 * Several section keys share a value: BOOKING, VOUCHER and VOUCHER_PAYMENT are all empty, and
	 * GIFT equals NEWS. Because the lookups stop at the first match, constant order decides the
	 * result for shared values.
	 */
	public static final String NEWS_SECTION = "news";
	public static final String EVENT_SECTION = "events";
	public static final String POI_SECTION = "pois";
	public static final String LOCATION_SECTION = "locations";
	public static final String SERVICE_SECTION = "services";  
	public static final String STAFF_SECTION = "staff";
	public static final String PRODUCT_SECTION = "product";
	public static final String BOOKING_SECTION = "";
	public static final String COURSE_SECTION = "courses"; 
	public static final String ECOMMERCE_PRODUCT_SECTION = "ecommerce_product"; 
	public static final String GIFT_SECTION = "news"; 
	public static final String VIDEO_SECTION = "videogallery"; 
	public static final String VOUCHER_SECTION = "";
	public static final String VOUCHER_PAYMENT_SECTION = "";
	
	/**
	 * The names come from the classes themselves, so renaming a detail activity changes the string
	 * these lookups compare against.
	 */
	public static final String NEWS_NAME = NewsDetailActivity.class.getSimpleName();
    public static final String EVENT_NAME = EventDetailActivity.class.getSimpleName();
    public static final String POI_NAME = POIDetailActivity.class.getSimpleName();
    public static final String LOCATION_NAME = LocationDetailActivity.class.getSimpleName();
    public static final String SERVICE_NAME = ServiceDetailActivity.class.getSimpleName();
    public static final String STAFF_NAME = StaffDetailActivity.class.getSimpleName();
    public static final String PRODUCT_NAME = ProductDetailActivity.class.getSimpleName();
    public static final String BOOKING_NAME = BookingDetailActivity.class.getSimpleName();
    public static final String COURSE_NAME = CourseDetailActivity.class.getSimpleName();
    public static final String ECOMMERCE_PRODUCT_NAME = EComProductDetailActivity.class.getSimpleName();
    public static final String GIFT_NAME = GiftDetailActivity.class.getSimpleName();
    public static final String VIDEO_NAME = VideoDetailActivity.class.getSimpleName();
    public static final String VOUCHER_NAME = VoucherDetailActivity.class.getSimpleName();
    public static final String VOUCHER_PAYMENT_NAME = VoucherPaymentDetailActivity.class.getSimpleName();
	
	public static String getSectionFromActivity(String dashboard_action)
	{
		String controller = "";
		
		if(dashboard_action != null)
		{
			controller = getAndroidActivityFromActivity(dashboard_action);

			// A null here comes only from an empty dashboard_action. A non-empty name that no
			// lookup resolves comes back unchanged and is still compared.
			if(controller == null)
			{
				return "";
			}
		    
		    // GiftDetailActivity yields news, and the booking and voucher screens yield an empty
		    // string, the same value as an unknown screen.
		    if(controller.equalsIgnoreCase(NEWS_NAME))
			{
				return NEWS_SECTION;
			}
			else if(controller.equalsIgnoreCase(EVENT_NAME))
			{
				return EVENT_SECTION;
			}
			else if(controller.equalsIgnoreCase(POI_NAME))
			{
				return POI_SECTION;
			}
			else if(controller.equalsIgnoreCase(LOCATION_NAME))
			{
				return LOCATION_SECTION;
			}
			else if(controller.equalsIgnoreCase(SERVICE_NAME))
			{
				return SERVICE_SECTION;
			}
			else if(controller.equalsIgnoreCase(STAFF_NAME))
			{
				return STAFF_SECTION;
			}
			else if(controller.equalsIgnoreCase(PRODUCT_NAME))
			{
				return PRODUCT_SECTION;
			}
			else if(controller.equalsIgnoreCase(BOOKING_NAME))
			{
				return BOOKING_SECTION;
			}
			else if(controller.equalsIgnoreCase(COURSE_NAME))
			{
				return COURSE_SECTION;
			}
			else if(controller.equalsIgnoreCase(ECOMMERCE_PRODUCT_NAME))
			{
				return ECOMMERCE_PRODUCT_SECTION;
			}
			else if(controller.equalsIgnoreCase(GIFT_NAME))
			{
				return GIFT_SECTION;
			}
			else if(controller.equalsIgnoreCase(VIDEO_NAME))
			{
				return VIDEO_SECTION;
			}
			else if(controller.equalsIgnoreCase(VOUCHER_NAME))
			{
				return VOUCHER_SECTION;
			}
			else if(controller.equalsIgnoreCase(VOUCHER_PAYMENT_NAME))
			{
				return VOUCHER_PAYMENT_SECTION;
			}
		}
		
		// Reached for a null argument or a name that matches no constant.
		return "";
	}
	
	public static String getActivityFromSection(String section)
	{
	    // A key shared by several constants lands on the first one. So news returns NEWS_NAME,
	    // never GIFT_NAME, and an empty section returns BOOKING_NAME, never a voucher name.
	    if (section != null)
	    {
    		if(section.equalsIgnoreCase(NEWS_SECTION))
    		{
    			return NEWS_NAME;
    		}
    		else if(section.equalsIgnoreCase(EVENT_SECTION))
    		{
    			return EVENT_NAME;
    		}
    		else if(section.equalsIgnoreCase(POI_SECTION))
    		{
    			return POI_NAME;
    		}
    		else if(section.equalsIgnoreCase(LOCATION_SECTION))
    		{
    			return LOCATION_NAME;
    		}
    		else if(section.equalsIgnoreCase(SERVICE_SECTION))
    		{
    			return SERVICE_NAME;
    		}
    		else if(section.equalsIgnoreCase(STAFF_SECTION))
    		{
    			return STAFF_NAME;
    		}
    		else if(section.equalsIgnoreCase(PRODUCT_SECTION))
    		{
    			return PRODUCT_NAME;
    		}
    		else if(section.equalsIgnoreCase(BOOKING_SECTION))
    		{
    			return BOOKING_NAME;
    		}
    		else if(section.equalsIgnoreCase(COURSE_SECTION))
    		{
    			return COURSE_NAME;
    		}
    		else if(section.equalsIgnoreCase(ECOMMERCE_PRODUCT_SECTION))
    		{
    			return ECOMMERCE_PRODUCT_NAME;
    		}
    		else if(section.equalsIgnoreCase(GIFT_SECTION))
    		{
    			return GIFT_NAME;
    		}
    		else if(section.equalsIgnoreCase(VIDEO_SECTION))
    		{
    			return VIDEO_NAME;
    		}
    		else if(section.equalsIgnoreCase(VOUCHER_SECTION))
    		{
    			return VOUCHER_NAME;
    		}
    		else if(section.equalsIgnoreCase(VOUCHER_PAYMENT_SECTION))
    		{
    			return VOUCHER_PAYMENT_NAME;
    		}
	    }
		
		// Returned for a null or unknown section.
		return "";
	}
	
	/**
	 * Turns a controller name into a detail screen's simple class name. It tries MIAClassFactory
	 * first; if that yields nothing or throws, it tries Class.forName on the path from
	 * getActivityPath in com.zentetix.framework.ClassUtils. Exceptions from either are printed and
	 * skipped. Null or empty input returns null, and input that no lookup resolves is returned
	 * unchanged, so an unknown name Foo comes back as Foo.
	 */
	public static String getAndroidActivityFromActivity(String controller_class)
	{
        if (controller_class == null || controller_class.length() == 0)
        {
            return null;
        }

        Class<?> activityClass = null;

        try
        {
            activityClass = MIAClassFactory.getInstance().getActivityClass(controller_class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (activityClass == null)
        {
            try
            {
                activityClass = Class.forName(com.zentetix.framework.ClassUtils.getActivityPath(controller_class));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (activityClass != null)
        {
            // Only the simple name is kept, so a class found by full path is returned without its
            // package.
            controller_class = activityClass.getSimpleName();
        }
	    
		return controller_class;
	}
}
