/*
 * Orders entries by ascending getTime, returning -1, 0 or 1 from direct comparisons.
 */
package com.zensara.xkm.entity;

import java.util.Comparator;

public class Patiens4CountComparator implements Comparator<Patient4Count>{

	@Override
	public int compare(Patient4Count lhs, Patient4Count rhs) {
		return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() == rhs.getTime() ? 0 : 1);
	}

}
