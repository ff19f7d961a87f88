/*
 * Reads and merges contact rows stored through ActiveAndroid, matched by type (ntype), by sid or
 * by imid. It plugs into XkmCommonDAO, whose create() calls queryItemById to find a stored row
 * with the same sid and then translateXkmPoFromOldOneToNew to copy the incoming values onto it
 * before saving. List queries sort newest first by updatetime, and paging uses the last seen
 * updatetime as a cursor with 10 rows per page. A null key or a NullPointerException during a
 * query gives null, or 0 for the count, instead of throwing.
 */
package com.zensara.xkm.ui.db.dao.impl;

import com.activeandroid.query.Select;
import com.zensara.xkm.ui.db.po.ContactsPo;
import com.zensara.xkm.ui.db.po.NoticesPo;
import com.zensara.xkm.ui.db.po.XkmPo;

import java.util.List;

public class ContactDao extends XkmCommonDAO<ContactsPo>{
    @Override
    public List<ContactsPo> queryItemByKey(String key) {
        // A null key returns null before any query runs; otherwise every contact of that type
        // comes back, newest updatetime first.
        List<ContactsPo> items = null;
        if (null == key){
            return null;
        }
        try {
            items = new Select().from(ContactsPo.class).where("ntype=?", key).orderBy("updatetime desc").execute();
        } catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }
        return items;
    }

    @Override
    public ContactsPo queryItemById(String id) {
        if (null == id){
            return null;
        }
        try {
            // No ordering is given, so if several rows share a sid, which one is returned is not
            // defined; an empty result falls through to null.
            List<ContactsPo> contactsPoList = new Select().from(ContactsPo.class).where("sid =?", id).execute();
            if (contactsPoList.size() > 0){
                return contactsPoList.get(0);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Contact paging is done by the two-argument queryNextPage below, which has no department
     * filter.
     */
    @Override
    public List<NoticesPo> queryNextPage(String noticeType, long updateTime,String selectDepartId) {
        return null;
    }

    //根据imId查找contactPo
    public ContactsPo queryItemByImId(String imId) {
        if (null == imId){
            return null;
        }
        try {
            // Same lookup as queryItemById but on the imid column, so a contact can be found from
            // its messaging id.
            List<ContactsPo> contactsPoList = new Select().from(ContactsPo.class).where("imid =?", imId).execute();
            if (contactsPoList.size() > 0){
                return contactsPoList.get(0);
            }
        } catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public int queryUnReadNoticeSize(String key) {
        if (null == key){
            return 0;
        }
        try {
            // The whole matching list is fetched just to take its size, so the count is the number
            // of rows of this type with isRead = 0.
            List<ContactsPo> contactsPoList = new Select().from(ContactsPo.class).where("ntype=? and isRead = 0", key).orderBy("updatetime desc").execute();
            return contactsPoList == null ? 0 : contactsPoList.size();
        } catch (NullPointerException e){
            e.printStackTrace();
            return 0;
        }
    }

    public List<ContactsPo> queryNextPage(String key, long mUpdateTime) {
        List<ContactsPo> items = null;
        if (null == key){
            return null;
        }
        try {
            // Cursor paging: pass the updatetime of the last row already shown; for example 1700
            // returns up to 10 rows with updatetime below 1700, newest first. The limit rides
            // inside the orderBy string, and a strict "<" means rows with exactly that timestamp
            // are not returned again.
            items = new Select().from(ContactsPo.class).where("ntype= ? and updatetime < ?", key, mUpdateTime).orderBy("updatetime desc limit 10").execute();
        } catch (NullPointerException e){
            e.printStackTrace();
            return null;
        }
        return items;
    }

    @Override
    public XkmPo translateXkmPoFromOldOneToNew(XkmPo newOne, XkmPo oldOne) {
        // Both arguments must be ContactsPo or the cast throws. Values are copied onto the stored
        // row so it keeps its database identity when create() saves it; fields not listed here
        // keep their stored values.
        ContactsPo newItem = (ContactsPo) newOne;
        ContactsPo oldItem = (ContactsPo) oldOne;
        oldItem.setUserid(newItem.getUserid());
        oldItem.setNickname(newItem.getNickname());
        oldItem.setSid(newItem.getSid());
        oldItem.setStatus(newItem.getStatus());
        oldItem.setImpass(newItem.getImpass());
        oldItem.setImid(newItem.getImid());
        oldItem.setLogon(newItem.isLogon());
        oldItem.setDepart(newItem.getDepart());
        oldItem.setName(newItem.getName());
        oldItem.setfType(newItem.getfType());
        oldItem.setIcon(newItem.getIcon());
        oldItem.setPhone(newItem.getPhone());
        return oldItem;
    }
}
