/*
 * Orders SubDoctor items by sort letter, with "@" first, "#" last and all others by
 * String.compareTo; a null sort letter on either side throws NullPointerException.
 */
package com.zensara.xkm.entity;

import java.util.Comparator;

public class SubDoctorComparator implements Comparator<SubDoctor> {

	@Override
	public int compare(SubDoctor o1, SubDoctor o2) {
		if (o1.getSortLetter().equals(o2.getSortLetter())) {
			return 0;
		} else if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#")) {
			return -1;
		} else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}
}
