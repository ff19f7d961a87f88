// Stand-in for the IM SDK's tribe service and its server: tribes, members and roles in memory.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One store for the process. Calls that would reach the server need a logged-in user and answer
 * through their callback on the calling thread. Roles: 1 host, 2 manager, 4 ordinary member.
 */
public class IYWTribeService {

    public static final int ROLE_HOST = 1;
    public static final int ROLE_MANAGER = 2;
    public static final int ROLE_MEMBER = 4;

    private static final IYWTribeService INSTANCE = new IYWTribeService();

    private final Map<Long, YWTribe> tribes = new LinkedHashMap<>();
    private final Map<Long, LinkedHashMap<String, Integer>> members = new LinkedHashMap<>();
    private long nextId = 10000001L;

    public static IYWTribeService getInstance() {
        return INSTANCE;
    }

    /** The tribes the logged-in user belongs to (none when logged out). */
    public synchronized List<YWTribe> getAllTribes() {
        List<YWTribe> result = new ArrayList<>();
        String user = IYWLoginService.getInstance().getLoginUserId();
        for (Map.Entry<Long, LinkedHashMap<String, Integer>> entry : members.entrySet()) {
            if (user != null && entry.getValue().containsKey(user)) {
                result.add(tribes.get(entry.getKey()));
            }
        }
        return result;
    }

    public void getAllTribesFromServer(IWxCallback callback) {
        if (loggedIn(callback)) {
            answer(callback, getAllTribes(), 0);
        }
    }

    public synchronized YWTribe getTribe(long tribeId) {
        return tribes.get(tribeId);
    }

    public void getTribeFromServer(IWxCallback callback, long tribeId) {
        if (loggedIn(callback)) {
            answer(callback, getTribe(tribeId), tribeId);
        }
    }

    /** Answers with an ArrayList of WXTribeMember, hosts and managers first. */
    public void getMembers(IWxCallback callback, long tribeId) {
        answer(callback, memberList(tribeId), tribeId);
    }

    public void getMembersFromServer(IWxCallback callback, long tribeId) {
        if (loggedIn(callback)) {
            getMembers(callback, tribeId);
        }
    }

    /** Makes a tribe with the logged-in user as host and the given users as members. */
    public void createTribe(IWxCallback callback, YWTribeCreationParam param) {
        if (!loggedIn(callback)) {
            return;
        }
        String user = IYWLoginService.getInstance().getLoginUserId();
        YWTribe tribe;
        synchronized (this) {
            while (tribes.containsKey(nextId)) {
                nextId++;
            }
            tribe = new YWTribe(nextId++);
            tribe.setTribeName(param.getTribeName());
            tribe.setTribeNotice(param.getNotice());
            LinkedHashMap<String, Integer> roles = new LinkedHashMap<>();
            roles.put(user, ROLE_HOST);
            for (String id : param.getUsers()) {
                if (id != null && !roles.containsKey(id)) {
                    roles.put(id, ROLE_MEMBER);
                }
            }
            tribes.put(tribe.getTribeId(), tribe);
            members.put(tribe.getTribeId(), roles);
        }
        answer(callback, tribe, tribe.getTribeId());
    }

    /** Members of the tribe may invite others; those already in it are left as they are. */
    public void inviteMembers(IWxCallback callback, long tribeId, List<String> userIds) {
        if (!loggedIn(callback)) {
            return;
        }
        YWTribe tribe;
        synchronized (this) {
            tribe = tribes.get(tribeId);
            LinkedHashMap<String, Integer> roles = members.get(tribeId);
            if (tribe != null && roles.containsKey(IYWLoginService.getInstance().getLoginUserId())) {
                for (String id : userIds) {
                    if (id != null && !roles.containsKey(id)) {
                        roles.put(id, ROLE_MEMBER);
                    }
                }
            } else {
                tribe = null;
            }
        }
        answer(callback, tribe, tribeId);
    }

    /** Only a host or manager may expel, and only someone of a lower rank. */
    public void expelMember(IWxCallback callback, long tribeId, String userId) {
        if (!loggedIn(callback)) {
            return;
        }
        int error = 0;
        synchronized (this) {
            LinkedHashMap<String, Integer> roles = members.get(tribeId);
            Integer own = roles == null ? null : roles.get(IYWLoginService.getInstance().getLoginUserId());
            Integer target = roles == null ? null : roles.get(userId);
            if (roles == null || target == null) {
                error = 4;
            } else if (own == null || own >= ROLE_MEMBER || own >= target) {
                error = 5;
            } else {
                roles.remove(userId);
            }
        }
        if (error == 0) {
            answer(callback, userId, tribeId);
        } else if (callback != null) {
            callback.onError(error, error == 4 ? "no such tribe member: " + userId : "no right to expel " + userId);
        }
    }

    public void exitFromTribe(IWxCallback callback, long tribeId) {
        if (!loggedIn(callback)) {
            return;
        }
        boolean removed;
        synchronized (this) {
            LinkedHashMap<String, Integer> roles = members.get(tribeId);
            removed = roles != null && roles.remove(IYWLoginService.getInstance().getLoginUserId()) != null;
        }
        if (removed) {
            answer(callback, tribeId, tribeId);
        } else if (callback != null) {
            callback.onError(4, "not a member of tribe " + tribeId);
        }
    }

    /**
     * Joins the tribe, making it first when the id is new (a department tribe whose id comes from
     * the app's server); the first member becomes its host.
     */
    public void joinTribe(IWxCallback callback, long tribeId) {
        if (!loggedIn(callback)) {
            return;
        }
        String user = IYWLoginService.getInstance().getLoginUserId();
        YWTribe tribe;
        synchronized (this) {
            tribe = tribes.get(tribeId);
            if (tribe == null) {
                tribe = new YWTribe(tribeId);
                tribes.put(tribeId, tribe);
                members.put(tribeId, new LinkedHashMap<String, Integer>());
            }
            LinkedHashMap<String, Integer> roles = members.get(tribeId);
            if (!roles.containsKey(user)) {
                roles.put(user, roles.isEmpty() ? ROLE_HOST : ROLE_MEMBER);
            }
        }
        answer(callback, tribe, tribeId);
    }

    /** Sets the name and the notice; a null one is left as it was. */
    public void modifyTribeInfo(IWxCallback callback, long tribeId, String name, String notice) {
        if (!loggedIn(callback)) {
            return;
        }
        YWTribe tribe;
        synchronized (this) {
            tribe = tribes.get(tribeId);
            LinkedHashMap<String, Integer> roles = members.get(tribeId);
            if (tribe != null && roles.containsKey(IYWLoginService.getInstance().getLoginUserId())) {
                if (name != null) {
                    tribe.setTribeName(name);
                }
                if (notice != null) {
                    tribe.setTribeNotice(notice);
                }
            } else {
                tribe = null;
            }
        }
        answer(callback, tribe, tribeId);
    }

    /** Messages of the tribe arrive without an alert. */
    public void receiveNotAlertTribeMsg(YWTribe tribe, IWxCallback callback) {
        setMsgRecType(tribe, YWTribe.MSG_REC_NOT_ALERT, callback);
    }

    /** Messages of the tribe arrive with an alert again. */
    public void unblockTribe(YWTribe tribe, IWxCallback callback) {
        setMsgRecType(tribe, YWTribe.MSG_REC_ALERT, callback);
    }

    private void setMsgRecType(YWTribe tribe, int type, IWxCallback callback) {
        YWTribe stored = tribe == null ? null : getTribe(tribe.getTribeId());
        if (stored != null) {
            synchronized (this) {
                stored.setMsgRecType(type);
            }
        }
        answer(callback, stored, tribe == null ? 0 : tribe.getTribeId());
    }

    private synchronized ArrayList<WXTribeMember> memberList(long tribeId) {
        LinkedHashMap<String, Integer> roles = members.get(tribeId);
        if (roles == null) {
            return null;
        }
        ArrayList<WXTribeMember> list = new ArrayList<>();
        for (int role : new int[]{ROLE_HOST, ROLE_MANAGER, ROLE_MEMBER}) {
            for (Map.Entry<String, Integer> entry : roles.entrySet()) {
                if (entry.getValue() == role) {
                    list.add(new WXTribeMember(entry.getKey(), role));
                }
            }
        }
        return list;
    }

    private static boolean loggedIn(IWxCallback callback) {
        if (IYWLoginService.getInstance().getLoginUserId() != null) {
            return true;
        }
        if (callback != null) {
            callback.onError(1, "not logged in");
        }
        return false;
    }

    /** Success with the result, or an error when there is none (an unknown tribe, or no right). */
    private static void answer(IWxCallback callback, Object result, long tribeId) {
        if (callback == null) {
            return;
        }
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onError(4, "no such tribe, or not a member: " + tribeId);
        }
    }
}
