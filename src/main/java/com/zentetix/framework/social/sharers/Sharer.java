/*
 * Base class for the sharers: the constructor copies the item out of a string-keyed contents map
 * into string fields, turning absent entries into empty strings, and subclasses supply share().
 * buildMessage() joins those fields into the text the intent-based subclasses send.
 */
package com.zentetix.framework.social.sharers;

import android.app.Activity;
import android.content.pm.ResolveInfo;

import com.zentetix.framework.IPConstants;
import com.zentetix.framework.MainApplication;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

public abstract class Sharer
{
    protected Activity activity;
    protected ResolveInfo resolveInfo;
    protected HashMap<String, Object> contents;
    protected HashMap<String, String> adMap;

    protected String Id;
    protected String Url;
    protected String Title;
    protected String Description;
    protected String Image;
    protected String sectionId;
    protected String contentType;
    protected String contentId;

    public Sharer(Activity activity, ResolveInfo resolveInfo, HashMap<String, Object> contents)
    {
        this.activity = activity;
        this.resolveInfo = resolveInfo;
        this.contents = contents;

        Id = (contents.get("Id") != null) ? contents.get("Id").toString() : "";
        // An absent or empty Url falls back to the configured default app URL.
        Url = (contents.get("Url") != null && !"".equals(contents.get("Url").toString())) ? contents.get("Url").toString() : IPConstants.getKeySafely("app_std_app_default_url");
        Title = (contents.get("Title") != null) ? contents.get("Title").toString() : "";
        Description = (contents.get("Description") != null) ? contents.get("Description").toString() : "";
        Image = (contents.get("Image") != null) ? contents.get("Image").toString() : "";
        sectionId = (contents.get("sectionId") != null) ? contents.get("sectionId").toString() : "";
        // contentType is read from the same sectionId entry as sectionId.
        contentType = (contents.get("sectionId") != null) ? contents.get("sectionId").toString() : "";
        contentId = (contents.get("contentId") != null) ? contents.get("contentId").toString() : "";

        // A non-empty image name becomes a CDN address sized from the screen width on both sides.
        // With a width of 1080 and name pic.jpg, it ends in /<user id>/1080x1080/pic.jpg.
        if (Utils.isNotEmpty(Image) && Image.length() > 1)
        {
            Image = IPConstants.getKeySafely("base_cdn") + MainApplication.getResourceDescriptor().getUser_id() + "/" + activity.getResources().getDisplayMetrics().widthPixels
                    + "x" + activity.getResources().getDisplayMetrics().widthPixels + "/" + Image;
        }
    }

    /**
     * Joins Title, Description and a link on separate lines, then the localized shared-by text, a
     * space and the app name; values of one character or less are skipped. Each newline check
     * looks at the whole message so far, so an empty Description still adds a blank line. For
     * example, Title Sale, empty Description and Url abc give Sale, an empty line, abc, then the
     * shared-by line.
     */
    protected String buildMessage()
    {
        String message = "";

        if (Title != null && Title.length() > 1)
        {
            message += Title;
        }

        if (message.length() > 1)
        {
            message += "\n";
        }

        if (Description != null && Description.length() > 1)
        {
            message += Description;
        }

        if (message.length() > 1)
        {
            message += "\n";
        }

        // The link is Url if longer than one character, else Image, else the default app URL.
        if (Url != null && Url.length() > 1)
        {
            message += Url;
        }
        else if (Image != null && Image.length() > 1)
        {
            message += Image;
        }
        else
        {
            message += IPConstants.getKeySafely("app_std_app_default_url");
        }

        if (message.length() > 1)
        {
            message += "\n";
        }

        message += activity.getResources().getString(R.string.shared_by);

        message += " ";

        message += MainApplication.getResourceDescriptor().getApp_name();

        Debug.log("# message to be shared : \n" + message);

        return message;
    }

    public abstract void share();
}
