// Stand-in for the IM SDK's core: login state and user, tribe service, connection listeners.
package com.alibaba.mobileim;

import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.List;

public class YWIMCore {

    private static final List<IYWConnectionListener> connectionListeners = new ArrayList<>();

    public YWLoginState getLoginState() {
        return IYWLoginService.getInstance().getLoginState();
    }

    public String getLoginUserId() {
        return IYWLoginService.getInstance().getLoginUserId();
    }

    public IYWTribeService getTribeService() {
        return IYWTribeService.getInstance();
    }

    /** Kept for the application; with no connection to a server here, it is never called. */
    public void addConnectionListener(IYWConnectionListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.add(listener);
        }
    }
}
