/*
 * Holds one candidate IR code set during matching and walks a cursor through its key list one key
 * at a time. Callers read the current key's IRData, a button drawable and a tip string, then call
 * nextKey to move on or reset to start over. The match id, index, total and vendor id are plain
 * values stored alongside. setIRData does not move the cursor, so reset is needed to start a new
 * list at its first key.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.data.IRData;

import java.util.List;

import valdezo.valdezo.R;

public class IRMatchData
{
  private static final String TAG = IRMatchData.class.getSimpleName();
  private int mDeviceTypeId = 0;
  private int mVendorId = -1;
  private String mMatchId;
  private int mIndex;
  private int mTotal;
  /**
   * Cursor into mIrDatas; nextKey and reset keep it between 0 and size-1.
   */
  private int mCurKey = 0;
  private List<IRData> mIrDatas;
 
  public IRMatchData(int deviceTypeId)
  {
    mDeviceTypeId = deviceTypeId;
  }
  
  /**
   * Returns null instead of throwing when the list is null or the cursor is outside it.
   */
  public IRData getCurKeyIRData(){
	  if(mIrDatas != null&&mCurKey>=0&&mCurKey<mIrDatas.size())
		  return mIrDatas.get(mCurKey);
	  else
		  return null;
  }
  /**
   * Maps the current key's name to a button drawable, with "power", "off" and "on" sharing one
   * image. An unknown name gives -1, and so do a null list, an out-of-range cursor or a null
   * keyName, because those throw inside the try and the exception is only logged.
   */
  public int getCurKeyImageResId() {
		try {	
			IRData ircode=mIrDatas.get(mCurKey);
			switch (ircode.keyName) {
			case "power":
			case "off":
			case "on":
				return R.drawable.btn_match_power;
			case "tv_av":
				return R.drawable.btn_match_tvav;
			case "ok":
				return R.drawable.btn_match_ok;
			case "play":
				return R.drawable.btn_match_play;
			case "pause":
				return R.drawable.btn_match_pause;
			case "stop":
				return R.drawable.btn_match_stop;
			case "mute":
				return R.drawable.btn_match_mute;
			case "vol+":
				return R.drawable.btn_match_vol_inc;
			case "vol-":
				return R.drawable.btn_match_vol_dec;
			case "ch+":
				return R.drawable.btn_match_ch_inc;
			case "ch-":
				return R.drawable.btn_match_ch_dec;
			case "menu":
				return R.drawable.btn_match_menu;
			case "0":
				return R.drawable.btn_match_0;
			case "1":
				return R.drawable.btn_match_1;
			case "2":
				return R.drawable.btn_match_2;
			case "3":
				return R.drawable.btn_match_3;
			case "4":
				return R.drawable.btn_match_4;
			case "5":
				return R.drawable.btn_match_5;
			case "6":
				return R.drawable.btn_match_6;
			case "7":
				return R.drawable.btn_match_7;
			case "8":
				return R.drawable.btn_match_8;
			case "9":
				return R.drawable.btn_match_9;
			case "up":
				return R.drawable.btn_match_up;
			case "down":
				return R.drawable.btn_match_down;
			case "left":
				return R.drawable.btn_match_left;
			case "right":
				return R.drawable.btn_match_right;
			case "MC":
				return R.drawable.btn_match_wind_speed;
			case "eject":
				return R.drawable.btn_match_eject;
			case "exit":
				return R.drawable.btn_match_exit;
			case "FF":
				return R.drawable.btn_match_ff;
			case "REW":
				return R.drawable.btn_match_rew;
			case "guide":
				return R.drawable.btn_match_guide;
			case "home":
				return R.drawable.btn_match_home;
			case "previous":
				return R.drawable.btn_match_previous;
			case "next":
				return R.drawable.btn_match_next;
                case "shutter":
                    return R.drawable.btn_match_shutter;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Same lookup as the image method but for tip strings; it also knows "poweron" and "poweroff"
	 * but not "shutter". All digits share one tip, the four directions share another, and "MC",
	 * "previous" and "next" use the default tip. Unknown names and failures give -1.
	 */
	public int getCurKeyTipsResid() {
		try {
			IRData ircode=mIrDatas.get(mCurKey);
			switch (ircode.keyName) {
			case "on":
			case "poweron":
				return R.string.match_tip_power_on;
			case "poweroff":
			case "off":
				return R.string.match_tip_power_off;
			case "power":
				return R.string.match_tip_power;
			case "tv_av":
				return R.string.match_tip_tvav;
			case "ok":
				return R.string.match_tip_ok;
			case "play":
				return R.string.match_tip_play;
			case "pause":
				return R.string.match_tip_pause;
			case "stop":
				return R.string.match_tip_stop;
			case "mute":
				return R.string.match_tip_mute;
			case "vol+":
				return R.string.match_vol_inc;
			case "vol-":
				return R.string.match_vol_dec;
			case "ch+":
				return R.string.match_ch_inc;
			case "ch-":
				return R.string.match_chl_dec;
			case "menu":
				return R.string.match_tip_menu;
			case "0":
			case "1":
			case "2":
			case "3":
			case "4":
			case "5":
			case "6":
			case "7":
			case "8":
			case "9":
				return R.string.match_number_default;
			case "up":
			case "down":
			case "left":
			case "right":
				return R.string.match_direction_default;
			case "MC":
				return R.string.match_tip_default;
			case "eject":
				return R.string.match_tip_eject;
			case "exit":
				return R.string.match_tip_exit;
			case "FF":
				return R.string.match_tip_ff;
			case "REW":
				return R.string.match_tip_rew;
			case "guide":
				return R.string.match_tip_guide;
			case "home":
				return R.string.match_tip_home;
			case "previous":
				return R.string.match_tip_default;
			case "next":
				return R.string.match_tip_default;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

  
  /**
   * Advances and returns true, or returns false without moving when already at the last key or
   * when the list is null or empty. With three keys, calls starting from 0 give true, true, then
   * false, and the cursor stays at 2.
   */
  public boolean nextKey() {
	  
	  if(mIrDatas != null) {
		  if(mCurKey < mIrDatas.size() - 1) {
			  mCurKey++;
			  
			  return true;
		  } else {
			  return false;
		  }
	  }
	  
	  return false;
}

/**
 * Puts the cursor back on the first key; the list itself is not touched.
 */
public void reset() {
	  mCurKey = 0;
}

  public void setIRData(List<IRData> irDatas) {
    mIrDatas = irDatas;
  }
  
  public void setMatchId(String id){
	    mMatchId = id;
  }
  
  public void setTotal(int total){
	    mTotal = total;
  }
  
  public void setIndex(int index){
	    mIndex = index;
  }
  public void setVendorId(int vendorId){
	    mVendorId = vendorId;
  }
  public String getMatchId(){
	  return mMatchId;
  }
  public int getTotal(){
	  return mTotal;
  }
  public int getVendorId(){
	  return mVendorId;
  }
  
  public int getIndex(){
	  return mIndex;
  }
}
