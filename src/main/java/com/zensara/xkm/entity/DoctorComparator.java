/*
 * Orders doctors so that those marked true in the admin map come first, then by name in natural
 * String order.
 */
package com.zensara.xkm.entity;

import com.zensara.xkm.db.model.DoctorModel;

import java.util.Comparator;
import java.util.Map;

public class DoctorComparator implements Comparator<DoctorModel> {

    private Map<String, Boolean> adminMap;

    public DoctorComparator(Map<String, Boolean> adminMap) {
        this.adminMap = adminMap;
    }

    /**
     * compare reads adminMap, so this constructor leaves nothing for it to use; instances meant
     * for sorting need the map-taking constructor.
     */
    public DoctorComparator() {

    }

    @Override
    public int compare(DoctorModel lhs, DoctorModel rhs) {

        Boolean lBoolean = adminMap.get(lhs.getDoctorId());
        Boolean rBoolean = adminMap.get(rhs.getDoctorId());

        // A doctor id missing from the map, or mapped to null, counts as not an admin.
        boolean lAdmin = lBoolean != null && lBoolean.booleanValue();
        boolean rAdmin = rBoolean != null && rBoolean.booleanValue();

        if (lAdmin != rAdmin) {
            return lAdmin ? -1 : 1;
        }

        // Both names must be non-null here.
        return lhs.getName().compareTo(rhs.getName());
    }

}
