/*
 * Runs a prayer-book activity. It loads settings and a city table, works out a 64-bit set of day
 * flags for today and tomorrow from the Hebrew calendar, builds an HTML page of the day's times,
 * and replaces the whole screen with setContentView on each move. readFile(fileName, condition,
 * now) returns an asset's text only when a keyword holds for the flags that getNowDayData picks,
 * so dayData, nextDayData, sunset and the option booleans are shared state that setDayData must
 * refresh before a page is built. The static mode field records the current screen, and goBack and
 * onKeyDown use it to decide where Back and the keys go. For fonts 1 and 2, text is measured and
 * drawn from per-letter bitmaps: loadLetters fills letters and widths, split wraps text to a pixel
 * width, and drawString paints right to left through a recolour cache that loadLetters clears.
 */
package valdezo.valdezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import valdezo.valdezo.moladlib.DateData;
import valdezo.valdezo.moladlib.DateHolder;
import valdezo.valdezo.moladlib.EventData;
import valdezo.valdezo.moladlib.HebCalendar;
import valdezo.valdezo.moladlib.LocationHolder;
import valdezo.valdezo.moladlib.Sedrot;
import valdezo.valdezo.moladlib.SunRiseSet;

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
	 * 2^31 is past the int range, so this and every higher flag needs the long suffix and long
	 * arithmetic wherever it is masked.
	 */
	public final long HALLEL = 2147483648L;
	
	public final long FULL_HALLEL = 4294967296L;
	public final long ATZMAUT = 8589934592L;
	public final long YERUSHALAYIM = 17179869184L;
	public final long ZIKARON = 34359738368L;
	public final long SHABBAT = 68719476736L;
	public final long MIGDOL = 137438953472L;
	/**
	 * Same bit as MIGDOL, 2^37 (0x2000000000L). readFile's MIGDOL, MUSAF, MAGDIL and NOMUSAF
	 * keywords all test this one bit, and getDayData sets it for RH, SUCOT and PESACH days.
	 */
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
	/**
	 * 2^53 (0x20000000000000L) is the highest bit that getDayData sets. It is used for readFile's
	 * RACHEL and NORACHEL keywords.
	 */
	public final long TIKUN_RACHEL = 9007199254740992L;
	
	public final long MINCHA_DIFF_FLAGS = 1079179161L;
	
	public final long ARVIT_DIFF_FLAGS = 65996502725529L;
	

	/**
	 * HTML rebuilt from scratch by each setTickerAndSun call and shown as is by showZmanim. It
	 * therefore reflects the moment of the last setDayData call, not the moment the screen opens.
	 */
	public String zmanimText;
	/**
	 * Reading key per day: index 0 is written by getDayData(0) and index 1 by getDayData(1), and
	 * getNowKria picks index 1 after sunset. A day with no sedra and no special reading keeps
	 * whatever the slot held before.
	 */
	public String [] kria=new String[2];
	
    /**
     * Entry of cities chosen in settings. chul is derived again from it when settings are saved
     * and in every getDayData and setTickerAndSun call.
     */
    public City city;
	public String doctorNames;
	/**
	 * font is the font spinner position plus one, 1 to 6, and only 1 and 2 load letter bitmaps.
	 * ratio is the size position plus one and is the integer scale for glyph bitmaps and all
	 * spacing in drawString. defaultNusach is the raw spinner position, where 0 hides the default
	 * button.
	 */
	public int font, ratio, defaultNusach;
	/**
	 * The public flags are read at each call to readFile, so a change takes effect on the next lookup.
	 * doctor, shatz, chul, avel and vaanenu feed the DOCTOR, SHATZ, CHUL, AVEL and VAANENU keywords.
	 */
	public boolean chul, summerTime, autoHide, reverse, censor, doctor, avel, sunrise, sunset, shatz, nightMode, vaanenu;
	
	/**
	 * Phase values that the late-Mincha and early-Arvit dialogs pass to showTfila. getNowDayData
	 * maps 2 (TU) to nextDayData and 1 (YD) to dayData whatever the sunset flag says.
	 */
	public final int YD=1, TU=2;
	
	public int purimDay, locale_gravity; //purimDay bit 0: purim on the 14th, bit 1: purim on the 15th
	
	/**
	 * All five are created in onCreate after loadLetters and setDayData. Only tf is applied to
	 * widgets here, so it must exist before showMain runs.
	 */
	public Typeface alefTF, shofarTF, tf, ezraTF, hadasimTF;
	/**
	 * One bitmap per position of the getIndexOfChar lookup string, loaded from
	 * letters<font>/<position + 1>.PNG and scaled by ratio. widths mirrors each bitmap's width, so
	 * measuring text never touches the bitmaps.
	 */
	public Bitmap [] letters=new Bitmap[54];
	/**
	 * Colours handed to the renderer. Either one is null when the stored colour name matches none
	 * of the four shared constants.
	 */
	public Colored specialText, koteretText;
	/**
	 * Height of glyph 0 after scaling. getHeightOfNikud places marks relative to it, so every
	 * glyph is treated as having this height.
	 */
	public int letterHeight;
	public int [] widths = new int[54];
	/**
	 * Cursor state for split: m_txt and m_length hold the text, m_width the pixel limit, m_start
	 * the start of the line being cut, and m_position where the next scan begins. Because these
	 * are fields, a nested split call would reset a running one.
	 */
	int m_position, m_length, m_width, m_start;
	String m_txt;
	
	/**
     * Colour settings are matched against these fields by reference (==), so specialText and
     * koteretText only map to a spinner row when they hold one of these four exact objects.
	 * The byte casts wrap values above 0x7f, so 0xff is stored as -1 and 0xd7 as -41.
	 */
	public final Colored RED=new Colored(0,(byte)0xff,(byte)0x00,(byte)0x00), BLUE=new Colored(0,(byte)0x00,(byte)0x00,(byte)0xff);
	public final Colored GREEN=new Colored(0,(byte)0x00,(byte)0x96,(byte)0x00), PURPLE=new Colored(0,(byte)0xbe,(byte)0x32,(byte)0xd7);
	
	/**
	 * The values of defaultNusach. showMain switches on the same numbers as the literals 1, 2 and
	 * 3 and maps them to the name prefixes a, s and em.
	 */
	public final int NUSAHIM_NONE=0, NUSAHIM_A=1, NUSAHIM_S=2, NUSAHIM_EM=3;
	/**
	 * Cache of recoloured glyphs keyed by font, glyph position and colour (see getDifferentColor).
	 * loadLetters sets it to null so that bitmaps for an old font, size or night mode are not
	 * reused.
	 */
	public Hashtable<Long, Bitmap> coloredLetters;
	public City[] cities;

	/**
	 * Name prefix a, s or em. It must be set before showTfilaMenu, which calls equals on it.
	 * showTfila prepends it, so mincha under a becomes the page name a_mincha.
	 */
	public String nusach;
	/**
	 * Static and set in onCreate. showViewWithBar and showSettings read it, so they can run only
	 * after onCreate.
	 */
	public static Resources res;
	/**
	 * Flags for the current civil day and the next one, from getDayData(0) and getDayData(1).
	 * After sunset most callers treat nextDayData as the current day.
	 */
	public long dayData, nextDayData;
	/**
	 * The Page most recently shown by showPage. The skip button, the context-menu callbacks and
	 * the key forwarding in onKeyDown all act on it.
	 */
	public Page curPage;

	/**
	 * True when the prayer menu was reached through the default-nusach button, so Back from that
	 * menu returns to the main screen instead of the nusach choice.
	 */
	public boolean defaultPressed;
	/**
	 * Built in the constructor so the settings screen's OK and Cancel buttons and the buttons of
	 * save dialog 0 share the same code.
	 */
	public View.OnClickListener settingsSaveListener, settingsCancelListener;
	public View.OnClickListener minchaNextDayListener, minchaPrevDayListener, arvitNextDayListener, arvitPrevDayListener;
  
	/**
	 * The screen currently shown. goBack maps each value to the screen that Back leads to.
	 */
	public enum Modes{
		MAIN, NUSACH, TFILAMENU, TFILA, HELP, ABOUT, SETTINGS, ZMANIM
	}
	/**
	 * Static, so it is shared by every instance of this activity in the process.
	 */
	public static Modes mode;
	
	/**
	 * Only sets fields and builds listeners. The listeners call getPreferences and findViewById,
	 * which work only after onCreate. They read the settings widgets from the activity's current
	 * content, so they must run while the settings screen is the content view, which holds both
	 * for its own buttons and for dialog 0 opened from it.
	 */
	public Valdezo() {
		kria = new String[2];
		shatz = false;
		sunset = false;
		sunrise = false;
		letters = new Bitmap[54];
		widths = new int[54];
		
		defaultPressed=false;
		
		// Copies every settings widget into its field and into preferences, commits, and then
		// rebuilds everything that depends on the new values.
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
		        // innerId runs from 1 in array order, so storing innerId - 1 lets onCreate's
		        // cities[index] return this same entry.
		        city=(City) spinner.getSelectedItem();
		        chul=!city.isInIsrael;
		        editor.putInt("city", city.innerId-1);
		        
		        spinner = (Spinner) findViewById(R.id.spnrPurim);
		        // Spinner position p becomes p + 1, so positions 0, 1 and 2 give purimDay 1, 2 and
		        // 3: bit 0 only, bit 1 only, or both.
		        purimDay=spinner.getSelectedItemPosition()+1;
		        editor.putInt("purimDay", purimDay);
		        
		        spinner = (Spinner) findViewById(R.id.spnrFont);
		        // The six font names in showSettings map to 1 to 6 here. loadLetters loads bitmaps
		        // only for 1 and 2.
		        font=spinner.getSelectedItemPosition()+1;
		        editor.putInt("font", font);
		        
		        spinner = (Spinner) findViewById(R.id.spnrSize);
		        ratio=spinner.getSelectedItemPosition()+1;
		        editor.putInt("ratio", ratio);
		        
		        spinner = (Spinner) findViewById(R.id.spnrNusach);
		        // Stored as the raw position because 0 means no default nusach and 1 to 3 match
		        // NUSAHIM_A, NUSAHIM_S and NUSAHIM_EM.
		        defaultNusach=spinner.getSelectedItemPosition();
		        editor.putInt("nusach", defaultNusach);
		        
		        String specialColor, koteretColor;
		        spinner = (Spinner) findViewById(R.id.spnrSpecialColor);
		        // Positions follow the colour array order red, blue, green, purple, the same order
		        // that showSettings' reverse mapping assumes. An unexpected position falls back to
		        // red here and to blue in the koteret switch below, matching the defaults onCreate
		        // uses.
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
		        // Turns the saved name back into one of the four shared Colored objects.
		        // showSettings later picks the spinner row by reference, so a fresh Colored with
		        // equal values would not be found.
		        specialText=(specialColor.equals("red"))?RED:
		        	(specialColor.compareTo("blue")==0)?BLUE:
		        		(specialColor.compareTo("green")==0)?GREEN:
		        			(specialColor.compareTo("purple")==0)?PURPLE:null;
		        
		        spinner = (Spinner) findViewById(R.id.spnrKoteretColor);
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
								
		        // commit writes synchronously, so the new values are on disk before the screen
		        // changes.
		        editor.commit();
		        
		        // Font, size or night mode may have changed, so the glyphs are reloaded. City,
		        // summer time and the Purim choice feed getDayData and setTickerAndSun, so the
		        // flags and zmanimText are rebuilt before the main screen returns.
		        loadLetters();		        	
				setDayData();
				// dismissDialog throws if dialog 0 was never shown, so it is shown first. The pair
				// closes the save dialog when the listener ran from it, and only opens and closes
				// it when the listener ran from the OK button.
				showDialog(0);
				dismissDialog(0);
				showMain();					
			}
		};
		
		// Restores from preferences only the values that the settings screen changes live: censor,
		// font, ratio, night mode and both colours. It uses the same defaults as onCreate. The
		// other widgets write their fields only on save, so they need nothing undone.
		settingsCancelListener=new View.OnClickListener() {		        
			public void onClick(View v) {
		        SharedPreferences settings=getPreferences(0);

		        censor=settings.getBoolean("censor", true);
		        font=settings.getInt("font", 4);
		        ratio=settings.getInt("ratio", 2);
		        nightMode=settings.getBoolean("night", false);
		        String specialColor=settings.getString("specialText", "red");
		        String koteretColor=settings.getString("koteretText", "blue");
		        specialText=(specialColor.compareTo("red")==0)?RED:
		        	(specialColor.compareTo("blue")==0)?BLUE:
		        		(specialColor.compareTo("green")==0)?GREEN:
		        			(specialColor.compareTo("purple")==0)?PURPLE:null;
		        koteretText=(koteretColor.compareTo("red")==0)?RED:
		        	(koteretColor.compareTo("blue")==0)?BLUE:
		        		(koteretColor.compareTo("green")==0)?GREEN:
		        			(koteretColor.compareTo("purple")==0)?PURPLE:null;
								
		        // Glyphs may have been reloaded for an unsaved font, size or night mode, so they
		        // are loaded again for the restored values. The day flags are untouched because
		        // none of the restored values feed them.
		        loadLetters();		        	
				showDialog(0);
				dismissDialog(0);
				showMain();
			}
		};
		
		// Dialog 1 offers Mincha after sunset for either day. The next-day button passes TU and
		// the previous-day button passes YD as the page phase, and the dialog is dismissed first
		// so it does not stay over the new page.
		minchaNextDayListener = new View.OnClickListener() {	
			public void onClick(View v) {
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
		// Dialog 2 does the same for Arvit between sunrise and sunset: TU for the coming evening
		// and YD for the current day.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, and every screen here
        // is set later through setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on while the activity is in front, whichever screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = Locale.FRENCH; // force a left-to-right locale
        res.updateConfiguration(conf, dm);
        // Right alignment is used for text throughout, paired with the forced left-to-right locale
        // above.
        locale_gravity = Gravity.RIGHT;

        // Entry ids run from 1 to 120 in array order, so cities[id - 1] is the entry with that id.
        // Preferences store this array index, and settings select the spinner row with innerId -
        // 1.
        cities = new City[] {
                new City(1, new int[] {32, 49, 25, 0}, new int[] {35, 45, 57, 0}, "אבני איתן, ישראל", 21, true, 2, 385),
                new City(2, new int[] {32, 17, 9, 0}, new int[] {35, 4, 20, 0}, "אבני חפץ, ישראל", 21, true, 2, 200),
                new City(3, new int[] {29, 33, 26, 0}, new int[] {34, 57, 46, 0}, "אילת, ישראל", 21, true, 2, 1),
                new City(4, new int[] {32, 14, 10, 0}, new int[] {35, 19, 54, 0}, "אלון מורה, ישראל", 21, true, 2, 635),
                new City(5, new int[] {31, 39, 17, 0}, new int[] {35, 7, 32, 0}, "אלון שבות, ישראל", 21, true, 2, 965),
                new City(6, new int[] {33, 2, 35, 0}, new int[] {35, 50, 16, 0}, "אלוני הבשן, ישראל", 21, true, 2, 960),
                new City(7, new int[] {32, 3, 0, 0}, new int[] {34, 57, 18, 0}, "אלעד, ישראל", 21, true, 2, 120),
                new City(8, new int[] {31, 39, 29, 0}, new int[] {35, 9, 11, 0}, "אפרת, ישראל", 21, true, 2, 910),
                new City(9, new int[] {32, 6, 22, 0}, new int[] {35, 11, 16, 0}, "אריאל, ישראל", 21, true, 2, 560),
                new City(10, new int[] {31, 48, 0, 0}, new int[] {34, 38, 24, 0}, "אשדוד, ישראל", 21, true, 2, 23),
                new City(11, new int[] {31, 40, 11, 0}, new int[] {34, 34, 28, 0}, "אשקלון, ישראל", 21, true, 2, 10),
                new City(12, new int[] {31, 15, 1, 0}, new int[] {34, 47, 53, 0}, "באר שבע, ישראל", 30, true, 2, 247),
                new City(13, new int[] {31, 56, 30, 0}, new int[] {35, 13, 22, 0}, "בית אל, ישראל", 21, true, 2, 860),
                new City(14, new int[] {32, 29, 48, 0}, new int[] {35, 29, 55, 0}, "בית שאן, ישראל", 21, true, 2, 0),
                new City(15, new int[] {31, 44, 49, 0}, new int[] {34, 59, 17, 0}, "בית שמש, ישראל", 21, true, 2, 219),
                new City(16, new int[] {31, 41, 52, 0}, new int[] {35, 6, 56, 0}, "ביתר עילית, ישראל", 21, true, 2, 870),
                new City(17, new int[] {32, 5, 24, 0}, new int[] {34, 51, 0, 0}, "בני ברק, ישראל", 21, true, 2, 24),
                new City(18, new int[] {32, 4, 41, 0}, new int[] {34, 50, 56, 0}, "גבעת שמואל, ישראל", 21, true, 2, 50),
                new City(19, new int[] {32, 4, 7, 0}, new int[] {34, 48, 28, 0}, "גבעתיים, ישראל", 21, true, 2, 10),
                new City(20, new int[] {31, 49, 3, 0}, new int[] {34, 47, 6, 0}, "גדרה, ישראל", 21, true, 2, 39),
                new City(21, new int[] {31, 55, 38, 0}, new int[] {34, 56, 28, 0}, "גמזו, ישראל", 21, true, 2, 161),
                new City(22, new int[] {32, 11, 34, 0}, new int[] {35, 15, 55, 0}, "הר ברכה, ישראל", 21, true, 2, 850),
                new City(23, new int[] {32, 9, 15, 0}, new int[] {34, 50, 41, 0}, "הרצליה, ישראל", 21, true, 2, 20),
                new City(24, new int[] {31, 31, 57, 0}, new int[] {35, 5, 59, 0}, "חברון, ישראל", 21, true, 2, 927),
                new City(25, new int[] {32, 26, 9, 0}, new int[] {34, 55, 12, 0}, "חדרה, ישראל", 21, true, 2, 25),
                new City(26, new int[] {32, 50, 42, 0}, new int[] {35, 47, 33, 0}, "חיספין, ישראל", 21, true, 2, 415),
                new City(27, new int[] {32, 49, 12, 0}, new int[] {34, 59, 24, 0}, "חיפה, ישראל", 30, true, 2, 290),
                new City(28, new int[] {31, 58, 54, 0}, new int[] {35, 32, 31, 0}, "חצור הגלילית, ישראל", 21, true, 2, 340),
                new City(29, new int[] {31, 55, 59, 0}, new int[] {35, 1, 29, 0}, "חשמונאים, ישראל", 21, true, 2, 190),
                new City(30, new int[] {32, 47, 20, 0}, new int[] {35, 31, 20, 0}, "טבריה, ישראל", 21, true, 2, 0),
                new City(31, new int[] {31, 55, 48, 0}, new int[] {35, 7, 12, 0}, "טלמון, ישראל", 21, true, 2, 560),
                new City(32, new int[] {31, 52, 35, 0}, new int[] {34, 44, 16, 0}, "יבנה, ישראל", 21, true, 2, 30),
                new City(33, new int[] {31, 47, 50, 0}, new int[] {34, 49, 17, 0}, "יד בנימין, ישראל", 21, true, 2, 70),
                new City(34, new int[] {30, 59, 20, 0}, new int[] {34, 56, 2, 0}, "ירוחם, ישראל", 21, true, 2, 0),
                new City(35, new int[] {31, 46, 42, 0}, new int[] {35, 14, 9, 0}, "ירושלים, ישראל", 40, true, 2, 766),
                new City(36, new int[] {31, 12, 22, 0}, new int[] {34, 19, 36, 0}, "יתד, ישראל", 21, true, 2, 82),
                new City(37, new int[] {31, 59, 23, 0}, new int[] {34, 50, 57, 0}, "כפר חב\"ד, ישראל", 21, true, 2, 57),
                new City(38, new int[] {31, 36, 31, 0}, new int[] {35, 6, 0, 0}, "כרמי צור, ישראל", 21, true, 2, 950),
                new City(39, new int[] {32, 54, 48, 0}, new int[] {35, 17, 56, 0}, "כרמיאל, ישראל", 21, true, 2, 262),
                new City(40, new int[] {31, 56, 55, 0}, new int[] {34, 53, 20, 0}, "לוד, ישראל", 21, true, 2, 0),
                new City(41, new int[] {31, 54, 18, 0}, new int[] {35, 0, 39, 0}, "מודיעין, ישראל", 21, true, 2, 262),
                new City(42, new int[] {32, 49, 40, 0}, new int[] {35, 14, 7, 0}, "מורשת, ישראל", 21, true, 2, 309),
                new City(43, new int[] {31, 46, 38, 0}, new int[] {35, 18, 9, 0}, "מעלה אדומים, ישראל", 21, true, 2, 500),
                new City(44, new int[] {31, 48, 58, 0}, new int[] {35, 23, 39, 0}, "מצפה יריחו, ישראל", 21, true, 2, 160),
                new City(45, new int[] {33, 0, 13, 0}, new int[] {35, 5, 33, 0}, "נהריה, ישראל", 21, true, 2, 15),
                new City(46, new int[] {31, 40, 43, 0}, new int[] {35, 8, 37, 0}, "נווה דניאל, ישראל", 21, true, 2, 930),
                new City(47, new int[] {31, 52, 16, 0}, new int[] {34, 59, 29, 0}, "נוף איילון, ישראל", 21, true, 2, 164),
                new City(48, new int[] {31, 37, 48, 0}, new int[] {34, 57, 16, 0}, "נחושה, ישראל", 21, true, 2, 421),
                new City(49, new int[] {31, 44, 15, 0}, new int[] {34, 37, 21, 0}, "ניצן, ישראל", 21, true, 2, 43),
                new City(50, new int[] {31, 44, 42, 0}, new int[] {35, 3, 29, 0}, "נס הרים, ישראל", 21, true, 2, 575),
                new City(51, new int[] {31, 25, 23, 0}, new int[] {34, 35, 43, 0}, "נתיבות, ישראל", 21, true, 2, 41),
                new City(52, new int[] {32, 19, 48, 0}, new int[] {34, 51, 36, 0}, "נתניה, ישראל", 21, true, 2, 60),
                new City(53, new int[] {31, 23, 32, 0}, new int[] {35, 6, 48, 0}, "סוסיא, ישראל", 21, true, 2, 800),
                new City(54, new int[] {31, 21, 43, 0}, new int[] {34, 54, 10, 0}, "סנסנה, ישראל", 21, true, 2, 526),
                new City(55, new int[] {31, 28, 13, 0}, new int[] {34, 32, 6, 0}, "סעד, ישראל", 21, true, 2, 0),
                new City(56, new int[] {32, 0, 2, 0}, new int[] {35, 10, 38, 0}, "עטרת, ישראל", 21, true, 2, 720),
                new City(57, new int[] {32, 55, 44, 0}, new int[] {35, 4, 35, 0}, "עכו, ישראל", 21, true, 2, 10),
                new City(58, new int[] {32, 4, 12, 0}, new int[] {35, 16, 12, 0}, "עלי, ישראל", 21, true, 2, 710),
                new City(59, new int[] {31, 15, 37, 0}, new int[] {35, 12, 49, 0}, "ערד, ישראל", 21, true, 2, 570),
                new City(60, new int[] {32, 36, 34, 0}, new int[] {35, 17, 27, 0}, "עפולה, ישראל", 21, true, 2, 60),
                new City(61, new int[] {32, 3, 45, 0}, new int[] {35, 3, 11, 0}, "פדואל, ישראל", 21, true, 2, 400),
                new City(62, new int[] {31, 53, 57, 0}, new int[] {35, 13, 26, 0}, "פסגות, ישראל", 21, true, 2, 860),
                new City(63, new int[] {32, 5, 24, 0}, new int[] {34, 52, 48, 0}, "פתח תקוה, ישראל", 40, true, 2, 56),
                new City(64, new int[] {32, 59, 11, 0}, new int[] {35, 29, 34, 0}, "צפת, ישראל", 21, true, 2, 642),
                new City(65, new int[] {32, 59, 32, 0}, new int[] {35, 41, 30, 0}, "קצרין, ישראל", 21, true, 2, 320),
                new City(66, new int[] {32, 3, 23, 0}, new int[] {34, 51, 38, 0}, "קריית אונו, ישראל", 21, true, 2, 65),
                new City(67, new int[] {31, 36, 22, 0}, new int[] {34, 46, 18, 0}, "קריית גת, ישראל", 21, true, 2, 125),
                new City(68, new int[] {33, 12, 30, 0}, new int[] {35, 34, 21, 0}, "קריית שמונה, ישראל", 21, true, 2, 80),
                new City(69, new int[] {32, 10, 18, 0}, new int[] {35, 5, 52, 0}, "קרני שומרון, ישראל", 21, true, 2, 340),
                new City(70, new int[] {32, 58, 44, 0}, new int[] {35, 48, 33, 0}, "קשת, ישראל", 21, true, 2, 710),
                new City(71, new int[] {32, 5, 42, 0}, new int[] {34, 57, 29, 0}, "ראש העין, ישראל", 21, true, 2, 30),
                new City(72, new int[] {31, 57, 40, 0}, new int[] {34, 48, 38, 0}, "ראשון לציון, ישראל", 21, true, 2, 40),
                new City(73, new int[] {31, 53, 34, 0}, new int[] {34, 48, 41, 0}, "רחובות, ישראל", 21, true, 2, 49),
                new City(74, new int[] {31, 55, 43, 0}, new int[] {34, 51, 52, 0}, "רמלה, ישראל", 21, true, 2, 0),
                new City(75, new int[] {31, 42, 53, 0}, new int[] {34, 59, 58, 0}, "רמת בית שמש, ישראל", 21, true, 2, 422),
                new City(76, new int[] {32, 4, 14, 0}, new int[] {34, 49, 36, 0}, "רמת גן, ישראל", 21, true, 2, 5),
                new City(77, new int[] {32, 11, 0, 0}, new int[] {34, 53, 0, 0}, "רעננה, ישראל", 21, true, 2, 49),
                new City(78, new int[] {32, 3, 15, 0}, new int[] {35, 18, 39, 0}, "שבות רחל, ישראל", 21, true, 2, 700),
                new City(79, new int[] {32, 15, 50, 0}, new int[] {35, 11, 6, 0}, "שבי שומרון, ישראל", 21, true, 2, 350),
                new City(80, new int[] {32, 26, 25, 0}, new int[] {35, 30, 54, 0}, "שדה אליהו, ישראל", 21, true, 2, 0),
                new City(81, new int[] {31, 31, 22, 0}, new int[] {34, 35, 44, 0}, "שדרות, ישראל", 21, true, 2, 103),
                new City(82, new int[] {32, 3, 14, 0}, new int[] {35, 17, 52, 0}, "שילה, ישראל", 21, true, 2, 700),
                new City(83, new int[] {32, 4, 12, 0}, new int[] {34, 46, 12, 0}, "תל אביב, ישראל", 21, true, 2, 0),
                new City(84, new int[] {33, 51, 36, 1}, new int[] {151, 12, 40, 0}, "סידני, אוסטרליה", 18, false, 10, 0),
                new City(85, new int[] {34, 52, 0, 1}, new int[] {56, 10, 0, 1}, "מונטוויידאו, אורוגוואי", 18, false, -3, 43),
                new City(86, new int[] {51, 30, 26, 0}, new int[] {0, 7, 39, 1}, "לונדון, אנגליה", 18, false, 0, 24),
                new City(87, new int[] {53, 28, 0, 0}, new int[] {2, 13, 0, 1}, "מנצ'סטר, אנגליה", 18, false, 0, 38),
                new City(88, new int[] {34, 36, 13, 1}, new int[] {58, 22, 54, 1}, "בואנוס איירס, ארגנטינה", 18, false, -3, 10),
                new City(89, new int[] {30, 18, 1, 0}, new int[] {97, 44, 50, 1}, "אוסטין, ארה\"ב", 18, false, -6, 149),
                new City(90, new int[] {39, 17, 11, 0}, new int[] {76, 36, 54, 1}, "בולטימור, ארה\"ב", 18, false, -5, 10),
                new City(91, new int[] {39, 45, 3, 0}, new int[] {104, 54, 35, 1}, "דנוור, ארה\"ב", 18, false, -7, 1600),
                new City(92, new int[] {42, 19, 54, 0}, new int[] {83, 2, 51, 1}, "דטרויט, ארה\"ב", 18, false, -5, 183),
                new City(93, new int[] {38, 54, 36, 0}, new int[] {77, 1, 12, 1}, "וושינגטון די. סי., ארה\"ב", 18, false, -5, 60),
                new City(94, new int[] {34, 3, 8, 0}, new int[] {118, 14, 36, 1}, "לוס אנג'לס, ארה\"ב", 18, false, -8, 71),
                new City(95, new int[] {25, 46, 48, 0}, new int[] {80, 12, 36, 1}, "מיאמי, ארה\"ב", 18, false, -5, 2),
                new City(96, new int[] {44, 58, 48, 0}, new int[] {93, 15, 7, 1}, "מיניאפוליס, ארה\"ב", 18, false, -6, 264),
                new City(97, new int[] {35, 7, 3, 0}, new int[] {89, 58, 16, 1}, "ממפיס, ארה\"ב", 18, false, -6, 103),
                new City(98, new int[] {40, 40, 12, 0}, new int[] {73, 56, 24, 1}, "ניו יורק, ארה\"ב", 18, false, -5, 10),
                new City(99, new int[] {37, 46, 45, 0}, new int[] {122, 25, 9, 1}, "סן פרנסיסקו, ארה\"ב", 18, false, -8, 16),
                new City(100, new int[] {41, 54, 0, 0}, new int[] {87, 39, 0, 1}, "שיקגו, ארה\"ב", 18, false, -6, 182),
                new City(101, new int[] {45, 30, 0, 0}, new int[] {9, 15, 0, 0}, "מילאנו, איטליה", 18, false, 1, 120),
                new City(102, new int[] {41, 53, 44, 0}, new int[] {12, 28, 56, 0}, "רומא, איטליה", 18, false, 1, 20),
                new City(103, new int[] {51, 13, 0, 0}, new int[] {4, 24, 0, 0}, "אנטוורפן, בלגיה", 18, false, 1, 0),
                new City(104, new int[] {23, 33, 1, 1}, new int[] {46, 38, 2, 1}, "סאו פאולו, ברזיל", 18, false, -3, 760),
                new City(105, new int[] {52, 22, 29, 0}, new int[] {4, 53, 32, 0}, "אמסטרדם, הולנד", 18, false, 1, 2),
                new City(106, new int[] {29, 6, 0, 1}, new int[] {26, 13, 0, 0}, "בלומפונטיין, דרום אפריקה", 18, false, 2, 1395),
                new City(107, new int[] {29, 51, 0, 1}, new int[] {31, 1, 0, 0}, "דרבן, דרום אפריקה", 18, false, 2, 0),
                new City(108, new int[] {26, 12, 16, 1}, new int[] {28, 2, 44, 0}, "יוהנסבורג, דרום אפריקה", 18, false, 1, 1753),
                new City(109, new int[] {33, 55, 0, 1}, new int[] {18, 25, 0, 0}, "קייפטאון, דרום אפריקה", 18, false, 2, 0),
                new City(110, new int[] {42, 9, 18, 0}, new int[] {19, 7, 15, 0}, "זאבליאק, מונטנגרו", 18, false, 1, 1435),
                new City(111, new int[] {55, 51, 29, 0}, new int[] {4, 15, 32, 1}, "גלאזגו, סקוטלנד", 18, false, 0, 0),
                new City(112, new int[] {52, 13, 47, 0}, new int[] {21, 0, 44, 0}, "ורשה, פולין", 18, false, 1, 100),
                new City(113, new int[] {50, 3, 53, 0}, new int[] {19, 56, 42, 0}, "קראקוב, פולין", 18, false, 1, 219),
                new City(114, new int[] {8, 59, 0, 0}, new int[] {79, 31, 0, 1}, "פנמה סיטי, פנמה", 18, false, -5, 2),
                new City(115, new int[] {43, 17, 51, 0}, new int[] {5, 22, 38, 0}, "מרסיי, צרפת", 18, false, 1, 0),
                new City(116, new int[] {48, 51, 36, 0}, new int[] {2, 20, 24, 0}, "פריז, צרפת", 18, false, 1, 100),
                new City(117, new int[] {43, 39, 0, 0}, new int[] {79, 23, 0, 1}, "טורונטו, קנדה", 18, false, -5, 76),
                new City(118, new int[] {45, 30, 32, 0}, new int[] {73, 33, 15, 1}, "מונטריאול, קנדה", 18, false, -5, 0),
                new City(119, new int[] {42, 38, 27, 0}, new int[] {18, 6, 32, 0}, "דוברובניק, קרואטיה", 18, false, 1, 21),
                new City(120, new int[] {47, 22, 48, 0}, new int[] {8, 32, 24, 0}, "ציריך, שווייץ", 18, false, 1, 408)
        };
        // Preferences are read before loadLetters and setDayData because loadLetters uses font,
        // ratio and nightMode, and setDayData uses city, summerTime and purimDay.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        purimDay = preferences.getInt("purimDay", 1);
        censor = preferences.getBoolean("censor", true);
        vaanenu = preferences.getBoolean("vaanenu", false);
        doctor = preferences.getBoolean("doctor", false);
        doctorNames = preferences.getString("doctorNames", "");
        // Default index 34 is the entry whose id is 35. A stored index outside 0 to 119 would
        // throw here.
        city = cities[preferences.getInt("city", 34)];
        chul = !city.isInIsrael;
        summerTime = preferences.getBoolean("summerTime", false);
        font = preferences.getInt("font", 4);
        ratio = preferences.getInt("ratio", 2);
        defaultNusach = preferences.getInt("nusach", 0);
        nightMode = preferences.getBoolean("night", false);
        autoHide = preferences.getBoolean("autoHide", true);
        reverse = preferences.getBoolean("reverse", false);
        String specialTextR = preferences.getString("specialText", "red");
        String koteretTextR = preferences.getString("koteretText", "blue");
        specialText = (specialTextR.compareTo("red") == 0) ? RED :
                (specialTextR.compareTo("blue") == 0) ? BLUE :
                        (specialTextR.compareTo("green") == 0) ? GREEN :
                                (specialTextR.compareTo("purple") == 0) ? PURPLE : null;
        koteretText = (koteretTextR.compareTo("red") == 0) ? RED :
                (koteretTextR.compareTo("blue") == 0) ? BLUE :
                        (koteretTextR.compareTo("green") == 0) ? GREEN :
                                (koteretTextR.compareTo("purple") == 0) ? PURPLE : null;
        // setDayData also builds zmanimText, so the zmanim screen has content from the start. The
        // typefaces follow and must exist before showMain styles its buttons with tf.
        loadLetters();
        setDayData();
        ezraTF = tf = Typeface.createFromAsset(getAssets(),"SILEOTSR.ttf");
        hadasimTF = Typeface.createFromAsset(getAssets(),"HadasimCLM-Regular.ttf");
        shofarTF = Typeface.createFromAsset(getAssets(),"ShofarRegular.ttf");
        alefTF = Typeface.createFromAsset(getAssets(),"Alef-Regular.ttf");
        showMain();
    }

	/**
	 * Loads, scales and, in night mode, inverts the 54 glyph bitmaps for fonts 1 and 2, and
	 * records each width and the height of glyph 0. For fonts 3 and up nothing is loaded, and
	 * letters, widths and letterHeight keep their earlier contents. A failure is only printed and
	 * may leave the arrays partly filled. The recolour cache is cleared in every case.
	 */
	private void loadLetters() {
		try {
		if (font<3) {
		for (int i=0; i<54; i++) {
			letters[i] = getImageByRatio(BitmapFactory.decodeStream(this.getAssets().open("letters"+font+"/"+(i+1)+".PNG")),ratio);
			// Inverting here leaves the glyphs light on dark. getDifferentColor's night-mode
			// branch recolours light pixels, so it relies on this step.
			if (nightMode) letters[i] = negativeImage(letters[i]);
			widths[i] = letters[i].getWidth();
		}
		letterHeight = letters[0].getHeight();
		} } catch (Exception e) { e.printStackTrace(); }
		coloredLetters = null;
		// Requests a collection because the old cache and the replaced bitmaps are no longer
		// referenced.
		System.gc();
	}

	/**
	 * Inflates the main menu each time and wires each button to its screen. mode MAIN makes goBack
	 * finish the activity from here.
	 */
	public void showMain() {
		mode = Modes.MAIN;
		View mainScreen = getLayoutInflater().inflate(R.layout.main, null, false);
		Button nusachButton = (Button)mainScreen.findViewById(R.id.nusach);
		nusachButton.setTypeface(tf);
		nusachButton.setTextSize(30);
		nusachButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { defaultPressed = false; showNusach(); } });
		Button defaultNusachButton = (Button)mainScreen.findViewById(R.id.defaultNusach);
		// The default-nusach button appears only for defaultNusach 1 to 3. It sets nusach and
		// defaultPressed together so that Back from the prayer menu skips the nusach screen.
		if (defaultNusach!=0) {
			defaultNusachButton.setVisibility(Button.VISIBLE);
			defaultNusachButton.setTypeface(tf);
			defaultNusachButton.setTextSize(30);
			switch (defaultNusach) {
			case 3:
				defaultNusachButton.setText(String.format("%s %s",getString(R.string.nusach),getString(R.string.edot_mizrach)));				
				defaultNusachButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { nusach = "em"; defaultPressed = true; showTfilaMenu(); } });
				break;
			case 2:
				defaultNusachButton.setText(String.format("%s %s",getString(R.string.nusach),getString(R.string.sfard)));				
				defaultNusachButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { nusach = "s"; defaultPressed = true; showTfilaMenu(); } });
				break;
			case 1:
				defaultNusachButton.setText(String.format("%s %s",getString(R.string.nusach),getString(R.string.ashkenaz)));				
				defaultNusachButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { nusach = "a"; defaultPressed = true; showTfilaMenu(); } });
				break;
			}
		}
		else defaultNusachButton.setVisibility(Button.GONE);
		Button helpButton = (Button)mainScreen.findViewById(R.id.help);
		helpButton.setTypeface(tf);
		helpButton.setTextSize(30);
		helpButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showHelp(); } });
		Button aboutButton = (Button)mainScreen.findViewById(R.id.about);
		aboutButton.setTypeface(tf);
		aboutButton.setTextSize(30);
		aboutButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showAbout(); } });
		Button zmanimButton = (Button)mainScreen.findViewById(R.id.zmanim);
		zmanimButton.setTypeface(tf);
		zmanimButton.setTextSize(30);
		zmanimButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showZmanim(); } });
		Button settingsButton = (Button)mainScreen.findViewById(R.id.settings);
		settingsButton.setTypeface(tf);
		settingsButton.setTextSize(30);
		settingsButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showSettings(); } });
		Button tzahalButton = (Button)mainScreen.findViewById(R.id.tzahal);
		tzahalButton.setTypeface(tf);
		tzahalButton.setTextSize(30);
		tzahalButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTzahal(); } });
		showViewWithBar(mainScreen,getString(R.string.valdezo_name),false);
	}

	/**
	 * Each nusach button sets nusach and goes straight to the prayer menu. defaultPressed stays as
	 * showMain's button handler left it, so Back returns here.
	 */
	public void showNusach() {
		View nusachScreen = getLayoutInflater().inflate(R.layout.nusach, null, false);
		Button ashkenazButton = (Button)nusachScreen.findViewById(R.id.ashkenaz);
		ashkenazButton.setTypeface(tf);
		ashkenazButton.setTextSize(30);
		ashkenazButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { nusach = "a"; showTfilaMenu(); } });
		Button sfardButton = (Button)nusachScreen.findViewById(R.id.sfard);
		sfardButton.setTypeface(tf);
		sfardButton.setTextSize(30);
		sfardButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { nusach = "s"; showTfilaMenu(); } });
		Button edotButton = (Button)nusachScreen.findViewById(R.id.em);
		edotButton.setTypeface(tf);
		edotButton.setTextSize(30);
		edotButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { nusach = "em"; showTfilaMenu(); } });
		showViewWithBar(nusachScreen,getString(R.string.nusach_selection_button),false);
		mode = Modes.NUSACH;
	}

	/**
	 * Builds the prayer menu for the current nusach. After sunset the flags of the next day choose
	 * the Shacharit title and whether the omer button shows. The candle button instead checks both
	 * days.
	 */
	public void showTfilaMenu() {
		long dd = (sunset ? nextDayData : dayData);
		mode = Modes.TFILAMENU;
		View tfilaScreen = getLayoutInflater().inflate(R.layout.tfilamenu, null, false);
		Button shacharitButton = (Button)tfilaScreen.findViewById(R.id.shacharit);
		// day flag selecting the shacharit + musaf title
		String title = ((dd&0x2000000000L)==0 ? getString(R.string.shacharit) : getString(R.string.shacharit_musaf));
		shacharitButton.setText(title);
		shacharitButton.setTypeface(tf);
		shacharitButton.setTextSize(30);
		// The anonymous listener needs a final copy. The Shacharit page gets the title chosen when
		// the menu was built, even if it is opened later.
		final String mustBeTitle = title;
		shacharitButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("shacharit",mustBeTitle,0); } });
		Button minchaButton = (Button)tfilaScreen.findViewById(R.id.mincha);
		minchaButton.setTypeface(tf);
		minchaButton.setTextSize(30);
		minchaButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showMincha(); } });
		Button arvitButton = (Button)tfilaScreen.findViewById(R.id.arvit);
		arvitButton.setTypeface(tf);
		arvitButton.setTextSize(30);
		arvitButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showArvit(); } });
		Button mitaButton = (Button)tfilaScreen.findViewById(R.id.mita);
		mitaButton.setTypeface(tf);
		mitaButton.setTextSize(30);
		mitaButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("mita",getString(R.string.mita),0); } });
		Button chatzotButton = (Button)tfilaScreen.findViewById(R.id.chatzot);
		chatzotButton.setTypeface(tf);
		chatzotButton.setTextSize(30);
		chatzotButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showChatzot(); } });
		Button mazonButton = (Button)tfilaScreen.findViewById(R.id.mazon);
		mazonButton.setTypeface(tf);
		mazonButton.setTextSize(30);
		mazonButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("mazon",getString(R.string.mazon),0); } });
		Button shaloshButton = (Button)tfilaScreen.findViewById(R.id.shalosh);
		shaloshButton.setTypeface(tf);
		shaloshButton.setTextSize(30);
		shaloshButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("shalosh",getString(R.string.shalosh),0); } });
		Button shevaButton = (Button)tfilaScreen.findViewById(R.id.shevaBrachot);
		shevaButton.setTypeface(tf);
		shevaButton.setTextSize(30);
		shevaButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("shevaBrachot",getString(R.string.sheva_brachot),0); } });
		Button britButton = (Button)tfilaScreen.findViewById(R.id.brit);
		britButton.setTypeface(tf);
		britButton.setTextSize(30);
		britButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("brit",getString(R.string.brit),0); } });
		Button nefashotButton = (Button)tfilaScreen.findViewById(R.id.nefashot);
		nefashotButton.setTypeface(tf);
		nefashotButton.setTextSize(30);
		nefashotButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("nefashot",getString(R.string.nefashot),0); } });
		Button yatzarButton = (Button)tfilaScreen.findViewById(R.id.yatzar);
		yatzarButton.setTypeface(tf);
		yatzarButton.setTextSize(30);
		yatzarButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("yatzar",getString(R.string.yatzar),0); } });
		Button derechButton = (Button)tfilaScreen.findViewById(R.id.derech);
		derechButton.setTypeface(tf);
		derechButton.setTextSize(30);
		derechButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("derech",getString(R.string.derech),0); } });
		Button levanaButton = (Button)tfilaScreen.findViewById(R.id.levana);
		levanaButton.setTypeface(tf);
		levanaButton.setTextSize(30);
		levanaButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("levana",getString(R.string.levana),0); } });
		Button omerButton = (Button)tfilaScreen.findViewById(R.id.omer);
		// the omer button only appears on days carrying the omer flag
		if ((dd&0x80000L)==0) { omerButton.setVisibility(Button.GONE); omerButton.setEnabled(false); }
		else {
			omerButton.setTypeface(tf);
			omerButton.setTextSize(30);
			omerButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("omer",getString(R.string.omer),0); } });
		}
		Button nerotButton = (Button)tfilaScreen.findViewById(R.id.nerot);
		// the candles button appears if either today or the next day carries the candles flag
		if ((nextDayData&8L)==0 && (dayData&8L)==0) { nerotButton.setVisibility(Button.GONE); nerotButton.setEnabled(false); }
		else {
			nerotButton.setTypeface(tf);
			nerotButton.setTextSize(30);
			nerotButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { showTfila("nerot",getString(R.string.nerot),0); } });
		}
		// Leaves only the prefix text when nusach is none of the three codes.
		String t = String.format("%s ",getString(R.string.nusach));
		if (nusach.equals("a")) t += getString(R.string.ashkenaz);
		else if (nusach.equals("s")) t += getString(R.string.sfard);
		else if (nusach.equals("em")) t += getString(R.string.edot_mizrach);
		showViewWithBar(tfilaScreen,t,false);
	}
	
	/**
	 * After sunset Mincha could belong to either day, so dialog 1 asks. Otherwise phase 0 leaves
	 * the day to the sunset rule in getNowDayData.
	 */
	public void showMincha() {
		if (sunset) showDialog(1);
		else showTfila("mincha",getString(R.string.mincha),0);
	}
	
	/**
	 * Between sunrise and sunset dialog 2 asks which evening is meant. Before sunrise or after
	 * sunset the page opens with phase 0.
	 */
	public void showArvit() {
		if (!sunset && sunrise) showDialog(2);
		else showTfila("arvit",getString(R.string.arvit),0);
	}

	/**
	 * Wraps a screen in a black title bar with a back arrow and, when skipButton is set, a button
	 * that opens curPage's context menu. An ObservableScrollView with autoHide goes into a
	 * FrameLayout where the bar floats over the content inside a ScrollView moved in step with the
	 * content, so the bar slides away. Any other view gets the bar stacked above it in a vertical
	 * LinearLayout.
	 */
	public void showViewWithBar(final View view, String barText, final boolean skipButton) {
		// Returning false from onTouchEvent means the user cannot drag the floating bar. It moves
		// only through the scroll calls in the listener below.
		final ScrollView svHidden = new ScrollView(this) { @Override public boolean onTouchEvent(MotionEvent ev) { return false; } };
		ViewGroup l;
		if (view instanceof ObservableScrollView && autoHide) l = new FrameLayout(this);
		else {
			LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.VERTICAL);
			l = linear;
		}
		LinearLayout barLayout = new LinearLayout(this);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		barLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// 10 dp in pixels. At a density of 2.0 this is 20 px of padding around the bar icons.
		final int p = (int)(10*res.getDisplayMetrics().density);
		ImageView barBack = new ImageView(this);
		barBack.setImageResource(R.drawable.ic_back);
		barBack.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,(float)0.10));
		barBack.setPadding(p, p, p/2, p);
		barBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		barLayout.addView(barBack);
		AutoResizeTextView titleText = new AutoResizeTextView(this);
		titleText.setText(barText);
		titleText.setPadding(p,titleText.getPaddingTop(),p,titleText.getPaddingBottom());
		titleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,(float)0.90));
		titleText.setTypeface(tf);
		titleText.setSingleLine();
		titleText.setGravity(Gravity.CENTER_VERTICAL | locale_gravity);
		barLayout.addView(titleText);
		if (skipButton) {
			ImageView curPageSkip = new ImageView(this);
			curPageSkip.setImageResource(R.drawable.ic_skips_light);
			curPageSkip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,(float)0.10));
			curPageSkip.setPadding(p/2, p, p, p);
			curPageSkip.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { curPage.showContextMenu(); } });
			barLayout.addView(curPageSkip);
			curPageSkip.setBackgroundColor(Color.BLACK);
		}
		barLayout.setBackgroundColor(Color.BLACK);
		barBack.setBackgroundColor(Color.BLACK);
		titleText.setBackgroundColor(Color.BLACK);
		if (view instanceof ObservableScrollView && autoHide) {
			ObservableScrollView hiddenHeader = (ObservableScrollView)view;
			// the hidden bar follows the content scroll and snaps fully open or closed when scrolling stops
			hiddenHeader.setScrollViewListener(new ScrollViewListener() {
				@Override
				public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) { 
					// showBarAtFinish makes any scroll pull the bar fully back into view.
					// Otherwise the bar moves by the same delta as the content.
					if (scrollView.showBarAtFinish) svHidden.smoothScrollTo(0, 0);
					else svHidden.smoothScrollBy(x - oldx, y - oldy); 
				}
				@Override
				public void onScrollFinished(ObservableScrollView scrollView) {
					if (scrollView.showBarAtFinish) { showBar(); scrollView.showBarAtFinish = false; }
					else {
						// The child is the bar plus a stub of equal height and the window is one
						// bar high, so this difference is the bar height. With a 100 px bar, a
						// scrollY of 40 gives 0.4 and snaps back to 0 (bar shown), while 70
						// scrolls the remaining 30 to hide it.
						int barheight_2 = svHidden.getChildAt(0).getHeight() - svHidden.getHeight();
						int scrolly = svHidden.getScrollY();
						if ((float)scrolly/barheight_2 <= 0.5) {
							svHidden.smoothScrollBy(0, -scrolly);
							// The content is moved by the same amount with its listener detached,
							// so this correction does not feed back into onScrollChanged and move
							// the bar again.
							ScrollViewListener tmpListener = scrollView.getScrollViewListener();
							scrollView.setScrollViewListener(null);
							scrollView.smoothScrollBy(0, -scrolly);
							scrollView.setScrollViewListener(tmpListener);
						} else {
							svHidden.smoothScrollBy(0, barheight_2-scrolly);
							ScrollViewListener tmpListener = scrollView.getScrollViewListener();
							scrollView.setScrollViewListener(null);
							scrollView.smoothScrollBy(0, barheight_2-scrolly);
							scrollView.setScrollViewListener(tmpListener);
						}
					}
				}
				@Override
				public void showBar() {
					svHidden.scrollTo(0, 0);
				}
			});
		}
		// In auto-hide mode the bar is not added here. It goes into the floating layer built
		// below, on top of the content.
		if (!(view instanceof ObservableScrollView) || !autoHide) l.addView(barLayout);
		l.addView(view);
		if (view instanceof ObservableScrollView && autoHide) {
			LinearLayout hiddenBarLayout = new LinearLayout(this);
			hiddenBarLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout hiddenScrollLayout = new LinearLayout(this);
			hiddenScrollLayout.setOrientation(LinearLayout.VERTICAL);
			View topStub = new View(this);
			// measure(0, 0) passes UNSPECIFIED specs, which gives the bar's natural height before
			// any layout pass has run.
			barLayout.measure(0, 0);       
			int barheight_2 = barLayout.getMeasuredHeight();
			// The stub below the bar is as tall as the bar, so the floating ScrollView can scroll
			// exactly one bar height between fully shown and fully hidden.
			topStub.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,barheight_2,0.5f));
			barLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0.5f));
			hiddenBarLayout.addView(barLayout);
			hiddenBarLayout.addView(topStub);
			hiddenBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			svHidden.addView(hiddenBarLayout);
			hiddenScrollLayout.addView(svHidden);
			// The floating window is one bar high and is added after the content, so in the
			// FrameLayout it draws on top.
			hiddenScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,barheight_2));
			svHidden.setVerticalScrollBarEnabled(false);
			svHidden.scrollTo(0, 0);
			svHidden.setEnabled(false);
			// The Page receives the bar height because in this mode the bar overlaps its top
			// instead of pushing it down.
			if (view instanceof Page) ((Page)view).addStub(barheight_2);
			l.addView(hiddenScrollLayout);
		}
		titleText.setTextSize(60);
		// Replaces the whole content view, so widgets of the previous screen are dropped and
		// rebuilt the next time that screen is shown.
		setContentView(l);
		l.invalidate();
	}

	/**
	 * A blank title falls back to the page name. registerForContextMenu routes long presses and
	 * the skip button through onCreateContextMenu to the new curPage.
	 */
	public void showPage(String name, String barText, int phase) {
		if (barText.equals("")) barText = name;
		curPage = new Page(name,this,phase);
		curPage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		showViewWithBar(curPage,barText,true);
		registerForContextMenu(curPage);
	}
	
	/**
	 * Refreshes the flags and the sunset state first, so a page opened after midnight or past
	 * sunset sees current data.
	 */
	public void showTfila(String prayer, String barText, int phase) {
		mode = Modes.TFILA;
		setDayData();
		showPage(nusach+"_"+prayer,barText,phase);
	}

	/**
	 * The page name has no nusach prefix, so the same page serves all three choices.
	 */
	public void showChatzot() {
		mode = Modes.TFILA;
		setDayData();
		showPage("tikun_chatzot",getString(R.string.chatzot),0);
	}
	
	/**
	 * mode HELP makes Back return to the main screen and lets onKeyDown forward the arrow and menu
	 * keys to the page. showTzahal and showKorona reuse it for the same reason.
	 */
	public void showHelp() {
		mode = Modes.HELP;
		showPage("help",getString(R.string.help_button),0);
	}

	public void showTzahal() {
		mode = Modes.HELP;
		showPage("tzahal","תפילה לעת צרה",0);
	}

	public void showKorona() {
		mode = Modes.HELP;
		showPage("korona","תפילה לתקופת הקורונה",0);
	}

    /**
     * Builds a scrollable HTML text view. LinkMovementMethod makes its anchors respond to taps.
     * The version line is left out if the package lookup fails.
     */
    public void showAbout()
    {

        ScrollView scrollView = new ScrollView(this);
        TextView tv = new TextView(this);

        String text = String.format("<h1>%s</h1>", getString(R.string.about_title));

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
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Background and text colours follow night mode on both the text view and its ScrollView,
        // so padding areas match the text.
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
     * Fills the settings form from the current fields. Censor, night mode, font, size and both
     * colours update their fields at once and redraw the example page, which is why the Cancel
     * path restores exactly those. Every other widget is read only by settingsSaveListener.
     */
    public void showSettings()
    {
       final View settings;
        
        settings= getLayoutInflater().inflate(R.layout.settings, null, false);
        
        ToggleButton tglVaanenu=(ToggleButton) settings.findViewById(R.id.tglVaanenu);
        tglVaanenu.setChecked(vaanenu);
        tglVaanenu.setTypeface(tf);
        
        ToggleButton tglCensor=(ToggleButton) settings.findViewById(R.id.tglCensor);
        tglCensor.setChecked(censor);
        tglCensor.setTypeface(tf);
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
        spnnCity.setAdapter(getArrayAdapter(cities,  Gravity.RIGHT));
        // Spinner positions mirror the save code: stored value minus one for city, Purim, font and
        // size, and the raw value for nusach.
        spnnCity.setSelection(city.innerId-1);
        
        Spinner spnnPurim = (Spinner) settings.findViewById(R.id.spnrPurim);
        spnnPurim.setAdapter( getArrayAdapter(res.getStringArray(R.array.purim_options),  locale_gravity));
        spnnPurim.setSelection(purimDay-1);
        
        Spinner spnnFont = (Spinner) settings.findViewById(R.id.spnrFont);
        spnnFont.setAdapter(getArrayAdapter(new String[]{"System","Tahoma", "Ezra SIL","Hadasim","Shofar","Alef"}, Gravity.LEFT));
        spnnFont.setSelection(font-1);
        // A Spinner reports its selection once it is laid out, so this listener also runs once
        // when the screen opens. It reloads glyphs only for fonts 1 and 2 because only those use
        // bitmaps.
        spnnFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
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
        spnnNusach.setSelection(defaultNusach);
        
        Spinner spnnSpecialColor = (Spinner) settings.findViewById(R.id.spnrSpecialColor);
        spnnSpecialColor.setAdapter( getArrayAdapter(res.getStringArray(R.array.colors), locale_gravity));
        // Reference comparison: a null colour or a Colored other than the four constants selects
        // no row, and the spinner keeps its first row.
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
                // Positions past 3 give null, the same result as an unknown stored name.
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
        // Draws the example once with the current values. The listeners above draw it again after
        // each live change.
        refreshExamplePage(settings);
        showViewWithBar(settings, getString(R.string.settings_button), false); 

 		mode =Modes.SETTINGS;    
    } 
    
    /**
     * Throws away the example area's old Page and adds a new one built from the current fields, so
     * font, size, colour, censor and night-mode changes show at once without saving.
     */
    public void 
    refreshExamplePage(View fromSettings)
    {
    	LinearLayout ll = (LinearLayout)fromSettings.findViewById(R.id.pageLinearLayout);
    	ll.removeAllViews();
        Page  page = new Page("settings_example", this, 0);
        
        ll.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1));
        // keep an enclosing ScrollView from stealing touches meant for the example page
        page.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                // Disallows interception on press so the example page keeps the whole gesture, and
                // allows it again on release or cancel. Returning false leaves the event to the
                // page's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    requestDisallowParentInterceptTouchEvent(v , true);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    requestDisallowParentInterceptTouchEvent(v, false);
                }
                return false;
            }
            // Walks every ancestor, not just the direct parent, because the ScrollView may sit
            // several layouts up.
            private void requestDisallowParentInterceptTouchEvent(View v, Boolean disallowIntercept) {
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
     * Adapter styled with tf at size 20 and the given gravity. ArrayAdapter shows each item's
     * toString, so the city spinner shows whatever City.toString returns. Drop-down rows allow two
     * lines so long names wrap.
     */
    public ArrayAdapter<Object> getArrayAdapter(Object[] array, final int gravity)
    {
        ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
                this,
                android.R.layout.simple_spinner_item,
                array){
            public View getView(int index,View convertView,ViewGroup parent){
                View v=super.getView(index, convertView, parent);
                ((TextView) v).setTypeface(tf);
                ((TextView) v).setTextSize(20);
                ((TextView) v).setGravity(gravity|Gravity.CENTER_VERTICAL);
                return v;
            }

            public View getDropDownView(int index,View convertView,ViewGroup parent){
                CheckedTextView v=(CheckedTextView) super.getDropDownView(index, convertView, parent);
                v.setTypeface(tf);
                v.setTextSize(20);
                v.setGravity(gravity|Gravity.CENTER_VERTICAL);
                v.setSingleLine(false);
                v.setMaxLines(2);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
    
    /**
     * Shows zmanimText as the last setTickerAndSun built it. Nothing is recomputed here, so the
     * times are those of the last setDayData call.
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
 		mode = Modes.ZMANIM;
    }

    /**
     * Reads an asset as UTF-8 and drops a leading byte order mark. On any open, read or decode
     * failure it returns a short fallback text wrapped in the same ([ ... ]) form instead of
     * throwing.
     */
    public String readFile(String fileName)
    {
    	InputStream is;

		//read file into buffer
        try {
			is = getAssets().open(fileName);
		} catch (Exception e) {
			e.printStackTrace();
	        return("([\r\n" + "שגיאה: בעיה בקריאה מקובץ.\r\n])\r\n");
		}
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		// Copies in 1 KB chunks until read returns -1, so an asset of any size is read whole
		// before decoding.
		byte buf[]=new byte[1024];
		int len;

        
        try {
			while((len=is.read(buf))!=-1) 
			{
				baos.write(buf,0,len);
			}
			baos.close();
	        is.close();
		} catch (Exception e) {
			e.printStackTrace();
	        return("([\r\n" + "שגיאה: בעיה בקריאה מקובץ.\r\n])\r\n");
		}
		
		//convert buffer to string
		String fileContent = "";
		try {
			fileContent = baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
	        return("([\r\n" + "שגיאה: בעיה בקריאה מקובץ.\r\n])\r\n");
		}
		
		//remove the BOM, if any, and return
		return(fileContent.startsWith("\ufeff") ? fileContent.substring(1) : fileContent);
    }


    /**
     * today 0 follows the sunset rule and gives the next day's flags once past sunset. 2 always
     * gives nextDayData. Any other value, including YD = 1, gives dayData.
     */
    public long getNowDayData(int today)
    {
    	if ((sunset && today == 0) || (today == 2))
    		return nextDayData;
    	else
    		return dayData;
    }
    
    public String getNowKria()
    {
    	if (sunset)
    		return kria[1];
    	else
    		return kria[0];
    }
    
    /**
     * Computes the flag set for today plus an offset in days. Only 0 and 1 fit kria's two slots.
     * It also sets chul from the city and writes kria[today], where later matches overwrite
     * earlier ones: sedra, then rosh chodesh, Sucot, Purim, fasts, Pesach, Tisha beAv and Chanuka.
     * Bits are only ever ORed in, so the order matters wherever a test reads bits set earlier. The
     * comments here number the months with 3 for Tammuz, 4 for Av, 6 for Tishrei, 7 for Cheshvan
     * and 8 for Kislev.
     */
    public long getDayData(int today)
    {
    	EventData.resetDisplaySettings();
 		// Only holidayStyle is set. This holder serves Sedrot, which needs the Israel or diaspora
 		// schedule but no coordinates.
 		LocationHolder loc = new LocationHolder();
 		
 		if (city.isInIsrael)
 		{
 			chul = false;
 			loc.holidayStyle = 0; //Israel
 		}
 		else
 		{
 			chul = true;
 			loc.holidayStyle = 1; //Chul
 		}
 		
		DateHolder gregorianDate = new DateHolder();
		gregorianDate.acceptCurrentDate(); //today is by default
		// today is added in days, so 1 gives tomorrow's civil date and its Hebrew date.
		gregorianDate.incrementDay(today);
		
		//"initialize" array:
		String arr[] = new String[]  {
				"bereshit", "noach", "lech_lecha", "vayera", "chayei_sara", "toledot",
				"vayetze", "vayishlach", "vayeshev", "miketz", "vayigash", "vaychi", 
				"shemot", "vaera", "bo", "beshalach", "yitro", "mishpatim", 
				"teruma", "tetzave", "ki_tisa", "vayakhel", "pekudei", "vayikra", 
				"tzav", "shemini", "tazria", "metzora", "acharei_mot", "kedoshim", 
				"emor", "behar", "bechukotai", "bemidbar", "naso", "behaalotecha", 
				"shelach_lecha", "korach", "chukat", "balak", "pinechas", "matot", 
				"masei", "devarim", "vaetchanan", "ekev", "ree", "shofetim", 
				"ki_tetze", "ki_tavo", "nitzavim", "vayelech", "haazinu", "vezot_haberacha"
		};

		//parasha:		
		int sidraIndex = Sedrot.getSedraIndex(gregorianDate, loc);	
    	// -1 means no sedra index for this date, and kria[today] keeps its earlier value unless a
    	// rule below sets it.
    	if (sidraIndex != -1)
    		kria[today] = arr[sidraIndex];
		
		//day data:
		long dayData = 0L;
		
		DateData hebrewDate = gregorianDate.dateHebrew;
		int hebrewDay = hebrewDate.day;
		int hebrewMonth = hebrewDate.month;
		int hebrewYear = hebrewDate.year;
		
		boolean hebLeapYear = HebCalendar.isLeapYear(hebrewYear);
		
	    if(hebLeapYear)
	    	dayData |= (4L);
	    
		int weekDay = HebCalendar.getDayOfWeek(gregorianDate.dateAbsolute);
		
		// weekDay counts 0 for Sunday up to 6 for Saturday. Monday gets 0x8004800000L = TORA | MON
		// | MON_THU, and Thursday likewise gets TORA | THU | MON_THU.
		if (weekDay == 1) //monday
			dayData |= 0x8004800000L;
		if (weekDay == 2) //tuesday
			dayData |= 0x8000000L;
		if (weekDay == 3) //wednesday
			dayData |= 0x10000000L;
		if (weekDay == 4) //thursday
			dayData |= 0x8020800000L;
		if (weekDay == 5) //friday
			dayData |= 0x40000000L;
		
		//day after a festival:
		if ((hebrewMonth == 0 && (hebrewDay == 16 || hebrewDay == 22 || (chul && (hebrewDay == 17 || hebrewDay == 23)))) ||
				(hebrewMonth == 2 && ((hebrewDay == 7) || (chul && (hebrewDay == 8)))) ||
			    (hebrewMonth == 6 && ((hebrewDay == 3) || (hebrewDay == 11) || (hebrewDay == 16) || (hebrewDay == 23) || 
			                          (chul && (hebrewDay == 17 || hebrewDay == 24)))))
			dayData |= 0x300000000000L;

		// Day 30 of a month and day 1 of the next both get TORA | RH and the reading rh. In a leap
		// year from month 6 on, KAPARAT_PASHA is added as well (0x8000000003L = TORA |
		// KAPARAT_PASHA | RH).
		if ((hebrewDay == 1) || (hebrewDay == 30))
			{
			dayData |= 0x8000000001L;
			kria[today] = "rh";
			if (hebLeapYear && (hebrewMonth >= 6))
				dayData |= 0x8000000003L;
			}
		
		// Month 6 days 16 to 21 get TORA | SUCOT and the readings sucot1 to sucot6 (day - 15),
		// with _chul appended abroad. Day 21 also gets SHABBAT and HOSHANA_RABA (0x9000040080L).
		if ((hebrewMonth == 6) && (hebrewDay >= 16) && (hebrewDay <= 21))
			{
			dayData |= 0x8000000080L;
			if (hebrewDay == 21)
				dayData |= 0x9000040080L;
			kria[today] = "sucot" + (hebrewDay - 15);
			if (chul)
				kria[today] += "_chul";
			}

	    //from 23 Tishrei until erev pesach, or not
	    if (((hebrewMonth == 6) && (hebrewDay >= 23)) || (hebrewMonth >= 7) || 
	    	((hebrewMonth == 0) && (hebrewDay <= 14)))
			dayData |= 0x2000L;
	    else
	    	dayData |= 0x1000;

	    // Each of the tal and bracha pairs gets exactly one bit on every date. Winter tal runs
	    // from month 6 day 23 through month 0 day 14. In Israel the bracha winter range starts at
	    // month 7 day 7.
	    if (chul)
	    {
	    	// Abroad the start of WINTER_BRACHA is a civil date. Secular month 11 counts from 0,
	    	// as months 0 and 1 follow it. It starts on day 6 when the civil year leaves remainder
	    	// 3 when divided by 4, and on day 5 otherwise. It runs through Hebrew month 0 day 14.
	    	DateData secularDate = gregorianDate.dateSecular;
	    	int secularDay = secularDate.day;
	    	int secularMonth = secularDate.month;
	    	int secularYear = secularDate.year;
		    //from early December until erev pesach
		    if (((secularMonth == 11) && (secularDay >= ((secularYear % 4) == 3 ? 6 : 5))) ||
				(secularMonth == 0) ||
				(secularMonth == 1) ||
				(hebrewMonth >= 10) ||
				((hebrewMonth == 0) && (hebrewDay <= 14))
				)
		    	dayData |= 0x8000L;
		    else
		    	dayData |= 0x4000L;
	    }
	    else //ie. not in chul
	    {
		    //from 7 Cheshvan until erev pesach
		    if (((hebrewMonth == 7) && (hebrewDay >= 7)) ||
		    		(hebrewMonth >= 8) ||
		    		((hebrewMonth == 0) && (hebrewDay <= 14)))
		    	dayData |= 0x8000L;
		    else
		    	dayData |= 0x4000L;

	    }
	    
	    
	    // A leap year puts Purim, the fast before it and the related flags in month 12, any other
	    // year in month 11. Apart from the month number the two branches are the same.
	    if (hebLeapYear)
	    {
			 //purim:
		    if (hebrewMonth == 12 && (hebrewDay == 14 && ((purimDay & (1<<0)) != 0) || hebrewDay == 15 && ((purimDay & (1<<1)) != 0)))
		    {
		    	// Sets TORA | MEGILAT_ESTER | PURIM on the 14th when purimDay bit 0 is set and on
		    	// the 15th when bit 1 is set, so purimDay 3 marks both days.
		    	dayData |= 0x8000000030L;
		    	kria[today] = "purim"; 
		    }
		    
		    if (hebrewMonth == 12 && ((hebrewDay == 13) || (hebrewDay == 11 && weekDay == 4)))
		    {
		    	// The 13th, or the 11th when it is a Thursday, gets ESTER | SLICHOT | TORA |
		    	// TAANIT (0x1408000020000L) and the reading taanit.
		    	dayData |= 0x1408000020000L;
		    	kria[today] = "taanit"; 
		    }
		    // A Friday 14th gets MEGILAT_ESTER even when only the 15th is chosen as Purim.
		    if (hebrewMonth == 12 && hebrewDay == 14 && weekDay == 5)
		    	dayData |= 0x20L; 
		    // A Sunday 16th gets PURIM_MESHULASH_TACHANUN_MESSAGE only when bit 1 (the 15th) is
		    // clear. The tachanun exclusions below test the opposite case, bit 1 set.
		    if (hebrewMonth == 12 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) == 0)
		    	dayData |= 0x40L; 
	    }
	    else
	    {
		    // Same rules as the leap branch with month 11. The 14th and 15th tests are fully
		    // parenthesised, so either day qualifies on its own bit.
		    if (hebrewMonth == 11 && ((hebrewDay == 14 && ((purimDay & (1<<0)) != 0)) || (hebrewDay == 15 && ((purimDay & (1<<1)) != 0))))
		    {
		    	dayData |= 0x8000000030L;
		    	kria[today] = "purim"; 
		    }
		    
		    if (hebrewMonth == 11 && ((hebrewDay == 13) || (hebrewDay == 11 && weekDay == 4)))
		    {
		    	dayData |= 0x1408000020000L;
		    	kria[today] = "taanit"; 
		    }
		    if (hebrewMonth == 11 && hebrewDay == 14 && weekDay == 5)
		    	dayData |= 0x20L; 
		    if (hebrewMonth == 11 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) == 0)
		    	dayData |= 0x40L; 
	    }
	    
		//pesach:
		if(hebrewMonth == 0 && hebrewDay >= 15 && hebrewDay <= 21)
			{
			// Month 0 days 15 to 21 get TORA | PESACH and the readings pesach0 to pesach6 (day -
			// 15). A Sunday 18th reads pesach2 and a Monday 19th reads pesach3 instead.
			dayData |= 0x8000000100L;
			kria[today] = "pesach" + (hebrewDay - 15);
			if(hebrewDay == 18 && weekDay == 0)
				kria[today] = "pesach2";
			if(hebrewDay == 19 && weekDay == 1)
				kria[today] = "pesach3";
				
			}
		if(hebrewMonth == 1)
		{
			// Month 1 sets ZIKARON on the 4th if Tuesday, the 5th if Monday, or the 2nd or 3rd if
			// Wednesday. Each ATZMAUT | SHABBAT case below is the day after one of these, for
			// example the 5th on Wednesday after the 4th on Tuesday. The 28th gets YERUSHALAYIM |
			// SHABBAT.
			if ((hebrewDay == 4 && weekDay == 2) || 
				(hebrewDay == 5 && weekDay == 1) || 
				((hebrewDay == 3 || hebrewDay == 2) && weekDay == 3))
				dayData |= 0x800000000L;
			if((hebrewDay == 5 && weekDay == 3) || 
					(hebrewDay == 6 && weekDay == 2) || 
					((hebrewDay == 4 || hebrewDay == 3) && weekDay == 4))
					dayData |= 0x1200000000L;
			if (hebrewDay == 28)
				dayData |= 0x1400000000L;
		}
		
		// Month 6 days 1 to 10 get SLICHOT | AYT. Day 9 adds 0x600L = KIPUR | AYT.
		if(hebrewMonth == 6 && hebrewDay >= 1 && hebrewDay <= 10)
			{
			dayData |= 0x400000000200L;
			if (hebrewDay == 9)
				dayData |= 0x600L;
			}
		// Month 6 day 11 gets FIRE | TISHREI_11 (0x8000000000800L).
		if(hebrewMonth == 6 && hebrewDay == 11)
			dayData |= 0x8000000000800L;
		
	    // Month 4 day 9, or the 10th when it is a Sunday, gets TORA | TAANIT | TISHAA_BEAV and the
	    // reading tishaa_beav.
	    if ((hebrewMonth == 4) && ((hebrewDay == 9) || ((hebrewDay == 10) && (weekDay == 0))))
	    {
	    	dayData |= 0x8000030000L;
	    	kria[today] = "tishaa_beav";
	    }
	    // A Monday 10th or 11th of month 4 gets HAVDALA.
	    if ((hebrewMonth == 4) && ((hebrewDay == 10) || (hebrewDay == 11)) && (weekDay == 1))
	    {
	    	dayData |= 0x200000000000L;
	    }
	    
		// Sundays get FIRE | CHONANTANU | SUN. These tests read TISHAA_BEAV and PURIM, so the
		// blocks that set those bits must stay above this one.
		if(weekDay == 0)
			{
			dayData |= 0x8100002000000L;
			// KADOSH (0x40000000000L) is added unless the date falls in one of the listed ranges
			// or already carries TISHAA_BEAV or PURIM.
			if (	!(	( hebrewMonth == 0 && hebrewDay >= 10 && hebrewDay <= 21) ||
						( hebrewMonth == 2 && hebrewDay <= 6) ||
						( hebrewMonth == 5 && hebrewDay >= 25) ||
						( hebrewMonth == 6 && ( (hebrewDay >= 5 && hebrewDay < 10) || (hebrewDay >= 10 && hebrewDay <= 22 && hebrewDay != 16) ))) &&
						(dayData & 0x10000L) != 0x10000L && (dayData & 0x10L) != 0x10L)
				dayData |= 0x8140002000000L;
			
			// HAVDALA is set on an ordinary Sunday. When TISHAA_BEAV is set, TISHAA_BEAV_FIRE is
			// set instead.
			dayData |= ((dayData & 0x10000L) == 0L) ? 0x200000000000L : 0x10000000000000L;
			// EM_KADOSH is set only when neither PURIM nor TISHAA_BEAV is set.
			if (	((dayData & 0x10L) == 0L) && ((dayData & 0x10000L) == 0L)	)
				dayData |= 0x80000000000L;
			}
		
		if (hebrewMonth == 1 || ((hebrewMonth == 0) && (hebrewDay >= 16)) || ((hebrewMonth == 2) && (hebrewDay <= 5)))
			dayData |= (0x80000L); //sefirat haomer
		
		// Public fasts fall on month 6 day 3, month 9 day 10 and month 3 day 17, and on a Sunday
		// 4th or 18th in the listed cases. Each gets SLICHOT | TORA | TAANIT and reading taanit,
		// plus TAMMUZ_17, GEDALYA or TEVET_10 depending on the month.
		if ((hebrewMonth == 6 && 
				(hebrewDay == 3 || (hebrewDay == 4 && weekDay == 0))) || 
		    (hebrewMonth == 9 && hebrewDay == 10) || 
		    (hebrewMonth == 3 && (hebrewDay == 17 || (hebrewDay == 18 && weekDay == 0))))
		    {
		    dayData |= (0x408000020000L); //public fasts
		    kria[today] = "taanit";
		    if(hebrewMonth == 3)
		    	dayData |= 0xC08000020000L;
			if(hebrewMonth == 6)
				dayData |= 0x4408000020000L;
			if(hebrewMonth == 9)
				dayData |= 0x2408000020000L;
		    }

	    // Month 8 from day 25 gets TORA | CHANUKA with readings chanuka1 and up (day - 24). Day 30
	    // has already been read as rh, and here it becomes rhTevet6, the sixth night.
	    if ((hebrewMonth == 8) && (hebrewDay >= 25))
	    {
	    	dayData |= 0x8000000008L;
	    	kria[today] = "chanuka" + (hebrewDay - 24);
	    	if (hebrewDay == 30)
	    		kria[today] = "rhTevet6";
	    }

	    //the rest of chanuka, in Tevet:
	    if (hebrewMonth == 9)
	    {
		    // The date is converted to civil and the Hebrew day read back. The code counts Kislev
		    // as having a 30th when this round trip yields 30. With a 30th, Chanuka days 7 and 8
		    // fall on Tevet 1 and 2 (day + 6). Without it, days 6 to 8 fall on Tevet 1 to 3 (day +
		    // 5).
		    DateData dateShvat30 = new DateData(30, 8, hebrewYear); //8 is Kislev
		    DateHolder shvat30gregorianDate = new DateHolder();
		    shvat30gregorianDate.acceptHebrewDate(dateShvat30, true);
		    if(shvat30gregorianDate.dateHebrew.day == 30)
		    {
		    	if (hebrewDay <= 2)
			    {
			    	dayData |= 0x8000000008L;
			    	kria[today] = "chanuka" + (hebrewDay + 6);	
			    	if (hebrewDay == 1)
			    		kria[today] = "rhTevet7";
			    }	    	
		    }
		    else //no 30 on kislev
		    {
		    	if (hebrewDay <= 3)
			    {
			    	dayData |= 0x8000000008L;
			    	kria[today] = "chanuka" + (hebrewDay + 5);
			    	if (hebrewDay == 1)
			    		kria[today] = "rhTevet6";
			    }	    	
		    }
	    }
	    
		if ((hebrewMonth == 5) || ((hebrewMonth == 6) && (hebrewDay <= 21)))
	    	dayData |= 0x100000L;
	
		// SHACHARIT_TACHANUN is set unless an exclusion holds: days 1 and 30, all of month 0,
		// ATZMAUT, YERUSHALAYIM, CHANUKA, listed dates, and the Sunday-16th Purim case with bit 1
		// set. It reads ATZMAUT, YERUSHALAYIM and CHANUKA, so it must follow the blocks that set
		// them.
		if (!(hebrewDay == 1 || hebrewDay == 30 || hebrewMonth == 0 || (hebrewMonth == 1 && (hebrewDay == 5 || hebrewDay == 18 || hebrewDay == 14)) || (dayData & 0x200000000L) == 0x200000000L || (dayData & 0x400000000L) == 0x400000000L
			|| (hebrewMonth == 2 && hebrewDay <= 12)
			|| (hebrewMonth == 4 && (hebrewDay == 9 || (hebrewDay == 10 && weekDay == 0) || hebrewDay == 15)) || (hebrewMonth == 5 && hebrewDay == 29) || (hebrewMonth == 6 && hebrewDay >= 9) || (dayData & 0x8L) == 0x8L
			|| (hebrewMonth == 10 && hebrewDay == 15) || (hebrewMonth == 11 && (hebrewDay == 14 || hebrewDay == 15)) || (hebrewMonth == 12 && (hebrewDay == 14 || hebrewDay == 15))
			|| (!hebLeapYear && hebrewMonth == 11 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) != 0)
			|| (hebLeapYear && hebrewMonth == 12 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) != 0)
			))
	    	dayData |= 0x200000L;

		
		// TIKUN_RACHEL needs SHACHARIT_TACHANUN with neither AYT nor OMER. In Israel it is also
		// skipped when the Hebrew year divides by 7.
		if ((dayData & 0x200000L) == 0x200000L)
		{
			if ( ((dayData & 0x200L) == 0L) && ((dayData & 0x80000L) == 0L) && ( (chul) || (!chul && hebrewYear % 7 != 0)) )
			    dayData |= 0x20000000000000L;
		}
			
		// MINCHA_TACHANUN uses a wider exclusion list than Shacharit. It adds days such as the
		// 29th, ZIKARON, Kislev 24, the day before each Purim day, and every Friday (weekDay 5).
		if (!(hebrewDay == 1 || hebrewDay == 30 || hebrewDay == 29 || hebrewMonth == 0 || 
				(hebrewMonth == 1 && (hebrewDay == 18 || hebrewDay == 17 || hebrewDay == 27 || hebrewDay == 14)) || 
				(dayData & (0x200000000L)) == 0x200000000L || (dayData & (0x400000000L)) == 0x400000000L || (dayData & 0x800000000L) == 0x800000000L ||
				(hebrewMonth == 2 && hebrewDay <= 12) || 
				(hebrewMonth == 4 && (hebrewDay == 9 || (hebrewDay == 10 && weekDay == 0) || hebrewDay == 8 || hebrewDay == 15 || hebrewDay == 14)) || 
				(hebrewMonth == 6 && hebrewDay >= 9) || 
				(dayData & 8L) == 8L || 
				(hebrewMonth == 8 && hebrewDay == 24) ||
				(hebrewMonth == 10 && (hebrewDay == 15 || hebrewDay == 14)) || 
				(hebrewMonth == 11 && (hebrewDay == 14 || hebrewDay == 13 || hebrewDay == 15)) || 
				(hebrewMonth == 12 && (hebrewDay == 14 || hebrewDay == 13 || hebrewDay == 15)) ||
				(!hebLeapYear && hebrewMonth == 11 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) != 0) ||
				(hebLeapYear && hebrewMonth == 12 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) != 0) || 
				(weekDay == 5)
				))
		    	dayData |= 0x400000L;
		
		// HALLEL applies to RH without CHANUKA, or to PESACH. && binds tighter than ||, so the
		// PESACH test stands alone.
		if ((dayData & 1L) == 1L && (dayData & 8L) != 8L || ((dayData & 0x100L) == 0x100L))
			dayData |= 0x80000000L;
		
		// CHANUKA, ATZMAUT, SUCOT and YERUSHALAYIM days get HALLEL | FULL_HALLEL (0x180000000L).
		if ((dayData & 0x8L) == 0x8L || (dayData & 0x200000000L) == 0x200000000L || ((dayData & 0x80L) == 0x80L) || (dayData & 0x400000000L) == 0x400000000L)
			dayData |= (0x180000000L);
		
		// MUSAF, the same bit as MIGDOL, marks SUCOT, RH and PESACH days.
		if ((dayData & (0x80L)) == 0x80L || (dayData & 1L) == 1L || ((dayData & 0x100L) == 0x100L))
			dayData |= 0x2000000000L;

		// NO_GEDALYA marks every TAANIT day outside month 6.
		if (((dayData & 0x20000L) == 0x20000L) && hebrewMonth != 6)
			dayData |= 0x1000000L;

		// LAMNATZEACH is set unless an exclusion holds. The list reads CHANUKA, MUSAF, ATZMAUT and
		// YERUSHALAYIM, so it must come after the blocks that set them.
		if (!(
			(dayData & 8L) == 8L ||
			(hebrewMonth == 4 && (hebrewDay == 9 || (hebrewDay == 10 && weekDay == 0) || hebrewDay == 15)) ||
			(dayData & 0x2000000000L) == 0x2000000000L ||
			(hebrewMonth == 1 && hebrewDay == 18) ||
			(dayData & 0x200000000L) == 0x200000000L ||
			(dayData & 0x400000000L) == 0x400000000L ||
			(hebrewMonth == 11 && (hebrewDay == 14 || hebrewDay == 15)) ||
			(hebrewMonth == 12 && (hebrewDay == 14 || hebrewDay == 15)) ||
			(hebrewMonth == 10 && hebrewDay == 15) ||
			(hebrewMonth == 5 && hebrewDay == 29) ||
			(hebrewMonth == 6 && (
					hebrewDay == 9 || 
					hebrewDay == 14 ||
					hebrewDay == 21 ||
					hebrewDay == 23 ||
					(chul && hebrewDay == 24)
				)
			) ||
			(hebrewMonth == 2 && (
					hebrewDay == 5 ||
					hebrewDay == 7 ||
					(chul && hebrewDay == 8)
				)
			) ||
			(hebrewMonth == 0 && (
					hebrewDay == 14 ||
					hebrewDay == 22 ||
					(chul && hebrewDay == 23)
				)
			) ||
			(!hebLeapYear && hebrewMonth == 11 && hebrewDay == 16 && ((purimDay & (1<<1)) != 0)) ||
			(hebLeapYear && hebrewMonth == 12 && hebrewDay == 16 && ((purimDay & (1<<1)) != 0))
		   )
		)
			dayData |= 0x4000000000L;
				
        // TODA is set on every date except month 0 days 14 to 21 and month 6 day 9.
        if (!((hebrewMonth == 0 && hebrewDay >= 14 && hebrewDay <= 21) || (hebrewMonth == 6 && hebrewDay == 9)))
			dayData |= 0x10000000000L;

        if ((hebrewMonth == 3 && (hebrewDay >= 17)) || ((hebrewMonth == 4) && (hebrewDay <= 9)))
	    	dayData |= 0x20000000000L; //from 17 Tammuz until 9 Av

		return dayData;
    }
    
    public long getDayData()
    {
    	return getDayData(0);
    }
    
    
    /**
     * After sunset the next civil day is used, so Friday evening reports 6.
     */
    public int getWeekDay() //returns a number 0 (sunday) to 6 (sabbath)
    {
       	EventData.resetDisplaySettings();
    	
        DateHolder gregorianDate = new DateHolder();
        gregorianDate.acceptCurrentDate(); //today is by default		
        if(sunset)
    		gregorianDate.incrementDay(1);
        int weekDay = HebCalendar.getDayOfWeek(gregorianDate.dateAbsolute);
        return weekDay;
    }
    
    /**
     * Get the day of the Omer.
     */
    public int getOmerDay(int today)
    {
    	EventData.resetDisplaySettings();
    	
        DateHolder gregorianDate = new DateHolder();
        gregorianDate.acceptCurrentDate(); //today is by default		
        // Same day rule as getNowDayData: 0 moves to the next day past sunset, 2 always moves, and
        // anything else stays on today.
        if((sunset && today == 0) || (today == 2))
    		gregorianDate.incrementDay(1);
        return HebCalendar.getOmerDay(gregorianDate);    	
    }
    
    /**
     * Sucot day numbered 1 on month 6 day 15 up to 7 on day 21, and 0 outside that range. It moves
     * a day after sunset. Day 16 gives 2, which readFile's LULAV_SHEHECHEYANU keyword checks.
     */
    public int getSucotDay()
    {
    	EventData.resetDisplaySettings();
    	
        DateHolder gregorianDate = new DateHolder();
        gregorianDate.acceptCurrentDate(); //today is by default		
        if(sunset)
    		gregorianDate.incrementDay(1);
        
		DateData hebrewDate = gregorianDate.dateHebrew;
		int hebrewDay = hebrewDate.day;
		int hebrewMonth = hebrewDate.month;
        
        if(hebrewMonth == 6 && hebrewDay >= 15 && hebrewDay <= 21)
        	return hebrewDay - 14;
        
    	return 0;
    }
    
    /**
     * Kislev 24 yields 0 and 25 to 30 yield 1 to 6. Tevet continues at 7 or 6 depending on whether
     * Kislev has a 30th, using the same round trip as getDayData. Any other date yields -1. The
     * date moves a day after sunset. readFile's CHANUKA1 accepts 0 or 1, and the zmanim page adds
     * a line at 8.
     */
    public int getChanukaDay()
    {
    	EventData.resetDisplaySettings();
    	
        DateHolder gregorianDate = new DateHolder();
        gregorianDate.acceptCurrentDate(); //today is by default		
        if(sunset)
    		gregorianDate.incrementDay(1);
        
		DateData hebrewDate = gregorianDate.dateHebrew;
		
		int hebrewDay = hebrewDate.day;
		int hebrewMonth = hebrewDate.month;
		int hebrewYear = hebrewDate.year;

		if (hebrewMonth == 8 && (hebrewDay >= 24))
	    	return hebrewDay - 24;
		
		if (hebrewMonth == 9)
		{
		    DateData dateShvat30 = new DateData(30, 8, hebrewYear); //8 is Kislev
		    DateHolder shvat30gregorianDate = new DateHolder();
		    shvat30gregorianDate.acceptHebrewDate(dateShvat30, true);
		    if(shvat30gregorianDate.dateHebrew.day == 30)
		    {
		    	if (hebrewDay <= 2)
			    	return hebrewDay + 6;
		    }
		    else //no 30 on kislev
		    {
		    	if (hebrewDay <= 3)
			    	return hebrewDay + 5;
		    }
		}

		return -1; 
    }

	 // returns the content of fileName when conditionString holds for the given day, otherwise ""
	 public String readFile(String fileName, String conditionString, int now)
	 {
		 // Keywords are matched case-insensitively in this order, and the first that holds returns
		 // the file. An unknown keyword, or one whose test fails, gives "". Most keywords test one
		 // bit of the flags chosen by now, and their NO forms test the same bit clear. SHATZ,
		 // DOCTOR, AVEL, CHUL, ISRAEL and VAANENU also read fields.
		 long data = getNowDayData(now);
		 if (conditionString.toUpperCase().equals("SUN") && (data & 0x2000000L)==0x2000000L)
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOSUN") && (data & 0x2000000L)==0L)
			 return readFile(fileName);
		if (conditionString.toUpperCase().equals("MON") && (data & 0x4000000L)==0x4000000L)
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("TUE") && (data & 0x8000000L)==0x8000000L)
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("WED") && (data & 0x10000000L)==0x10000000L)
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("THU") && (data & 0x20000000L)==0x20000000L)
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("FRI") &&  (data & 0x40000000L)==0x40000000L)
				return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOFRI") &&  (data & 0x40000000L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("EM_KADOSH") &&  (data & 0x80000000000L)==0x80000000000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("KADOSH") &&  (data & 0x40000000000L)==0x40000000000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOKADOSH") &&  (data & 0x40000000000L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("CHONANTANU") &&  (data & 0x100000000000L)== 0x100000000000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOCHONANTANU") &&  (data & 0x100000000000L)== 0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("HAVDALA") &&  (data & 0x200000000000L)== 0x200000000000L)
			 return readFile(fileName);		 
		 if (conditionString.toUpperCase().equals("FIRE") &&  (data & 0x8000000000000L)== 0x8000000000000L)
			 return readFile(fileName);		 
		 if (conditionString.toUpperCase().equals("TISHAABEAVFIRE") &&  (data & 0x10000000000000L)== 0x10000000000000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("MONTHU") &&  (data & 0x800000L)==0x800000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOMONTHU") &&  (data & 0x800000L)==0L)
			 return readFile(fileName);
		 // Holds only when MON_THU and SHACHARIT_TACHANUN are both set.
		 if (conditionString.toUpperCase().equals("MONTHUTACHANUN") &&  ((data & 0x800000L)==0x800000L) && ((data & 0x200000L)==0x200000L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("RH") &&  (data & 1L)==1L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NORH") &&  (data & 1L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("KAPARATPASHA") &&  (data & 2L)==2L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOKAPARATPASHA") &&  (data & 2L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("LEAP")==0 &&  (data & 4L)==4L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("NOLEAP")==0 &&  (data & 4L)==0L)
			 return readFile(fileName);
		 // TFILIN holds when none of TISHAA_BEAV, SUCOT and PESACH is set. NOTFILIN is its exact
		 // complement.
		 if (conditionString.toUpperCase().compareTo("TFILIN")==0 &&  ((data & 0x10000L)==0L) && ((data & 0x80L)==0L) && ((data & 0x100L)==0L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("NOTFILIN")==0 &&  (((data & 0x10000L)==0x10000L) || ((data & 0x80L)==0x80L) || ((data & 0x100L)==0x100L)))
			 return readFile(fileName);
		if (conditionString.toUpperCase().equals("SUCOT") &&  ((data & 0x80L)==0x80L))
		 return readFile(fileName);
		// Needs SUCOT and SUN in the chosen flags and Sucot day 2 from getSucotDay. getSucotDay
		// follows the sunset flag, not the now argument.
		if (conditionString.toUpperCase().equals("LULAV_SHEHECHEYANU") &&  ((data & 0x80L)==0x80L) && (getSucotDay()==2) && ((data & 0x2000000L)==0x2000000L))
			 return readFile(fileName);
		if (conditionString.toUpperCase().equals("PESACH") &&  ((data & 0x100L)==0x100L))
				 return readFile(fileName);
		if (conditionString.toUpperCase().equals("CHANUKA") &&  ((data & 8L)==8L))
			 return readFile(fileName);
		if (conditionString.toUpperCase().equals("PURIM") &&  ((data & 0x10L)==0x10L))
			 return readFile(fileName);
		if (conditionString.toUpperCase().compareTo("MEGILATESTER")==0 && ((data & 0x20L)==0x20L))
			 return readFile(fileName);
		if (conditionString.toUpperCase().compareTo("PURIM_MESHULASH_TACHANUN_MESSAGE")==0 && ((data & 0x40L)==0x40L))
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("AYT") &&  (data & 0x200L)==0x200L)
			 return readFile(fileName);
		if (conditionString.toUpperCase().equals("NOAYT") &&  (data & 0x200L)==0L)
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("SUMMERTAL") &&  (data & 0x1000L)==0x1000L)
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("WINTERTAL") &&  (data & 0x2000L)==0x2000L)
			 return readFile(fileName);
		if (conditionString.toUpperCase().equals("SUMMERBRACHA") &&  (data & 0x4000L)==0x4000L)
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("WINTERBRACHA") &&  (data & 0x8000L)==0x8000L)
			return readFile(fileName);
		if (conditionString.toUpperCase().equals("TISHAABEAV") &&  (data & 0x10000L)==0x10000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOTISHAABEAV") &&  (data & 0x10000L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("TAANIT") &&  (data & 0x20000L)==0x20000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOTAANIT") &&  (data & 0x20000L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOGEDALYA") &&  ((data & 0x1000000L)==0x1000000L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("HOSHANARABA") &&  (data & 0x40000L)==0x40000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOHOSHANARABA") &&  (data & 0x40000L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("ATZMAUT") &&  (data & 0x200000000L)==0x200000000L)
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOATZMAUT") &&  (data & 0x200000000L)==0L)
				return readFile(fileName);
		 if (conditionString.toUpperCase().equals("YERUSHALAYIM") &&  (data & 0x400000000L)==0x400000000L)
				return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOYERUSHALAYIM") &&  (data & 0x400000000L)==0L)
				return readFile(fileName);
		 if (conditionString.toUpperCase().equals("ZIKARON") &&  (data & 0x800000000L)==0x800000000L)
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOZIKARON") &&  (data & 0x800000000L)==0L)
				return readFile(fileName);
		 if (conditionString.toUpperCase().equals("SHABBAT") &&  (data & 0x1000000000L)==0x1000000000L)
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOSHABBAT") &&  (data & 0x1000000000L)==0L)
				return readFile(fileName);
		 if (conditionString.toUpperCase().equals("OMER") &&  (data & 0x80000L)==0x80000L)
				return readFile(fileName);
		 // getChanukaDay ignores the flags and now and goes by the sunset-adjusted date only. A
		 // failed test falls through the remaining keywords, which cannot match, to "".
		 if (conditionString.toUpperCase().equals("CHANUKA1"))
			 { if (getChanukaDay()==1 || getChanukaDay()==0)
				 return readFile(fileName);
			 }
		 if (conditionString.toUpperCase().equals("LEDAVID") &&  (data & 0x100000L)==0x100000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("SHACHARITTACHANUN") &&  (data & 0x200000L)==0x200000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOSHACHARITTACHANUN") &&  (data & 0x200000L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("MINCHATACHANUN") &&  (data & 0x400000L)==0x400000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOMINCHATACHANUN") &&  (data & 0x400000L)==0L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("HALLEL") &&  (data & 0x80000000L)==0x80000000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("FULLHALLEL") &&  (data & 0x100000000L)==0x100000000L)
			 return readFile(fileName);
		 // Needs both the user option and WINTER_BRACHA, so the text appears only in the winter
		 // range.
		 if (conditionString.toUpperCase().equals("VAANENU") &&  (vaanenu && (data & 0x8000L)==0x8000L))
			 return readFile(fileName);		
		 if (conditionString.toUpperCase().equals("DOCTOR") &&  (doctor))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("SHATZ") &&  (shatz))
			 return readFile(fileName);		
		 if (conditionString.toUpperCase().equals("NOSHATZ") &&  (!shatz))
			 return readFile(fileName);		
		 // MAGDIL, MIGDOL, MUSAF and NOMUSAF all test bit 0x2000000000L, so MAGDIL and NOMUSAF
		 // give the same answer.
		 if (conditionString.toUpperCase().equals("MAGDIL") &&  ((data & 0x2000000000L)==0L))
			 return readFile(fileName);		    	
		 if (conditionString.toUpperCase().equals("MIGDOL") &&  ((data & 0x2000000000L)==0x2000000000L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("LAMNATZEACH") &&  ((data & 0x4000000000L)==0x4000000000L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOLAMNATZEACH") &&  ((data & 0x4000000000L)==0L))
				 return readFile(fileName);		
		 // Needs both LAMNATZEACH and MON_THU.
		 if (conditionString.toUpperCase().equals("LERECHAPAYIM") &&  (((data & 0x4000000000L)==0x4000000000L) && ((data & 0x800000L)==0x800000L)))
			 return readFile(fileName);
		 // Holds when neither TISHAA_BEAV nor MUSAF is set.
		 if (conditionString.toUpperCase().equals("SHIRSHELYOMATEND") &&  (((data & 0x10000L)==0L) && ((data & 0x2000000000L)==0L)))
			 return readFile(fileName);
		 // SHIROPEND holds when none of MUSAF, CHANUKA and PURIM is set. SHIROPENND, next, holds
		 // when any of them is set, so exactly one of the two passes.
		 if (conditionString.toUpperCase().equals("SHIROPEND") &&  (((data & 0x2000000000L)==0L) && ((data & 8L)==0L) && ((data & 0x10L)==0L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("SHIROPENND") &&  (((data & 0x2000000000L)==0x2000000000L) || ((data & 8L)==8L)||  ((data & 0x10L)==0x10L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("TORA") &&  (((data & 0x8000000000L)==0x8000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOTORA") &&  (((data & 0x8000000000L)==0L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("TODA") &&  (((data & 0x10000000000L)==0x10000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOTODA") &&  (((data & 0x10000000000L)==0L)))
			 return readFile(fileName);	 	
		 if (conditionString.toUpperCase().equals("NOMUSAF") &&  (((data & 0x2000000000L)==0L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("MUSAF") &&  (((data & 0x2000000000L)==0x2000000000L)))
			 return readFile(fileName);	
		 if (conditionString.toUpperCase().equals("SLICHOT") && (((data & 0x400000000000L)==0x400000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOSLICHOT") && (((data & 0x400000000000L)==0L)))
			 return readFile(fileName); 			
		 if (conditionString.toUpperCase().compareTo("17TAMMUZ")==0 &&  (((data & 0x800000000000L)==0x800000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("GEDALYA")==0 &&  (((data & 0x4000000000000L)==0x4000000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("10TEVET")==0 &&  (((data & 0x2000000000000L)==0x2000000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("ESTER")==0 &&  (((data & 0x1000000000000L)==0x1000000000000L)))
				 return readFile(fileName);
		 // AVEL needs the avel field and neither PESACH nor SUCOT. NOAVEL is its exact complement.
		 if (conditionString.toUpperCase().equals("AVEL") &&  (avel) && ((data & 0x100L)==0L) && (((data & 0x80L)==0L)))
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOAVEL") &&  (!avel || ((data & 0x100L)==0x100L) || (((data & 0x80L)==0x80L))))
 			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("CHUL") &&  (chul))
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("ISRAEL") &&  (!chul))
				return readFile(fileName);	
		 if (conditionString.toUpperCase().equals("KIPUR") && (((data & 0x400L)==0x400L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("11TISHREI") && (((data & 0x800L)==0x800L)))
			 return readFile(fileName);
		 // Needs both KIPUR and FRI.
		 if (conditionString.toUpperCase().equals("AVINU_MALKENU_KIPUR") && (((data & 0x400L)==0x400L) && ((data & 0x40000000L)==0x40000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("RACHEL") && (((data & 0x20000000000000L)==0x20000000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NORACHEL") && (((data & 0x20000000000000L)==0L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("THREEWEEKS") && (((data & 0x20000000000L)==0x20000000000L)))
			 return readFile(fileName);
		 return "";
	 }

	/**
	 * Computes sunrise and sunset for the city, sets the sunset and sunrise flags by comparing
	 * them with the clock, and rebuilds zmanimText from the flags of the current day, which is
	 * tomorrow once past sunset. Times are seconds after local midnight and are formatted by
	 * toTime. It ends by recomputing dayData and nextDayData.
	 */
	public void setTickerAndSun() {
		// Starts as today's flags and switches to nextDayData once past sunset. Every
		// day-dependent line of the page tests it.
		long DAYfixed = dayData;
		EventData.resetDisplaySettings();
		DateHolder date = new DateHolder();
		date.acceptCurrentDate();
		LocationHolder location = new LocationHolder();
		location.acceptLatitude(city.latitude);
		location.acceptLongitude(city.longitude);
		location.acceptElevation(city.elevation);
		int[] timezone = new int[3];
		double zonename = city.gmtOffset;
		// The library takes the offset as absolute hours, minutes and a sign flag, so -3 gives {3,
		// 0, 1} and 2 gives {2, 0, 0}.
		int SUMOD = 0;
		if (city.gmtOffset < 0) {
			SUMOD = 1;
			zonename *= -1;
		}
		timezone[0] = (int) zonename; /* hour (abs) */
		zonename -= (int) zonename;
		zonename *= 60;
		timezone[1] = (int) zonename; /* minute (abs) */
		timezone[2] = SUMOD; /* 1 when the offset from UTC is negative */
		// dstMode is set before acceptTimeZone, so the offset is taken together with the chosen
		// summer-time mode.
		if (summerTime == true) location.dstMode = 1;
		else location.dstMode = 0;
		location.acceptTimeZone(timezone);

		// These use the city's elevation. They decide the sunset and sunrise flags and are printed
		// as the sunrise and sunset lines.
		int sunsettime = location.getSunSetTime(date);
		int sunsetHour = toHour(sunsettime);
		int sunsetMinute = toMinute(sunsettime);

		int sunrisetime = location.getSunRiseTime(date);
		int sunriseHour = toHour(sunrisetime);
		int sunriseMinute = toMinute(sunrisetime);

		// sea-level times, used for the temporary hours
		location.acceptElevation(0);
		int sunsettimeMes = location.getSunSetTime(date);
		int sunrisetimeMes = location.getSunRiseTime(date);

		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis()); // the clock DateHolder reads
		int hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
		int minute = cal.get(java.util.Calendar.MINUTE);

		// friday, chagimTomorrow and chagim are just weekDay 5, 4 and 3 of the civil date. The
		// rest-day logic below combines them with the Hebrew date.
		boolean friday, chagim, chagimTomorrow;
		if (HebCalendar.getDayOfWeek(date.dateAbsolute) == 5)
			friday = true;
		else
			friday = false;
		if (HebCalendar.getDayOfWeek(date.dateAbsolute) == 4)
			chagimTomorrow = true;
		else
			chagimTomorrow = false;
		chagim = false;
		if (HebCalendar.getDayOfWeek(date.dateAbsolute) == 3)
			chagim = true;

		// Assigned fresh, so each call replaces the previous page.
		zmanimText = "<font color=\"white\">";
		zmanimText += "<h1>\u05d6\u05de\u05e0\u05d9 \u05d4\u05d9\u05d5\u05dd \u05dc" + city
				+ "</h1><h3>\u05e9\u05d9\u05dd \u05dc\u05d1!</h3><h4>\u05d0\u05e1\u05d5\u05e8 \u05dc\u05d4\u05e9\u05ea\u05de\u05e9 \u05d1\u05d6\u05de\u05e0\u05d9\u05dd \u05d0\u05dc\u05d5 \u05d4\u05dc\u05db\u05d4 \u05dc\u05de\u05e2\u05e9\u05d4 \u05d5\u05e6\u05e8\u05d9\u05da \u05dc\u05e7\u05d7\u05ea \u05d1\u05d7\u05e9\u05d1\u05d5\u05df \u05e1\u05d8\u05d9\u05d9\u05d4 \u05d0\u05e4\u05e9\u05e8\u05d9\u05ea \u05e9\u05dc \u05db\u05de\u05d4 \u05d3\u05e7\u05d5\u05ea.</h4><h4>\u05d4\u05d6\u05de\u05e0\u05d9\u05dd \u05de\u05d5\u05e6\u05d2\u05d9\u05dd \u05e2\u05dc \u05e4\u05d9 \u05e9\u05e2\u05d5\u05df "
				+ (summerTime ? "\u05e7\u05d9\u05e5" : "\u05d7\u05d5\u05e8\u05e3")
				+ ". \u05d0\u05dd \u05e2\u05db\u05e9\u05d9\u05d5 \u05d1\u05de\u05d3\u05d9\u05e0\u05ea\u05da \u05e0\u05d4\u05d5\u05d2 \u05db\u05d9\u05d5\u05dd \u05e9\u05e2\u05d5\u05df "
				+ (summerTime ? "\u05d7\u05d5\u05e8\u05e3" : "\u05e7\u05d9\u05e5")
				+ " \u05d0\u05e0\u05d0 \u05d4\u05d9\u05db\u05e0\u05e1 \u05dc\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea \u05d5\u05d1\u05d7\u05e8 \u05d1\u05d0\u05e4\u05e9\u05e8\u05d5\u05ea \u05d6\u05d5.</h4><h5>\u05d0\u05dd \u05d4\u05d6\u05de\u05e0\u05d9\u05dd \u05de\u05d5\u05e6\u05d2\u05d9\u05dd \u05d4\u05e4\u05d5\u05da, \u05d4\u05d9\u05db\u05e0\u05e1 \u05dc\u05de\u05e1\u05da \u05d4\u05d4\u05d2\u05d3\u05e8\u05d5\u05ea \u05d5\u05e1\u05de\u05df \u05d0\u05ea \u05d4\u05ea\u05d9\u05d1\u05d4 \"\u05d4\u05e4\u05d5\u05da \u05d8\u05e7\u05e1\u05d8\".</h5>";

		// Past sunset the date moves one day ahead, so the header date and DAYfixed describe the
		// coming day. The time is compared with sunset as hour and minute, so 18:30:59 equals a
		// sunset of 18:30.
		if (hour > sunsetHour || (hour == sunsetHour && minute >= sunsetMinute)) {
			sunset = true;
			date.incrementDay(1);
			DAYfixed = nextDayData;

		} else
			sunset = false;
		if (hour > sunriseHour || (hour == sunriseHour && minute >= sunriseMinute))
			sunrise = true;
		else
			sunrise = false;

		float humanHour; // the temporary hour for "sunrise to sunset".
		humanHour = (temporaryHour(sunrisetimeMes, sunsettimeMes));

		String DayshebHebNum[] = { "א'", "ב'", "ג'", "ד'", "ה'", "ו'", "ז'", "ח'", "ט'", "י'", "י\"א", "י\"ב", "י\"ג", "י\"ד", "ט\"ו", "ט\"ז", "י\"ז", "י\"ח", "י\"ט", "כ'", "כ\"א",
				"כ\"ב", "כ\"ג", "כ\"ד", "כ\"ה", "כ\"ו", "כ\"ז", "כ\"ח", "כ\"ט", "ל'" };
		// representation of days in a month in hebrew letter
		String monthsHeb[] = res.getStringArray(R.array.hebmonths);

		// hebrew date - setting in appropriate values;
		String hebDay, hebMonth;
		int datoDay, datoMonth;
		boolean isleap;
		DateData DAY = date.dateHebrew;
		datoDay = DAY.day;
		datoMonth = DAY.month;

		isleap = HebCalendar.isLeapYear(DAY.year);
		// datoDay runs from 1 to 30, so DayshebHebNum[datoDay - 1] is its Hebrew numeral.
		hebDay = DayshebHebNum[datoDay - 1];

		// Month 12, and month 11 in a leap year, get fixed names. All other months index the
		// hebmonths array.
		if (datoMonth == 12) hebMonth = "אדר ב'";
		else if (isleap && datoMonth == 11) hebMonth = "אדר א'";
		else hebMonth = monthsHeb[datoMonth];

		// After the header date is taken, the date moves back one day, so the daf, sedra lookup
		// and times below use today's civil date.
		if (sunset == true) {
			date.incrementDay(-1);
			datoDay = DAY.day;
			datoMonth = DAY.month;
		}
		if (city.isInIsrael == true) {
			chul = false;
			location.holidayStyle = 0;
		} else {
			chul = true;
			location.holidayStyle = 1;

		}

		zmanimText += "<h4>" + (sunset == true ? "\u05d0\u05d5\u05e8 \u05dc" : "") + hebDay + " ב" + hebMonth + "</h4>";
		// getOmerDay(0) also moves to tomorrow after sunset, so the count matches DAYfixed's OMER
		// bit.
		if ((DAYfixed & 0x80000L) == 0x80000L)
			zmanimText += "<h4>" + getOmerDay(0) + " \u05d9\u05de\u05d9\u05dd \u05dc\u05e2\u05d5\u05de\u05e8</h4>";
		if ((DAYfixed & 0x20000000000L) == 0x20000000000L)
			zmanimText += "<h4>\u05e9\u05dc\u05d5\u05e9\u05ea \u05d4\u05e9\u05d1\u05d5\u05e2\u05d5\u05ea (\u05d1\u05d9\u05df \u05d4\u05de\u05e6\u05e8\u05d9\u05dd)</h4>";

		if ((DAYfixed & 0x200L) == 0x200L)
			zmanimText += "<h4>\u05e2\u05e9\u05e8\u05ea \u05d9\u05de\u05d9 \u05ea\u05e9\u05d5\u05d1\u05d4</h4>";

		// Rosh chodesh, Sucot and Pesach each add their own line, RH taking precedence, and one
		// shared line follows for all three.
		if (((DAYfixed & 0x1L) == 0x1L) || ((DAYfixed & 0x80L) == 0x80L) || ((DAYfixed & 0x100L) == 0x100L)) {

			if ((DAYfixed & 0x1L) == 0x1L) zmanimText += "<h4>\u05e8\u05d0\u05e9 \u05d7\u05d5\u05d3\u05e9</h4>";

			else if ((DAYfixed & 0x80L) == 0x80L) {

				zmanimText += "<h4>\u05e1\u05d5\u05db\u05d5\u05ea</h4>";
				if ((DAYfixed & 0x40000L) == 0x40000L) zmanimText += "<h4>\u05d4\u05d5\u05e9\u05e2\u05e0\u05d4 \u05e8\u05d1\u05d4</h4>";
			} else zmanimText += "<h4>\u05e4\u05e1\u05d7</h4>";

			zmanimText += "<h4>\u05d9\u05e2\u05dc\u05d4 \u05d5\u05d9\u05d1\u05d0</h4>";
		}

		// Chanuka adds a line with getChanukaDay's number and an extra line on day 8, otherwise
		// Purim adds its line. Both are followed by one shared line.
		if (((DAYfixed & 0x8L) == 0x8L) || ((DAYfixed & 0x10L) == 0x10L)) {

			if ((DAYfixed & 0x8L) == 0x8L) {
				zmanimText += "<h4>\u05d7\u05e0\u05d5\u05db\u05d4 \u05e0\u05e8 " + getChanukaDay() + "</h4>";
				if (getChanukaDay() == 8)
					zmanimText += "<h4>\u05d6\u05d0\u05ea \u05d7\u05e0\u05d5\u05db\u05ea</h4>";
			} else {
				zmanimText += "<h4>\u05e4\u05d5\u05e8\u05d9\u05dd</h4>";

			}
			zmanimText += "<h4>\u05e2\u05dc \u05d4\u05e0\u05d9\u05e1\u05d9\u05dd</h4>";
		}
		if (datoMonth == 0) {
			// Month 0 adds a line on day 27 if Tuesday or Thursday, on day 28 if Monday, and on
			// day 26 if Thursday, using the weekday bits of DAYfixed.
			if ((datoDay == 27 && (((DAYfixed & 0x8000000L) == 0x8000000L) || ((DAYfixed & 0x20000000L) == 0x20000000L)))
					|| (datoDay == 28 && ((DAYfixed & 0x4000000L) == 0x4000000L))
					|| (datoDay == 26 && ((DAYfixed & 0x20000000L) == 0x20000000L)))

				zmanimText += "<h4>\u05d9\u05d5\u05dd \u05d4\u05d6\u05db\u05e8\u05d5\u05df \u05dc\u05e9\u05d5\u05d0\u05d4 \u05d5\u05dc\u05d2\u05d1\u05d5\u05e8\u05d4</h4>";
		}

		if ((DAYfixed & 0x800000000L) == 0x800000000L) zmanimText += "<h4>\u05d9\u05d5\u05dd \u05d4\u05d6\u05db\u05e8\u05d5\u05df \u05dc\u05d7\u05dc\u05dc\u05d9 \u05de\u05e2\u05e8\u05db\u05d5\u05ea \u05d9\u05e9\u05e8\u05d0\u05dc \u05d5\u05dc\u05e0\u05e4\u05d2\u05e2\u05d9 \u05e4\u05e2\u05d5\u05dc\u05d5\u05ea \u05d4\u05d0\u05d9\u05d1\u05d4</h4>";

		if ((DAYfixed & 0x200000000L) == 0x200000000L) zmanimText += "<h4>\u05d9\u05d5\u05dd \u05d4\u05e2\u05e6\u05de\u05d0\u05d5\u05ea</h4>";

		if ((DAYfixed & 0x400000000L) == 0x400000000L) zmanimText += "<h4>\u05d9\u05d5\u05dd \u05e9\u05d7\u05e8\u05d5\u05e8 \u05d9\u05e8\u05d5\u05e9\u05dc\u05d9\u05dd</h4>";

		// A TAANIT day shows the Tisha beAv line when TISHAA_BEAV is set. Any other fast shows its
		// line only before sunset.
		if ((DAYfixed & 0x20000L) == 0x20000L) {
			if ((DAYfixed & 0x10000L) == 0x10000L) zmanimText += "<h4>\u05ea\u05e9\u05e2\u05d4 \u05d1\u05d0\u05d1</h4>";

			else if (!sunset) zmanimText += "<h4>\u05ea\u05e2\u05e0\u05d9\u05ea</h4>";
		}

		// A day without Shacharit tachanun gets one line. Before sunset, a day with Shacharit
		// tachanun but without Mincha tachanun gets a separate line.
		if ((DAYfixed & 0x200000L) == 0) zmanimText += "<h4>\u05d0\"\u05d0 \u05ea\u05d7\u05e0\u05d5\u05df</h4>";

		if (!sunset) {
			if ((DAYfixed & 0x200000L) == 0x200000L) {
				if ((DAYfixed & 0x400000L) == 0) zmanimText += "<h4>\u05d0\"\u05d0 \u05ea\u05d7\u05e0\u05d5\u05df \u05d1\u05de\u05e0\u05d7\u05d4</h4>";
			}

		}

		// Only the set bit of each tal and bracha pair produces a line, so exactly two of these
		// four lines appear.
		if ((DAYfixed & 0x2000L) == 0x2000L) zmanimText += "<h4>\u05de\u05e9\u05d9\u05d1 \u05d4\u05e8\u05d5\u05d7 \u05d5\u05de\u05d5\u05e8\u05d9\u05d3 \u05d4\u05d2\u05e9\u05dd</h4>";

		if ((DAYfixed & 0x1000L) == 0x1000L) zmanimText += "<h4>\u05de\u05d5\u05e8\u05d9\u05d3 \u05d4\u05d8\u05dc</h4>";

		if ((DAYfixed & 0x8000L) == 0x8000L) zmanimText += "<h4>\u05d5\u05ea\u05df \u05d8\u05dc \u05d5\u05de\u05d8\u05e8</h4>";

		if ((DAYfixed & 0x4000L) == 0x4000L) zmanimText += "<h4>\u05d5\u05ea\u05df \u05d1\u05e8\u05db\u05d4</h4>";
		// Shas
		DateHolder shasstart = new DateHolder();
		// getDaf is given the number of days between date and the fixed start date shasstart.
		shasstart.acceptHebrewDate(new DateData(21, 11, 5765), true);
		Shas.setLengthOfShas();
		zmanimText += "<h4>\u05d3\u05e3 \u05d9\u05d5\u05de\u05d9: " + Shas.getDaf(date.dateAbsolute - shasstart.dateAbsolute) + "</h4>";

		// These five booleans record whether today is the eve of one, two or three rest days and
		// which end-of-rest label applies. They are only ever set before sunset.
		boolean hatseHalelUvlilYomTov, hatseHalelUvlilYomTovSheniKolHaiom, hatseHalelUvlilYomTovSheniShelShavuot, motzaeiYomTov, motzaeiShabbatVeYomTov;
		motzaeiShabbatVeYomTov = motzaeiYomTov = hatseHalelUvlilYomTov = hatseHalelUvlilYomTovSheniKolHaiom = hatseHalelUvlilYomTovSheniShelShavuot = false;
		// decide whether today is the eve of a holiday, how many days of rest follow
		// and how the end of the rest days is named
		if (!sunset) {
			// Month 5 day 29 on a Wednesday (chagim) leads to three days. Otherwise it leads to
			// two, labelled motzaeiShabbatVeYomTov when the day is Thursday and motzaeiYomTov on
			// other days.
			if (datoDay == 29 && datoMonth == 5) {
				if (chagim == false) {
					if (chagimTomorrow == true) {
						hatseHalelUvlilYomTovSheniKolHaiom = true;
						motzaeiShabbatVeYomTov = true;
					}

					else {
						hatseHalelUvlilYomTovSheniKolHaiom = true;
						motzaeiYomTov = true;
					}
				} else {
					hatseHalelUvlilYomTovSheniShelShavuot = true;
				}
			} else if ((datoMonth == 6 && (datoDay == 9 || datoDay == 14 || datoDay == 21)) || (datoMonth == 0 && (datoDay == 14 || datoDay == 20)) || (datoMonth == 2 && datoDay == 5)) {
				// In Israel, and for month 6 day 9 anywhere, a Thursday leads to two days with the
				// default label, a Friday to one day labelled motzaeiShabbatVeYomTov, and other
				// days to one day labelled motzaeiYomTov. Abroad the choice follows the month-5
				// pattern.
				if (!chul || (datoMonth == 6 && datoDay == 9)) {
					if (chagimTomorrow == true) {
						hatseHalelUvlilYomTovSheniKolHaiom = true;

					} else if (friday) {
						hatseHalelUvlilYomTov = true;
						motzaeiShabbatVeYomTov = true;

					} else {
						hatseHalelUvlilYomTov = true;
						motzaeiYomTov = true;
					}
				} else {
					if (chagim == false) {
						if (chagimTomorrow == true) {
							hatseHalelUvlilYomTovSheniKolHaiom = true;
							motzaeiShabbatVeYomTov = true;
						} else {
							hatseHalelUvlilYomTovSheniKolHaiom = true;
							motzaeiYomTov = true;
						}
					} else {
						hatseHalelUvlilYomTovSheniShelShavuot = true;
					}
				}
			} else if (friday && ((datoMonth == 0 && datoDay == 13) || (datoMonth == 2 && datoDay == 4))) {
				// A Friday on month 0 day 13 or month 2 day 4 leads to two days in Israel and
				// three abroad. Both cases are labelled motzaeiYomTov.
				if (!chul)
					hatseHalelUvlilYomTovSheniKolHaiom = true;
				else
					hatseHalelUvlilYomTovSheniShelShavuot = true;
				motzaeiYomTov = true;
			}
		}

		// Sedrot
		if (friday || hatseHalelUvlilYomTov || hatseHalelUvlilYomTovSheniKolHaiom || hatseHalelUvlilYomTovSheniShelShavuot) {
			// Runs on Fridays and on any eve found above. Candle lighting below subtracts
			// city.shabbatTime minutes from sunset: 40 with sunset at 66600 s (18:30) gives 64200
			// s, which is 17:50.
			String[] sedrotday = Sedrot.getSedrotNames(date, location);
			String sedrot;
			// sedrotday may be null. On a Friday with names, the heading lists one sedra or two
			// joined by a dash.
			if (sedrotday != null && friday) {
				sedrot = "\u05e2\u05e8\u05d1 \u05e9\u05d1\u05ea " + sedrotday[0] + (sedrotday.length == 2 ? "-" + sedrotday[1] : "");
				zmanimText += "<h4>" + sedrot + "</h4>";
			}

			else if (friday) {
				if (hatseHalelUvlilYomTov == true)
					zmanimText += "<h4>\u05e2\u05e8\u05d1 \u05e9\u05d1\u05ea \u05d5\u05d9\u05d5\"\u05d8</h4>";
				else zmanimText += "<h4>\u05e2\u05e8\u05d1 \u05e9\u05d1\u05ea \u05d7\u05d5\u05d4\"\u05de</h4>";
			} else zmanimText += "<h4>\u05e2\u05e8\u05d1 \u05d9\u05d5\"\u05d8</h4>";

			// 2/3 consecutive days of rest

			if (hatseHalelUvlilYomTovSheniKolHaiom) zmanimText += "<h4>2 \u05d9\u05de\u05d9\u05dd \u05e8\u05e6\u05d5\u05e4\u05d9\u05dd</h4>";

			else if (hatseHalelUvlilYomTovSheniShelShavuot) zmanimText += "<h4>3 \u05d9\u05de\u05d9\u05dd \u05e8\u05e6\u05d5\u05e4\u05d9\u05dd</h4>";

			// candle lighting, the city's shabbat minutes before sunset
			zmanimText += "<h4>\u05d4\u05d3\u05dc\u05e7\u05ea \u05e0\u05e8\u05d5\u05ea: " + toTime(sunsettime - city.shabbatTime * 60) + "</h4>";

			// The day the rest ends is 2, 3 or 1 civil days ahead, following the booleans set
			// above.
			DateHolder motziDAY = new DateHolder();
			motziDAY.acceptCurrentDate();

			if (hatseHalelUvlilYomTovSheniKolHaiom) {
				motziDAY.incrementDay(2);
			} else if (hatseHalelUvlilYomTovSheniShelShavuot) {
				motziDAY.incrementDay(3);
			} else {
				motziDAY.incrementDay(1);
			}

			// That day's sunset uses the city's elevation. Elevation is set back to 0 right after,
			// so the later computations run at sea level.
			location.acceptElevation(city.elevation);

			int sunsetMotzi = location.getSunSetTime(motziDAY);
			location.acceptElevation(0);
			// motzaeiYomTov takes precedence over motzaeiShabbatVeYomTov. With neither set, the
			// third label is used.
			String textWeekIso = (motzaeiYomTov == true ? "\u05de\u05d5\u05e6\u05d9\u05d5\"\u05d8" : (motzaeiShabbatVeYomTov == true ? "\u05de\u05d5\u05e6\u05e9\u05d5\u05d9\u05d5\"\u05d8" : "\u05de\u05d5\u05e6\"\u05e9"));

			// Computed right after the getSunSetTime call for motziDAY, in the same way the times
			// below are computed after the call for date.
			zmanimText += "<h4>" + textWeekIso + ": " + toTime(location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(354600))) + "</h4>";

			// Adds 4320 s, 72 minutes, to that day's sunset. toHour does not wrap, so a result
			// past midnight prints an hour of 24 or more.
			zmanimText += "<h4>" + textWeekIso + " (\u05e8\u05d1\u05d9\u05e0\u05d5 \u05ea\u05dd): " + toTime(sunsetMotzi + 4320) + "</h4>";

			// recalculate the sun for the displayed date before the zmanim below
			location.getSunSetTime(date);
		}

		// Both paths reach this point with the last sun computation made for date at zero
		// elevation: the one at the top when no eve applies, or the call just above.
		int winterGreg = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(-395280));
		int nightfall = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(345420));
		int summerGreg = location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(395280));

		float milestone; // the temporary hour from dawn to nightfall

		// One twelfth of the span from winterGreg to summerGreg. temporaryHour adds a day when the
		// end falls before the start.
		milestone = (temporaryHour(winterGreg, summerGreg));
		zmanimText += "<h4>\u05e2\u05dc\u05d5\u05ea \u05d4\u05e9\u05d7\u05e8: " + toTime(winterGreg) + "</h4>";

		zmanimText += "<h4>\u05de\u05e9\u05d9\u05db\u05d9\u05e8: " + toTime(location.timeUTCtoLocal(SunRiseSet.recalcZenithAngleUTC(-363600))) + "</h4>";
		zmanimText += "<h4>\u05d4\u05e0\u05e5 \u05d4\u05d7\u05de\u05d4: " + toTime(sunrisetime) + "</h4>";
		// Each line adds a multiple of a temporary hour to a start time: 3 and 4 of milestone
		// after winterGreg, and 3, 4, 6, 9.5 and 10.75 of humanHour after sea-level sunrise. With
		// humanHour 3000 s and sunrise at 21600 s, 3 hours give 30600 s, 8:30.
		zmanimText += "<h4>\u05e1\u05d6\u05e7\"\u05e9 (\u05de\u05d2\"\u05d0): " + toTime((int) (3 * milestone) + winterGreg) + "</h4>";
		zmanimText += "<h4>\u05e1\u05d6\u05e7\"\u05e9 (\u05d2\u05e8\"\u05d0): " + toTime((int) (3 * humanHour) + sunrisetimeMes) + "</h4>";
		zmanimText += "<h4>\u05e1\u05d6\u05ea\"\u05e4 (\u05de\u05d2\"\u05d0): " + toTime(winterGreg + (int) (milestone * 4)) + "</h4>";
		zmanimText += "<h4>\u05e1\u05d6\u05ea\"\u05e4 (\u05d2\u05e8\"\u05d0): " + toTime((int) (4 * humanHour) + sunrisetimeMes) + "</h4>";
		int midday = (int) (6 * humanHour);
		zmanimText += "<h4>\u05d7\u05e6\u05d5\u05ea \u05d4\u05d9\u05d5\u05dd: " + toTime(sunrisetimeMes + midday) + "</h4>";
		// Either branch yields the later of midday plus 30 minutes and 6.5 temporary hours. With
		// 3000 s, 19800 beats 19500, and with 4000 s, 26000 beats 25800.
		int minhaGdola;
		// half an hour after midday when the temporary hour is shorter than an hour
		if (humanHour < 60 * 60) minhaGdola = midday + 1800;
		else minhaGdola = (int) (humanHour * 6.5);
		zmanimText += "<h4>\u05de\u05e0\u05d7\u05d4 \u05d2\u05d3\u05d5\u05dc\u05d4: " + toTime(minhaGdola + sunrisetimeMes) + "</h4>";
		zmanimText += "<h4>\u05de\u05e0\u05d7\u05d4 \u05e7\u05d8\u05e0\u05d4: " + toTime((int) (9.5 * humanHour) + sunrisetimeMes) + "</h4>";
		zmanimText += "<h4>\u05e4\u05dc\u05d2 \u05d4\u05de\u05e0\u05d7\u05d4: " + toTime(sunrisetimeMes + (int) (humanHour * 10.75)) + "</h4>";
		zmanimText += "<h4>\u05e9\u05e7\u05d9\u05e2\u05d4: " + toTime(sunsettime) + "</h4>";

		zmanimText += "<h4>\u05e6\u05d0\u05d4\"\u05db: " + toTime(nightfall) + "</h4></font>";

		// save current DAY data;
		dayData = getDayData();
		// Both flags are refreshed here too, so a direct call to setTickerAndSun still leaves them
		// current.
		nextDayData = getDayData(1);
	}

	/**
	 * The flags are computed first because setTickerAndSun reads dayData and nextDayData while
	 * building the page, and then computes them again at its end.
	 */
	public void setDayData(){
		dayData = getDayData();
		nextDayData = getDayData(1);
		setTickerAndSun();
	}
	
	/**
	 * Pads 0 to 9 with one leading zero. Larger values, including 60 and up, pass through
	 * unchanged.
	 */
	public String toTwoDigits(int min){
		return ((min<10?"0":"") + min);
	}
	
	/**
	 * Seconds to whole hours with no wrap at 24, so 90000 gives 25.
	 */
	public int toHour(  int s){
		return s/3600;
	}

	/**
	 * Minutes within the hour, so 66660 gives 31.
	 */
	public int toMinute(int sec){
		return (sec%3600)/60;
	}
	
	/**
	 * 66600 s gives 18:30. With reverse set, each part's digits are reversed and the parts
	 * swapped, giving 03:81.
	 */
	public String toTime(int sec){
		StringBuffer sbHour = new StringBuffer(Integer.toString(toHour(sec)));
		String hour = (!reverse) ?  sbHour.toString() :sbHour.reverse().toString();
		StringBuffer sbMin = new StringBuffer(toTwoDigits(toMinute(sec)));
		String min = (!reverse) ? sbMin.toString() :  sbMin.reverse().toString();
		return ( !reverse ? hour+":"+min :  min+":"+hour);
	}
	
	/**
	 * Integer scaling by ratio with filtering off, so each source pixel becomes a ratio-by-ratio
	 * block with hard edges.
	 */
	private Bitmap getImageByRatio(Bitmap b, int ratio) {
		return Bitmap.createScaledBitmap(b, b.getWidth() * ratio, b.getHeight() * ratio, false);
	}

	/**
	 * Draws str right to left from x, its right edge, at top y. x first moves 2 px to match
	 * getWidthOfString's starting 2. Each letter is drawn at x minus its width, and x then moves
	 * left by that width plus (3 - font) * ratio, which is 2 * ratio for font 1. A space moves
	 * ratio * 4. Nikud leaves x in place and is positioned against the previous letter.
	 */
	final void drawString(String str,Canvas c,int x,int y,byte r,byte g,byte b){
		x-=2;
		char[] letters = str.toCharArray();
		char prevInd = '\0';
		for(int i=0;i<letters.length;i++){
			// With censor set, ~ is drawn as -. Without it, ~ is skipped and takes no space,
			// matching getWidthOfChar.
			if(letters[i] == '~'){
				if(censor)
					letters[i] = '-';
				else
					continue;
			}
			if(letters[i] == ' ')
				x -= ratio*4;
			else{
				if(!isNikud(letters[i])){
					Bitmap bmp = getDifferentColor(letters[i],r,g,b);
					// No glyph for this char (index -1) makes getDifferentColor return null. The
					// char is logged and skipped, so x does not move.
					if(bmp == null){
						Log.d(str+"",str+"");
						continue;
					}
						
					c.drawBitmap(bmp,x-getWidthOfChar(letters[i]),y,null);
					x -= getWidthOfChar(letters[i]) + (3 - font)*ratio;
					prevInd = letters[i];
				}
				else{
					Bitmap bmp = getDifferentColor(letters[i],r,g,b);
					if(bmp == null){
						Log.d(str+"",str+"");
						continue;
					}
					// Nikud offsets start from x, which already sits past the previous letter plus
					// its spacing. Adding (3 - font) * ratio brings the reference back to that
					// letter's left edge.
					c.drawBitmap(bmp,x-getWidthOfChar(letters[i])-getWidthOfNikud(letters[i],prevInd)+(3 - font)*ratio,y+getHeightOfNikud(letters[i],prevInd),null);
				}
			}
		}
	}

	/**
	 * Mirrors drawString's advance so that split can measure a candidate line. It starts at 2,
	 * counts ratio * 4 for a space, and counts nothing for nikud or for chars without a glyph.
	 */
	private int getWidthOfString(String mStr){
		int width = 2;
		char[] letters = mStr.toCharArray();
		for(char c:letters){
			if(c == ' ')
				width += ratio*4;
			else if(getWidthOfChar(c) > 0 && !isNikud(c)) // like drawString: no glyph, no advance
				width += getWidthOfChar(c) + (3 - font)*ratio;
		}
		return width;
	}
	/**
	 * Positions 37 to 51 of the lookup string are marks drawn over or under a letter. They never
	 * move the pen.
	 */
	private boolean isNikud(char c){
		int index = getIndexOfChar(c);
		return (index >= 37 && index <= 51);
	}

	/**
	 * Width of the scaled glyph. A ~ under censor is measured as -, and any other char without a
	 * glyph measures 0.
	 */
	private int getWidthOfChar(char c){
		if(getIndexOfChar(c)!=-1)
			return widths[getIndexOfChar(c)];
		else if(c == '~' && censor)
			return getWidthOfChar('-');
		else
			return 0;
	}

	private int getWidthOfNikud(char ind,char ind2){//returns the space the nikud takes
		// Returns an x offset for a mark relative to the letter before it. Font 1 and the other
		// font have separate tuned tables. The first group centres the mark on the letter: for a
		// 20 px letter and a 6 px mark it returns -(10 + 3) = -13, which drawString turns into a
		// left edge 7 px inside the letter.
		if(font == 1)
			switch(ind){
			case 0x4B:
			case 0x5BB://qubuts
			case 0x5B0: case 0x5B1: case 0x5B2: case 0x5B3: case 0x5B4:
			case 0x5B5: case 0x5B6: case 0x5B7: case 0x5B8:
				return -(getWidthOfChar(ind2)/2 + widths[getIndexOfChar(ind)]/2);
			case 0x5BC://dagesh
				switch(ind2){
				case 0x5D0: case 0x5D4: case 0x5D8: case 0x5DE: case 0x5E1: case 0x5E4: case 0x5E7: return -ratio*5;
				case 0x5D1: case 0x5DA: case 0x5DB: case 0x5E8: return -ratio*4;
				case 0x5D2: case 0x5E0: case 0x5E6: return -ratio*2;
				case 0x5D3: case 0x5DC: return -ratio*3;
				case 0x5D5: case 0x5D6: case 0x5D9: return -ratio;
				case 0x5E9: return -ratio*8;
				case 0x5EA: return -ratio*7;
				default : return 0;
				}
			case 0x5C1://shin dot
				return -ratio*10;
			case 0x5C2://sin dot
				if(ind2 == 0x5E9)
					return -ratio*2;
				else
					return 0;
			case 0x5B9://holam
				if(ind2 == 0x5D5)
					return -ratio*3;
				else 
					return 0;
			default:
				return -(getWidthOfChar(ind2)/2 - widths[getIndexOfChar(ind)]/2);
			}
		else{
			switch(ind){
			case 0x4B:
			case 0x5BB://qubuts
			case 0x5B0: case 0x5B1: case 0x5B2: case 0x5B3: case 0x5B4:
			case 0x5B5: case 0x5B6: case 0x5B7: case 0x5B8:
				return -(getWidthOfChar(ind2)/2 + widths[getIndexOfChar(ind)]/2);
			case 0x5BC://dagesh
				switch(ind2){
				case 0x5D0: case 0x5D1: case 0x5D4: case 0x5DA:
				case 0x5DB: case 0x5E7: case 0x5E8:
					return -ratio*4;
				case 0x5D2: case 0x5D3: case 0x5E0: return -ratio*2;
				case 0x5D5: case 0x5D6: case 0x5D9: case 0x5E6: return -ratio;
				case 0x5D8: case 0x5DE: return -ratio*5;
				case 0x5DC: return -ratio*3;
				case 0x5E1: case 0x5E4: case 0x5E9: case 0x5EA: return -ratio*6;
				default : return 0;
				}
			case 0x5C1://shin dot
				return -ratio*10;
			case 0x5C2://sin dot
				if(ind2 == 0x5E9)
					return -ratio;
				else
					return 0;
			case 0x5B9://holam
				if(ind2 == 0x5D5)
					return -ratio*2;
				else
					return 0;
			default:
				return -(getWidthOfChar(ind2)/2 - widths[getIndexOfChar(ind)]/2);
			}
		}
	}
	/**
	 * Returns the y offset of a mark from the line top. Marks in the first group sit letterHeight
	 * - 3 * ratio down, dagesh height depends on the letter, and the remaining marks sit above the
	 * top by a few ratio units. Font 1 and the other font use separate tables.
	 */
	private int getHeightOfNikud(char ind,char ind2){
		//returns the vertical offset of the nikud relative to the letter
		if(font == 1)
			switch(ind){
			case 0x4B:
			case 0x5BB://qubuts
			case 0x5B0: case 0x5B1: case 0x5B2: case 0x5B3: case 0x5B4:
			case 0x5B5: case 0x5B6: case 0x5B7: case 0x5B8:
				return letterHeight - ratio*3;
			case 0x5BC://dagesh
				switch(ind2){
				case 0x5D0: return letterHeight - ratio*7;
				case 0x5D1: case 0x5D3: case 0x5D4: case 0x5D5: case 0x5D6: case 0x5DA:
				case 0x5DB: case 0x5E0: case 0x5E1: case 0x5E8: case 0x5EA:
					return letterHeight - ratio*11;
				case 0x5D2: case 0x5D9: case 0x5E4: return letterHeight - ratio*13;
				case 0x5D8: case 0x5DE: case 0x5E6: case 0x5E9: return letterHeight - ratio*10;
				case 0x5DC: case 0x5E7: return letterHeight - ratio*12;
				default : return 0;
				}
			case 0x5C1://shin dot
			case 0x5C2:return -ratio*2;//sin dot
			case 0x5B9://holam
				if(ind2 == 0x5DC)
					return -ratio*4;
				else
					return -ratio*2;
			default: return letterHeight-1000;
			}
		else{
			switch(ind){
			case 0x4B:
			case 0x5BB://qubuts
			case 0x5B0: case 0x5B1: case 0x5B2: case 0x5B3: case 0x5B4:
			case 0x5B5: case 0x5B6: case 0x5B7: case 0x5B8:
				return letterHeight - ratio*3;
			case 0x5BC://dagesh
				switch(ind2){
				case 0x5D0: return letterHeight - ratio*7;
				case 0x5D1: case 0x5D2: case 0x5D3: case 0x5D4: case 0x5D5: case 0x5D6:
				case 0x5D8: case 0x5DA: case 0x5DB: case 0x5DC: case 0x5DE: case 0x5E0:
				case 0x5E1: case 0x5E7: case 0x5E8: case 0x5EA:  return letterHeight - ratio*10;
				case 0x5D9:return letterHeight - ratio*11;
				case 0x5E4: case 0x5E6: case 0x5E9:return letterHeight - ratio*9;
				default: return 0;
				}
			case 0x5C1://shin dot
			case 0x5C2:return -ratio;//sin dot
			case 0x5B9://holam
				if(ind2 == 0x5DC)
					return -ratio*2;
				else
					return -ratio;
			default: return letterHeight-1000;
			}
		}
	}
	/**
	 * The position in this 54-character lookup string is also the index into letters and widths,
	 * and the glyph file number minus one. Any char not in the string gives -1.
	 */
	public int getIndexOfChar(char c){
		return "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bbK?;".indexOf(c);
	}

	/**
	 * Breaks txt into trimmed lines no wider than Width pixels. With a width that fits "ab cd" but
	 * not "ab cd ef", the lines are "ab cd" and "ef". The m_ fields hold the cursor, so only one
	 * split may run at a time.
	 */
	public Vector <String> split(String txt,int Width){
		m_txt = txt;
		m_length = txt.length();
		m_width = Width;

		m_position = 0;
		m_start = 0;

		Vector <String> lines = new Vector <String>();

		while(hasMoreLines()){
			lines.addElement(nextLine().trim());
		}

		return lines;
	}

	/**
	 * Needs at least two characters left, so a text of one character gives no lines.
	 */
	private boolean hasMoreLines(){
		if(m_position < m_length - 1)
			return true;
		else
			return false;
	}

	/**
	 * Cuts from m_start to the break that next() found and moves m_start there. It returns null
	 * only when m_start has already passed the end or the break lies past it.
	 */
	private String nextLine(){
		int len = m_txt.length();
		int m_next = next();
		if(m_start >= len || m_next > len)
			return null;

		String result = m_txt.substring(m_start,m_next);
		m_start = m_next;
		// Skips one space or newline after the break so the next line does not start with it. The
		// check also requires that character not to be the last one of the text.
		if(m_txt.length()-1 > m_start &&(m_txt.charAt(m_start) == '\n' || m_txt.charAt(m_start) == ' ')){
			m_position++;
			m_start++;
		}

		return result;
	}

	/**
	 * Extends the line word by word from m_position while getWidthOfString stays within m_width.
	 * It remembers the last space and stops at a newline. If the whole rest fits it takes
	 * everything. Otherwise it breaks at the last separator, and it takes a single word wider than
	 * the limit whole.
	 */
	private int next(){
		int pos = getNextWord(m_position);

		int len = getWidthOfString(m_txt.substring(m_position,pos));
		int lastSpace = -1;
		while(pos < m_length && len <= m_width){
			if(m_txt.charAt(pos) == ' ')
				lastSpace = pos;
			else if(m_txt.charAt(pos) == '\n'){
				lastSpace = pos;
				break;
			}

			pos++;
			if(pos < m_length){
				pos = getNextWord(pos);
				len = getWidthOfString(m_txt.substring(m_position,pos));
			}
		}

		if(pos == m_length && len <= m_width)
			m_position = pos;
		else{
			// lastSpace equal to m_position means the first separator sits at the start, so the
			// break steps past it. lastSpace below m_position means nothing fitted, so the
			// overlong word is taken whole up to pos.
			if(lastSpace == m_position)
				m_position++;
			else if(lastSpace < m_position)
				m_position = pos;
			else
				m_position = lastSpace;
		}
		return m_position;
	}

	/**
	 * Returns the nearer of the next space and the next newline at or after curPos, or m_length
	 * when there is neither.
	 */
	private int getNextWord(int curPos){
		int space = m_txt.indexOf(' ',curPos);
		int endLine = m_txt.indexOf('\n',curPos);

		if(space == -1)space = m_length;
		if(endLine == -1)endLine = m_length;

		if(space < endLine)
			return space;
		return endLine;
	}

	/**
	 * Returns the glyph for l in colour r, g, b, building and caching it on first use. Black
	 * returns the loaded bitmap itself. Other colours work on a mutable copy. A char without a
	 * glyph makes letters[-1] throw, which is caught and turned into null.
	 */
	private Bitmap getDifferentColor(char l,byte r,byte g,byte b){
		int index = getIndexOfChar(l);

		// The key packs font, glyph position and the colour bytes. The bytes are signed, so 0xff
		// adds -1 shifted, but a given font, glyph and colour always produce the same key.
		long hash = ((long)font<<32) + (index<<24) + (r<<16) + (g<<8) + b;

		// A null cache, for example after loadLetters, is replaced by an empty one and the lookup
		// is skipped, so the glyph is built again.
		if(coloredLetters == null)
			coloredLetters = new Hashtable <Long,Bitmap>();
		else if(coloredLetters.get(hash) != null)//already exists
			return coloredLetters.get(hash);

		Bitmap bitmap;

		if(r == 0 && g == 0 && b == 0){
			try{
				bitmap = letters[index];
			}catch(Exception e){
				Log.d(l+"",l+"");
				return null;
			}
		}
		else{
			// & 0xff turns the signed bytes back into 0 to 255 before building the colour int.
			int pixel = Color.rgb(r&0xff,g&0xff,b&0xff);

			try{
				bitmap = letters[index];
			}catch(Exception e){
				Log.d(""+l,""+l);
				return null;
			}

			// Copying to a mutable ARGB_8888 bitmap allows setPixel and leaves the shared letters
			// entry untouched for other colours.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			int color;
			for(int x=0;x<bitmap.getWidth();x++){
				for(int y=0;y<bitmap.getHeight();y++){
					color = bitmap.getPixel(x, y);

					// In night mode the glyphs were inverted and are light on dark, so pixels with
					// any channel at full are recoloured. By day, pixels with any channel below
					// full, that is anything not pure white, are recoloured.
					if(nightMode){
						if(((color>>16)&0xff) == 0xff || ((color>>8)&0xff) == 0xff || ((color)&0xff) == 0xff)
							bitmap.setPixel(x, y, pixel);
					}
					else{
						if(((color>>16)&0xff) != 0xff || ((color>>8)&0xff) != 0xff || ((color)&0xff) != 0xff)
							bitmap.setPixel(x, y, pixel);
					}
				}
			}
		}

		coloredLetters.put(hash, bitmap);
		return bitmap;
	}

	/**
	 * The matrix maps each colour channel c to 255 - c and keeps alpha, so black glyphs on white
	 * become white on black.
	 */
	public Bitmap negativeImage(Bitmap b){
		ColorMatrix cmNeg = new ColorMatrix();
		cmNeg.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
		ColorMatrixColorFilter cmCFNeg = new ColorMatrixColorFilter(cmNeg);
		Bitmap bmpResult = b.copy(Bitmap.Config.ARGB_8888, true);
		Paint ptNeg = new Paint();
		ptNeg.setColorFilter(cmCFNeg);
		Canvas cResult = new Canvas(bmpResult);
		// Draws the copy onto itself through the filter. Source and target are the same bitmap, so
		// only the copy changes and b is left as it was.
		cResult.drawBitmap(bmpResult, 0, 0, ptNeg);

		return bmpResult;
	}
	/**
	 * Returns true when a screen change or finish handled Back. From SETTINGS it opens the save
	 * dialog instead of leaving. null comes back only when mode matches no case, for example
	 * before showMain has set it.
	 */
	public Boolean goBack(){
		switch(mode){
		case MAIN:
			finish();
			return true;
		case ZMANIM:
			showMain();
			return true;
		case NUSACH:
			showMain();
			return true;
		case TFILAMENU:
			if(defaultPressed)
				showMain();
			else
				showNusach();
			return true;
		case TFILA:
			showTfilaMenu();
			return true;
		case HELP:
			showMain();
			return true;
		case ABOUT:
			showMain();
			return true;
		case SETTINGS:
			showDialog(0);
			return true;
		default:
			break;
		}
		return null;
	}
	/**
	 * Back goes through goBack. The arrow keys are forwarded to the page on TFILA and HELP screens
	 * unless font is 3, and the menu key on those screens always is. Every other key reaches
	 * super, and the method still reports it as handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Boolean b = goBack();
			if(b != null)
				return b;
		}
		else if((keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (mode == Modes.TFILA || mode == Modes.HELP) && font != 3)
			return this.curPage.onKeyDown(keyCode,event);
		else if(keyCode == KeyEvent.KEYCODE_MENU && (mode == Modes.TFILA || mode == Modes.HELP))
			return this.curPage.onKeyDown(keyCode,event);
		super.onKeyDown(keyCode, event);
		return true;
	}

	/**
	 * The items come from curPage, so the menu always belongs to the page most recently shown by
	 * showPage.
	 */
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(contextMenu, view, info);
		curPage.createContext(contextMenu);
	}

	public boolean onContextItemSelected(MenuItem item) {
		curPage.contextSelect(item);
		return true;
	}
	/**
	 * Builds dialog 0 (save settings), 1 (Mincha after sunset) or 2 (Arvit before sunset).
	 * showDialog reuses the returned dialog for later calls with the same id. Each dialog is shown
	 * here first so its window exists, and only then are its attributes widened to FILL_PARENT.
	 * Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog_root));

			TextView tv = (TextView) layout.findViewById(R.id.tvDialog);
			tv.setTypeface(this.tf);

			Button btn = (Button) layout.findViewById(R.id.dialogSave);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(settingsSaveListener);
			btn = (Button) layout.findViewById(R.id.dialogDontSave);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(settingsCancelListener);
			btn = (Button) layout.findViewById(R.id.dialogCancel);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(0);
				}
			});

			AlertDialog ad = new AlertDialog.Builder(this).setView(layout).create();
			ad.show();
			WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
			lp.copyFrom(ad.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			ad.getWindow().setAttributes(lp);
			return ad;
		}
		else if(id == 1){ //late Mincha dialog
			LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.late_mincha, (ViewGroup) findViewById(R.id.dialog_root));

			TextView tv = (TextView) layout.findViewById(R.id.minchaTvDialog);
			tv.setTypeface(this.tf);

			Button btn = (Button) layout.findViewById(R.id.dialogMinchaNextDay);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(minchaNextDayListener);
			btn = (Button) layout.findViewById(R.id.dialogMinchaPrevDay);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(minchaPrevDayListener);
			btn = (Button) layout.findViewById(R.id.dialogMinchaCancel);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(1);
				}
			});

			AlertDialog ad = new AlertDialog.Builder(this).setView(layout).create();
			ad.show();
			WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
			lp.copyFrom(ad.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			ad.getWindow().setAttributes(lp);
			return ad;
		}
		else if(id == 2){ //early Arvit dialog
			LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.early_arvit, (ViewGroup) findViewById(R.id.dialog_root));

			TextView tv = (TextView) layout.findViewById(R.id.arvitTvDialog);
			tv.setTypeface(this.tf);

			Button btn = (Button) layout.findViewById(R.id.dialogArvitNextDay);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(arvitNextDayListener);
			btn = (Button) layout.findViewById(R.id.dialogArvitPrevDay);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(arvitPrevDayListener);
			btn = (Button) layout.findViewById(R.id.dialogArvitCancel);
			btn.setTypeface(this.tf);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismissDialog(2);
				}
			});

			AlertDialog ad = new AlertDialog.Builder(this).setView(layout).create();
			ad.show();
			WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
			lp.copyFrom(ad.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			ad.getWindow().setAttributes(lp);
			return ad;
		}
		
		return null;
	}
	
	/**
	 * Length in seconds of one twelfth of the span from sunrise to sunset. An end before the start
	 * gains a day: sunrise 82800 and sunset 3600 give 7200 / 12 = 600. Sunrise 21600 and sunset
	 * 64800 give 3600.
	 */
	public float temporaryHour(int sunrise,int sunset) {
		if (sunset < sunrise) {
			sunset += 24*3600;
		}

		float tempHour = ((float)(sunset - sunrise)/(float)12);

		return tempHour;
	}
}
