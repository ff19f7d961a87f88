/*
 * Checks the session values that LoginerInfoVo.putValues and DepartVo.putValues write through
 * SharedPrefenceUtil. putValues(false) stores the user id, the phone and the IM password but no
 * department. putValues(true) adds the first department's id, type and access. DepartVo.putValues
 * then switches the id, name and type to another department and leaves the user's name in place.
 */
package com.zensara.xkm.vo;

import com.zensara.xkm.AppTestSupport;
import com.zensara.xkm.util.SharedPrefenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The session prefs that the login writes and the launcher and screens read. */
@RunWith(RobolectricTestRunner.class)
public class SessionPrefsTest extends AppTestSupport {

    @Test
    public void loginValuesThenTheChosenDepartment() throws Exception {
        // registerDepartment from the base class registers on the server; the phone is set by hand
        // because putValues stores it.
        LoginerInfoVo user = registerDepartment("13100131001", "周医生");
        user.setPhone("13100131001");

        // Several departments: the user and IM account are stored, the department is chosen later.
        user.putValues(false);
        assertEquals(user.getUserId(), SharedPrefenceUtil.getString("userId", null));
        assertEquals("13100131001", SharedPrefenceUtil.getString("user_phone", null));
        // The IM password is stored under a key that is itself the stored im_account value, so it
        // takes two lookups to read.
        assertEquals(user.getImpass(), SharedPrefenceUtil.getString(SharedPrefenceUtil.getString("im_account", null), null));
        assertNull(SharedPrefenceUtil.getString("departId", null));

        user.putValues(true);
        DepartVo first = user.getDepart().get(0);
        assertEquals(first.getId(), SharedPrefenceUtil.getString("departId", null));
        // The registering user's type in the new department reads back as 31.
        assertEquals(31, SharedPrefenceUtil.getInt("type", 0));
        assertEquals(first.getAccess(), SharedPrefenceUtil.getInt("access", 0));

        // This department exists only locally; it is never registered on the server.
        DepartVo other = new DepartVo();
        other.setId("Department_other");
        other.setName("心内科");
        other.setType(33);
        other.putValues();
        assertEquals("Department_other", SharedPrefenceUtil.getString("departId", null));
        assertEquals("心内科", SharedPrefenceUtil.getString("departName", null));
        assertEquals(33, SharedPrefenceUtil.getInt("type", 0));
        // The name written by the user's putValues survives the department switch.
        assertEquals("周医生", SharedPrefenceUtil.getString("name", null));
    }
}
