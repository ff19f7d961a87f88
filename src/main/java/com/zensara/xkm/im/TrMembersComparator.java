/*
 * Orders tribe members by role value looked up by im id, then sort order, then name.
 */
package com.zensara.xkm.im;

import com.zensara.xkm.db.model.DoctorTempModel;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TrMembersComparator implements Comparator<DoctorTempModel> {

    private Map<String, Integer> roleMap;

    public void setRoleMap(Map<String, Integer> roleMap) {
        this.roleMap = roleMap;
    }

    @Override
    public int compare(DoctorTempModel lhs, DoctorTempModel rhs) {

        if (roleMap == null) {
            roleMap = new HashMap<String, Integer>();
        }
        // Each compared member's im id must be in roleMap, because a missing key returns null and
        // unboxing it to int throws.
        int lRole = roleMap.get(lhs.getImid());
        int rRole = roleMap.get(rhs.getImid());

        int result;
        if (lRole != rRole) {
            // Lower role values sort first, e.g. roles 1 and 3 give -2, so the member with role 1
            // comes earlier.
            result = lRole - rRole;
        } else {
            /** 角色相同时按排序值和名称比较 */
            result = lhs.getSortOrder() - rhs.getSortOrder();
            if (result == 0) {
                result = lhs.getName().compareTo(rhs.getName());
            }
        }

        return result;
    }
}
