/*
 * Sorts patients by sort letter, with "@" ahead of and "#" behind other letters, which compare as
 * strings, and breaks ties by name.
 */
package com.zensara.xkm.entity;

import java.util.Comparator;

public class MyPatientsComparator implements Comparator<PatientInfo> {

	@Override
	public int compare(PatientInfo o1, PatientInfo o2) {
		if(o1.getSortLetter().equals(o2.getSortLetter())){
			return o1.getName().compareTo(o2.getName());
		} else if(o1.getSortLetter().equals("@")||o2.getSortLetter().equals("#")){
			return -1;
		} else if(o1.getSortLetter().equals("#")||o2.getSortLetter().equals("@")){
			return 1;
		} else {
			if(o1.getSortLetter().equals(o2.getSortLetter())){
				return o1.getName().compareTo(o2.getName());
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}
	}
}
