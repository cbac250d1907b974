/*
 * Plain data holder for a match tree header: device, brand, entry count, status, root index,
 * version and more.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

public class IRMatchTree {
	 public int device;
	 public int brand;
	 public int entrys;//匹配的entrys数目
	 public boolean status;
	 public int root_index;
	 public int version;
	 public String seceret_key;
	 public String spid;
	 public int hasPower;//是否支持开机
}
