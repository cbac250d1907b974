/*
 * Plain data holder for one match-list item: its device, brand, id, source, order and counts.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

public class IRMatchListData {
	public int device;
	public String brand;
	public int match_count;
	public String _id;
	public String source;
	public int order;//排序
	public MatchCount match_counts;
	public class MatchCount {
		public int ID;
		public int IN;
		public int CN;
	}
}
