/*
 * Puts admin members before non-admins, and orders members with the same admin state by name, so
 * names must be non-null.
 */
package com.zensara.xkm.entity;

import java.util.Comparator;

public class FriendMemberComparator implements Comparator<FriendMembers>{

	@Override
	public int compare(FriendMembers lhs, FriendMembers rhs) {
		
		if(lhs.isAdmin() && !rhs.isAdmin()){
			return -1;
		} else if(rhs.isAdmin() && !lhs.isAdmin()){
			return 1;
		} else {
			return lhs.getName().compareTo(rhs.getName());
		}
	}

}
