/*
 * Runs three end-to-end flows from the app prepared with the sidemenu layout, through StartApp
 * helpers, each waiting for the server's content before acting. The listing flow reuses the detail
 * helper of ListingsTest, stars a listing, finds it in the favourites controller and deletes it
 * there through a confirm dialog. The award flow logs in before opening the vouchers list. The
 * product flow opens the T-shirt list that SearchAndCategoriesTest builds.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.all;
import static com.zentetix.framework.StartApp.controller;
import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.row;
import static com.zentetix.framework.StartApp.startApp;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites kept from a listing's detail, a redeemed award's code opened from
 * the vouchers list, and the cart prices of the shop's products, from the app's start against the
 * stand-in server.
 */
@RunWith(AppTestRunner.class)
public class FavouritesAndLoyaltyCodeTest {

    private Application app;

    @Before
    public void prepare() {
        app = StartApp.prepare("sidemenu");
    }

    // the star of a tapped listing's detail lists it in favourites, where a long press deletes it
    @Test
    public void listingStarredInItsDetailIsListedInFavourites() throws Exception {
        startApp();
        // Opens the detail of row 1 of controller 1107. The fixed idle lets it finish loading
        // before the star is tapped.
        Activity detail = ListingsTest.detail(controller("1107"), 1);
        StartApp.idle(500);
        detail.findViewById(R.id.starBox).performClick();

        final Activity favourites = controller("1110");
        waitUntil(() -> find(favourites.getWindow().getDecorView(), "Two-room flat") != null);
        // A long press on the row opens a confirm dialog whose positive button deletes the
        // favourite. The list must then end empty, so it held only this listing.
        row(find(favourites.getWindow().getDecorView(), "Two-room flat")).performLongClick();
        StartApp.idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> StartApp.rows(favourites) == 0);
    }

    @Test
    public void redeemedAwardFromTheVouchersListShowsItsCodeAsQr() throws Exception {
        startApp();
        StartApp.loginDemoUser(app);
        final View vouchers = controller("1309").getWindow().getDecorView();
        waitUntil(() -> find(vouchers, "Free smoothie") != null);
        row(find(vouchers, "Free smoothie")).performClick();

        // nextStarted is given StartApp.STEP_MS to find the started award screen; null means the
        // tap started none.
        Intent intent = StartApp.nextStarted(LoyaltyAwardRedeemedActivity.class, StartApp.STEP_MS);
        assertNotNull(intent);
        final View code = StartApp.open(intent).getWindow().getDecorView();
        // The QR image is recognised as the ImageView holding a bitmap 360 pixels wide, polled
        // until the code has been drawn.
        waitUntil(() -> all(code, ImageView.class).stream().anyMatch(i -> i.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) i.getDrawable()).getBitmap().getWidth() == 360));
        // The label for status 1 and the code uv2 must both be shown on the screen.
        assertNotNull(find(code, Utils.getLoyaltyLabelByStatus(app, 1)));
        assertNotNull(find(code, "uv2"));
    }

    @Test
    public void discountedProductShowsItsOriginalPriceAndDiscount() throws Exception {
        final View products = StartApp.open(SearchAndCategoriesTest.tshirts()).getWindow().getDecorView();
        waitUntil(() -> find(products, "Club T-shirt") != null && find(products, "Training T-shirt") != null);
        View discounted = row(find(products, "Club T-shirt"));
        // trim drops padding around the label texts. The product without a discount hides its
        // whole price block instead.
        assertEquals("24.90 €", ((TextView) discounted.findViewById(R.id.priceLabel1)).getText().toString().trim());
        assertEquals("- 20 %", ((TextView) discounted.findViewById(R.id.priceLabel2)).getText().toString().trim());
        assertEquals(View.GONE, row(find(products, "Training T-shirt")).findViewById(R.id.prices_container).getVisibility());
    }
}
