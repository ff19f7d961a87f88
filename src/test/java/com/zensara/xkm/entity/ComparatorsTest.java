/*
 * Sorts small lists of patients, department members, doctors and contacts with each comparator and
 * checks the resulting order of names. Each test builds entities that carry only a name (doctors
 * also get an id), sorts them with Collections.sort, and compares what names() extracts with the
 * expected list. The expected orders place Latin and Chinese names together by their first letter,
 * and put names that start with a digit or an underscore after all of them.
 */
package com.zensara.xkm.entity;

import static org.junit.Assert.assertEquals;

import com.zensara.xkm.db.model.DoctorModel;

import cynodex.com.tools.contact.ContactBean;
import cynodex.com.tools.contact.ContactsComparator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComparatorsTest {

    /**
     * Checks each item against the four entity types in turn and keeps the name of the one that
     * matches. An item of any other type is skipped, so the result can be shorter than the input,
     * and the assertion then fails on the length.
     */
    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof PatientInfo) names.add(((PatientInfo) o).getName());
            if (o instanceof DeptMembersInfo) names.add(((DeptMembersInfo) o).getName());
            if (o instanceof DoctorModel) names.add(((DoctorModel) o).getName());
            if (o instanceof ContactBean) names.add(((ContactBean) o).getName());
        }
        return names;
    }

    @Test
    public void patientsGoByPinyinLetterThenNameWithOthersLast() {
        List<PatientInfo> list = new ArrayList<>();
        for (String name : new String[]{"王五", "3床", "李四", "Anna", "刘备"}) {
            PatientInfo p = new PatientInfo();
            p.setName(name);
            list.add(p);
        }
        Collections.sort(list, new DptPatientsComparator());
        // 刘备 and 李四 share L and then go by name (刘 U+5218 before 李 U+674E).
        assertEquals(Arrays.asList("Anna", "刘备", "李四", "王五", "3床"), names(list));
    }

    @Test
    public void membersGoByPinyinLetter() {
        List<DeptMembersInfo> list = new ArrayList<>();
        for (String name : new String[]{"赵六", "_x", "陈一"}) {
            DeptMembersInfo m = new DeptMembersInfo();
            m.setName(name);
            list.add(m);
        }
        Collections.sort(list, new MembersComparator());
        assertEquals(Arrays.asList("陈一", "赵六", "_x"), names(list));
    }

    @Test
    public void doctorsGoAdminFirstThenByName() {
        List<DoctorModel> list = new ArrayList<>();
        for (String id : new String[]{"d_1", "d_2", "d_3"}) {
            DoctorModel d = new DoctorModel();
            d.setDoctorId(id);
            d.setName(id.equals("d_1") ? "Bob" : id.equals("d_2") ? "Zed" : "Amy");
            list.add(d);
        }
        // Only d_2 is marked as an admin, so Zed comes first even though it sorts last by name.
        // The other two follow by name, Amy before Bob, against their id order.
        Map<String, Boolean> admins = new HashMap<>();
        admins.put("d_2", true);
        Collections.sort(list, new DoctorComparator(admins));
        assertEquals(Arrays.asList("Zed", "Amy", "Bob"), names(list));
    }

    @Test
    public void contactsGoByPinyinLetterWithOthersLast() {
        List<ContactBean> list = new ArrayList<>();
        for (String name : new String[]{"周七", "110", "白九"}) {
            ContactBean c = new ContactBean();
            c.setName(name);
            list.add(c);
        }
        Collections.sort(list, new ContactsComparator());
        assertEquals(Arrays.asList("白九", "周七", "110"), names(list));
    }
}
