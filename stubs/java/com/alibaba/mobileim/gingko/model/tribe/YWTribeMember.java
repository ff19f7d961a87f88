// Stand-in for the IM SDK's tribe member.
package com.alibaba.mobileim.gingko.model.tribe;

public interface YWTribeMember {
    String getUserId();

    /** 1 host, 2 manager, 4 ordinary member: lower is higher. */
    int getTribeRole();
}
