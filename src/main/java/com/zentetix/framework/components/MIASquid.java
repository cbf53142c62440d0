/*
 * Resolves dot-separated expressions of the form $mia.base.param[.value] into device values. get
 * handles the res, app_settings and location bases, and the getContext overloads handle the
 * context base against a map of activity bundle values. Both resolvers split the input with
 * parse_exp, compare the first segment case-insensitively with "$mia", branch on the second, and
 * return the input unchanged when it is malformed or its base is not handled. Malformed input is
 * reported by creating and immediately catching a MIASquidException, so only a stack trace is
 * printed and no exception leaves these methods.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.zentetix.framework.IPConstants;
import com.zentetix.framework.LocationProvider;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.UserData;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.exceptions.MIASquidException;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.HashMap;

/**
 * The MIA Squid is a expression language based on $mia.${base}.${param}[.${value}]
 * which resolves values on the device.
 * <p>
 * Expressions that cannot be resolved are returned unchanged.
 * <p>
 * You can use expression: <br>
 * $mia.res.string.key -> context.getString(key)<br>
 * $mia.app_settings.token -> session token<br>
 * $mia.app_settings.param -> IPConstants value of param<br>
 * $mia.location.lat / $mia.location.lng -> current position<br>
 * $mia.context.key -> value from the activity bundle<br>
 */
public class MIASquid {

    /**
     * Get squid value by expression  from string.
     *
     * @param context    of application
     * @param squid_exp expression
     * @return parsed expression
     */
    public static String get(Context context, String squid_exp) {
        // ret starts as the input, so every branch that fails leaves the expression unchanged.
        String ret = squid_exp;
        String[] parse_exp = parse_exp(squid_exp);
        // Input without a dot has one segment and goes to the invalid exp branch.
        if (parse_exp != null && parse_exp.length >= 2) {

            if (parse_exp[0].compareToIgnoreCase("$mia") != 0) {
                try {
                    throw new MIASquidException(squid_exp, "invalid first param exp");
                } catch (MIASquidException e) {
                    e.printStackTrace();
                }
                //abort parsing
            } else if (parse_exp[1].compareToIgnoreCase("res") == 0) {
                // Only the string resource type is handled; any other third segment keeps the
                // input, and segments after the key are ignored.
                if (parse_exp.length >= 3 && parse_exp[2].compareToIgnoreCase("string") == 0) {
                    if (parse_exp.length < 4) {
                        //abort parsing
                        try {
                            throw new MIASquidException(squid_exp, "invalid res string");
                        } catch (MIASquidException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String value = parse_exp[3];
                        int resId = 0;
                        try {
                            if (value != null && value.length() > 0) {
                                // getIdentifier gives 0 for an unknown name, and getString(0) then
                                // throws Resources.NotFoundException, which is caught so the
                                // expression comes back unchanged.
                                resId = context.getResources().getIdentifier(value, "string",
                                        context.getPackageName());
                            }
                            ret = context.getResources().getString(resId);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (parse_exp[1].compareToIgnoreCase("app_settings") == 0){
                if(parse_exp.length < 3) {
                    try {
                        throw new MIASquidException(squid_exp, "invalid setting");
                    } catch (MIASquidException e) {
                        e.printStackTrace();
                    }
                } else if(parse_exp[2].compareToIgnoreCase("token") == 0) {
                    Debug.log("# SQUID IS TRYING TO GET SESSION TOKEN");
                    // For $mia.app_settings.token the stored session token replaces the
                    // expression.
                    ret = SessionProvider.sessionManager(context).get(UserData.KEY_TOKEN);
                } else {
                    // Any other setting name is looked up in IPConstants, and an unknown name
                    // keeps the expression.
                    if(IPConstants.getKeySafely(parse_exp[2])==null) {
                        ret = squid_exp;
                    } else {
                        ret = IPConstants.getKeySafely(parse_exp[2]);
                    }

                }

            }   else if (parse_exp[1].compareToIgnoreCase("location") == 0){
             if(parse_exp.length < 3) {
                    try {
                        throw new MIASquidException(squid_exp, "invalid setting");
                    } catch (MIASquidException e) {
                        e.printStackTrace();
                    }
                } else {
                    LocationProvider provider = new LocationProvider(context);
                    // Only "lat" is checked, so any other third segment, such as
                    // "$mia.location.alt", returns the longitude.
                    if(parse_exp[2].compareToIgnoreCase("lat") == 0) {
                        ret = String.valueOf(provider.getPosition().getLat());
                    } else {
                        ret = String.valueOf(provider.getPosition().getLng());
                    }
                }
            }

                // Runs for every expression with at least two segments, including one with a wrong
                // first segment, where ret still equals the input.
                squid_exp = ret;
            }

         else {
            try {
                throw new MIASquidException(squid_exp, "invalid exp");
            } catch (MIASquidException e) {
                e.printStackTrace();
            }
        }
        return squid_exp;
    }

    /**
     * Resolves against all bundle values of the activity, printing the map first, with no instance
     * suffix on the key.
     */
    public static String getContext(Activity activity, String param) {
        HashMap<String,Object> map =  Utils.getBundleValues(activity);
        HashMapUtils.printObjectMap(map);
        String payload = getContext(map, param);
        return payload;
    }

    /**
     * For the two component base types, the owning container's instance id is appended, so
     * "$mia.context.user" for instance "42" looks up "user_42"; any other object, or a missing id
     * or activity, yields null.
     */
    public static String getContext(Object object, String param) {
        Activity activity = null;
        String instanceId = null;
        String payload = null;
        if(object instanceof MIABaseFragmentComponent) {
            instanceId = ((MIABaseFragmentComponent) object).getMiaBaseComponentContainer().getInstance_id();
            activity = ((MIABaseFragmentComponent) object).getMiaBaseComponentContainer().getActivity();
        } else if(object instanceof MIABaseServiceComponent) {
            instanceId = ((MIABaseServiceComponent) object).getMiaBaseComponentContainer().getInstance_id();
            activity = ((MIABaseServiceComponent) object).getMiaBaseComponentContainer().getActivity();
        }

        if(instanceId!=null && activity != null) {
            HashMap<String,Object> map =  Utils.getBundleValues(activity);
            payload = getContext(map, param + "_"+ instanceId);
        }

        return payload;
    }

    /**
     * Get squid value by expression  from context.
     *
     * @param context    values to look the key up in
     * @param squid_exp expression
     * @return parsed expression
     */
    public static String getContext(HashMap<String,Object> context, String squid_exp) {
        // Only the context base changes ret here, so $mia.res or any other base comes back
        // unchanged.
        String ret = squid_exp;
        String[] parse_exp = parse_exp(squid_exp);
        if (parse_exp != null && parse_exp.length >= 2) {

            if (parse_exp[0].compareToIgnoreCase("$mia") != 0) {
                try {
                    throw new MIASquidException(squid_exp, "invalid first param exp");
                } catch (MIASquidException e) {
                    e.printStackTrace();
                }
                //abort parsing
            } else if (parse_exp[1].compareToIgnoreCase("context") == 0){
                if(parse_exp.length < 3) {
                    try {
                        throw new MIASquidException(squid_exp, "invalid setting");
                    } catch (MIASquidException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The value goes through String.valueOf, so a key absent from the map returns
                    // the text "null" rather than the expression.
                    Object obj =  context.get(parse_exp[2] == null ? squid_exp : parse_exp[2]);
                    String val = String.valueOf(obj);
                    ret = val;
                }
                squid_exp = ret;
            }


        } else {
            try {
                throw new MIASquidException(squid_exp, "invalid exp");
            } catch (MIASquidException e) {
                e.printStackTrace();
            }
        }
        return squid_exp;
    }

    /**
     * Only the leading "$" is checked, not the full "$mia" prefix.
     */
    public static boolean isSquid(String string) {
        return string.startsWith("$");
    }

    /**
     * Returns the last dot segment of a $-prefixed key, such as "user" for "$mia.context.user",
     * and null for any other string.
     */
    public static String getKey(String key) {
        String ret = null;
        if(isSquid(key)) {
            String[] pieces = parse_exp(key);
            ret = pieces[pieces.length-1];
        }
        return ret;
    }

    private static String[] parse_exp(String squid_exp) {
        // Splits on literal dots; String.split drops trailing empty segments, so
        // "$mia.res.string." yields three segments and falls into the invalid res string case.
        String[] parse_exp = squid_exp.split("\\.");
        return parse_exp;
    }

}
