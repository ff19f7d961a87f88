/*
 * Shared steps for the patient tests: opening the main screen at a page, finding a page's fragment
 * and list by tag, clicking a dialog's menu item or confirm button, and opening the screen a list
 * row starts. Every main screen built by mainAt is kept in a static list. After each test,
 * closeMainScreens closes each one and empties the list.
 */
package com.zensara.xkm.jobs.patient;

import android.os.Looper;
import android.widget.ListView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.XkmMainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The patients area's shared steps: opening the main screen's pages and their row menus. */
abstract class PatientJobSupport extends AppTestSupport {

    /**
     * Static, so it outlives each test instance. closeMainScreens must empty it, or controllers
     * would pile up from test to test.
     */
    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    /** The main screens a test opened are closed after it, so their pages stop listening. */
    @org.junit.After
    public void closeMainScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            try {
                // Lifecycle order is pause, stop, destroy. A RuntimeException from one controller
                // is swallowed so the rest still close.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        opened.clear();
    }

    static XkmMainActivity mainAt(int page) {
        // Builds and sets up a fresh main screen each call and records its controller for closing.
        org.robolectric.android.controller.ActivityController<XkmMainActivity> c = Robolectric.buildActivity(XkmMainActivity.class).setup();
        opened.add(c);
        XkmMainActivity main = c.get();
        main.showPage(page);
        // Idling the main looper after showPage runs posted work, so the page's fragment is
        // attached before callers look it up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static android.support.v4.app.Fragment page(XkmMainActivity main, int page) {
        // Pages are tagged "fragment_" plus the number, so page 4 is "fragment_4".
        // findFragmentByTag returns null when no fragment has that tag.
        return main.getSupportFragmentManager().findFragmentByTag("fragment_" + page);
    }

    /** Chooses a label in the row menu (PatientManageDialog) a patient list fragment shows. */
    static void chooseMenu(android.support.v4.app.Fragment fragment, String label) {
        // Idles first so a dialog shown by posted work is in the child fragment manager under the
        // tag "patient".
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                fragment.getChildFragmentManager().findFragmentByTag("patient");
        ListView menus = (ListView) dialog.getView().findViewById(R.id.lv_menus);
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            // Labels are matched with equals against each adapter item, and the first match is
            // clicked. If none matches, an AssertionError is thrown.
            if (label.equals(menus.getAdapter().getItem(i))) {
                menus.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu " + label);
    }

    /** Confirms the latest NormalNoteDialog. */
    static void confirm() {
        // Idling first lets a pending dialog show, so the latest alert dialog is the one
        // confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_sure).performClick();
    }

    /** Clicks the list row holding the name and returns the screen it starts. */
    static android.content.Intent openRow(android.app.Activity host, ListView list, String name, Class<?> target) {
        // Starts at 1, skipping row 0. Every row with the name is clicked in turn until one starts
        // the target screen.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                android.content.Intent intent = nextStarted(host, target);
                // If nextStarted gives null for this click, the search goes on to later rows with
                // the same name. An AssertionError is thrown if none starts the target.
                if (intent != null) return intent;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static ListView list(XkmMainActivity main, int page, int id) {
        // The fragment is looked up by the same tag as in page. A page that was never added fails
        // here with a NullPointerException.
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("fragment_" + page).getView().findViewById(id);
    }
}
