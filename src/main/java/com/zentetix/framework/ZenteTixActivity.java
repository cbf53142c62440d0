package com.zentetix.framework;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The standard content screen. It puts up the frame (navigation bar with back or menu button and
 * logo or title, app background, error view, share panel container and side menu drawer) and the
 * subclass inflates its own layout into it with setContentView(layout, scrollId).
 */
public abstract class ZenteTixActivity extends BaseAppActivity {

    /** Facebook permissions a screen asks for after its Facebook login: the profile fields it reads. */
    protected com.sromku.simple.fb.Permission[] permissions = {
            com.sromku.simple.fb.Permission.PUBLIC_PROFILE,
            com.sromku.simple.fb.Permission.EMAIL,
            com.sromku.simple.fb.Permission.USER_BIRTHDAY,
            com.sromku.simple.fb.Permission.USER_LOCATION };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zentetix_activity_frame);
        mRootLayout = (RelativeLayout) findViewById(R.id.content);
        bgContainer = (MemCacheableImageView) findViewById(R.id.background_container);
        offlineBody = (ErrorView) findViewById(R.id.eView);
        tvRetry = (android.widget.Button) findViewById(R.id.retry_button);

        // The screen's layout fills the area under the navigation bar.
        if (params != null)
            params.addRule(RelativeLayout.BELOW, headerId);

        setMainNavigationBar(headerId);
        setAppBackground();
        setNavigationButtons();
        setLeftMenu();
    }

    /**
     * The error view stays above the screen's layout, so a failed load is seen.
     */
    @Override
    public View setContentView(int layoutId, int scrollId) {
        View view = super.setContentView(layoutId, scrollId);
        if (offlineBody != null)
            offlineBody.bringToFront();
        return view;
    }

    /**
     * Styles the navigation bar found under headerId: app_navbar_color, the optional
     * app_std_navbar_image_bg image, and the "title_image" logo unless app_navbar_uses_logo is
     * "NO". Without a logo the bar shows the intent's "title" extra as text.
     */
    public void setMainNavigationBar(int headerId) {
        headerContainer = (LinearLayout) findViewById(headerId);
        header = headerContainer;
        logoContainer = (ImageView) headerContainer.findViewById(R.id.nav_logo);
        textContainer = (TextView) headerContainer.findViewById(R.id.nav_title);

        ImageManager imageManager = new ImageManager(this);
        String navColor = IPConstants.getKeySafely("app_navbar_color");
        if (navColor.length() > 0)
            headerContainer.setBackgroundColor(ColorParser.parseColorWithAlfa(navColor));
        Bitmap navBg = imageManager.getImageF("app_std_navbar_image_bg");
        if (navBg != null)
            headerContainer.setBackgroundDrawable(new BitmapDrawable(getResources(), navBg));

        boolean usesLogo = !(IPConstants.app_settings != null && IPConstants.app_settings.containsKey("app_navbar_uses_logo")
                && IPConstants.getKeySafely("app_navbar_uses_logo").equalsIgnoreCase("NO"));
        Bitmap logo = null;
        if (usesLogo) {
            logo = imageManager.getImageF("title_image");
            if (logo == null)
                logo = imageManager.getImageF("title_image_hdpi");
            if (logo == null)
                logo = imageManager.getImageF("title_image_ldpi");
        }
        logoContainer.setImageBitmap(logo);
        logoContainer.setVisibility(logo != null ? View.VISIBLE : View.GONE);

        textContainer.setTextColor(ColorParser.parseColor(IPConstants.getKeySafely("app_navbar_icons_color"), Color.BLACK));
        Object title = Utils.getBundleValue(getIntent(), "title");
        if (title != null)
            textContainer.setText(title.toString());
        textContainer.setVisibility(logo != null ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the global "main_bg" image behind the screen.
     */
    public void setAppBackground() {
        bgContainer.setVisibility(View.VISIBLE);
        bgContainer.loadImage(IPConstants.getKeySafely("main_bg"), true, null);
    }

    /**
     * The navigation bar's title, switched on in place of the logo.
     */
    public TextView getNavBarTextView() {
        logoContainer.setVisibility(View.GONE);
        textContainer.setVisibility(View.VISIBLE);
        return textContainer;
    }

    /**
     * Shows title as text in the navigation bar instead of the logo.
     */
    public void ableNavText(String title) {
        getNavBarTextView().setText(title);
    }

    public void ableNavText(String title, int color) {
        ableNavText(title);
        textContainer.setTextColor(color);
    }

    public void ableNavTextColor(String title, int color, Typeface typeface) {
        ableNavText(title, color);
        textContainer.setTypeface(typeface);
    }
}
