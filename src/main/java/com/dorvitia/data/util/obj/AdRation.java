/*
 * Holds the state of one ad request: the candidate rations, the one in use, an iterator over
 * rollover choices, the ad count, a fill flag, the context, an AdExtra, key and suffix strings and
 * a running total weight. It has no logic of its own. Every field is null, zero or false until its
 * setter is called. Callers share it by reference and read back exactly what was stored.
 */
package com.dorvitia.data.util.obj;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class AdRation {

	private int adCount;
	private boolean hasAdFill;
	/**
	 * Raw List, so element types aren't checked here and callers must cast what they read.
	 */
	private List ration;
	private Context contextReference;
	private AdExtra extra;
	private Ration activeRation;
	/**
	 * getRollovers returns this same Iterator instance, so advancing it in one caller moves it for
	 * every caller.
	 */
	private Iterator rollovers;
	private String key;
	private String suffix;
	/**
	 * Starts at 0 and changes only through setTotalWeight.
	 */
	private double totalWeight = 0;


	public Ration getActiveRation() {
		return activeRation;
	}

	public int getAdCount() {
		return adCount;
	}

	public Context getContextReference() {
		return contextReference;
	}

	public AdExtra getExtra() {
		return extra;
	}

	public String getKey() {
		return key;
	}

	public List getRation() {
		return ration;
	}

	public Iterator getRollovers() {
		return rollovers;
	}

	public String getSuffix() {
		return suffix;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public boolean isHasAdFill() {
		return hasAdFill;
	}

	public void setActiveRation(Ration activeRation) {
		this.activeRation = activeRation;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public void setContextReference(Context contextReference) {
		this.contextReference = contextReference;
	}

	public void setExtra(AdExtra extra) {
		this.extra = extra;
	}

	public void setHasAdFill(boolean hasAdFill) {
		this.hasAdFill = hasAdFill;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setRation(List ration) {
		this.ration = ration;
	}

	public void setRollovers(Iterator rollovers) {
		this.rollovers = rollovers;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

}
