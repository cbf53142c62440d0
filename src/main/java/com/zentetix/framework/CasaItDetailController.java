/*
 * Hosts the detail screen as two fragments, a navigation bar and the content, and passes the bar's
 * button clicks to the content fragment. When a child activity returns UPDATE_NOTE set to true, as
 * CITNoteWriter does after saving or deleting, the bar is told that notes changed.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class CasaItDetailController extends FragmentActivity {
    private CasaItDetailNavbarFragment navbar;
    private CasaItDetailFragment detail;
    /**
     * Result code that CITNoteWriter sets; onActivityResult also accepts it as a request code.
     */
    public static int RESULT_CODE = 300;
    public static String UPDATE_NOTE = "update_note";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.casait_detail_container);
        addFragments();
    }

    public void addFragments() {
        navbar = new CasaItDetailNavbarFragment();
        detail = new CasaItDetailFragment();
        // The content fragment is the target for the bar's button clicks.
        navbar.setOnButtonsClickListener(detail);
        getSupportFragmentManager().beginTransaction().replace(R.id.navContainer, navbar).commit();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, detail).commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matching either code lets this pass whether the note screen was started with RESULT_CODE
        // as request code or only returned it.
        if (requestCode == RESULT_CODE || resultCode == RESULT_CODE) {
            if (data != null && data.hasExtra(UPDATE_NOTE)) {
                boolean updateNote = data.getBooleanExtra(UPDATE_NOTE, false);
                if (updateNote) {
                    navbar.onEventChanged(OnEventsChangeListener.EVENT_TYPE_SAVE_NOTES);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callback for changes made on other screens; EVENT_TYPE_SAVE_NOTES is its one event code,
     * sent after a note is saved or deleted.
     */
    public interface OnEventsChangeListener {

        public final static int EVENT_TYPE_SAVE_NOTES = 1;

        public void onEventChanged(int event);
    }
}
