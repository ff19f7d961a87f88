package com.zensara.xkm.ui.db.dao;

import com.zensara.xkm.ui.db.po.NoticesPo;

import java.util.List;

/**
 * 顶层设计的数据库操作接口<p>
 */
public interface XkmDAO<T> {
	
	/**
	 * 创建实体
	 * @param t
	 */
	public void create(final T t);
	
	/**
	 * 删除实体
	 * @param t
	 */
	public void deleteItem(final T t);
	
	/**
	 * 根据Key返回单条对象
	 * @param key
	 * @return
	 */
	public T queryItemById(final String key);
	
	/**
	 * 根据类型，根据自己需要，传入主键
	 * @return
	 */
	public Object queryItemByKey(final String query);
	
	
	/**
	 * 查询数据+分页处理.
	 * @param account
	 * @param startTime
	 * @param type
	 * @return
	 */
	public abstract List<NoticesPo> queryNextPage(final String account, final long startTime,final String type);
	
	
	/**
	 * 更新单个对象.
	 * @param t
	 */
	public void update(final T t);
	
	
	/**
	 * 更新指定值.
	 * @param t
	 */
	public void updateItem(final T t);

}
