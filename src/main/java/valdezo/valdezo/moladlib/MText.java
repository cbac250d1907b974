/*
 * Holds English display strings as constants, plus two helpers that format counts of days and
 * nights. Most arrays are read by index, so their order matters. Hebrew month names run from
 * Nissan with the two Adar variants last, and the day-of-week arrays start at Sunday. The Hebrew
 * month names pair by index with the 14 entries of MonthNamesHebrewShortLength, and the secular
 * names with the 12 entries of MonthNamesSecularShortLength. Each HolidayNames row gives a full
 * name in column 0 and a short form in column 1, and its 25 rows follow the calendar from Rosh
 * Chodesh and Nissan onward.
 */
package valdezo.valdezo.moladlib;

/** Text strings that may depend on locale and/or settings
 */
public class MText
{
    public static final String TxtNameDefault = "Default";
    public static final String TxtUnnamed = "Unnamed";
    /**
     * Title prefixes keep a trailing space, so the following word needs no separator. TitleShabbat
     * is package-private, unlike its public neighbours.
     */
    public static final String TitleErev = "Erev ";
      static final String TitleShabbat = "Shabbat ";
    /**
     * Begins with a comma and two spaces and ends with a space, which separates it from whatever
     * is appended after it.
     */
    public static final String TxtHagDay = ",  day ";
    

    /**
     * Only exactly 1 is singular: 1 gives "1 day", 0 gives "0 days", and 3 gives "3 days".
     */
    public static String getDaysText(int days) {
        return "" + days + " " + (days == 1? "day" : "days");
    }
    
    public static String getInNightsText(int nights)
    {
        // Only a count of 1 gets the special wording. Zero and negative counts fall through to the
        // general form, so 0 gives "in 0 nights".
        if (nights == 1)
            return "next night";
        else
            return "in " + nights + " nights";
    }

    /// Hebrew month names in English
    static final String[] MonthNamesHebrew =
    {
    "Nissan",
    "Iyar",
    "Sivan",
    "Tammuz",
    "Av",
    "Elul",
    "Tishri",
    "Cheshvan",
    "Kislev",
    "Tevet",
    "Shevat",
    "Adar",
    "AdarB",
    "AdarA",
    };
    
    // length of short (abbreviated) Hebrew month names
    static final byte [] MonthNamesHebrewShortLength = {3, 0, 3, 3, 0, 0, 4, 4, 3, 3, 4, 0, 18, 18};
    // English month names
    static final String[] MonthNamesSecular =
    {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December",
    };

    // length of short (abbreviated) month names
    static final byte [] MonthNamesSecularShortLength =     {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};

    // English days of week    
    static final String[] DowNamesCommon =
    {
        "Sunday",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday",
    };
    
    /**
     * Index-aligned with DowNamesCommon: seven entries starting at Sunday, where the seventh day
     * uses its name instead of a number.
     */
    static final String[] DowNamesHebrew =
    {
        "Yom 1",
        "Yom 2",
        "Yom 3",
        "Yom 4",
        "Yom 5",
        "Yom 6",
        "Shabbat",
    };

    /**
     * Holds 53 names in Hebrew script, unlike the rest of this class, in Torah reading order from
     * Bereshit to Haazinu. Readings that can be combined are still listed separately.
     */
    static final String[] SedrotNames = // Parasha names
    {
     "בראשית",
     "נח",
     "לך לך",
     "וירא",
     "חיי שרה",
     "תולדות",
     "ויצא",
     "וישלח",
     "וישב",
     "מקץ",
     "ויגש",
     "ויחי",
     "שמות",
     "וארא",
     "בא",
     "בשלח",
     "יתרו",
     "משפטים",
     "תרומה",
     "תצוה",
     "כי תשא",
     "ויקהל",
     "פקודי",
     "ויקרא",
     "צו",
     "שמיני",
     "תזריע", 
     "מצורע",
     "אחרי מות",
     "קדושים",
     "אמר",
     "בהר",
     "בחקתי" ,
     "במדבר",
     "נשא", 
     "בהעלתך",
     "שלח", 
     "קרח", 
     "חקת",
     "בלק", 
     "פינחס", 
     "מטות", 
     "מסעי",
     "דברים",
     "ואתחנן",
     "עקב", 
     "ראה", 
     "שפטים", 
     "כי תצא",
     "כי תבא",
     "נצבים",
     "וילך", 
     "האזינו",
        
   };

    // holiday names: full and short form
    static final String[][] HolidayNames =
    {
        {"Rosh Chod.",      "Rosh"},
        {"Ta'annit Bechorot",   "T'nit Bechrt"},
        
        {"Pesach",              "Pesach"},
        {"Yom HaShoah",         "Y.HaShoah"},
        {"Yom HaZikaron",       "Y.Zikaron"},
        {"Yom HaAtzmaut",       "Y.Atzmaut"},
        {"L\"G BaOmer",        "L\"G BaOmer"},
        {"Yom Yerushalaim",       "Y.Yerush'm"},

        {"Shavuot",               "Shavuot"},
        
        {"Shiva Asar B'Tammuz",     "17 b'Tammuz"},
        
        {"Tisha b'Av",            "Tisha b'Av"},
        {"T\"U b'Av",             "T\"U b'Av"},
        
        {"Rosh HaShanah",         "Rsh Shanah"},
        {"Tzom Gedaliah",         "Tzm Gdliah"},

        {"Yom Kippur",            "Yom Kippur"},
        {"Sukkot",                "Sukkot"},

        {"Hoshanah Rabah",        "Hshnah Rbah"},
        {"Shmini Atzeret",        "Shmini Atz't"},
        {"Simchat Torah",         "Smch'Torah"},
    
        {"Chanukah", 			"Chanukah"},
        {"Asarah b'Tevet",        "10 b'Tevet"},
        
        {"T\"U b'Shevat",         "T\"U b'Shevat"},

        {"Ta'annit Esther",       "T'nit Esther"},
        {"Purim",                 "Purim"},
        {"Shushah Purim",         "Shshah Purim"},
    
    };
    
    // Shabbath names
    static final String[] ShabbathPesachNames =
    {
        "Shekalim",
        "Zahor",
        "Parah",
        "HaChodesh",
        "HaGadol",
    };
    
    /**
     * Holds two names tied to Tisha b'Av. ShabbathPesachNames above holds five for the weeks
     * leading to Pesach.
     */
    static final String[] ShabbathTishaBAvNames =
    {
        "Hazon",
        "Nachamu",
    };
    
    /**
     * Holds only index 0.
     */
    static final String[] ShabbathRoshHaShanaNames =
    {
        "Shuva",
    };

    /**
     * Index 0 is the full suffix and index 1 the abbreviated one. Each has a leading space, so it
     * attaches directly to a preceding name.
     */
    public static final String[] TitleKatan =
    {
      " Katan",
      " Ktn",
    };
    
    /**
     * Holds 22 labels ordered from dawn through midnight, each at most 13 characters long, with
     * abbreviations kept as written.
     */
    public static final String ZmanimNamesShort[] = 
    {
                "Alot(Dawn)",
                "Early Talit",
                "Sunrise",
                "SZ Shma M A",
                "SZ Shma G\"H",
                "SZ Tfila M A",
                "SZ Tfila G\"H",
                "Midday",
                "Mincha Gdola",
                "MinGdola M A",
                "Mincha Ktana",
                "MinKtana M A",
                "Plag Mincha",
                "Plag Min.M A",
                "Candle Light",
                "Shkia(Sunset)",
                "Dusk Gro",
                "Dusk Gaonim",
                "Chazon Ish",
                "Havdalah",
                "Dusk R\"Taam",
                "Midnight",
    };
}
