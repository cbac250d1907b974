package valdezo.valdezo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Activity that builds each screen (about, settings, zmanim and others) in code and shows it
 * through showViewWithBar. The static res and mode are shared by every instance of the class.
 */
public class Valdezo extends Activity 
{
		
    /**
     * The screens the activity can show. Each show method stores its own value in mode once its
     * view is on screen.
     */
    public enum Modes { MAIN, NUSACH, TFILAMENU, TFILA, HELP, ABOUT, SETTINGS, ZMANIM }
    public static Resources res;
    public static Modes mode;
    
    public int defaultNusach;
    
    public int ratio, purimDay;
    public boolean reverse, summerTime, doctor,vaanenu, nightMode, autoHide, censor;
    public int font, locale_gravity;   
    public Colored specialText, koteretText;
    public String zmanimText;
 
    public Typeface tf;

    public City[] cities;
    public City city;
    public String doctorNames;
            
    /**
     * Colour settings are matched against these fields by reference (==), so specialText and
     * koteretText only map to a spinner row when they hold one of these four exact objects.
     */
    public final Colored RED, BLUE, GREEN, PURPLE;
    

    public View.OnClickListener settingsSaveListener;
    public View.OnClickListener settingsCancelListener;

    /**
     * Builds the about page as HTML inside a scrolling TextView whose colours follow nightMode.
     */
    public void showAbout()
    {

        ScrollView scrollView = new ScrollView(this);
        TextView tv = new TextView(this);

        String text = String.format("<h1>%s</h1>", getString(R.string.about_title));

        // If the package name is not found, the version line is left out and the rest of the page
        // is still shown.
        try {
             text+=String.format("<h5>%s %s</h5>", getString(R.string.version_title),
                                    getPackageManager().getPackageInfo("valdezo.valdezo", PackageManager.GET_ACTIVITIES).versionName);
        } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
        }

        text+="<h5>© כל הזכויות שמורות לישראל ישראלי</h5>" +
              "<h5><a href='mailto:author@mail.example'>author@mail.example</a></h5>" +
              "<h5><a href='http://app-site.example'>app-site.example</a></h5>" +
              "<p>ניתן להפיץ תוכנה זו באופן חופשי, כל עוד לא נגבית כל עמלה שהיא בעבורה. התוכנה היא חינמית ואיני דורש שום כסף עבורה. אם הרגשת שתוכנה זו הייתה שימושית, אתה יכול לשלוח לי סכום כסף שאתה מרגיש שהוא הוגן.</p>" +
              "<p><h5>התוכנה מוקדשת לעילוי נשמת</h5>" +
              "ראובן בן לאה ז\"ל לבית אברהמי, נפטר כ\"ד באלול תשנ\"ט.<br>" +
              "ורחל בת מרים ז\"ל לבית אברהמי, נפטרה ט\"ו בטבת תש\"ס.<h4>ת.נ.צ.ב.ה</h4></p>" +
             "<h2>תודות</h2>" +
             "<h4>תודה רבה לחברת OpenApp (<a href='http://www.openapp.co.il'>http://www.openapp.co.il</a>) המאפשרת את קיום אתר תפילון.</h4>"+
           	 "נועם שחר<br>יוסף גל<br>דן אורן<br>עמית רון<br>טל שגיא<br>אתר דעת<br>eBirkon<br>מכון ממרא" +
			 "<p>ליוצר התוכנה אין קשר למודעה של שירות טאטע טיים (Tate Time) המופיע בפתיחת התוכנה.</p>" ;
             
        tv.setText( Html.fromHtml(text));
        tv.setTypeface(tf);
        tv.setGravity(locale_gravity);
        // Without LinkMovementMethod, the mail and web anchors would render but could not be
        // tapped.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setBackgroundColor(nightMode? Color.BLACK : Color.WHITE );
        tv.setTextColor(nightMode? Color.WHITE : Color.BLACK);
         
        scrollView.setBackgroundColor(!nightMode ? Color.WHITE : Color.BLACK);
        scrollView.addView(tv);
        scrollView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        scrollView.setPadding(0, 0, 0, 0);
       
        showViewWithBar(scrollView, getString(R.string.about_button), false);
        mode = Modes.ABOUT;


    }
    
    /**
     * Fills the settings layout from the current fields. Several controls write their field as
     * soon as they change, not when OK is pressed, so the example page can preview the choice.
     */
    public void showSettings()
    {
       // Final because the listeners below capture it to refresh the example page.
       final View settings;
        
        // A null root means the layout's root layout_ attributes are not applied here;
        // showViewWithBar places the view.
        settings= getLayoutInflater().inflate(R.layout.settings, null, false);
        
        ToggleButton tglVaanenu=(ToggleButton) settings.findViewById(R.id.tglVaanenu);
        tglVaanenu.setChecked(vaanenu);
        tglVaanenu.setTypeface(tf);
        
        ToggleButton tglCensor=(ToggleButton) settings.findViewById(R.id.tglCensor);
        tglCensor.setChecked(censor);
        tglCensor.setTypeface(tf);
        // Writes censor immediately, before OK or Cancel is chosen.
        tglCensor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                censor=isChecked;
                refreshExamplePage(settings);
            }
        });
        
        ToggleButton tglDoctor=(ToggleButton) settings.findViewById(R.id.tglDoctor);
        tglDoctor.setChecked(doctor);
        tglDoctor.setTypeface(tf);
        
        ToggleButton tglSummertime=(ToggleButton) settings.findViewById(R.id.tglDST);
        tglSummertime.setChecked(summerTime);
        tglSummertime.setTypeface(tf);
        
        ToggleButton tglNightMode=(ToggleButton) settings.findViewById(R.id.tglNight);
        tglNightMode.setChecked(nightMode);
        tglNightMode.setTypeface(tf);
        // Writes nightMode immediately. For the first two fonts the letters are reloaded before
        // the preview is rebuilt.
        tglNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nightMode=isChecked;
                if(font==1 || font==2) // system font or tahoma
                    loadLetters();
                refreshExamplePage(settings);
                
            }
        });
        
        ToggleButton tglAutoHide=(ToggleButton) settings.findViewById(R.id.tglAutoHide);
        tglAutoHide.setChecked(autoHide);
        tglAutoHide.setTypeface(tf);
        
        ToggleButton tglReverse=(ToggleButton) settings.findViewById(R.id.tglReverse);
        tglReverse.setChecked(reverse);
        tglReverse.setTypeface(tf);
        
        Spinner spnnCity = (Spinner) settings.findViewById(R.id.spnrCity);
        // The adapter shows each City through its toString().
        spnnCity.setAdapter(getArrayAdapter(cities,  Gravity.RIGHT));
        // innerId is 1-based and spinner rows are 0-based: a city with innerId 3 selects row 2.
        spnnCity.setSelection(city.innerId-1);
        
        Spinner spnnPurim = (Spinner) settings.findViewById(R.id.spnrPurim);
        spnnPurim.setAdapter( getArrayAdapter(res.getStringArray(R.array.purim_options),  locale_gravity));
        // purimDay is 1-based, the same as the city selection.
        spnnPurim.setSelection(purimDay-1);
        
        Spinner spnnFont = (Spinner) settings.findViewById(R.id.spnrFont);
        // The order of this list defines the font numbers: System is 1, Tahoma is 2, Alef is 6.
        // The loadLetters checks depend on this order.
        spnnFont.setAdapter(getArrayAdapter(new String[]{"System","Tahoma", "Ezra SIL","Hadasim","Shofar","Alef"}, Gravity.LEFT));
        // font is 1-based: font 2 (Tahoma) selects row 1.
        spnnFont.setSelection(font-1);
        spnnFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // Turns the row back into a 1-based font number: row 0 gives font 1.
                font = index+1;
                if(font==1 || font==2) // system font or tahoma
                    loadLetters();
                refreshExamplePage(settings);
            }

             public void onNothingSelected(AdapterView<?> arg0) {
                
          }
        });
        
        Spinner spnnFontSize = (Spinner) settings.findViewById(R.id.spnrSize);
        spnnFontSize.setAdapter( getArrayAdapter(res.getStringArray(R.array.font_sizes), locale_gravity));
        // ratio is 1-based: ratio 1 is the first entry in font_sizes.
        spnnFontSize.setSelection(ratio-1);
        spnnFontSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                ratio = index + 1;
                if(font==1 || font==2) // system font or tahoma
                    loadLetters();
                refreshExamplePage(settings);
            }

             public void onNothingSelected(AdapterView<?> arg0) {
                
          }
        });
        
        Spinner spnnNusach = (Spinner) settings.findViewById(R.id.spnrNusach);
        spnnNusach.setAdapter( getArrayAdapter(res.getStringArray(R.array.nusachim), locale_gravity));
        // Unlike the other spinners, defaultNusach is used as a 0-based row with no offset.
        spnnNusach.setSelection(defaultNusach);
        
        Spinner spnnSpecialColor = (Spinner) settings.findViewById(R.id.spnrSpecialColor);
        spnnSpecialColor.setAdapter( getArrayAdapter(res.getStringArray(R.array.colors), locale_gravity));
        // If specialText is none of the four colours, no selection is made and the spinner keeps
        // its default row.
        if(specialText==RED)
                spnnSpecialColor.setSelection(0);
        else if(specialText==BLUE)
            spnnSpecialColor.setSelection(1);
        else if(specialText==GREEN)
            spnnSpecialColor.setSelection(2);
        else if(specialText==PURPLE)
            spnnSpecialColor.setSelection(3);
        spnnSpecialColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {             
                // Rows 0 to 3 map to RED, BLUE, GREEN and PURPLE. Any other row stores null.
                specialText = (index==0 ? RED :
                              (index==1 ? BLUE :
                              (index==2 ? GREEN :
                              (index==3 ? PURPLE : null))));
                refreshExamplePage(settings);
            }

             public void onNothingSelected(AdapterView<?> arg0) {
                
          }
        });
        
        Spinner spnnKoteretColor = (Spinner) settings.findViewById(R.id.spnrKoteretColor);
        spnnKoteretColor.setAdapter( getArrayAdapter(res.getStringArray(R.array.colors), locale_gravity));
        if(koteretText==RED)
            spnnKoteretColor.setSelection(0);
         else if(koteretText==BLUE)
             spnnKoteretColor.setSelection(1);
         else if(koteretText==GREEN)
             spnnKoteretColor.setSelection(2);
         else if(koteretText==PURPLE)
             spnnKoteretColor.setSelection(3);
        spnnKoteretColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // Same mapping as the special-text colour: a row past 3 stores null.
                koteretText = (index==0 ? RED :
                    (index==1 ? BLUE :
                    (index==2 ? GREEN :
                    (index==3 ? PURPLE : null))));
                
              refreshExamplePage(settings);
            }

             public void onNothingSelected(AdapterView<?> arg0) {}
        });
  
        EditText doctorName = (EditText) settings.findViewById(R.id.etDoctor);
        doctorName.setTypeface(tf);
        doctorName.setGravity(Gravity.RIGHT);
        doctorName.setText(doctorNames);
        
         TextView tv = (TextView)settings.findViewById(R.id.tv1) ;              
         tv.setTypeface(tf);
         tv.setText(Html.fromHtml( getString(R.string.city_explain)) );
         tv.setGravity(locale_gravity);
         
         TextView tvNusach = (TextView)settings.findViewById(R.id.tvNusach);
         tvNusach.setTypeface(tf);
         tvNusach.setGravity(locale_gravity);
         
         TextView tvVaanenu = (TextView)settings.findViewById(R.id.vaanenu_title) ;              
         tvVaanenu.setTypeface(tf);
         tvVaanenu.setGravity(locale_gravity);   
        
         TextView tvNames = (TextView)settings.findViewById(R.id.doctor_title);              
         tvNames.setTypeface(tf);
         tvNames.setGravity(locale_gravity); 
        
        tv = (TextView)settings.findViewById(R.id.tv4);              
        tv.setTypeface(tf);         
        tv.setText("שמות לי\"ר לחולים (עברית בלבד):");
        tv.setGravity(locale_gravity);
        
        tv = (TextView)settings.findViewById(R.id.tv5);              
        tv.setTypeface(tf);
        tv.setText( String.format("%s:", getString(R.string.purim_day_explain)));
        tv.setGravity(locale_gravity);
        
        tv = (TextView)settings.findViewById(R.id.dst_explain);              
        tv.setTypeface(tf);
        tv.setGravity(locale_gravity);
        
        tv = (TextView)settings.findViewById(R.id.dst_title);              
        tv.setTypeface(tf);
        tv.setGravity(locale_gravity);
         
        tv = (TextView)settings.findViewById(R.id.tv7);              
        tv.setTypeface(tf);       
        tv.setText( String.format("%s:",getString(R.string.font_name)));
        tv.setGravity(locale_gravity);
        
        tv = (TextView)settings.findViewById(R.id.tv8);              
        tv.setTypeface(tf);       
        tv.setText( String.format("%s:",getString(R.string.font_size)));
        tv.setGravity(locale_gravity);
         
        tv = (TextView)settings.findViewById(R.id.tv9);              
        tv.setTypeface(tf);
        tv.setText( String.format("%s:",getString(R.string.special_text)));
        tv.setGravity(locale_gravity);
         
        tv = (TextView)settings.findViewById(R.id.tv10);              
        tv.setTypeface(tf);     
        tv.setText( String.format("%s:",getString(R.string.koteret_text)));
        tv.setGravity(locale_gravity);
        
        tv = (TextView)settings.findViewById(R.id.tv11);              
        tv.setTypeface(tf);     
        tv.setText("אם חלק מהטקסטים, כגון זמני היום ועוד מוצגים על מכשירך הפוכים סמן \"הפוך טקסט\":");
        tv.setGravity(locale_gravity);
         
        tv = (TextView)settings.findViewById(R.id.night_mode_explain);              
        tv.setTypeface(tf);     
         
        tv = (TextView)settings.findViewById(R.id.auto_hide_explain);              
        tv.setTypeface(tf);            
        
        Button btn = (Button)settings.findViewById(R.id.ok);              
        btn.setTypeface(tf);
        btn.setTextSize(30);    
        btn.setOnClickListener(settingsSaveListener);

        btn = (Button)settings.findViewById(R.id.cancel);              
        btn.setTypeface(tf);
        btn.setTextSize(30);    
        btn.setOnClickListener(settingsCancelListener);   
        // Built before the view is shown, so the preview reflects the fields as they are on entry.
        refreshExamplePage(settings);
        showViewWithBar(settings, getString(R.string.settings_button), false); 

 		// Set only after showViewWithBar returns, so code running inside that call still sees the
 		// previous mode.
 		mode =Modes.SETTINGS;    
    } 
    
    /**
     * Replaces the example page inside the settings view with a new Page built from the current
     * fields.
     */
    public void 
    refreshExamplePage(View fromSettings)
    {
    	LinearLayout ll = (LinearLayout)fromSettings.findViewById(R.id.pageLinearLayout);
    	// Clears the old page first, so only one example page is ever present.
    	ll.removeAllViews();
        Page  page = new Page("settings_example", this, 0);
        
        // The weight of 1 lets the page take the remaining height of the linear layout.
        ll.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1));
        // keep an enclosing ScrollView from stealing touches meant for the example page
        page.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down, every ScrollView above the page is told not to intercept, so
                // gestures reach the page.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestDisallowParentInterceptTouchEvent(v , true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Released on up or cancel. Otherwise the ScrollViews would stay unable to
                    // scroll after the touch ends.
                    requestDisallowParentInterceptTouchEvent(v, false);
                }
                // Returning false leaves the event to the page's own handling.
                return false;
            }
            private void requestDisallowParentInterceptTouchEvent(View v, Boolean disallowIntercept) {
                // Walks every ancestor up to the root, so nested ScrollViews are all affected, not
                // just the nearest one.
                while (v.getParent() != null && v.getParent() instanceof View) {
                    if (v.getParent() instanceof ScrollView) {
                        v.getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
                    }
                    v = (View) v.getParent();
                }
            }
        });
     }


    /**
     * Spinner adapter that applies tf, a 20sp text size and the given horizontal gravity to both
     * the closed view and the drop-down rows.
     */
    public ArrayAdapter<Object> getArrayAdapter(Object[] array, final int gravity)
    {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
                this,
                android.R.layout.simple_spinner_item,
                array){
            public View getView(int index,View convertView,ViewGroup parent){
                // simple_spinner_item is a single TextView, which the casts below rely on.
                View v=super.getView(index, convertView, parent);
                ((TextView) v).setTypeface(tf);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setGravity(gravity|Gravity.CENTER_VERTICAL);
                return v;
            }

            public View getDropDownView(int index,View convertView,ViewGroup parent){
                // simple_spinner_dropdown_item is a CheckedTextView, which this cast relies on.
                CheckedTextView v=(CheckedTextView) super.getDropDownView(index, convertView, parent);
                v.setTypeface(tf);
                v.setTextSize(20);
                // OR-ing in CENTER_VERTICAL keeps the caller's horizontal alignment while centring
                // the text vertically.
                v.setGravity(gravity|Gravity.CENTER_VERTICAL);
                v.setSingleLine(false);
                // Long entries wrap onto at most two lines instead of being cut to one.
                v.setMaxLines(2);
                // WRAP_CONTENT height lets a two-line row grow taller than a single-line row.
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
    
    /**
     * Shows zmanimText as HTML in a scrolling TextView whose colours follow nightMode.
     */
    public void
    showZmanim()
    {
    	ScrollView scrll=new ScrollView(this);        
        TextView tv = new TextView(this);
        
        tv.setText(Html.fromHtml(zmanimText));
        tv.setTypeface(tf);
        tv.setGravity(locale_gravity);
        
        tv.setBackgroundColor(nightMode? Color.BLACK: Color.WHITE );    
        tv.setTextColor(nightMode? Color.WHITE: Color.BLACK);
        scrll.setBackgroundColor(!nightMode ? Color.WHITE: Color.BLACK);
        
        scrll.addView(tv);
        scrll.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);          
        scrll.setPadding(0,0, 0,0);             
               
        showViewWithBar(scrll,getString(R.string.zmanim_button),false);
 		// Set after the view is shown, as in the other show methods.
 		mode = Modes.ZMANIM;
    }

}
