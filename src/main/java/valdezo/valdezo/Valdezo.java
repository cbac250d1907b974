package valdezo.valdezo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;
import java.util.Hashtable;

public class Valdezo extends Activity {
	// Bit flags describing the properties of a day
	public final long RH = 1L;
	public final long KAPARAT_PASHA = 2L;
	public final long LEAP = 4L;
	public final long CHANUKA = 8L;
	public final long PURIM = 16L;
	public final long MEGILAT_ESTER = 32L;
	public final long PURIM_MESHULASH_TACHANUN_MESSAGE = 64L;
	
	public final long SUCOT = 128L;
	public final long PESACH = 256L;
	public final long AYT = 512L;
	public final long KIPUR = 1024L;
	public final long TISHREI_11 = 2048L;
	public final long SUMMER_TAL = 4096L;
	public final long WINTER_TAL = 8192L;
	
	public final long SUMMER_BRACHA = 16384L;
	public final long WINTER_BRACHA = 32768L;
	
	public final long TISHAA_BEAV = 65536L;
	public final long TAANIT = 131072L;
	public final long HOSHANA_RABA = 262144L;
	public final long OMER = 524288L;
	public final long LEDAVID = 1048576L;
	public final long SHACHARIT_TACHANUN = 2097152L;
	public final long MINCHA_TACHANUN = 4194304L;
	public final long MON_THU = 8388608L;
	
	public final long NO_GEDALYA = 16777216L;
	public final long SUN = 33554432L;
	public final long MON = 67108864L;
	public final long TUE = 134217728L;
	public final long WED = 268435456L;
	public final long THU = 536870912L;
	public final long FRI = 1073741824L;
	/**
	 * From HALLEL on, the values pass Integer.MAX_VALUE (2^31 = 2147483648), so these must stay
	 * long literals; the highest flag, TIKUN_RACHEL at 2^53, still fits in a long.
	 */
	public final long HALLEL = 2147483648L;
	
	public final long FULL_HALLEL = 4294967296L;
	public final long ATZMAUT = 8589934592L;
	public final long YERUSHALAYIM = 17179869184L;
	public final long ZIKARON = 34359738368L;
	public final long SHABBAT = 68719476736L;
	public final long MIGDOL = 137438953472L;
	public final long MUSAF = 137438953472L;
	public final long LAMNATZEACH = 274877906944L;
	
	public final long TORA = 549755813888L;
	public final long TODA = 1099511627776L;
	public final long THREE_WEEKS = 2199023255552L;
	public final long KADOSH = 4398046511104L;
	public final long EM_KADOSH = 8796093022208L;
	public final long CHONANTANU = 17592186044416L;
	public final long HAVDALA = 35184372088832L;
	public final long SLICHOT = 70368744177664L;
	
	public final long TAMMUZ_17 = 140737488355328L;
	public final long ESTER = 281474976710656L;
	public final long TEVET_10 = 562949953421312L;
	public final long GEDALYA = 1125899906842624L;
	public final long FIRE = 2251799813685248L;
	public final long TISHAA_BEAV_FIRE = 4503599627370496L;
	public final long TIKUN_RACHEL = 9007199254740992L;
	
	/**
	 * Fixed bit mask over the day flags; adding a new flag above does not change it.
	 */
	public final long MINCHA_DIFF_FLAGS = 1079179161L;
	
	public final long ARVIT_DIFF_FLAGS = 65996502725529L;
	

	public String zmanimText;
	public String [] kria=new String[2];
	
    public City city;
	public String doctorNames;
	public int font, ratio, defaultNusach;
	public boolean chul, summerTime, autoHide, reverse, censor, doctor, avel, sunrise, sunset, shatz, nightMode, vaanenu;
	
	/**
	 * Day selectors for showTfila: YD is sent by the previous-day buttons, TU by the next-day
	 * buttons.
	 */
	public final int YD=1, TU=2;
	
	public int purimDay, locale_gravity;
	
	public Typeface alefTF, shofarTF, tf, ezraTF, hadasimTF;
	public Bitmap [] letters=new Bitmap[54];
	public Colored specialText, koteretText;
	public int letterHeight;
	public int [] widths = new int[54];
	int m_position, m_length, m_width, m_start;
	String m_txt;
	
	/**
	 * The byte casts wrap values above 0x7f, so 0xff is stored as -1 and 0xd7 as -41.
	 */
	public final Colored RED=new Colored(0,(byte)0xff,(byte)0x00,(byte)0x00), BLUE=new Colored(0,(byte)0x00,(byte)0x00,(byte)0xff);
	public final Colored GREEN=new Colored(0,(byte)0x00,(byte)0x96,(byte)0x00), PURPLE=new Colored(0,(byte)0xbe,(byte)0x32,(byte)0xd7);
	
	public final int NUSAHIM_NONE=0, NUSAHIM_A=1, NUSAHIM_S=2, NUSAHIM_EM=3;
	public Hashtable<Long, Bitmap> coloredLetters;
	public City[] cities;

	public String nusach;
	public static Resources res;
	public long dayData, nextDayData;
	public Page curPage;

	public boolean defaultPressed;
	public View.OnClickListener settingsSaveListener, settingsCancelListener;
	public View.OnClickListener minchaNextDayListener, minchaPrevDayListener, arvitNextDayListener, arvitPrevDayListener;
  
	public enum Modes{
		MAIN, NUSACH, TFILAMENU, TFILA, HELP, ABOUT, SETTINGS, ZMANIM
	}
	public static Modes mode;
	
	public Valdezo() {
		kria = new String[2];
		shatz = false;
		sunset = false;
		sunrise = false;
		letters = new Bitmap[54];
		widths = new int[54];
		
		defaultPressed=false;
		
		settingsSaveListener=new View.OnClickListener() {		        
			public void onClick(View v) {
		        SharedPreferences settings=getPreferences(0);
		        SharedPreferences.Editor editor=settings.edit();
		        
		        ToggleButton tgl = (ToggleButton) findViewById(R.id.tglVaanenu);
		        vaanenu=tgl.isChecked();
		        editor.putBoolean("vaanenu", vaanenu);
		        
		        tgl = (ToggleButton) findViewById(R.id.tglCensor);
		        censor=tgl.isChecked();
		        editor.putBoolean("censor", censor);
		        
		        tgl = (ToggleButton) findViewById(R.id.tglDoctor);
		        doctor=tgl.isChecked();
		        editor.putBoolean("doctor", doctor);
		        
		        tgl = (ToggleButton) findViewById(R.id.tglDST);
		        summerTime=tgl.isChecked();
		        editor.putBoolean("summerTime", summerTime);
		        
		        tgl = (ToggleButton) findViewById(R.id.tglNight);
		        nightMode=tgl.isChecked();
		        editor.putBoolean("night", nightMode);
		        
		        tgl = (ToggleButton) findViewById(R.id.tglAutoHide);
		        autoHide=tgl.isChecked();
		        editor.putBoolean("autoHide", autoHide);
		        
		        tgl = (ToggleButton) findViewById(R.id.tglReverse);
		        reverse=tgl.isChecked();
		        editor.putBoolean("reverse", reverse);
		        
		        EditText etxt = (EditText) findViewById(R.id.etDoctor);
		        doctorNames=etxt.getText().toString();
		        editor.putString("doctorNames", doctorNames);
		        
		        Spinner spinner = (Spinner) findViewById(R.id.spnrCity);
		        city=(City) spinner.getSelectedItem();
		        chul=!city.isInIsrael;
		        // The city is saved zero-based, one less than its innerId.
		        editor.putInt("city", city.innerId-1);
		        
		        spinner = (Spinner) findViewById(R.id.spnrPurim);
		        // Purim day, font and size are saved 1-based, so spinner position 0 is stored as
		        // 1.
		        purimDay=spinner.getSelectedItemPosition()+1;
		        editor.putInt("purimDay", purimDay);
		        
		        spinner = (Spinner) findViewById(R.id.spnrFont);
		        font=spinner.getSelectedItemPosition()+1;
		        editor.putInt("font", font);
		        
		        spinner = (Spinner) findViewById(R.id.spnrSize);
		        ratio=spinner.getSelectedItemPosition()+1;
		        editor.putInt("ratio", ratio);
		        
		        spinner = (Spinner) findViewById(R.id.spnrNusach);
		        // Unlike the three spinners above, the nusach is saved as the raw zero-based
		        // position.
		        defaultNusach=spinner.getSelectedItemPosition();
		        editor.putInt("nusach", defaultNusach);
		        
		        String specialColor, koteretColor;
		        spinner = (Spinner) findViewById(R.id.spnrSpecialColor);
		        // Any position outside 1 to 3 falls back to red.
		        switch (spinner.getSelectedItemPosition()) {
				case 1:
					specialColor="blue";
					break;
				case 2:
					specialColor="green";
					break;
				case 3:
					specialColor="purple";
					break;
				case 0:
				default:
					specialColor="red";
					break;
				}
		        editor.putString("specialText", specialColor);
		        // The switch above only yields these four names, so the null branch is never taken
		        // here.
		        specialText=(specialColor.equals("red"))?RED:
		        	(specialColor.compareTo("blue")==0)?BLUE:
		        		(specialColor.compareTo("green")==0)?GREEN:
		        			(specialColor.compareTo("purple")==0)?PURPLE:null;
		        
		        spinner = (Spinner) findViewById(R.id.spnrKoteretColor);
		        // Position 0 is red, but any position outside 0 to 3 falls back to blue, which is
		        // also the default when loading.
		        switch (spinner.getSelectedItemPosition()) {
				case 1:
					koteretColor="blue";
					break;
				case 2:
					koteretColor="green";
					break;
				case 3:
					koteretColor="purple";
					break;
				case 0:
					koteretColor="red";
					break;
				default:
					koteretColor="blue";
					break;
				}
		        editor.putString("koteretText", koteretColor);
		        koteretText=(koteretColor.compareTo("red")==0)?RED:
		        	(koteretColor.compareTo("blue")==0)?BLUE:
		        		(koteretColor.compareTo("green")==0)?GREEN:
		        			(koteretColor.compareTo("purple")==0)?PURPLE:null;
								
		        // Preferences are committed before the fields are used to rebuild letters and day
		        // data.
		        editor.commit();
		        
		        loadLetters();		        	
				// Only saving recomputes the day data, since city, chul and purimDay are assigned
				// only here and cancelling leaves them unchanged.
				setDayData();
				showDialog(0);
				dismissDialog(0);
				showMain();					
			}
		};
		
		settingsCancelListener=new View.OnClickListener() {		        
			public void onClick(View v) {
		        // Only the display fields are reloaded. Toggles such as vaanenu and doctor are
		        // read into fields only on save, so they still hold their saved values.
		        SharedPreferences settings=getPreferences(0);

		        censor=settings.getBoolean("censor", true);
		        // Defaults when nothing was saved yet: font 4, size 2, censor on, night mode off,
		        // special text red, headings blue.
		        font=settings.getInt("font", 4);
		        ratio=settings.getInt("ratio", 2);
		        nightMode=settings.getBoolean("night", false);
		        String specialColor=settings.getString("specialText", "red");
		        String koteretColor=settings.getString("koteretText", "blue");
		        // A stored colour name other than these four leaves the field null.
		        specialText=(specialColor.compareTo("red")==0)?RED:
		        	(specialColor.compareTo("blue")==0)?BLUE:
		        		(specialColor.compareTo("green")==0)?GREEN:
		        			(specialColor.compareTo("purple")==0)?PURPLE:null;
		        koteretText=(koteretColor.compareTo("red")==0)?RED:
		        	(koteretColor.compareTo("blue")==0)?BLUE:
		        		(koteretColor.compareTo("green")==0)?GREEN:
		        			(koteretColor.compareTo("purple")==0)?PURPLE:null;
								
		        loadLetters();		        	
				showDialog(0);
				dismissDialog(0);
				showMain();
			}
		};
		
		minchaNextDayListener = new View.OnClickListener() {	
			public void onClick(View v) {
				// Dialog 1 is the mincha day choice. Dialog 2 below is the arvit one, so each
				// listener must dismiss its own dialog id.
				dismissDialog(1);
				showTfila("mincha", getString(R.string.mincha), TU);					
			}			
		};		
		minchaPrevDayListener = new View.OnClickListener() {	
			public void onClick(View v) {
				dismissDialog(1);
				showTfila("mincha", getString(R.string.mincha), YD);					
			}			
		};		
		arvitNextDayListener = new View.OnClickListener() {	
			public void onClick(View v) {
				dismissDialog(2);
				showTfila("arvit", getString(R.string.arvit), TU);					
			}			
		};		
		arvitPrevDayListener = new View.OnClickListener() {	
			public void onClick(View v) {
				dismissDialog(2);
				showTfila("arvit", getString(R.string.arvit), YD);					
			}			
		};				
	}

}
