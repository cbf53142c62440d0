/*
 * Reads the app's navigation style from the shared settings map IPConstants.app_settings and reads
 * boolean flags from Intent extras, then combines both to choose the root activity class name and
 * the navbar's left button action and icon. The style checks each compare the NAVIGATION_TYPE
 * setting with one of the constant values, ignoring case. The container checks read one Intent
 * extra each through the same four-step fallback. getLeftIcon calls getLeftAction and then refines
 * the result using the activity stack size from ActivityUtils.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;

import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.MIANavBarComponent.NavbarActions;
import com.zentetix.framework.utils.ActivityUtils;
import com.zentetix.framework.utils.Debug;

import org.apache.commons.lang3.StringUtils;

public class NavigationHelper {

	/**
	 * Settings key whose value picks the navigation style; these fields are public static and not
	 * final, so assigning them changes what every check below matches.
	 */
	public static String NAVIGATION_TYPE = "app_std_root_controller_type";
	public static String LEFT_DRAWER_MENU = "sidemenu";
	public static String LEFT_DRAWER_MENU_TMPL1 = "sidemenu_tmpl1";
	public static String TABBAR = "tabbar";
	public static String TILEBOARD = "tileboard";
	public static String DASH_BOARD = "dashboard";
	public static String YES = "yes";

	/**
	 * True only when "grouped_navigation_item" equals "yes" ignoring case, so "YES" counts but
	 * "true" does not; a null, empty or keyless settings map gives false.
	 */
	public static boolean isGrouped(){
			if(IPConstants.app_settings != null && IPConstants.app_settings.size()>0 && IPConstants.app_settings.containsKey("grouped_navigation_item")){
				String menuNavigationType = IPConstants.getKeySafely("grouped_navigation_item");
				if(StringUtils.isNotEmpty(menuNavigationType) && menuNavigationType.equalsIgnoreCase(YES) ){
					return true;
				}
			}
		return false;
	}

	/**
	 * Same "yes" test for the "paged_dashboard" key; unlike the other checks, it calls containsKey
	 * without testing the map for null or empty first.
	 */
	public static boolean  isPaginatedDashBoard(){
		if(IPConstants.app_settings.containsKey("paged_dashboard")){
			String menuNavigationType = IPConstants.getKeySafely("paged_dashboard");
			if(StringUtils.isNotEmpty(menuNavigationType) && menuNavigationType.equalsIgnoreCase(YES) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Both "sidemenu" and "sidemenu_tmpl1" count as menu navigation, so the two templates share
	 * all menu behaviour below.
	 */
	public static boolean isMenuNavigation(){
		if(IPConstants.app_settings != null && IPConstants.app_settings.size()>0 && IPConstants.app_settings.containsKey(NAVIGATION_TYPE)){
			String menuNavigationType = IPConstants.getKeySafely(NAVIGATION_TYPE);
			if(StringUtils.isNotEmpty(menuNavigationType) && (menuNavigationType.equalsIgnoreCase(LEFT_DRAWER_MENU) || menuNavigationType.equalsIgnoreCase(LEFT_DRAWER_MENU_TMPL1)  )){
				return true;
			}
		}
        return false;
    }

	/**
	 * Since the setting holds a single value, at most one of this check and the dashboard and
	 * tileboard checks is true at a time.
	 */
	public static boolean isTabBarNavigation(){
		if(IPConstants.app_settings != null && IPConstants.app_settings.size()>0 && IPConstants.app_settings.containsKey(NAVIGATION_TYPE)){
			String menuNavigationType = IPConstants.getKeySafely(NAVIGATION_TYPE);
			if(StringUtils.isNotEmpty(menuNavigationType) && menuNavigationType.equalsIgnoreCase(TABBAR) ){
				return true;
			}
		}
		return false;
	}

	public static boolean isDashBoardNavigation(){
		if(IPConstants.app_settings != null && IPConstants.app_settings.size()>0 && IPConstants.app_settings.containsKey(NAVIGATION_TYPE)){
			String menuNavigationType = IPConstants.getKeySafely(NAVIGATION_TYPE);
			if(StringUtils.isNotEmpty(menuNavigationType) && menuNavigationType.equalsIgnoreCase(DASH_BOARD) ){
				return true;
			}
		}return false;
	}
	public static boolean isTileBoardNavigation(){
		if(IPConstants.app_settings != null && IPConstants.app_settings.size()>0 && IPConstants.app_settings.containsKey(NAVIGATION_TYPE)){
			String menuNavigationType = IPConstants.getKeySafely(NAVIGATION_TYPE);
			if(StringUtils.isNotEmpty(menuNavigationType) && menuNavigationType.equalsIgnoreCase(TILEBOARD) ){
				return true;
			}
		} return false;
	}

	public static boolean  isChildContainer(Activity act) { return isChildContainer(act.getIntent());
    }

	/**
	 * Tries four lookups of "isChild" in order and keeps the first non-null string. For example,
	 * an extra stored as boolean true makes both string reads return null, and the third step
	 * gives "true". A string extra "TRUE" is accepted, but "yes" or "1" gives false.
	 */
	public static boolean isChildContainer(Intent data) {
		String strIsChildContainer = null;
		boolean isChildContainer = false;

		// getExtras() returns null when the Intent has no extras, so the NullPointerException is
		// swallowed and the next lookup runs.
		try { strIsChildContainer = data.getExtras().getString("isChild");
        } catch (Exception e) {
        }
		if (strIsChildContainer == null) {
			try {
				strIsChildContainer = data
						.getStringExtra("isChild");
			} catch (Exception e) {
            }
		}
		if (strIsChildContainer == null) {
			// String.valueOf on a boolean is never null, so once this step succeeds the later
			// steps are skipped; they run only if it threw, for example when there are no extras.
			try { strIsChildContainer = String.valueOf(data.getExtras()
						.getBoolean("isChild", false));
            } catch (Exception e) {
            }
		}
		if (strIsChildContainer == null) {
			try { strIsChildContainer = String.valueOf(data.getBooleanExtra(
						"isChild", false));
            } catch (Exception e) {
            }
        }

		if (strIsChildContainer == null) {strIsChildContainer = "false";
        }

		// Boolean.parseBoolean does not throw; it returns true only for "true" in any case and
		// false for everything else.
		try { isChildContainer = Boolean.parseBoolean(strIsChildContainer);
        } catch (Exception e) {
        }
		return isChildContainer;
    }

	public static boolean  isTabContainer(Activity act) { return isTabContainer(act.getIntent());
    }

	/**
	 * Same fallback chain as isChildContainer, applied to the "isTab" extra.
	 */
	public static boolean isTabContainer(Intent data) {
		boolean isTabContainer = false;
		String strIsTabContainer = null;

		try {
			strIsTabContainer = data.getExtras().getString("isTab");
		} catch (Exception e) { }

		if (strIsTabContainer == null) {
			try {
				strIsTabContainer = data.getStringExtra("isTab");
			} catch (Exception e) { }
		}

		if (strIsTabContainer == null) {
			try {
				strIsTabContainer = String.valueOf(data.getExtras().getBoolean("isTab", false));
			} catch (Exception e) { }
		}

		if (strIsTabContainer == null) {
			try {
				strIsTabContainer = String.valueOf(data.getBooleanExtra("isTab", false));
			} catch (Exception e) { }
		}

		if (strIsTabContainer == null) {strIsTabContainer = "false";}
		try {
			isTabContainer = Boolean.parseBoolean(strIsTabContainer);
		} catch (Exception e) { }
		return isTabContainer;
	}

	public static boolean  isLoginContainer(Activity act) { return isLoginContainer(act.getIntent());
    }

	/**
	 * Same fallback chain, applied to the "isLogin" extra; the locals reuse the tab names, but
	 * only "isLogin" is read.
	 */
	public static boolean isLoginContainer(Intent data) {
		boolean isTabContainer = false;
		String strIsTabContainer = null;

		try {
			strIsTabContainer = data.getExtras().getString("isLogin");
		} catch (Exception e) { }

		if (strIsTabContainer == null) {
			try {
				strIsTabContainer = data.getStringExtra("isLogin");
			} catch (Exception e) { }
		}

		if (strIsTabContainer == null) {
			try {
				strIsTabContainer = String.valueOf(data.getExtras().getBoolean("isLogin", false));
			} catch (Exception e) { }
		}

		if (strIsTabContainer == null) {
			try {
				strIsTabContainer = String.valueOf(data.getBooleanExtra("isLogin", false));
			} catch (Exception e) { }
		}

		if (strIsTabContainer == null) {strIsTabContainer = "false";}
		try {
			isTabContainer = Boolean.parseBoolean(strIsTabContainer);
		} catch (Exception e) { }
		return isTabContainer;
	}


	public static boolean isDashboardMainContainer(Activity act) {
        return isDashboardMainContainer(act.getIntent());
    }

	/**
	 * Same fallback chain for the "isDashboardMain" extra, which getLeftIcon uses to tell the
	 * dashboard root apart from screens opened from it.
	 */
	public static boolean isDashboardMainContainer(Intent data) {
		String strIsDashboardMainContainer = null;
        boolean isDashboardMainContainer = false;

        try {strIsDashboardMainContainer = data.getExtras().getString("isDashboardMain");
        } catch (Exception e) { }

		if (strIsDashboardMainContainer == null) {
            try {
				strIsDashboardMainContainer = data.getStringExtra("isDashboardMain");
            } catch (Exception e) { }
        }

		if (strIsDashboardMainContainer == null) {
            try {
				strIsDashboardMainContainer = String.valueOf(data.getExtras().getBoolean("isDashboardMain", false));
            } catch (Exception e) { }
        }

		if (strIsDashboardMainContainer == null) {
            try {
				strIsDashboardMainContainer = String.valueOf(data.getBooleanExtra("isDashboardMain", false));
            } catch (Exception e) { }
        }

		if (strIsDashboardMainContainer == null) {strIsDashboardMainContainer = "false";}

        try {
			isDashboardMainContainer = Boolean.parseBoolean(strIsDashboardMainContainer);
        } catch (Exception e) { }

		return isDashboardMainContainer;
    }

	/**
	 * Builds a class name from ClassUtils.BASEPACKAGENAME plus a simple class name. Tab bar is the
	 * default, so a "tabbar" setting, an unknown value or a missing setting all yield
	 * AppTabBarActivity. Otherwise dashboard is tested first, then menu, then tileboard.
	 */
	public static String getNavActivity(){
		String packagename = ClassUtils.BASEPACKAGENAME+ AppTabBarActivity.class.getSimpleName();

		if(isDashBoardNavigation()){
			packagename = ClassUtils.BASEPACKAGENAME+ DashBoardActivity.class.getSimpleName();
		} else if(isMenuNavigation()){
			packagename = ClassUtils.BASEPACKAGENAME+ SlidingNavigationActivity.class.getSimpleName();
		} else if(isTileBoardNavigation()){
			packagename = ClassUtils.BASEPACKAGENAME+ TileBoardActivity.class.getSimpleName();
		}

		Debug.log("# NavigationHelper.getNavActivity: "+packagename);
		return packagename;
	}

	/**
	 * Starts from "f053" and changes it only per style. In tab bar mode the branch sets the same
	 * value, so the icon is always "f053". For tileboard and dashboard, back needs all three
	 * conditions: for example, a child screen with a stack size of 1 still gets "f00a". In menu
	 * mode, a NONE action keeps the default.
	 */
	public static String getLeftIcon(Activity act){
		//   radio_button_checked  f00a  L|R "f036" = lines
		//   f053 : <   "f053"

		String iconCode = "f053";
		// Computed for every style, although the tileboard and dashboard branch ignores it and
		// uses its own stack and container tests.
		NavbarActions leftAction = getLeftAction(act);

			if (isTabBarNavigation()) {
				if (leftAction == NavbarActions.LEFT_BUTTON_ACTION_BACK) {
					iconCode = "f053";
				}
			} else if (isTileBoardNavigation() || isDashBoardNavigation()) {
				Debug.log("§ main container ? "+isDashboardMainContainer(act));
				iconCode = (!isDashboardMainContainer(act) && ActivityUtils.getStackSize() >=2 &&  NavigationHelper.isChildContainer(act)) ? "f053" : "f00a";
			} else if (isMenuNavigation()) {
				if(leftAction== NavbarActions.LEFT_BUTTON_ACTION_BACK){
					iconCode = "f053";
				}else if(leftAction== NavbarActions.LEFT_BUTTON_ACTION_MENU){
					iconCode = "f036";
				}


			}

		return iconCode;
	}

	/**
	 * Defaults to NONE, which is returned for tab bar screens that are not children and for
	 * unknown styles. Tileboard and dashboard always get BACK. Menu navigation gets BACK when the
	 * screen is a child or the stack is not empty, and MENU otherwise.
	 */
	public static NavbarActions getLeftAction(Activity act){
		NavbarActions actions =  NavbarActions.NONE;

		boolean bChild=false;

		// A failure here, such as a null activity, is printed and treated as not a child.
		try{
			bChild = isChildContainer(act);
		}catch(Exception e){ e.printStackTrace();	}

		if(isTabBarNavigation() && bChild){
			actions = MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK;
		} else if(isTileBoardNavigation() || isDashBoardNavigation() ){
			actions = MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK;
		} else if(isMenuNavigation()){
			// Any stacked activity forces BACK; for example, with a stack size of 0 and no isChild
			// extra, the drawer MENU button is shown.
			bChild = (ActivityUtils.getStackSize() > 0)? true : bChild ;
			actions = (bChild)?
					MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK :
					MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_MENU;
		}

		return actions;
	}


}
