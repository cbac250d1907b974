package valdezo.valdezo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import java.util.Locale;

/**
 * Main activity. onCreate reads every saved setting into public fields, builds the city table and
 * loads the typefaces before the first screen is drawn.
 */
public class Valdezo extends Activity {
    /**
     * Static, so every instance shares one value. Each onCreate overwrites it with the resources
     * whose locale is forced below.
     */
    public static Resources res;
    public City[] cities;
    public int purimDay;
    public Colored specialText;
    public Colored koteretText;
    public boolean nightMode;
    public boolean autoHide;
    public boolean censor;
    public boolean vaanenu;
    public boolean doctor;
    public String doctorNames;
    public boolean chul;
    public boolean reverse;
    public boolean summerTime;
    public int font;
    public int ratio;
    public int defaultNusach;
    public Typeface tf;
    public Typeface ezraTF;
    public Typeface hadasimTF;
    public Typeface shofarTF;
    public Typeface alefTF;
    public City city;
    public int locale_gravity;
    /**
     * These are final and have no initializer, so the language requires them to be set before
     * construction ends. onCreate can therefore return them from the colour lookups below.
     */
    public final Colored RED;
    public final Colored BLUE;
    public final Colored GREEN;
    public final Colored PURPLE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    // Must stay first. Android requires the superclass onCreate before any other window work.
    super.onCreate(savedInstanceState);
        // A window feature can only be requested before content is added to the window. That is
        // why this comes before showMain.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake only while this window is visible. The flag is dropped when the
        // window goes away.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        // Resources and layouts resolve under this locale rather than the device's. The comment on
        // this line gives the reason for the left-to-right choice.
        conf.locale = Locale.FRENCH; // force a left-to-right locale
        // Writes the changed locale back so that later lookups through res use it.
        res.updateConfiguration(conf, dm);
        // Fixed to the right edge whatever the device language, to match the forced locale above.
        locale_gravity = Gravity.RIGHT;

        // Ids run from 1 to 120 and each equals its array index plus one. The saved "city"
        // preference holds the index, not the id. Inserting, removing or reordering entries
        // silently moves every saved choice to a different city. Only ids 1 to 83 pass true in the
        // sixth argument, which chul is derived from below.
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
        // Per-activity preferences are stored under a file named after this class. Renaming the
        // class starts the user over with default settings.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Each default below applies only when the key was never saved. A fresh install starts
        // with Purim day 1, font 4, ratio 2 and nusach 0.
        purimDay = preferences.getInt("purimDay", 1);
        censor = preferences.getBoolean("censor", true);
        vaanenu = preferences.getBoolean("vaanenu", false);
        doctor = preferences.getBoolean("doctor", false);
        // An empty string, not null, when no names were saved.
        doctorNames = preferences.getString("doctorNames", "");
        // The stored value is used directly as an index. Anything outside 0 to 119 throws
        // ArrayIndexOutOfBoundsException here, before any screen is shown. The default 34 selects
        // the entry whose id is 35.
        city = cities[preferences.getInt("city", 34)];
        // Never read from preferences. It is always recomputed from the chosen city, so it cannot
        // disagree with it.
        chul = !city.isInIsrael;
        // Read from the saved setting. The device clock and time zone are not consulted here.
        summerTime = preferences.getBoolean("summerTime", false);
        font = preferences.getInt("font", 4);
        ratio = preferences.getInt("ratio", 2);
        defaultNusach = preferences.getInt("nusach", 0);
        nightMode = preferences.getBoolean("night", false);
        autoHide = preferences.getBoolean("autoHide", true);
        reverse = preferences.getBoolean("reverse", false);
        // The colour settings are stored as lower-case names. The lookups below only match "red",
        // "blue", "green" and "purple" exactly.
        String specialTextR = preferences.getString("specialText", "red");
        String koteretTextR = preferences.getString("koteretText", "blue");
        // Any other stored string, including a different case, leaves specialText null.
        specialText = (specialTextR.compareTo("red") == 0) ? RED :
                (specialTextR.compareTo("blue") == 0) ? BLUE :
                        (specialTextR.compareTo("green") == 0) ? GREEN :
                                (specialTextR.compareTo("purple") == 0) ? PURPLE : null;
        // Same mapping as above. An unrecognised name leaves koteretText null.
        koteretText = (koteretTextR.compareTo("red") == 0) ? RED :
                (koteretTextR.compareTo("blue") == 0) ? BLUE :
                        (koteretTextR.compareTo("green") == 0) ? GREEN :
                                (koteretTextR.compareTo("purple") == 0) ? PURPLE : null;
        // Runs after every preference field is set, so the loaders see the user's choices rather
        // than zero or false.
        loadLetters();
        setDayData();
        // tf and ezraTF end up referring to the same Typeface object. Each file name must match an
        // asset exactly, or createFromAsset fails.
        ezraTF = tf = Typeface.createFromAsset(getAssets(),"SILEOTSR.ttf");
        hadasimTF = Typeface.createFromAsset(getAssets(),"HadasimCLM-Regular.ttf");
        shofarTF = Typeface.createFromAsset(getAssets(),"ShofarRegular.ttf");
        alefTF = Typeface.createFromAsset(getAssets(),"Alef-Regular.ttf");
        // Runs last, after every preference, colour and typeface field above is filled in.
        showMain();
    }
}
