package com.zensara.xkm.entity;

import java.util.List;

/**
 * Request to move a member: adds and dels are the ids of the groups to join and to leave.
 */
public class Group4Moving {

	private String id;
	private List<String> adds;
	private List<String> dels;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getAdds() {
		return adds;
	}

	public void setAdds(List<String> adds) {
		this.adds = adds;
	}

	public List<String> getDels() {
		return dels;
	}

	public void setDels(List<String> dels) {
		this.dels = dels;
	}

}
