package com.rendaza.sharewiiz.Data;

import java.util.Comparator;

final class Config$4 implements Comparator<SavedSHObject> {
	public int compare(final SavedSHObject pObjA, final SavedSHObject pObjB) {
		int Result = 0;
		try {
			Result = pObjA.ArrivalTime.getDateObject().compareTo(pObjB.ArrivalTime.getDateObject()) * -1;
		} catch (Exception ex) {
		}
		return Result;
	}
}
