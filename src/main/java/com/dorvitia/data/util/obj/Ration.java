/*
 * Serializable record of one ad source's settings, kept in public fields with empty-string, zero
 * or -1 defaults. Rations sort by ascending priority.
 */
package com.dorvitia.data.util.obj;

import java.io.Serializable;

public class Ration implements Serializable, Comparable {

	public Ration() {
		super();
	}

	public String nid = "";
	public int type = 0;
	public String name = "";
	public double weight = 0;
	public String key = "";
	public String key2 = "";
	public String key3 = "";
	public int type2 = 1;
	public int priority = 0;
	public String logo = "";
	public int adType = -1;
	public String suffixKey = "";
	public String parentKey = "";
	public String typeKey="";
	/**
	 * Defaults to null, unlike the other String fields, which start as "".
	 */
	public String startReportUrl;

	/**
	 * Only priority is compared, so a priority of 1 against 3 gives -1 and sorting puts the lower
	 * number first; equal priorities give 0 whatever the other fields hold.
	 */
	public int compareTo(Ration another) {
		if (priority < another.priority) {
			return -1;
		} else if (priority > another.priority) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Bridge for the raw Comparable; a non-Ration argument fails the cast with ClassCastException.
	 */
	@Override
	public final int compareTo(Object o) {
		return compareTo((Ration) o);
	}

}
