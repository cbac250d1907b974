/*
 * setLengthOfShas must run before getDaf, which takes the day modulo length. getDaf then walks the
 * tractates, subtracting each one's folio count, and number spells the folio in Hebrew letters.
 */
package valdezo.valdezo;

/**
 * Daf yomi: one folio a day through the Babylonian Talmud in the order of the printed editions,
 * each tractate from folio 2; Kinnim, Tamid and Middot go on from Meilah's numbering.
 */
public class Shas {
	static final String[] NAMES = {"ברכות", "שבת", "עירובין", "פסחים", "שקלים", "יומא", "סוכה", "ביצה", "ראש השנה", "תענית",
			"מגילה", "מועד קטן", "חגיגה", "יבמות", "כתובות", "נדרים", "נזיר", "סוטה", "גיטין", "קידושין", "בבא קמא", "בבא מציעא",
			"בבא בתרא", "סנהדרין", "מכות", "שבועות", "עבודה זרה", "הוריות", "זבחים", "מנחות", "חולין", "בכורות", "ערכין", "תמורה",
			"כריתות", "מעילה", "קינים", "תמיד", "מדות", "נדה"};
	/** Last folio of each tractate. */
	static final int[] LAST = {64, 157, 105, 121, 22, 88, 56, 40, 35, 31, 32, 29, 27, 122, 112, 91, 66, 49, 90, 82, 119, 119,
			176, 113, 24, 49, 76, 14, 120, 110, 142, 61, 34, 34, 28, 22, 25, 33, 37, 73};
	/** Days in a cycle. */
	static int length;

	public static void setLengthOfShas() {
		length = 0;
		for (int i = 0; i < LAST.length; i++)
			length += LAST[i] - first(i) + 1;
	}

	/**
	 * Indices 36 to 38 begin one past the previous tractate's last folio: index 36 runs 23 to 25,
	 * 37 runs 26 to 33, and 38 runs 34 to 37.
	 */
	static int first(int i) {
		return i >= 36 && i <= 38 ? LAST[i - 1] + 1 : 2;
	}

	/** Tractate and folio, in Hebrew, for a day counted from the start of a cycle. */
	public static String getDaf(int days) {
		// The double modulo keeps d in 0 to length-1 for negative days as well. For example, day
		// 62 is the first tractate's folio 64, and day 63 is the second tractate's folio 2.
		int d = (days % length + length) % length, i = 0;
		while (d > LAST[i] - first(i))
			d -= LAST[i] - first(i++) + 1;
		return NAMES[i] + " " + number(first(i) + d);
	}

	/** A number below 200 in Hebrew letters: 15 and 16 as ט"ו and ט"ז. */
	static String number(int n) {
		String s = n >= 100 ? "ק" : "";
		n %= 100;
		if (n == 15 || n == 16) return s + "ט" + (n == 15 ? "ו" : "ז");
		// Tens and units take letters by position; for example, 123 is the hundreds letter, then
		// the 2nd tens letter and the 3rd units letter.
		return s + (n >= 10 ? "יכלמנסעפצ".substring(n / 10 - 1, n / 10) : "") + (n % 10 > 0 ? "אבגדהוזחט".substring(n % 10 - 1, n % 10) : "");
	}
}
