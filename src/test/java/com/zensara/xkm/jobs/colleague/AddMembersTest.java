/*
 * Robolectric tests for the add-member screen, which is reached from the doctor group screen.
 * Members are typed in or picked through the contact selector, committed, and then checked against
 * the server's member list. A fake contacts provider is registered before each test, so every
 * contact picker here reads the same three rows. Robolectric only records the activities a screen
 * starts, so each test builds the next screen from the recorded intent. Each test then hands the
 * finished screen's result back to the caller with receiveResult, using the request intent.
 */
package com.zensara.xkm.jobs.colleague;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.R;
import com.zensara.xkm.ui.activity.AddmemberActivity;
import com.zensara.xkm.ui.activity.ContactSelectActivity;
import com.zensara.xkm.ui.activity.GroupDoctorActivity;
import com.zensara.xkm.ui.activity.SearchActivity;
import com.zensara.xkm.ui.activity.XkmMainActivity;
import com.zensara.xkm.vo.GetMembersVo;
import com.zensara.xkm.vo.LoginerInfoVo;
import com.zensara.xkm.entity.DeptMembersInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 34 with the contact pickers (73): adding department members, typed or from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class AddMembersTest extends AppTestSupport {

    /** The phone's contacts: one mobile, one landline. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row is a display name followed by a number. One number is written with dashes and
         * one is plain digits. The first test expects the dashed number to reach the server as
         * plain digits.
         */
        static final String[][] ROWS = {{"陈医生", "130-4000-0045"}, {"科室座机", "010-12345678"}, {"周医生", "13040000046"}};

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded; there is nothing to open.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The same five columns are returned for any URI: an id, display_name, the number in
            // data1, its type in data2 and an empty photo_uri.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1", "data2", "photo_uri"});
            for (int i = 0; i < ROWS.length; i++) {
                // The first selection argument, with its % wildcards removed, is used as a
                // substring filter. Null args give the empty string, which every name contains, so
                // all three rows come back. For example, args {"%周%"} reduce to one character that
                // only the third name contains.
                String like = args == null ? "" : args[0].replace("%", "");
                // A row matches on either its name or its number.
                if (ROWS[i][0].contains(like) || ROWS[i][1].contains(like)) {
                    // Ids start at 1, and data2 is 2 for every row, the ContactsContract value for
                    // a mobile number.
                    c.addRow(new Object[]{i + 1, ROWS[i][0], ROWS[i][1], 2, null});
                }
            }
            return c;
        }

        /**
         * Only query answers anything; the type lookup and the writes below return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void phoneContacts() {
        // Runs before each test and binds the provider to the ContactsContract authority, so
        // contact queries reach the fake rows.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /**
     * Reads page 0 of the first department's members from the server and returns their phones in
     * server order. The body is not null-checked.
     */
    static List<String> serverPhones(LoginerInfoVo me) throws Exception {
        GetMembersVo members = webService().getDeptMembers(me.getDepart().get(0).getId(), 0).execute().body();
        List<String> phones = new ArrayList<>();
        for (DeptMembersInfo m : members.getUsers()) {
            phones.add(m.getPhone());
        }
        return phones;
    }

    static AddmemberActivity fromDoctorGroup() {
        // Type 33 is the extra the role screen passes for doctors, as ColleaguesTest checks.
        GroupDoctorActivity doctors = Robolectric.buildActivity(GroupDoctorActivity.class,
                new Intent().putExtra("type", 33)).setup().get();
        // The add button only records an intent; the add screen is built from that intent on the
        // next line.
        doctors.findViewById(R.id.iv_add).performClick();
        return Robolectric.buildActivity(AddmemberActivity.class, started(doctors, AddmemberActivity.class)).setup().get();
    }

    @Test
    public void typedMemberAndPhoneContactAreAddedToTheDepartment() throws Exception {
        LoginerInfoVo me = loggedIn("13040000041", "张主任");
        XkmMainActivity main = Robolectric.buildActivity(XkmMainActivity.class).setup().get();
        final ListView colleagues = (ListView) ColleaguesTest.page(main, 2).findViewById(R.id.lv_list);
        // Two rows before anything is added: the list header and the logged-in user.
        waitFor(() -> colleagues.getAdapter().getCount() == 2);
        final AddmemberActivity add = fromDoctorGroup();
        ((EditText) add.findViewById(R.id.et_name)).setText("王医生");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13040000042");
        // The typed member is added before the contact pick; the server check after the commit
        // expects both.
        add.findViewById(R.id.tv_add).performClick();

        add.findViewById(R.id.tv_menu).performClick();
        // The request intent is kept so the picker's result can be delivered back under it.
        Intent toContacts = shadowOf(add).getNextStartedActivityForResult().intent;
        ContactSelectActivity pick = Robolectric.buildActivity(ContactSelectActivity.class, toContacts).setup().get();
        final ListView contacts = (ListView) pick.findViewById(R.id.lv_contacts);
        // With no filter the provider yields all three rows, so the wait ends once the picker has
        // loaded every one.
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
        // The row is found by name, so the test does not depend on the order the picker lists rows
        // in.
        for (int i = 0; i < 3; i++) {
            if ("陈医生".equals(((cynodex.com.tools.contact.ContactBean) contacts.getAdapter().getItem(i)).getName())) {
                shadowOf(contacts).performItemClick(i);
            }
        }
        pick.findViewById(R.id.tv_commit).performClick();
        assertTrue(pick.isFinishing());
        // Delivers the picker's result to the add screen by hand, since Robolectric does not
        // deliver it.
        shadowOf(add).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        add.findViewById(R.id.tv_commit).performClick();
        // The commit finishes the screen asynchronously, so the test polls before reading the
        // result code.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        List<String> phones = serverPhones(me);
        // The failure message prints the server's phone list.
        assertTrue(phones.toString(), phones.contains("13040000042") && phones.contains("13040000045"));
        // Four rows: the header, the logged-in user and the two new members.
        waitFor(() -> colleagues.getAdapter().getCount() == 4);
    }

    @Test
    public void emptyNameIsRefused() throws Exception {
        loggedIn("13040000051", "张主任");
        AddmemberActivity add = fromDoctorGroup();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13040000052");
        add.findViewById(R.id.tv_commit).performClick();
        assertEquals(add.getString(R.string.hint_input_name), ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void searchingContactsForwardsThePickToTheAddScreen() throws Exception {
        loggedIn("13040000061", "张主任");
        AddmemberActivity add = fromDoctorGroup();
        add.findViewById(R.id.tv_menu).performClick();
        Intent toContacts = shadowOf(add).getNextStartedActivityForResult().intent;
        ContactSelectActivity pick = Robolectric.buildActivity(ContactSelectActivity.class, toContacts).setup().get();
        pick.findViewById(R.id.iv_search).performClick();
        Intent toSearch = started(pick, SearchActivity.class);
        // With FLAG_ACTIVITY_FORWARD_RESULT, the search screen's result goes past the picker to
        // the add screen. The test therefore delivers the search result straight to add, under the
        // picker's request intent.
        assertTrue((toSearch.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("周");
        final ListView found = (ListView) search.findViewById(R.id.lv_list);
        waitFor(() -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        search.findViewById(R.id.bt_sure).performClick();
        shadowOf(add).receiveResult(toContacts, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        ListView members = (ListView) add.findViewById(R.id.lv_list);
        assertEquals(2, members.getAdapter().getCount());
    }
}
