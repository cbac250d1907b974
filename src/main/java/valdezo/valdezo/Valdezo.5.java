package valdezo.valdezo;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import valdezo.valdezo.moladlib.DateData;
import valdezo.valdezo.moladlib.DateHolder;
import valdezo.valdezo.moladlib.EventData;
import valdezo.valdezo.moladlib.HebCalendar;
import valdezo.valdezo.moladlib.LocationHolder;
import valdezo.valdezo.moladlib.Sedrot;

public class Valdezo extends Activity
{
       
	public boolean chul;
	public City city;
    public long dayData, nextDayData;
    public int purimDay; //bit 0: purim on the 14th, bit 1: purim on the 15th
    public String[] kria;
    public boolean sunset;
	
    /**
     * Reads an asset as UTF-8 text. Failures are printed and return a short error text wrapped as
     * ([ ... ]), so callers always get a string back.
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
		
		//remove the BOM and return
		return(fileContent.substring(1));
    }


    /**
     * today == 2 always returns the next day's data. today == 0 does so only after sunset, since
     * the Hebrew day begins at nightfall.
     */
    public long getNowDayData(int today)
    {
    	if ((sunset && today == 0) || (today == 2))
    		return nextDayData;
    	else
    		return dayData;
    }
    
    /**
     * kria[1] is the reading stored by getDayData(1), which is the next day's reading.
     */
    public String getNowKria()
    {
    	if (sunset)
    		return kria[1];
    	else
    		return kria[0];
    }
    
    /**
     * Builds a bit mask of day features for the date today days after the current date, and stores
     * the reading name in kria[today]. kria must be longer than today. Later steps overwrite
     * kria[today], so the last matching rule decides the name.
     */
    public long getDayData(int today)
    {
    	EventData.resetDisplaySettings();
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
		// today is a day offset here, not a flag: 0 is the current date and 1 is tomorrow.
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
    	// -1 means no weekly portion. kria[today] then keeps whatever it held before. arr must
    	// stay in the same order as the indexes returned by Sedrot.
    	if (sidraIndex != -1)
    		kria[today] = arr[sidraIndex];
		
		//day data:
		long dayData = 0L;
		
		// Months count from Nisan = 0, so Tishrei = 6, Kislev = 8, Tevet = 9, Adar = 11, and Adar
		// II = 12 in a leap year.
		DateData hebrewDate = gregorianDate.dateHebrew;
		int hebrewDay = hebrewDate.day;
		int hebrewMonth = hebrewDate.month;
		int hebrewYear = hebrewDate.year;
		
		boolean hebLeapYear = HebCalendar.isLeapYear(hebrewYear);
		
	    if(hebLeapYear)
	    	dayData |= (4L);
	    
		// weekDay runs from 0 = Sunday to 6 = Sabbath.
		int weekDay = HebCalendar.getDayOfWeek(gregorianDate.dateAbsolute);
		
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

		// Day 30 is handled like day 1 because a 30th day is always the first of two new-month
		// days.
		if ((hebrewDay == 1) || (hebrewDay == 30))
			{
			dayData |= 0x8000000001L;
			kria[today] = "rh";
			if (hebLeapYear && (hebrewMonth >= 6))
				dayData |= 0x8000000003L;
			}
		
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

	    if (chul)
	    {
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
	    
	    
	    // In a leap year, Purim and the fast before it fall in Adar II (12). Otherwise they fall
	    // in Adar (11).
	    if (hebLeapYear)
	    {
			 //purim:
		    if (hebrewMonth == 12 && (hebrewDay == 14 && ((purimDay & (1<<0)) != 0) || hebrewDay == 15 && ((purimDay & (1<<1)) != 0)))
		    {
		    	dayData |= 0x8000000030L;
		    	kria[today] = "purim"; 
		    }
		    
		    // The 11th counts only on a Thursday, which covers years when the 13th falls on the
		    // Sabbath.
		    if (hebrewMonth == 12 && ((hebrewDay == 13) || (hebrewDay == 11 && weekDay == 4)))
		    {
		    	dayData |= 0x1408000020000L;
		    	kria[today] = "taanit"; 
		    }
		    if (hebrewMonth == 12 && hebrewDay == 14 && weekDay == 5)
		    	dayData |= 0x20L; 
		    // The 16th on a Sunday counts only when bit 1 of purimDay is clear.
		    if (hebrewMonth == 12 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) == 0)
		    	dayData |= 0x40L; 
	    }
	    else
	    {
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
			dayData |= 0x8000000100L;
			// Day 15 gives "pesach0". On the 18th on a Sunday and the 19th on a Monday, a
			// different name replaces the default.
			kria[today] = "pesach" + (hebrewDay - 15);
			if(hebrewDay == 18 && weekDay == 0)
				kria[today] = "pesach2";
			if(hebrewDay == 19 && weekDay == 1)
				kria[today] = "pesach3";
				
			}
		if(hebrewMonth == 1)
		{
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
		
		if(hebrewMonth == 6 && hebrewDay >= 1 && hebrewDay <= 10)
			{
			dayData |= 0x400000000200L;
			if (hebrewDay == 9)
				dayData |= 0x600L;
			}
		if(hebrewMonth == 6 && hebrewDay == 11)
			dayData |= 0x8000000000800L;
		
	    // The 10th counts only on a Sunday, when the 9th was the Sabbath.
	    if ((hebrewMonth == 4) && ((hebrewDay == 9) || ((hebrewDay == 10) && (weekDay == 0))))
	    {
	    	dayData |= 0x8000030000L;
	    	kria[today] = "tishaa_beav";
	    }
	    if ((hebrewMonth == 4) && ((hebrewDay == 10) || (hebrewDay == 11)) && (weekDay == 1))
	    {
	    	dayData |= 0x200000000000L;
	    }
	    
		// This block reads bits 0x10 and 0x10000, which the Purim, fast and Tisha Be'av steps
		// above set. It must stay after them.
		if(weekDay == 0)
			{
			dayData |= 0x8100002000000L;
			if (	!(	( hebrewMonth == 0 && hebrewDay >= 10 && hebrewDay <= 21) ||
						( hebrewMonth == 2 && hebrewDay <= 6) ||
						( hebrewMonth == 5 && hebrewDay >= 25) ||
						( hebrewMonth == 6 && ( (hebrewDay >= 5 && hebrewDay < 10) || (hebrewDay >= 10 && hebrewDay <= 22 && hebrewDay != 16) ))) &&
						(dayData & 0x10000L) != 0x10000L && (dayData & 0x10L) != 0x10L)
				dayData |= 0x8140002000000L;
			
			dayData |= ((dayData & 0x10000L) == 0L) ? 0x200000000000L : 0x10000000000000L;
			if (	((dayData & 0x10L) == 0L) && ((dayData & 0x10000L) == 0L)	)
				dayData |= 0x80000000000L;
			}
		
		if (hebrewMonth == 1 || ((hebrewMonth == 0) && (hebrewDay >= 16)) || ((hebrewMonth == 2) && (hebrewDay <= 5)))
			dayData |= (0x80000L); //sefirat haomer
		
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

	    if ((hebrewMonth == 8) && (hebrewDay >= 25))
	    {
	    	dayData |= 0x8000000008L;
	    	// The 25th gives "chanuka1". The 30th gives the combined new-month name instead.
	    	kria[today] = "chanuka" + (hebrewDay - 24);
	    	if (hebrewDay == 30)
	    		kria[today] = "rhTevet6";
	    }

	    //the rest of chanuka, in Tevet:
	    if (hebrewMonth == 9)
	    {
		    // This builds 30 Kislev of this year. If Kislev has only 29 days, the converted date
		    // no longer reports day 30, and that is how the month length is detected.
		    DateData dateShvat30 = new DateData(30, 8, hebrewYear); //8 is Kislev
		    DateHolder shvat30gregorianDate = new DateHolder();
		    shvat30gregorianDate.acceptHebrewDate(dateShvat30, true);
		    if(shvat30gregorianDate.dateHebrew.day == 30)
		    {
		    	// With a 30-day Kislev, Chanuka runs 25–30 Kislev (days 1–6), so Tevet 1–2 are
		    	// days 7–8.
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
		    	// With a 29-day Kislev, 25–29 Kislev are days 1–5, so Tevet 1–3 are days 6–8.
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
	
		// This reads bits 0x200000000 and 0x400000000 from the Iyar step and bit 8 from the
		// Chanuka steps, so it must follow them.
		if (!(hebrewDay == 1 || hebrewDay == 30 || hebrewMonth == 0 || (hebrewMonth == 1 && (hebrewDay == 5 || hebrewDay == 18 || hebrewDay == 14)) || (dayData & 0x200000000L) == 0x200000000L || (dayData & 0x400000000L) == 0x400000000L
			|| (hebrewMonth == 2 && hebrewDay <= 12)
			|| (hebrewMonth == 4 && (hebrewDay == 9 || (hebrewDay == 10 && weekDay == 0) || hebrewDay == 15)) || (hebrewMonth == 5 && hebrewDay == 29) || (hebrewMonth == 6 && hebrewDay >= 9) || (dayData & 0x8L) == 0x8L
			|| (hebrewMonth == 10 && hebrewDay == 15) || (hebrewMonth == 11 && (hebrewDay == 14 || hebrewDay == 15)) || (hebrewMonth == 12 && (hebrewDay == 14 || hebrewDay == 15))
			|| (!hebLeapYear && hebrewMonth == 11 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) != 0)
			|| (hebLeapYear && hebrewMonth == 12 && hebrewDay == 16 && weekDay == 0 && (purimDay & (1<<1)) != 0)
			))
	    	dayData |= 0x200000L;

		
		// This depends on bit 0x200000 from the step above, so it must stay below it.
		if ((dayData & 0x200000L) == 0x200000L)
		{
			// The year-divisible-by-7 test applies only outside chul.
			if ( ((dayData & 0x200L) == 0L) && ((dayData & 0x80000L) == 0L) && ( (chul) || (!chul && hebrewYear % 7 != 0)) )
			    dayData |= 0x20000000000000L;
		}
			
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
		
		// The next three steps derive bits only from bits already set. They must come after every
		// holiday step.
		if ((dayData & 1L) == 1L && (dayData & 8L) != 8L || ((dayData & 0x100L) == 0x100L))
			dayData |= 0x80000000L;
		
		if ((dayData & 0x8L) == 0x8L || (dayData & 0x200000000L) == 0x200000000L || ((dayData & 0x80L) == 0x80L) || (dayData & 0x400000000L) == 0x400000000L)
			dayData |= (0x180000000L);
		
		if ((dayData & (0x80L)) == 0x80L || (dayData & 1L) == 1L || ((dayData & 0x100L) == 0x100L))
			dayData |= 0x2000000000L;

		if (((dayData & 0x20000L) == 0x20000L) && hebrewMonth != 6)
			dayData |= 0x1000000L;

		// This reads bit 0x2000000000, which is set just above.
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
     * After sunset this reports the next day, matching the Hebrew day.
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
        // The today values work the same way as in getNowDayData: 2 always means tomorrow, and 0
        // means tomorrow only after sunset.
        if((sunset && today == 0) || (today == 2))
    		gregorianDate.incrementDay(1);
        return HebCalendar.getOmerDay(gregorianDate);    	
    }
    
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
        
        // 15 Tishrei gives 1 and 21 Tishrei gives 7. Any other date gives 0.
        if(hebrewMonth == 6 && hebrewDay >= 15 && hebrewDay <= 21)
        	return hebrewDay - 14;
        
    	return 0;
    }
    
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

		// 24 Kislev gives 0 (the eve) and 25 Kislev gives 1. Dates outside Chanuka give -1.
		if (hebrewMonth == 8 && (hebrewDay >= 24))
	    	return hebrewDay - 24;
		
		if (hebrewMonth == 9)
		{
		    // This uses the same 30 Kislev check as getDayData, so both methods number the Tevet
		    // days the same way.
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
}
