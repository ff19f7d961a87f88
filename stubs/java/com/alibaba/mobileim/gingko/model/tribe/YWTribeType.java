// Stand-in for the IM SDK's tribe kinds.
package com.alibaba.mobileim.gingko.model.tribe;

public enum YWTribeType {
    CHATTING_GROUP, CHATTING_TRIBE
}
