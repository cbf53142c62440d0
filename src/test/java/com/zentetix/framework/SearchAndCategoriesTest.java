/*
 * Exercises list searching, category filtering and category drill-down on component screens opened
 * from the side menu. tshirts() walks the shop's rows down to the T-shirts products intent, and
 * two tests reuse it. search() types a query and fires the search editor action, and tap() clicks
 * a visible row by its text. Row counts are polled with waitUntil because the lists fill after
 * their screens open.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.list;
import static com.zentetix.framework.StartApp.menu;
import static com.zentetix.framework.StartApp.rows;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * Searching and filtering a list, and drilling down through the shop's categories,
 * on the component screens the stand-in server defines, from the started app.
 */
@RunWith(AppTestRunner.class)
public class SearchAndCategoriesTest {

    private Application app;

    @Before
    public void prepare() {
        // Only the app is prepared here; each test opens its own screens, the menu ones through
        // menu().
        app = StartApp.prepare("sidemenu");
    }

    @Test
    public void aCategoryWithChildrenOpensItsChildrenAndALeafItsProducts() throws Exception {
        Activity tshirts = StartApp.open(tshirts());
        // T-shirts has no child categories, so its screen lists its two products.
        waitUntil(() -> rows(tshirts) == 2);
        assertTrue(texts(tshirts).containsAll(Arrays.asList("Club T-shirt", "Training T-shirt")));
    }

    // the search bar (through the search component, a query of two words) and the inline search field
    @Test
    public void aQueryReloadsTheListWithTheMatchingRows() throws Exception {
        Activity news = menu("1002");
        waitUntil(() -> rows(news) == 4);
        assertEquals("Search", ((EditText) news.getWindow().getDecorView().findViewWithTag("search")).getHint().toString());
        // The field is found by its "search" tag, and its hint is checked first; search() then
        // submits the two-word query.
        search((EditText) news.getWindow().getDecorView().findViewWithTag("search"), "yoga retreat");
        waitUntil(() -> rows(news) == 1);
        assertTrue(texts(news).contains("Yoga retreat"));

        Activity info = StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1013"));
        waitUntil(() -> rows(info) == 3);
        // The info list uses its own searchView field; the partial word "lock" still finds
        // "Lockers".
        search((EditText) info.findViewById(R.id.searchView), "lock");
        waitUntil(() -> rows(info) == 1);
        assertTrue(texts(info).contains("Lockers"));
    }

    // a category picked in the picker reloads the products with its filter
    @Test
    public void aPickedCategoryFiltersTheProducts() throws Exception {
        // Built through an ActivityController instead of open(), so the test can pause and resume
        // this screen after the picker closes.
        ActivityController<ComponentContainer> shown = Robolectric.buildActivity(ComponentContainer.class, tshirts()).setup();
        Activity products = shown.get();
        waitUntil(() -> rows(products) == 2);

        StartApp.tap(find(products.getWindow().getDecorView(), "Categories"));
        Activity picker = StartApp.open(StartApp.nextStarted(ComponentContainer.class, StartApp.STEP_MS));
        waitUntil(() -> texts(picker).contains("Supplements"));
        tap(picker, "Supplements");
        // Picking a row finishes the picker and returns to the products screen.
        assertTrue(picker.isFinishing());

        // The filtered list is awaited only after the products screen is paused and resumed, as
        // returning to it would do.
        shown.pause().resume();
        waitUntil(() -> rows(products) == 1);
        assertTrue(texts(products).containsAll(Arrays.asList("Protein bar", "18")));
    }

    /** The shop's menu entry, its row Sportswear, then the row T-shirts: the products screen it starts. */
    static Intent tshirts() throws Exception {
        Activity shop = menu("1008");
        waitUntil(() -> rows(shop) == 5);
        tap(shop, "Sportswear");
        Activity sportswear = StartApp.open(StartApp.next(ComponentContainer.class));
        waitUntil(() -> rows(sportswear) == 1);
        tap(sportswear, "T-shirts");
        return StartApp.next(ComponentContainer.class);
    }

    private static void search(EditText field, String text) {
        field.setText(text);
        // The search editor action is sent after the text is set, as the keyboard's search key
        // would send it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> texts(Activity screen) {
        return StartApp.texts(screen.getWindow().getDecorView());
    }

    /** Taps the shown row that reads text. */
    private static void tap(Activity screen, String text) {
        RecyclerView list = list(screen);
        // Only attached children are scanned, so the row must be on screen; a missing row fails
        // with an AssertionError that names the text.
        for (int i = 0; i < list.getChildCount(); i++)
            if (StartApp.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no row " + text);
    }
}
