/*
 * Lazily created single factory that keeps a context and a LocalBroadcastManager and makes DAO
 * objects by type. Callers fetch it with getInstance(context) before asking getFactory for a DAO.
 */
package com.zensara.xkm.ui.db.dao;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.zensara.xkm.constants.CmnConstants;
import com.zensara.xkm.ui.db.dao.impl.ContactDao;
import com.zensara.xkm.ui.db.dao.impl.NoticesDao;
import com.zensara.xkm.ui.db.dao.impl.XkmCommonDAO;

/**
 * DAO该类为数据的工厂类，里面提供了工厂方法.
 * 
 */
public class XkmDAOFactory {

	/**
	 * Public and static, so callers can read it directly; it stays null until getInstance runs.
	 */
	public static XkmDAOFactory instances = null;
	
	private Context mContext;
	
	
	private LocalBroadcastManager localBroadcastManager;
	
	
	private XkmDAOFactory(Context context){
		this.mContext = context;
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
	}

	/**
	 * Creates one shared factory lazily. The application context of the first context passed
	 * is kept, and later context arguments are ignored.
	 */
	public static XkmDAOFactory getInstance(Context context) {
		if(instances == null){
			instances = new XkmDAOFactory(context.getApplicationContext());
		}
		return instances;
	}


	/**
	 * Returns a new DAO on each call and null for any type other than NOTICE or CONTACT; callers
	 * cast the result to the concrete class.
	 */
	public XkmCommonDAO getFactory(CmnConstants.DaoType daoType) {
		if(daoType.equals(CmnConstants.DaoType.NOTICE)){
			return new NoticesDao();
		}else if(daoType.equals(CmnConstants.DaoType.CONTACT)){
			return new ContactDao();
		}
		return null;
	}


	public LocalBroadcastManager getLocalBroadcastManager() {
		return localBroadcastManager;
	}


	public void setLocalBroadcastManager(
			LocalBroadcastManager localBroadcastManager) {
		this.localBroadcastManager = localBroadcastManager;
	}

	/**
	 * Unlike getInstance, this never creates the factory and returns null if none exists yet.
	 */
	public static XkmDAOFactory getInstances() {
		return instances;
	}

	public Context getmContext() {
		return mContext;
	}

	/**
	 * Replaces only the context; localBroadcastManager keeps the instance made in the constructor.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
}
