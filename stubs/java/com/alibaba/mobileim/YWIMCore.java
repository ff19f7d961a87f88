// Stand-in for the IM SDK's core: login state and user, tribe service, connection listeners.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.tribe.IYWTribeService;

public class YWIMCore {

    public YWLoginState getLoginState() {
        return IYWLoginService.getInstance().getLoginState();
    }

    public String getLoginUserId() {
        return IYWLoginService.getInstance().getLoginUserId();
    }

    public IYWTribeService getTribeService() {
        return IYWTribeService.getInstance();
    }

    /** With no connection to a server here, there is nothing to tell the listener. */
    public void addConnectionListener(IYWConnectionListener listener) {
    }
}
