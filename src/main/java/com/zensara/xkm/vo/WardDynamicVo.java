/*
 * Ward status reply built on BaseVo, made of image and patient lists plus a bed total and two
 * timestamps, where each field sets its own rule for being left out of the JSON.
 */
package com.zensara.xkm.vo;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zensara.xkm.entity.Patient4Count;

import java.util.List;

/**
 * 医生端查询病房状态  临时构造vo
 */
public class WardDynamicVo extends BaseVo{
	/**
	 * NON_NULL drops a null list from the output, but an empty list is still written as [].
	 */
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private List<String> images;
	
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private List<Patient4Count> ins;
	
	@JsonInclude(value=JsonInclude.Include.NON_NULL)
	private List<Patient4Count> outs;
	
	// 总床位数
	@JsonInclude(value=JsonInclude.Include.NON_DEFAULT)
	private int total;
	
	// 服务器日期
	@JsonInclude(value=JsonInclude.Include.NON_DEFAULT)
	private long server;
	
	// 请求科室的日期
	@JsonInclude(value=JsonInclude.Include.NON_DEFAULT)
	private long time;

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<Patient4Count> getIns() {
		return ins;
	}

	public void setIns(List<Patient4Count> ins) {
		this.ins = ins;
	}

	public List<Patient4Count> getOuts() {
		return outs;
	}

	public void setOuts(List<Patient4Count> outs) {
		this.outs = outs;
	}

	/**
	 * The NON_DEFAULT primitives total, server and time are omitted when 0, so a ward with total 0
	 * sends no total key and the reader must treat its absence as zero.
	 */
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public long getServer() {
		return server;
	}

	public void setServer(long server) {
		this.server = server;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
