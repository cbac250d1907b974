/*
 * Builds an infrared remote screen with fixed controls for power, volume and a five-way pad, plus
 * a few spare buttons filled from the keys the loaded device model reports. initViews does all the
 * binding once. It wires the fixed controls and removes their key names from the device's list. It
 * then decides whether menu and back get their own buttons, sorts the remaining keys with
 * KeyOrderComparator and spreads them over the spare buttons. When keys outnumber spare buttons,
 * the surplus goes into extraKeys and the last spare button opens the dialog built by
 * showExtraKeyPad. Every press ends in deviceModel.sendKey with a key name string.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyNameFormatter;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import valdezo.valdezo.R;

public class VOHRCActivityV5
  extends LightBaseIRRCActivityV3
{
  private static final String TAG = "VOHRCActivityV5";
  private List<TextView> buttonViews;
  /**
   * Filled only by initViews, from the keys left over once the spare buttons are used; initViews
   * replaces it with a new empty list each time it runs.
   */
  List<String> extraKeys;
  /**
   * Both callbacks are empty, so a finished or failed key load changes nothing on screen; all key
   * binding happens in initViews.
   */
  private DatabaseListener keyCallback = new DatabaseListener()
  {
    @Override
    public final void onLoaded() {}
    
    @Override
    public final void onLoadFailed() {}
  };
  private List<String> keyNames;
  /**
   * Set to true in initViews; togglePower reads it to choose the off or on code and then flips it.
   */
  boolean isPowerOn;
  
  /**
   * A new dialog is built on every tap. It lists the keys that initViews put into extraKeys, and
   * each key tapped there is sent through the deviceModel.
   */
  private void showExtraKeyPad()
  {
    ExtraKeyDialog localExtraKeyDialog = new ExtraKeyDialog(getBaseContext());
    localExtraKeyDialog.getKeyPad().setExtraKeys(this.extraKeys);
    localExtraKeyDialog.getKeyPad().setOnKeyClickListener(keyName -> sendExtraKey(keyName));
    localExtraKeyDialog.show(this);
  }
  
  // Prefers the discrete on/off codes and falls back to the power toggle code.
  private void togglePower(TextView paramTextView)
  {
    if (this.isPowerOn)
    {
      if (this.deviceModel.hasKey("off")) {
        this.deviceModel.sendKey("off");
      } else {
        this.deviceModel.sendKey("power");
      }
      paramTextView.setText(R.string.close);
    }
    else
    {
      if (this.deviceModel.hasKey("on")) {
        this.deviceModel.sendKey("on");
      } else {
        this.deviceModel.sendKey("power");
      }
      paramTextView.setText(R.string.open);
    }
    // The flag flips after the send. Starting from true, the first tap sends "off" (or "power"
    // when the device has no "off" key) and shows the close label, and the second tap sends "on"
    // or "power".
    this.isPowerOn = (!this.isPowerOn);
  }
  
  private void sendKey(String keyName)
  {
    this.deviceModel.sendKey(keyName);
  }
  
  private void sendBack()
  {
    this.deviceModel.sendKey("back");
  }
  
  private void sendExtraKey(String keyName)
  {
    this.deviceModel.sendKey(keyName);
  }
  
  private void sendMenu()
  {
    this.deviceModel.sendKey("menu");
  }
  
  private void volumeUp()
  {
    this.deviceModel.sendKey("vol+");
  }
  
  private void volumeDown()
  {
    this.deviceModel.sendKey("vol-");
  }
  
  @Override
  protected final DatabaseListener getDatabaseListener()
  {
    return this.keyCallback;
  }
  
  @Override
  protected final int getLayoutId()
  {
    return R.layout.activity_rc_voh_ir_v5;
  }
  
  @Override
  @SuppressLint({"ResourceAsColor"})
  protected final void initViews()
  {
    super.initViews();
    this.extraKeys = new ArrayList();
    // The arrow images are passed in up, right, down, left order, the same order as direction
    // codes 0 to 3 handled in onDpadClick below.
    IRDPadV5 localIRDPadV5 = (IRDPadV5)findViewById(R.id.ir_dpad_v5);
    int[] arrayOfInt = new int[4];
    arrayOfInt[0] = R.drawable.btn_ir_dpad_up_v5;
    arrayOfInt[1] = R.drawable.btn_ir_dpad_right_v5;
    arrayOfInt[2] = R.drawable.btn_ir_dpad_down_v5;
    arrayOfInt[3] = R.drawable.btn_ir_dpad_left_v5;
    localIRDPadV5.setOrientationImageViews(arrayOfInt);
    localIRDPadV5.setIRDpadListener(new IRDPadV5.IRDpadListener()
    {
      @Override
      public final void onDpadClick(int paramAnonymousInt)
      {
        if (paramAnonymousInt == 3) {
          VOHRCActivityV5.this.deviceModel.sendKey("left");
        }
        if (paramAnonymousInt == 1) {
          VOHRCActivityV5.this.deviceModel.sendKey("right");
        }
        if (paramAnonymousInt == 0) {
          VOHRCActivityV5.this.deviceModel.sendKey("up");
        }
        if (paramAnonymousInt == 2) {
          VOHRCActivityV5.this.deviceModel.sendKey("down");
        }
        if (paramAnonymousInt == 4) {
          VOHRCActivityV5.this.deviceModel.sendKey("ok");
        }
      }
    });
    // Starts true to match the open label set just below, so the first tap takes the off branch of
    // togglePower.
    this.isPowerOn = true;
    TextView localTextView1 = (TextView)findViewById(R.id.btn_power);
    localTextView1.setText(R.string.open);
    localTextView1.setOnClickListener(v -> togglePower(localTextView1));
    ((TextView)findViewById(R.id.btn_volume_down)).setOnClickListener(v -> volumeDown());
    ((TextView)findViewById(R.id.btn_volume_up)).setOnClickListener(v -> volumeUp());
    // Without a deviceModel device, no spare button gets a label or listener here, and all of them
    // keep their layout state.
    if ((this.deviceModel != null) && (this.deviceModel.deviceInfo != null))
    {
      this.keyNames = this.deviceModel.getKeySet().getKeyNames();
      LogUtil.log("VOHRCActivityV5", "All key name = " + this.keyNames.toString());
      // Keys that already have fixed controls are dropped so they don't also land on spare
      // buttons; remove(Object) drops only the first match of each name.
      this.keyNames.remove("vol+");
      this.keyNames.remove("vol-");
      this.keyNames.remove("power");
      this.keyNames.remove("up");
      this.keyNames.remove("down");
      this.keyNames.remove("left");
      this.keyNames.remove("right");
      this.keyNames.remove("ok");
      // Spare buttons fill in this order: btn_1, btn_2, then btn_menu and btn_back only when the
      // device lacks that key, then btn_3, giving three to five slots.
      this.buttonViews = new ArrayList();
      this.buttonViews.add(findViewById(R.id.btn_1));
      this.buttonViews.add(findViewById(R.id.btn_2));
      TextView localTextView2 = (TextView)findViewById(R.id.btn_menu);
      // When the device has "menu", the menu button keeps its own role and the key leaves the
      // list; otherwise the button becomes a spare slot. Back is handled the same way below.
      if (this.keyNames.contains("menu"))
      {
        localTextView2.setEnabled(true);
        localTextView2.setOnClickListener(v -> sendMenu());
        this.keyNames.remove("menu");
      }
      else
      {
        this.buttonViews.add(localTextView2);
      }
      TextView localTextView3 = (TextView)findViewById(R.id.btn_back);
      if (this.keyNames.contains("back"))
      {
        localTextView3.setEnabled(true);
        localTextView3.setOnClickListener(v -> sendBack());
        this.keyNames.remove("back");
      }
      else
      {
        this.buttonViews.add(localTextView3);
      }
      this.buttonViews.add(findViewById(R.id.btn_3));
      // Ranked names come first in keyOrder's order; all others tie, and because Collections.sort
      // is stable they keep the order getKeyNames returned.
      Collections.sort(this.keyNames, new KeyOrderComparator());
      // The loop stops at the shorter list, so with five slots and three keys only the first three
      // slots are bound.
      for (int i = 0; (i < this.buttonViews.size()) && (i < this.keyNames.size()); i++)
      {
        // When keys outnumber buttons, the last button opens a pad with the remaining keys.
        if ((this.keyNames.size() > this.buttonViews.size()) && (i == -1 + this.buttonViews.size()))
        {
          // Example: with four slots and seven keys, indices 0 to 2 take one key each, and at i =
          // 3 keys 3 to 6 (four keys) go to extraKeys, so the last button opens a pad with four
          // entries. With exactly four keys, every slot sends its own key and no pad is made.
          this.extraKeys.addAll(this.keyNames.subList(i, this.keyNames.size()));
          this.buttonViews.get(i).setText(R.string.extra_keys);
          this.buttonViews.get(i).setEnabled(true);
          this.buttonViews.get(i).setOnClickListener(v -> showExtraKeyPad());
        }
        else
        {
          // str is a new local on each pass, so each button's lambda captures and sends its own
          // key.
          String str = this.keyNames.get(i);
          this.buttonViews.get(i).setText(KeyNameFormatter.format(str));
          this.buttonViews.get(i).setEnabled(true);
          this.buttonViews.get(i).setOnClickListener(v -> sendKey(str));
        }
      }
    }
  }
  
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  private final class KeyOrderComparator
    implements Comparator
  {
    String[] keyOrder = { "zoom_down", "zoom_up", "input", "mute", "video" };
    /**
     * Maps each keyOrder name to its index, from 0 for zoom_down to 4 for video; it is filled once
     * in the constructor.
     */
    HashMap<String, Integer> keyRanks = new HashMap();
    
    KeyOrderComparator()
    {
      for (int i = 0; i < this.keyOrder.length; i++) {
        this.keyRanks.put(this.keyOrder[i], Integer.valueOf(i));
      }
    }
    
    // Keys missing from keyOrder sort after the listed ones.
    private int compareRank(String paramString1, String paramString2)
    {
      // Ranks lie between 0 and 10000, so the difference cannot overflow. Example: input (2)
      // against mute (3) gives -1, zoom_up (1) against an unranked name gives 1 - 10000 = -9999,
      // and two unranked names give 0.
      return (this.keyRanks.containsKey(paramString1) ? this.keyRanks.get(paramString1).intValue() : 10000)
          - (this.keyRanks.containsKey(paramString2) ? this.keyRanks.get(paramString2).intValue() : 10000);
    }
    
    @Override
    public final int compare(Object paramObject1, Object paramObject2)
    {
      // The raw Comparator casts both arguments to String, so it works only on lists of strings
      // such as keyNames.
      return compareRank((String)paramObject1, (String)paramObject2);
    }
  }
}
