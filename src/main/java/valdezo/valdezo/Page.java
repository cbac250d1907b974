/*
 * Shows a text file from the Valdezo activity as a scrollable page, expanding a small line markup
 * and offering a menu that jumps to its headings. The constructor reads the file. The first onDraw
 * only paints a placeholder message and asks for a redraw. The second splits the text into lines,
 * runs initiateText (which calls parse on each line and edits the list in place) and builds the
 * child views once. With mgr.font of 3 or more the lines become one HTML string in a single
 * TextView, where SkipTagHandler hides heading markers; otherwise each line becomes a TfilaRow
 * coloured from coloreds, and headings collected in skips drive createContext and contextSelect.
 */
package valdezo.valdezo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Vector;

import org.xml.sax.XMLReader;

public class Page extends ObservableScrollView
{
	/**
	 * The owning activity, cast from the constructor's context; it supplies file reading, display
	 * settings, typefaces and the date-dependent values used by parse.
	 */
	Valdezo mgr;
	/**
	 * Two-stage draw state: the first draw clears firstTime and sets secondTime, and the second
	 * draw builds the content and clears secondTime, so the build runs once.
	 */
	boolean firstTime = true;
	boolean secondTime = false;
	String finalText;
	/**
	 * Raw file text with "\r\n" appended; splitByNL therefore leaves a trailing "\r" on each line
	 * and an empty last element.
	 */
	String fileContents;
	/**
	 * Working line list that initiateText rewrites in place, replacing markup lines with their
	 * expansion and wrapping plain lines in the row path.
	 */
	Vector<String> splitByLines;
	/**
	 * Colour changes keyed by line index, used only in the row path (font below 3) and handed to
	 * every TfilaRow.
	 */
	Vector<Colored> coloreds = new Vector<Colored>();
	/**
	 * Headings in the order parse meets them, each with the line index it had when found; read by
	 * createContext.
	 */
	Vector<Skip> skips = new Vector<Skip>();
	/**
	 * Optional spacer from addStub; the row path adds the view itself, while the TextView path
	 * only adds stubHeight to its top padding.
	 */
	View stub = null;
	int stubHeight = 0;
	String fname;
	/**
	 * Only forceDay gets an initializer here; the two colours are set in the constructor from
	 * night mode. forceDay is passed to every date-dependent lookup in parse.
	 */
	int canvasColor, textColor, forceDay = 0;
	TextView tv; 
	int X = 0;
	int Y = 0;
	int I = 0;
	
	/**
	 * Builds the phrase for day number omerHebDay from fixed Hebrew pieces: sdays holds the words
	 * for units 1 to 9 and sweeks those for tens 1 to 4, with index 0 empty in both. Indexing
	 * limits the input to 0 through 49: 50 or more overruns sweeks, and a negative value overruns
	 * sdays. The result always ends with a period.
	 */
	public static String getOmerString(int omerHebDay, String stype)
	{
		String sdays[] = { "", "\u05d0\u05b6\u05d7\u05b8\u05d3", "\u05e9\u05c1\u05b0\u05e0\u05b7\u05d9\u05b4\u05dd",
				"\u05e9\u05b0\u05c1\u05dc\u05b9\u05e9\u05c1\u05b8\u05d4",
				"\u05d0\u05b7\u05e8\u05b0\u05d1\u05bc\u05b8\u05e2\u05b8\u05d4", "\u05d7\u05b2\u05de\u05b4\u05e9\u05c1\u05bc\u05b8\u05d4",
				"\u05e9\u05c1\u05b4\u05e9\u05bc\u05c1\u05b8\u05d4", "\u05e9\u05c1\u05b4\u05d1\u05b0\u05e2\u05b8\u05d4",
				"\u05e9\u05c1\u05b0\u05de\u05d5\u05b9\u05e0\u05b8\u05d4", "\u05ea\u05bc\u05b4\u05e9\u05c1\u05b0\u05e2\u05b8\u05d4" };
		String sweeks[] = { "", "\u05e2\u05b8\u05e9\u05c2\u05b8\u05e8",
				"\u05d5\u05b0\u05e2\u05b6\u05e9\u05c2\u05b0\u05e8\u05b4\u05d9\u05dd",
				"\u05d5\u05bc\u05e9\u05c1\u05b0\u05dc\u05b9\u05e9\u05b4\u05d9\u05dd",
				"\u05d5\u05b0\u05d0\u05b7\u05e8\u05b0\u05d1\u05bc\u05b8\u05e2\u05b4\u05d9\u05dd" };

		String soptional = "";
		// stype picks the optional word: "s" and "em" share one, "a" gets the other, and any other
		// value gets none. "em" puts it right after the day count; "a" and "s" put it at the end.
		if (stype.equals("s") || stype.equals("em"))
			soptional = "\u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";
		else if (stype.equals("a"))
			soptional = "\u05d1\u05bc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8";

		String stitle;
		// Days 1, 2, 10, 11 and 12 are fixed phrases; 3 to 9 use sdays; 13 and above combine
		// units, tens and a week count.
		if (omerHebDay == 1)
			stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3 " + soptional;
		else if (omerHebDay == 2)
			stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd " + soptional;
		else if (omerHebDay < 10)
		{
			stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd " + sdays[omerHebDay] + " \u05d9\u05b8\u05de\u05b4\u05d9\u05dd ";
			if (stype.equals("em")) stitle += soptional;
			// From day 7 a one-week clause is added, and days 8 and 9 get fixed endings; spacing
			// depends on where the optional word goes.
			if (omerHebDay >= 7)
			{
				if (stype.equals("em")) stitle += " ";
				stitle += "\u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3";
				if (omerHebDay == 8)
					stitle += " \u05d5\u05b0\u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3";
				else if (omerHebDay == 9)
					stitle += " \u05d5\u05bc\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
				if (stype.equals("a") || stype.equals("s"))
					stitle += " ";
			}	
			if (stype.equals("a") || stype.equals("s"))
				stitle += soptional;
		}
		else if (omerHebDay == 10)
		{
			if (stype.equals("em"))
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e2\u05b2\u05e9\u05c2\u05b8\u05e8\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8 \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05bc\u05e9\u05c1\u05b0\u05dc\u05b9\u05e9\u05c1\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
			else 
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e2\u05b2\u05e9\u05c2\u05b8\u05e8\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05bc\u05e9\u05c1\u05b0\u05dc\u05b9\u05e9\u05c1\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd " + soptional;
		}
		else if (omerHebDay == 11)
		{
			if (stype.equals("em"))
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05d0\u05b7\u05d7\u05b7\u05d3 \u05e2\u05b8\u05e9\u05c2\u05b8\u05e8 \u05d9\u05d5\u05b9\u05dd \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8 \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05b0\u05d0\u05b7\u05e8\u05b0\u05d1\u05bc\u05b8\u05e2\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
			else 
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05d0\u05b7\u05d7\u05b7\u05d3 \u05e2\u05b8\u05e9\u05c2\u05b8\u05e8 \u05d9\u05d5\u05b9\u05dd \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05b0\u05d0\u05b7\u05e8\u05b0\u05d1\u05bc\u05b8\u05e2\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd " + soptional;
		}
		else if (omerHebDay == 12)
		{
			if (stype.equals("em"))
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e9\u05c1\u05b0\u05e0\u05b5\u05d9\u05dd \u05e2\u05b8\u05e9\u05c2\u05b8\u05e8 \u05d9\u05d5\u05b9\u05dd \u05dc\u05b8\u05e2\u05b9\u05de\u05b6\u05e8 \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05b7\u05d7\u05b2\u05de\u05b4\u05e9\u05c1\u05bc\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
			else 
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd \u05e9\u05c1\u05b0\u05e0\u05b5\u05d9\u05dd \u05e2\u05b8\u05e9\u05c2\u05b8\u05e8 \u05d9\u05d5\u05b9\u05dd \u05e9\u05c1\u05b6\u05d4\u05b5\u05dd \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5\u05b7\u05d7\u05b2\u05de\u05b4\u05e9\u05c1\u05bc\u05b8\u05d4 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd " + soptional;
		}
		else
		{
			// Example, day 23: rem is 3 and 23 / 10 is 2, giving sdays[3] then sweeks[2]. For a
			// multiple of ten, substring(2) drops the first two characters of the tens word.
			int rem = omerHebDay % 10;
			if (rem == 0)
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd " + sweeks[omerHebDay / 10].substring(2) + " \u05d9\u05d5\u05b9\u05dd ";
			else
				stitle = "\u05d4\u05b7\u05d9\u05bc\u05d5\u05b9\u05dd " + sdays[rem] + " " + sweeks[omerHebDay / 10] + " \u05d9\u05d5\u05b9\u05dd ";
			if (stype.equals("em")) stitle += soptional + " ";
			stitle += "\u05e9\u05c1\u05b6\u05d4\u05b5\u05dd ";
			// Days 13 to 20 get a fixed one-week or two-week phrase. The joining letter before the
			// units word takes one of three marks, chosen by whether the remainder mod 7 is 4 or
			// 6, is 5, or is anything else.
			if (omerHebDay < 14)
			{
				stitle += "\u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05b7 \u05d0\u05b6\u05d7\u05b8\u05d3 \u05d5" + (((omerHebDay % 7) == 4 || (omerHebDay % 7) == 6) ? "\u05b0" : "\u05b7" ) + sdays[omerHebDay % 7] + " \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
			}			
			else if (omerHebDay >= 14 && omerHebDay < 21)
			{
				stitle += "\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05d5\u05b9\u05ea";
				if (omerHebDay == 15)
					stitle += " \u05d5\u05b0\u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3";
				else if (omerHebDay == 16)
					stitle += " \u05d5\u05bc\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
				else if (omerHebDay != 14)
					stitle += " \u05d5" + (((omerHebDay % 7) == 4 || (omerHebDay % 7) == 6) ? "\u05b0" : ((omerHebDay % 7) == 5 ? "\u05b7" : "\u05bc") ) + sdays[omerHebDay % 7] + " \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
			}
			else
			{
				// From day 21 the week count is sdays[day / 7] and the remainder is day % 7. For
				// day 23 that is three weeks, and remainder 2 takes the fixed two-days ending; a
				// remainder of 0 adds nothing.
				stitle += sdays[(omerHebDay / 7)] + " \u05e9\u05c1\u05b8\u05d1\u05d5\u05bc\u05e2\u05d5\u05b9\u05ea";
				if ((omerHebDay % 7) == 1)
					stitle += " \u05d5\u05b0\u05d9\u05d5\u05b9\u05dd \u05d0\u05b6\u05d7\u05b8\u05d3";
				else if ((omerHebDay % 7) == 2)
					stitle += " \u05d5\u05bc\u05e9\u05c1\u05b0\u05e0\u05b5\u05d9 \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
				else if ((omerHebDay % 7) != 0)
					stitle += " \u05d5" + (((omerHebDay % 7) == 4 || (omerHebDay % 7) == 6) ? "\u05b0" : ((omerHebDay % 7) == 5 ? "\u05b7" : "\u05bc") ) + sdays[omerHebDay % 7] + " \u05d9\u05b8\u05de\u05b4\u05d9\u05dd";
			}
			if (stype.equals("a") || stype.equals("s"))
				stitle += " " + soptional;
		}
		stitle += ".";
		return stitle;
	}

	Canvas g;

	/**
	 * Creates a full-width spacer of the given height. It only takes effect if called before the
	 * second draw, because onDraw reads stub and stubHeight only then.
	 */
	public void addStub(final int height)
	{
		stub = new View(getContext());
		stub.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
		stubHeight = height;
	}
	
	/**
	 * The context must be a Valdezo, or the cast throws ClassCastException.
	 */
	public Page(String fname, Context context, int forceDay)
	{
		super(context);
		mgr = (Valdezo)context;
		this.fname = fname;
		// The file is read once, here; the text is not reread on later draws.
		this.fileContents = mgr.readFile(fname);
		this.fileContents += "\r\n";
        tv = new TextView(mgr); 
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		setPadding(5, 0, 5, 0);
		// Night mode swaps the background and text colours; both the placeholder and the built
		// views use these two values.
		canvasColor = (mgr.nightMode) ? Color.BLACK : Color.WHITE;
		textColor = (mgr.nightMode) ? Color.WHITE : Color.BLACK; 
		this.forceDay = forceDay;
		setBackgroundColor(canvasColor);
		setFadingEdgeLength(10);
	}

	@Override public void onDraw(Canvas canvas) 
	{
		try
		{
			// First draw: paints a fixed message centred in the clip bounds, reversed when
			// mgr.reverse is set. It then requests another draw and returns without drawing
			// children.
			if (firstTime)
			{
				canvas.drawColor(canvasColor);
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setTypeface(mgr.tf);
				p.setTextSize(40);
				p.setTextAlign(Paint.Align.CENTER);
				p.setColor(textColor);
				canvas.drawText((mgr.reverse) ? "...\u05d4\u05dc\u05d9\u05e4\u05ea \u05df\u05e2\u05d5\u05d8" : "\u05d8\u05d5\u05e2\u05df \u05ea\u05e4\u05d9\u05dc\u05d4...", Math.abs(canvas.getClipBounds().width()) / 2, Math.abs(canvas.getClipBounds().height()) / 2, p);
				firstTime = false;
				secondTime = true;
				invalidate();	
				return;
			}
			if (secondTime)
			{			
				// The canvas is kept in g because initiateText reads its clip width to wrap lines
				// in the row path.
				this.g = canvas;
			
				splitByLines = splitByNL(fileContents);
					
				initiateText();

			  	if (mgr.font >= 3) {
                    // Text size in sp grows with mgr.ratio: a ratio of 3 gives 4*3+14 = 26.
                    int ratio = 4*mgr.ratio + 14;

					StringBuilder sb = new StringBuilder("<span></span>");

					// When mgr.censor is set, '~' becomes a non-breaking hyphen; otherwise every
					// '~' is removed.
					String hy = "\u2011";
					if (mgr.censor == false) hy = "";
                    for (int i = 0; i < splitByLines.size(); ++i)
                    {
                        String line = splitByLines.elementAt(i).trim();

                        // Lines are trimmed, so leading blanks are lost and lines that
                        // initiateText turned into " " become empty. 'K', ';' and one
                        // two-character pair are mapped to other code points, and each line ends
                        // with <br>.
                        sb.append(line.replace('K', '\u05c7').replace("~", hy).replace(';', '\u05c3').replace("\u05d5\u05c2", "\u05d5\u05ba")).append("<br>");
                    }
                    // Font 3 and any value not listed fall to the default case and use ezraTF.
                    switch (mgr.font) {
                        case 3:
                        default:
                            tv.setTypeface(mgr.ezraTF);
                            break;
                        case 4:
                            tv.setTypeface(mgr.hadasimTF);
                            break;
                        case 5:
                            tv.setTypeface(mgr.shofarTF);
                            break;
                        case 6:
                            tv.setTypeface(mgr.alefTF);
                            break;
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ratio);
                    finalText = sb.toString();
                    // The handler turns each <skip> element that parse emitted into a hidden span,
                    // so the marker text stays in the string but takes no space.
                    tv.setText(Html.fromHtml(finalText, null, new SkipTagHandler()));

                    tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop() + stubHeight, tv.getPaddingRight(), tv.getPaddingBottom());
                    this.addView(tv);

                    tv.setGravity(Gravity.RIGHT);
                    tv.setBackgroundColor(canvasColor);
                    tv.setTextColor(textColor);
                } else {
                    LinearLayout ll = new LinearLayout(mgr);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    if (stub != null) ll.addView(stub);
                    // A row built with null lists and index -1 goes first, as a top margin.
                    ll.addView(new TfilaRow(mgr, null, null, -1));//empty line for a margin...
                    for (int j = 0; j < splitByLines.size(); ++j) {
                        // Every row gets the whole line list, the colour list and its own index.
                        TfilaRow tr = new TfilaRow(mgr, splitByLines, coloreds, j);
                        ll.addView(tr);
                    }
                    addView(ll);
                }
                secondTime = false;
            }
        	super.onDraw(canvas);
		}
		catch(Exception e){e.printStackTrace();}
    }
	
	/**
	 * The text markup. Each line is text, or one of (blanks around it ignored):
	 *   {{name}}        the lines of the text file name, marked up the same way
	 *   {{name|COND}}   the same, only when the readFile keyword COND holds for the page's day
	 *   #title          a heading in the heading colour, listed in the skip menu
	 *   ([ ... ])       the lines between these two in the special colour
	 * and anywhere in a line $OMER, $KRIA, $NAMES, $DAY and $CHANUKA stand for the omer count,
	 * the Torah reading, the names of the sick, the weekday (1 is Sunday) and the Chanuka candle.
	 * Returns null for a text line, else the text that takes line i's place ("" drops it).
	 */
	String parse(Vector<String> lines, int i)
	{
		String l = lines.elementAt(i);
		// Substitution runs before the markup tests and is written back into the list, so the
		// expanded text is what later steps see. $KRIA and $NAMES are replaced on any line that
		// holds a '$'.
		if (l.indexOf('$') >= 0)
		{
			if (l.contains("$OMER")) l = l.replace("$OMER", getOmerString(mgr.getOmerDay(forceDay), mgr.nusach));
			if (l.contains("$DAY")) l = l.replace("$DAY", "" + (mgr.getWeekDay() + 1));
			if (l.contains("$CHANUKA")) l = l.replace("$CHANUKA", "" + mgr.getChanukaDay());
			l = l.replace("$KRIA", "" + mgr.getNowKria()).replace("$NAMES", mgr.doctorNames);
			lines.setElementAt(l, i);
		}
		String t = l.trim(), title = t.startsWith("#") ? t.substring(1).trim() : null;
		if (t.startsWith("{{") && t.endsWith("}}"))
		{
			// The part after '|' is the condition passed to readFile; any further '|' pieces are
			// ignored. initiateText splits the returned text and parses it again, so included
			// files can include others.
			String[] a = t.substring(2, t.length() - 2).split("\\|");
			return a.length > 1 ? mgr.readFile(a[0], a[1], forceDay) : mgr.readFile(a[0]);
		}
		if (title == null && !t.equals("([") && !t.equals("])")) return null;
		// c is the heading colour for '#', the special colour for "([", and null for "])", which
		// ends the current colour.
		Colored c = title != null ? mgr.koteretText : t.equals("([") ? mgr.specialText : null;
		// The index is the heading's place in the list at this point. Since initiateText has
		// already expanded and wrapped every earlier line, in the row path it equals the row
		// number that contextSelect multiplies by the row height.
		if (title != null) skips.add(new Skip(i, title));
		if (mgr.font >= 3)
		{
			// Channels are signed bytes, so they are masked with 0xff: a byte of -1 prints as
			// "ff". A null colour gives a closing tag instead.
			String font = c == null ? "</font>" : String.format("<font color='#%02x%02x%02x'>", c.r & 0xff, c.g & 0xff, c.b & 0xff);
			return title == null ? font : "<skip>||" + i + "</skip>" + font + title + "</font>";
		}
		// Row path: records the colour change at line i, with an all-zero entry marking "])".
		coloreds.add(c == null ? new Colored(i, (byte) 0, (byte) 0, (byte) 0) : new Colored(i, c.r, c.g, c.b));
		// The heading text plus "\n])" is split by initiateText into a title line and a "])" line,
		// so the heading colour ends right after the title. A return of "" makes initiateText drop
		// the line.
		return title == null ? "" : title + "\n])";
	}

    /**
     * Splits on "\n" only, so "\r" stays on each piece: "a\r\nb" gives "a\r" and "b". Empty text
     * gives an empty list, and text ending in "\n" gives a final "".
     */
    private Vector<String> splitByNL(String text){
		Vector<String> splitByLines = new Vector<String>();
		if (text.compareTo("")!=0){
			int i;
			i=text.indexOf("\n");
			while (i>=0){
				splitByLines.addElement(text.substring(0,i));
				text=text.substring(i+"\n".length());
				i=text.indexOf("\n");
			}
			splitByLines.addElement(text);
		}
		return splitByLines;    	
    }
    /**
     * Walks splitByLines while replacing entries, adjusting i so that each inserted piece is
     * either re-parsed or skipped as intended.
     */
    public void initiateText(){
    	int i;
    	String temp;
		for (i=0;i<splitByLines.size();i++){
			temp = parse(splitByLines,i);
			if (temp==null)
			{		
				temp=splitByLines.elementAt(i);
				// A line holding only "\r" is a blank line of a CRLF file and becomes " ", so it
				// stays as an empty row.
				if (temp.equals("\r"))
				{
					splitByLines.removeElementAt(i);
					splitByLines.insertElementAt(" ",i);
				}
				else if (mgr.font<3)
				{
					Vector<String> splitByNL;
					// Row path only: wraps the line to the canvas clip width minus 25 and puts the
					// pieces in its place. Example: three pieces at i = 5 go to 5, 6 and 7, and i
					// becomes 7, so the loop continues at 8 without re-parsing them. For an empty
					// line, i-- makes the loop visit index i again.
					splitByNL= mgr.split(temp,Math.abs(g.getClipBounds().width())-25);
					splitByLines.removeElementAt(i);
					for (int j=0;j<splitByNL.size();j++)
						splitByLines.insertElementAt(splitByNL.elementAt(j), i+j);
					if (temp.compareTo("")!=0)
						i=i+splitByNL.size()-1;
					else i--;
				}
			}else{
				if (temp.equals("\r"))
				{
					splitByLines.removeElementAt(i);
					splitByLines.insertElementAt(" ",i);
				}
				else
				{
					// Markup results are split on newlines and inserted, and i-- makes the loop
					// parse the first inserted piece again. That is how included text and the "])"
					// after a heading get handled. For "" nothing is inserted, so the next line
					// moves into slot i.
					Vector<String> splitByNL;
					splitByNL= splitByNL(temp);
					splitByLines.removeElementAt(i);
					for (int j=0;j<splitByNL.size();j++)
						splitByLines.insertElementAt(splitByNL.elementAt(j), i+j);
					i--;
				}
			}
		}
		System.gc();
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	// The menu key opens the heading menu. Returning false lets other handlers still see the
    	// event.
    	if (keyCode==KeyEvent.KEYCODE_MENU)
    	{
    		showContextMenu();
    		invalidate();
    	}
		return false;
}
	public void createContext(ContextMenu menu){
		menu.add(0, 0, 0, "להתחלה");
		for (int i=0;i<skips.size();i++){
			menu.add(skips.get(i).index, i, i, skips.get(i).text);
		}
	}
	/**
	 * The group id of the chosen item is the target line index, taken from createContext.
	 */
	public void contextSelect(MenuItem item){
		showBarAtFinish=true;
		I=item.getGroupId();
		// Row path: y = (letterHeight + (5 - font) * ratio) * I + (3 - font) * ratio. With
		// letterHeight 30, font 1, ratio 4 and I = 10, that is 46 * 10 + 8 = 468.
		if (mgr.font < 3)
			mySmoothScrollTo(0, ((mgr.letterHeight + (5 - mgr.font) * (mgr.ratio)) * I)
					+ (3 - mgr.font) * (mgr.ratio));
		else {
			// TextView path: finds the hidden "||index" marker in the text, maps its character
			// offset to a layout line and scrolls to that line's top. The first child is the
			// TextView, since it is the only child this path adds.
			String search = "||" + I;
			TextView t = (TextView) getChildAt(0);
			int index=t.getText().toString().indexOf(search);
			int line, top;
			line= t.getLayout().getLineForOffset(index);
			top=t.getLayout().getLineTop(line);
			mySmoothScrollTo(0, top);
		}
	}
	@Override
	public boolean isInEditMode() {
		return false;
	}
    /**
     * Measures zero width and draws nothing, so the text it covers takes no space in the layout.
     */
    public class NoDisplaySpan extends ReplacementSpan {

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        }// end draw

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt metrics) {
            return 0;
        }//end getSize

    }//end NoDisplaySpan

    /**
     * Html.fromHtml calls this for tags it does not know; only "skip" is acted on and others are
     * ignored.
     */
    public class SkipTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("skip")) {

                processText(opening, output);
            }
        }//end handler

        private void processText(boolean opening, Editable output) {
            final int len = output.length();

            // Opening tag: a zero-length MARK_MARK span at the current end records where the
            // hidden text starts.
            if (opening) {
                output.setSpan(new NoDisplaySpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                // Closing tag: the latest open mark gives the start; it is replaced by a hiding
                // span over the text added since. For "<skip>||12</skip>" the span covers "||12".
                // The flags are exclusive, so text added later stays visible.
                final Object obj = getLast(output, NoDisplaySpan.class);
                final int where = output.getSpanStart(obj);


                output.removeSpan(obj);

                // Hide the text between the tags, if any.
                if (where != len) {
                    output.setSpan(new NoDisplaySpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }//end processText

        /**
         * Searches from the last span back for one still flagged MARK_MARK. That is an open
         * marker, because closed ones are re-added as EXCLUSIVE_EXCLUSIVE. Returns null when none
         * is found.
         */
        private Object getLast(Editable text, Class kind) {
            Object[] spans = text.getSpans(0, text.length(), kind);

            if (spans.length == 0) {
                return null;
            }

            for (int i = spans.length; i > 0; i--) {
                if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return spans[i - 1];
                }
            }
            return null;
        }//end getLast
    }//end tag handler

}
