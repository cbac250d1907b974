package valdezo.valdezo;

import android.app.Activity;

/**
 * The public flags are read at each call to readFile, so a change takes effect on the next lookup.
 * They feed only the DOCTOR, SHATZ, CHUL, AVEL and VAANENU keywords.
 */
public class Valdezo extends Activity {
	
	public boolean doctor = false;
	public boolean shatz = false;
	public boolean chul = false;
	public boolean avel = false;
	public boolean vaanenu = false;
	
	 // returns the content of fileName when conditionString holds for the given day, otherwise ""
	 public String readFile(String fileName, String conditionString, int now)
	 {
		 // data is one bit field per day. Masks reach 0x20000000000000 (bit 53), so it must stay a
		 // long and every mask needs the L suffix.
		 long data = getNowDayData(now);
		 // For example, with data = 0x2000080 the keywords SUN and SUCOT pass, NOSUN fails, and
		 // MON fails.
		 if (conditionString.toUpperCase().equals("SUN") && (data & 0x2000000L)==0x2000000L)
			return readFile(fileName);
		 // Each NO keyword here tests the same bit as its partner but requires it to be clear, so
		 // exactly one of the pair passes on any day.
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
		 // Both the MONTHU bit and the SHACHARITTACHANUN bit must be set.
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
		 // This passes only when 0x10000, 0x80 and 0x100 are all clear. NOTFILIN below is its
		 // exact complement, so every day picks exactly one of the two.
		 if (conditionString.toUpperCase().compareTo("TFILIN")==0 &&  ((data & 0x10000L)==0L) && ((data & 0x80L)==0L) && ((data & 0x100L)==0L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("NOTFILIN")==0 &&  (((data & 0x10000L)==0x10000L) || ((data & 0x80L)==0x80L) || ((data & 0x100L)==0x100L)))
			 return readFile(fileName);
		if (conditionString.toUpperCase().equals("SUCOT") &&  ((data & 0x80L)==0x80L))
		 return readFile(fileName);
		// This needs the SUCOT bit and the SUN bit, and getSucotDay() must be 2.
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
		 // NOGEDALYA passes when its own bit 0x1000000 is set. It is not the clear form of the
		 // GEDALYA bit 0x4000000000000.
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
		 // Only this keyword ignores data. It passes when getChanukaDay() returns 0 or 1, and it
		 // calls getChanukaDay() twice.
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
		 // The L is needed on 0x80000000L. Without it the int literal is negative and widens to
		 // 0xFFFFFFFF80000000, which would make the test match unrelated high bits.
		 if (conditionString.toUpperCase().equals("HALLEL") &&  (data & 0x80000000L)==0x80000000L)
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("FULLHALLEL") &&  (data & 0x100000000L)==0x100000000L)
			 return readFile(fileName);
		 // This needs the vaanenu flag and the WINTERBRACHA bit 0x8000.
		 if (conditionString.toUpperCase().equals("VAANENU") &&  (vaanenu && (data & 0x8000L)==0x8000L))
			 return readFile(fileName);		
		 if (conditionString.toUpperCase().equals("DOCTOR") &&  (doctor))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("SHATZ") &&  (shatz))
			 return readFile(fileName);		
		 if (conditionString.toUpperCase().equals("NOSHATZ") &&  (!shatz))
			 return readFile(fileName);		
		 // MAGDIL and MIGDOL are complements on bit 0x2000000000. NOMUSAF and MUSAF below read
		 // that same bit.
		 if (conditionString.toUpperCase().equals("MAGDIL") &&  ((data & 0x2000000000L)==0L))
			 return readFile(fileName);		    	
		 if (conditionString.toUpperCase().equals("MIGDOL") &&  ((data & 0x2000000000L)==0x2000000000L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("LAMNATZEACH") &&  ((data & 0x4000000000L)==0x4000000000L))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOLAMNATZEACH") &&  ((data & 0x4000000000L)==0L))
				 return readFile(fileName);		
		 // This needs both the LAMNATZEACH bit and the MONTHU bit.
		 if (conditionString.toUpperCase().equals("LERECHAPAYIM") &&  (((data & 0x4000000000L)==0x4000000000L) && ((data & 0x800000L)==0x800000L)))
			 return readFile(fileName);
		 // This passes only when both the TISHAABEAV bit and the MUSAF bit are clear.
		 if (conditionString.toUpperCase().equals("SHIRSHELYOMATEND") &&  (((data & 0x10000L)==0L) && ((data & 0x2000000000L)==0L)))
			 return readFile(fileName);
		 // SHIROPEND needs the MUSAF bit, 8 and 0x10 all clear. SHIROPENND below passes when any
		 // of them is set, so the two never both pass.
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
		 // compareTo(...)==0 behaves the same as equals here. Keywords may begin with digits.
		 if (conditionString.toUpperCase().compareTo("17TAMMUZ")==0 &&  (((data & 0x800000000000L)==0x800000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("GEDALYA")==0 &&  (((data & 0x4000000000000L)==0x4000000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("10TEVET")==0 &&  (((data & 0x2000000000000L)==0x2000000000000L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().compareTo("ESTER")==0 &&  (((data & 0x1000000000000L)==0x1000000000000L)))
				 return readFile(fileName);
		 // AVEL needs the avel flag with 0x100 and 0x80 clear. NOAVEL below is its exact
		 // complement.
		 if (conditionString.toUpperCase().equals("AVEL") &&  (avel) && ((data & 0x100L)==0L) && (((data & 0x80L)==0L)))
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("NOAVEL") &&  (!avel || ((data & 0x100L)==0x100L) || (((data & 0x80L)==0x80L))))
 			return readFile(fileName);
		 // CHUL and ISRAEL split on the chul flag alone, so exactly one of them passes.
		 if (conditionString.toUpperCase().equals("CHUL") &&  (chul))
			return readFile(fileName);
		 if (conditionString.toUpperCase().equals("ISRAEL") &&  (!chul))
				return readFile(fileName);	
		 if (conditionString.toUpperCase().equals("KIPUR") && (((data & 0x400L)==0x400L)))
			 return readFile(fileName);
		 if (conditionString.toUpperCase().equals("11TISHREI") && (((data & 0x800L)==0x800L)))
			 return readFile(fileName);
		 // This needs the KIPUR bit and the FRI bit 0x40000000.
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

}
