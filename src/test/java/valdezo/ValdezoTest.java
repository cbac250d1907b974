/*
 * Exercises the prayer book through its launcher activity under Robolectric, with the clock and
 * default time zone pinned so that every date-dependent choice is repeatable. start builds a fresh
 * activity at a given local time. click presses a view of the activity or of the latest dialog and
 * then runs the main looper. screen and dialogText flatten the visible text into newline-separated
 * lines for the assertions. The tests cover the menu and nusach choice, which sections a prayer
 * keeps on a given day, the daily times, settings, help and about. The last tests check the
 * calendar library's own rules without any activity.
 */
package valdezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import valdezo.valdezo.Page;
import valdezo.valdezo.R;
import valdezo.valdezo.Valdezo;
import valdezo.valdezo.moladlib.DateData;
import valdezo.valdezo.moladlib.DateHolder;
import valdezo.valdezo.moladlib.HebCalendar;
import valdezo.valdezo.moladlib.LocationHolder;
import valdezo.valdezo.moladlib.Sedrot;

/** The prayer book's jobs from its launcher activity, on a pinned clock (time zone +2, Jerusalem). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // letters are drawn as bitmaps
@Config(instrumentedPackages = "valdezo.valdezo") // so that its System.currentTimeMillis() reads the pinned clock
public class ValdezoTest {
    /**
     * The activity under test; every call to start replaces it, and all the helpers read it.
     */
    Valdezo v;

    Valdezo start(String localTime, int font) throws Exception {
        // Written before the activity is built, so the activity reads the font when it is created.
        // "Valdezo" is the file that the activity's getPreferences uses, because that name is the
        // activity's class name without its package.
        RuntimeEnvironment.getApplication().getSharedPreferences("Valdezo", 0).edit().putInt("font", font).commit();
        return start(localTime);
    }

    Valdezo start(String localTime) throws Exception {
        // The zone is set before parsing because SimpleDateFormat parses in the default zone, so
        // "2025-01-10 12:00" becomes 10:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
        SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(localTime).getTime());
        // setup() takes the activity through create, start and resume, so its screen is built by
        // the time this returns.
        return v = Robolectric.buildActivity(Valdezo.class).setup().get();
    }

    @After
    public void systemTimeZone() {
        // Null restores the JVM's own default zone, so the pinned +2 does not leak into later
        // tests.
        TimeZone.setDefault(null);
    }

    void click(int id) {
        // The activity is searched first, and the latest dialog only when the view is not found
        // there; an id found in neither throws.
        View b = v.findViewById(id);
        (b != null ? b : ShadowDialog.getLatestDialog().findViewById(id)).performClick();
        // Lets work posted by the click run before the test looks at the result.
        ShadowLooper.idleMainLooper();
    }

    /** Text of the screen, of the page when one is shown (a page builds itself on its second draw). */
    String screen() {
        // Any bitmap serves as the draw target, because the text is read from the views and not
        // from the pixels.
        Canvas c = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Only a prayer or help page needs the draws; other screens are plain views whose text is
        // already set.
        if (Valdezo.mode == Valdezo.Modes.TFILA || Valdezo.mode == Valdezo.Modes.HELP) {
            v.curPage.draw(c);
            v.curPage.draw(c);
            // Runs anything the draws posted before the views are read.
            ShadowLooper.idleMainLooper();
        }
        return text(v.findViewById(android.R.id.content));
    }

    static String text(View view) {
        // Buttons are TextViews too, so their labels count as screen lines. Only the view's own
        // visibility is checked, not that of its parents.
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "\n" : "";
        String s = "";
        // Children are visited in order, depth first, so the lines keep the order of the layout.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s += text(((ViewGroup) view).getChildAt(i));
        return s;
    }

    @Test
    public void mainScreenNusachAndMenuFollowTheDay() throws Exception {
        start("2024-12-25 12:00"); // 24 Kislev: Chanuka starts tonight
        // The main screen's labels in layout order, one per line, so the whole block must appear
        // unbroken.
        assertTrue(screen().contains("בחירת נוסח\nעזרה\nאודות\nזמני היום\nהגדרות\nתפילה לעת צרה"));
        click(R.id.nusach);
        // Choosing Sfard opens its menu, whose first line names the nusach.
        click(R.id.sfard);
        String menu = screen();
        assertTrue(menu.startsWith("נוסח ספרד\nשחרית\nמנחה"));
        assertTrue(menu.contains("הדלקת נרות") && !menu.contains("ספירת העומר"));
        // A second start replaces the activity at the new date, so the nusach has to be chosen
        // again.
        start("2025-05-01 12:00"); // 3 Iyar: omer, no Chanuka
        click(R.id.nusach);
        click(R.id.em);
        menu = screen();
        assertTrue(menu.contains("ספירת העומר") && !menu.contains("הדלקת נרות"));
        click(R.id.omer);
        // 3 Iyar is the 18th day: 16 to 30 Nisan are days 1 to 15, then 1, 2 and 3 Iyar are days
        // 16, 17 and 18.
        assertTrue(screen().contains(Page.getOmerString(18, "em")));
    }

    @Test
    public void prayerShowsTheDaysSectionsSkipsAndAsksTheDayAroundSunset() throws Exception {
        start("2025-01-10 12:00"); // 10 Tevet, a fast day
        click(R.id.nusach);
        click(R.id.ashkenaz);
        click(R.id.mincha);
        String page = screen();
        assertTrue(page.contains("עֲנֵנוּ ה' עֲנֵנוּ") && page.contains("הוּא יַעֲשֶׂה שָׁלוֹם"));
        assertFalse(page.contains("וַיֹּאמֶר דָּוִד")); // no tachanun on Friday
        // The context menu is built for the page itself; its first entry jumps to the start and
        // its last to Alenu.
        ContextMenuBuilder menu = new ContextMenuBuilder(v);
        v.onCreateContextMenu(menu, v.curPage, null);
        assertEquals("להתחלה", menu.getItem(0).getTitle());
        MenuItem alenu = menu.getItem(menu.size() - 1);
        assertEquals("עלינו", alenu.getTitle());
        v.onContextItemSelected(alenu);
        // Twenty steps of 50 ms, one second in all, each followed by computeScroll so that the
        // page's scroll moves on.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            v.curPage.computeScroll();
        }
        assertTrue(v.curPage.getScrollY() > 0);

        // goBack returns to the nusach's menu, which holds the arvit button.
        v.goBack();
        click(R.id.arvit); // before sunset: which day's arvit?
        assertTrue(dialogText().contains("השמש עוד לא שקעה"));

        start("2025-01-10 17:30"); // after sunset (16:58): Shabbat has begun
        click(R.id.nusach);
        click(R.id.ashkenaz);
        click(R.id.mincha);
        // After sunset, mincha asks which day is meant. The previous day is the Friday fast, so
        // Anenu comes back; the next day, Shabbat, has none.
        assertTrue(dialogText().contains("השמש כבר שקעה"));
        click(R.id.dialogMinchaPrevDay);
        assertTrue(screen().contains("עֲנֵנוּ ה'"));
        v.goBack();
        click(R.id.mincha);
        click(R.id.dialogMinchaNextDay);
        assertFalse(screen().contains("עֲנֵנוּ ה'"));
    }

    String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog is no longer showing, so the text of a dismissed
        // dialog is never read.
        assertTrue(d.isShowing());
        // The decor view holds the whole dialog window, its buttons included.
        return text(d.getWindow().getDecorView());
    }

    @Test
    public void zmanimOfTheCityAndDay() throws Exception {
        start("2025-01-10 12:00");
        click(R.id.zmanim);
        String z = screen();
        // Each assertion's message is the string being sought, so a failure names the one that is
        // missing.
        for (String s : new String[] {"זמני היום לירושלים", "י' בטבת", "תענית", "דף יומי: סנהדרין כד", "ערב שבת ויחי",
                "עלות השחר: 5:05", "הנץ החמה: 6:35", "חצות היום: 11:46", "שקיעה: 16:58", "צאה\"כ: 17:19"})
            assertTrue(s, z.contains(s));
    }

    @Test
    public void settingsSaveOrCancel() throws Exception {
        start("2025-01-10 12:00");
        // The settings screen is shown inside the activity, so its spinners are found through
        // v.findViewById.
        click(R.id.settings);
        ((Spinner) v.findViewById(R.id.spnrCity)).setSelection(85); // London
        ((Spinner) v.findViewById(R.id.spnrNusach)).setSelection(2);
        ((Spinner) v.findViewById(R.id.spnrSpecialColor)).setSelection(2);
        ((Spinner) v.findViewById(R.id.spnrFont)).setSelection(0); // bitmap letters
        click(R.id.tglDoctor);
        ShadowLooper.idleMainLooper();
        // The sample page is the first child of pageLinearLayout. Two draws build it, as for any
        // page, after which its first child is no longer a TextView.
        Page example = (Page) ((ViewGroup) v.findViewById(R.id.pageLinearLayout)).getChildAt(0);
        example.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        example.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        assertFalse(example.getChildAt(0) instanceof TextView); // rows of letters now
        // OK stores every choice: font spinner index 0 is stored as font 1, the value start(.., 1)
        // uses for bitmap letters, and colour index 2 is stored as "green".
        click(R.id.ok);
        SharedPreferences p = v.getPreferences(0);
        assertEquals(85, p.getInt("city", 0));
        assertEquals(2, p.getInt("nusach", 0));
        assertEquals(1, p.getInt("font", 0));
        assertEquals("green", p.getString("specialText", ""));
        assertTrue(p.getBoolean("doctor", false));
        // Nusach index 2 makes the main screen's nusach button read Sfard.
        assertTrue(screen().contains("נוסח ספרד\nעזרה")); // the default nusach button
        click(R.id.zmanim);
        assertTrue(screen().contains("זמני היום ללונדון, אנגליה"));
        // Sunset in London, at city index 85, is 16:14 on this date, against 16:58 in Jerusalem.
        assertTrue(screen().contains("שקיעה: 16:14"));
        v.goBack();
        click(R.id.settings);
        // Night mode takes effect on the toggle itself, before anything is saved.
        click(R.id.tglNight);
        assertTrue(v.nightMode);
        click(R.id.cancel);
        // Cancel undoes the toggle, and the stored value stays false.
        assertFalse(v.nightMode);
        assertFalse(p.getBoolean("night", true));
    }

    @Test
    public void helpAndAbout() throws Exception {
        start("2025-01-10 12:00");
        // The about screen shows the package's versionName, so it is set here through the shadow
        // package manager.
        shadowOf(v.getPackageManager()).getInternalMutablePackageInfo("valdezo.valdezo").versionName = "2.1";
        click(R.id.help);
        assertTrue(screen().contains("בחירת תפילה"));
        v.goBack();
        click(R.id.about);
        assertTrue(screen().contains("גרסה 2.1"));
    }

    @Test
    public void parserKeepsOrDropsSectionsByTheDay() throws Exception {
        start("2025-01-10 12:00"); // 10 Tevet, a Friday fast
        // The fields are set directly and showTfila is called without any menu, so only the
        // parser's choices are tested.
        v.nusach = "a";
        v.doctor = true;
        v.doctorNames = "ראובן בן לאה";
        // The names appear in the prayer only because doctor is true.
        v.showTfila("mincha", "", v.YD);
        assertTrue(screen().contains("לרפואת: ראובן בן לאה"));
        // Restarted with font 1, so the page is built from rows of letters and its sections are
        // checked through its context menu.
        start("2025-01-10 12:00", 1); // bitmap letters
        v.nusach = "a";
        v.showTfila("mincha", "", v.YD);
        // screen() is called only for its draws, which build the page before its menu is read.
        screen();
        assertTrue(menu().contains("עננו"));
        v.showTfila("mincha", "", v.TU); // Shabbat, no fast
        screen();
        assertFalse(menu().contains("עננו"));
        // The sections are listed in page order, after the jump to the start.
        assertTrue(menu().startsWith("להתחלה אשרי עמידה"));
    }

    String menu() {
        ContextMenuBuilder m = new ContextMenuBuilder(v);
        v.curPage.createContext(m);
        String s = "";
        // The titles are joined with single spaces, in menu order.
        for (int i = 0; i < m.size(); i++) s += (i > 0 ? " " : "") + m.getItem(i).getTitle();
        return s;
    }

    @Test
    public void hebrewCalendarRules() {
        // 5784 is the 8th year of its 19-year cycle (5784 = 19 × 304 + 8), which is a leap year;
        // 5785 is the 9th, which is not.
        assertTrue(HebCalendar.isLeapYear(5784));
        assertFalse(HebCalendar.isLeapYear(5785));
        // Months count from Nisan as 0, so 8 is Kislev. Day 30 rolls over to 1 Tevet, month 9,
        // which fell on 13 December 2023. The secular month therefore counts from 0, so December
        // is 11, and the leap year has 13 month lengths.
        DateHolder d = hebrew(30, 8, 5784); // Kislev 5784 has 29 days
        assertEquals("1/9/5784 13/11/2023 13", d.dateHebrew.day + "/" + d.dateHebrew.month + "/" + d.dateHebrew.year + " "
                + d.dateSecular.day + "/" + d.dateSecular.month + "/" + d.dateSecular.year + " " + d.hebMonthDurations.length);
        d = hebrew(30, 8, 5785); // a full Kislev
        assertEquals(30, d.dateHebrew.day);
        // Days of the week count from Sunday as 0.
        assertEquals(2, HebCalendar.getDayOfWeek(d.dateAbsolute)); // Tuesday 31 December 2024
        assertEquals(12, d.hebMonthDurations.length);
        // 16 Nisan is the first day of the count and 5 Sivan the 49th (15 + 29 + 5). 6 Sivan,
        // Shavuot, is past the count and gives 0.
        assertEquals(1, HebCalendar.getOmerDay(hebrew(16, 0, 5785)));
        assertEquals(49, HebCalendar.getOmerDay(hebrew(5, 2, 5785)));
        assertEquals(0, HebCalendar.getOmerDay(hebrew(6, 2, 5785)));
        // The comments below show that a LocationHolder holidayStyle of 1 follows the rules
        // outside Israel.
        LocationHolder israel = new LocationHolder(), chul = new LocationHolder();
        chul.holidayStyle = 1;
        d = hebrew(22, 0, 5782); // Shabbat, eighth day of Pesach outside Israel
        assertEquals(28, Sedrot.getSedraIndex(d, israel));
        // -1 means no regular reading: outside Israel this Shabbat is still Pesach.
        assertEquals(-1, Sedrot.getSedraIndex(d, chul));
        // Month 4 is Av, so this is 2 Av 5782.
        d = hebrew(2, 4, 5782); // 30 July 2022: Israel has been a reading ahead since Pesach
        assertArrayEquals(new String[] {"מסעי"}, Sedrot.getSedrotNames(d, israel));
        assertArrayEquals(new String[] {"מטות", "מסעי"}, Sedrot.getSedrotNames(d, chul));
        // Six days back is the Sunday of the same week, so the index is that of the Shabbat just
        // checked.
        d.incrementDay(-6); // from Sunday on, the coming Shabbat's reading
        assertEquals(42, Sedrot.getSedraIndex(d, israel));
    }

    static DateHolder hebrew(int day, int month, int year) {
        DateHolder d = new DateHolder();
        // Converting the Hebrew date fills the holder's Hebrew, secular and absolute dates, which
        // the tests read.
        d.acceptHebrewDate(new DateData(day, month, year), true);
        return d;
    }
}
