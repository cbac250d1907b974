/*
 * Drives a heater remote screen. initViews finds the views, sets the heater picture, wires the
 * power button and creates one ExtraKeyDialog whose pad is kept for later. When the key database
 * finishes loading, keyListener calls bindKeys. bindKeys gives the mode and temperature buttons
 * their key names as view tags, disables those the device lacks and hands the remaining keys to
 * the pad. Tagged views and the pad send key names through deviceModel.sendKey, and onClick opens
 * the dialog for views that carry no tag.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseListener;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.LPImageView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightBaseIRRCActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyDialog;
import com.xiaomi.mitv.phone.remotecontroller.ir.ui.ExtraKeyPad;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import valdezo.valdezo.R;

public class WaterHeaterIRActivity
  extends LightBaseIRRCActivityV3
  implements View.OnClickListener
{
  protected ImageView bigImage;
  private final String TAG = "WaterHeaterIRActivity";
  private ExtraKeyDialog extraKeyDialog;
  private ExtraKeyPad extraKeyPad;
  private LPImageView heatDownButton;
  private LPImageView heatUpButton;
  private List<String> keyList = new ArrayList();
  /**
   * Only a successful load binds keys; after a failure, the mode, temperature and extra buttons
   * keep their layout state.
   */
  private DatabaseListener keyListener = new DatabaseListener()
  {
    @Override
    public final void onLoadFailed() {}
    
    @Override
    public final void onLoaded()
    {
      WaterHeaterIRActivity.this.bindKeys();
    }
  };
  private List<String> keys;
  private TextView modeButton;
  private TextView extraButton;
  
  private void openWeatherApp()
  {
    Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.miui.weather2");
    if (localIntent != null) {
      startActivity(localIntent);
    }
  }
  
  /**
   * Must run after initViews, because it uses the views and the pad created there; when
   * deviceModel is null it does nothing.
   */
  public final void bindKeys()
  {
    if (this.deviceModel != null)
    {
      this.keys = this.deviceModel.getKeySet().getKeyNames();
      // Removes every "power" entry, not just the first, since the power button is wired on its
      // own in initViews.
      Iterator localIterator = this.keys.iterator();
      while (localIterator.hasNext()) {
        if (((String)localIterator.next()).equals("power")) {
          localIterator.remove();
        }
      }
      if (this.keys.contains("mode"))
      {
        // The tag is the key name that onClick sends, and removing it from keys keeps it out of
        // the extra pad.
        this.modeButton.setTag("mode");
        this.modeButton.setOnClickListener(this);
        this.keys.remove("mode");
      }
      else
      {
        this.modeButton.setEnabled(false);
      }
      if (this.keys.contains("temperature_down"))
      {
        this.heatDownButton.setTag("temperature_down");
        this.heatDownButton.setOnClickListener(this);
        this.keys.remove("temperature_down");
      }
      else
      {
        this.heatDownButton.setEnabled(false);
      }
      if (this.keys.contains("temperature_up"))
      {
        this.heatUpButton.setTag("temperature_up");
        this.heatUpButton.setOnClickListener(this);
        this.keys.remove("temperature_up");
      }
      else
      {
        this.heatUpButton.setEnabled(false);
      }
      this.keys.remove("power");
      // Example: a device with power, mode, temperature_up and timer leaves only timer here, so
      // the pad gets one key and the extra button is enabled. With nothing left, the button keeps
      // its layout state.
      if (this.keys.size() > 0)
      {
        Collections.sort(this.keys, new KeyNameComparator());
        this.extraKeyPad.setExtraKeys(this.keys);
        this.extraKeyPad.setOnKeyClickListener(new ExtraKeyPad.ExtraKeyClickListener()
        {
          @Override
          public final void onKeyClick(String paramAnonymousString)
          {
            WaterHeaterIRActivity.this.deviceModel.sendKey(paramAnonymousString);
          }
        });
        this.extraButton.setEnabled(true);
      }
    }
  }
  
  @Override
  protected final DatabaseListener getDatabaseListener()
  {
    return this.keyListener;
  }
  
  @Override
  protected final int getLayoutId()
  {
    return R.layout.activity_water_heater_v53;
  }
  
  @Override
  protected final void initViews()
  {
    super.initViews();
    // Any exception from sendKey, including one from a null deviceModel, is printed instead of
    // ending the app.
    findViewById(R.id.power).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramAnonymousView)
      {
        try
        {
          WaterHeaterIRActivity.this.deviceModel.sendKey("power");
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    });
    this.bigImage = ((ImageView)findViewById(R.id.big_image));
    this.bigImage.setImageResource(R.drawable.pic_heater);
    this.modeButton = ((TextView)findViewById(R.id.wh_command_mode));
    this.heatUpButton = ((LPImageView)findViewById(R.id.wh_command_heat_up));
    this.heatDownButton = ((LPImageView)findViewById(R.id.wh_command_heat_down));
    this.extraButton = ((TextView)findViewById(R.id.wh_command_extra));
    // The dialog and its pad are made once here, so bindKeys fills the same pad that onClick later
    // shows.
    this.extraKeyDialog = new ExtraKeyDialog(this);
    this.extraKeyPad = this.extraKeyDialog.getKeyPad();
  }
  
  // Views without a key tag open the extra key pad; tagged views send their key.
  @Override
  public void onClick(View paramView)
  {
    Object localObject = paramView.getTag();
    if (localObject == null)
    {
      this.extraKeyDialog.show(this);
    }
    else
    {
      // Tags set in bindKeys are key name strings, so the cast holds for views tagged there.
      String str = (String)localObject;
      LogUtil.trace();
      this.deviceModel.sendKey(str);
    }
  }
}
