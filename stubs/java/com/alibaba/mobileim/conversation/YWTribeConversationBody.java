// Stand-in for the IM SDK's tribe (group) conversation body.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;

public class YWTribeConversationBody extends YWConversationBody {

    private final long tribeId;

    public YWTribeConversationBody(long tribeId) {
        this.tribeId = tribeId;
    }

    /** The stored tribe; an unknown id gives a tribe with only its id. */
    public YWTribe getTribe() {
        YWTribe tribe = IYWTribeService.getInstance().getTribe(tribeId);
        return tribe != null ? tribe : new YWTribe(tribeId);
    }
}
