/*
 * Orders department members by sort letter alone, with "@" ahead of and "#" behind every other
 * letter.
 */
package com.zensara.xkm.entity;

import java.util.Comparator;

public class MembersComparator implements Comparator<DeptMembersInfo> {

	@Override
	public int compare(DeptMembersInfo o1, DeptMembersInfo o2) {
		// Same letter returns 0, so a stable sort such as Collections.sort keeps the members'
		// existing order within a letter.
		if(o1.getSortLetter().equals(o2.getSortLetter())){
			return 0;
		}else if(o1.getSortLetter().equals("@")||o2.getSortLetter().equals("#")){
			return -1;
		}else if(o1.getSortLetter().equals("#")||o2.getSortLetter().equals("@")){
			return 1;
		}else{
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}

}
