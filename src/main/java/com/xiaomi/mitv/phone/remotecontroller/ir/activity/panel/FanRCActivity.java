/*
 * Shows a fan remote panel with a power button, four key buttons and a fifth button that opens a
 * dialog of extra keys. When the key database reports loaded, dbCallback drops "power", sorts the
 * remaining names with KeyNameComparator, gives the first four buttons text and a tag, and hands
 * the rest to the dialog's key pad. onClick sends the tag of a tagged view or opens the dialog for
 * an untagged one. The power button alternates between "power" and, where the device has it,
 * "off".
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.panel;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.KeyNameComparator;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyNameFormatter;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

@SuppressLint({"ResourceAsColor"})
public class FanRCActivity extends LightBaseIRRCActivity {
   private final String logTag = "FanRCActivity";
   private View powerButton;
   private View[] numberButtons;
   private final int maxNumberButtons = 5;
   // Starts true, flips after every power tap and is set nowhere else.
   private boolean powerOn = true;
   private List<String> allKeyNames;
   // Names beyond the fourth after sorting; cleared at the start of each load so repeated loads
   // don't pile up duplicates.
   private List<String> extraKeys = new ArrayList<>();
   private ExtraKeyDialog extraKeyDialog;
   private ExtraKeyPad extraKeyPad;
   private DatabaseListener dbCallback = new DatabaseListener() {
      public final void onLoadFailed() {
      }

      public final void onLoaded() {
         FanRCActivity.this.allKeyNames = FanRCActivity.this.deviceModel.getKeySet().getKeyNames();
         Iterator iterator = FanRCActivity.this.allKeyNames.iterator();

         // Power has its own button, so it is removed before the names are spread over the number
         // buttons.
         while(iterator.hasNext()) {
            if (((String)iterator.next()).equals("power")) {
               iterator.remove();
            }
         }

         LogUtil.debug("FanRCActivity", "mDBOperationCallback: mAllKeyNames size=" + FanRCActivity.this.allKeyNames.size());
         Collections.sort(FanRCActivity.this.allKeyNames, new KeyNameComparator());
         FanRCActivity.this.extraKeys.clear();

         // The first four keys go on the fixed buttons, the rest into the extra key pad
         for(int i = 0; i < FanRCActivity.this.allKeyNames.size(); ++i) {
            String k = FanRCActivity.this.allKeyNames.get(i);
            String text = KeyNameFormatter.format(k);
            // Example: six names after sorting fill btn_1 to btn_4 and put the last two in
            // extraKeys, so btn_5 is enabled; with two names only btn_1 and btn_2 get a tag, btn_3
            // and btn_4 keep whatever state they had, and btn_5 is disabled. The first four views
            // must be TextViews for the cast.
            if (i < 4) {
               TextView button = (TextView)FanRCActivity.this.numberButtons[i];
               button.setText(text);
               button.setTag(k);
               button.setEnabled(true);
            } else {
               FanRCActivity.this.extraKeys.add(k);
            }
         }

         if (FanRCActivity.this.numberButtons[4] != null) {
            if (FanRCActivity.this.extraKeys.size() == 0) {
               FanRCActivity.this.numberButtons[4].setEnabled(false);
            } else {
               FanRCActivity.this.numberButtons[4].setEnabled(true);
            }
         }

         FanRCActivity.this.extraKeyPad.setExtraKeys(FanRCActivity.this.extraKeys);
         FanRCActivity.this.extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener() {
            public final void onKeyClick(String keyName) {
               FanRCActivity.this.deviceModel.sendKey(keyName);
            }
         });
      }
   };

   protected final DatabaseListener getDatabaseListener() {
      return this.dbCallback;
   }

   protected final int getLayoutId() {
      return R.layout.ir_panel_activity_rc_fan;
   }

   protected final void initViews() {
      super.initViews();
      this.powerButton = this.findViewById(R.id.command_power);
      this.powerButton.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View v) {
            // The first tap sends "power" and sets powerOn false; the next sends "off" if
            // deviceModel.hasKey("off") and "power" otherwise, then sets powerOn back to true.
            String keyNameToSend = FanRCActivity.this.powerOn ? "power" : "off";
            if (!FanRCActivity.this.powerOn) {
               if (!FanRCActivity.this.deviceModel.hasKey("off")) {
                  keyNameToSend = "power";
               } else {
                  keyNameToSend = "off";
               }
            } else {
               keyNameToSend = "power";
            }

            FanRCActivity.this.deviceModel.sendKey(keyNameToSend);
            FanRCActivity.this.powerOn = !FanRCActivity.this.powerOn;
            View commandPower = FanRCActivity.this.findViewById(R.id.command_power_img);
            if (commandPower != null) {
               commandPower.setPressed(true);
            }

         }
      });
      this.numberButtons = new View[5];
      this.numberButtons[0] = this.findViewById(R.id.btn_1);
      this.numberButtons[1] = this.findViewById(R.id.btn_2);
      this.numberButtons[2] = this.findViewById(R.id.btn_3);
      this.numberButtons[3] = this.findViewById(R.id.btn_4);
      this.numberButtons[4] = this.findViewById(R.id.btn_5);
      this.extraKeyDialog = new ExtraKeyDialog(this);
      this.extraKeyPad = this.extraKeyDialog.getKeyPad();
   }

   public void onBackPressed() {
      // An open extra key dialog is closed first, so Back leaves the activity only when no dialog
      // shows.
      if (this.extraKeyDialog.isShowing()) {
         this.extraKeyDialog.dismiss();
      } else {
         super.onBackPressed();
      }

   }

   public void onClick(View v) {
      Object keyName = v.getTag();
      // An untagged view, such as btn_5, which onLoaded never tags, opens the extra key dialog
      // instead of sending a key.
      if (keyName == null) {
         this.extraKeyDialog.show(this);
      } else {
         this.deviceModel.sendKey((String)keyName);
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }
}
