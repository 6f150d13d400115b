/*
 * Tab settings whose natural order is ascending tabOrder: compareTo subtracts the orders, so 2
 * against 5 gives -3 and the first sorts ahead.
 */
package com.zalneno.smw.model;

public class ChannelInformation implements Comparable<ChannelInformation> {
	public String tabName;
	public String tabTitle;
	public int tabCode;
	public int tabOrder;
	public boolean showSearch;
	public boolean showMore;
	public String image1;
	public String image2;
	
	@Override
	public String toString() {
		return "[tabTitle="+tabTitle+", tabName="+tabName+", showSearch="+showSearch+", showMore="+showMore+"]";
	}
	
	@Override
	public int compareTo(ChannelInformation another) {
		return this.tabOrder - another.tabOrder;
	}
}
