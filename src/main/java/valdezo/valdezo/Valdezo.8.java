package valdezo.valdezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import java.util.Hashtable;
import java.util.Vector;

public class Valdezo extends Activity {

	/**
	 * Static, so it is shared by every instance of the activity.
	 */
	public static Modes mode = null;
	public int font=0;
	public int ratio;
	public int letterHeight = 0;
	public Typeface tf;
	public int[] widths;
	public Bitmap[] letters;
	public boolean nightMode = false;
	int m_width;
	int m_length;
	int m_position;
	int m_start;
	String m_txt;
	public boolean reverse = false;
	public Hashtable <Long, Bitmap> coloredLetters;
	public long dayData;
	public long nextDayData;
	public boolean censor;
	public Page curPage;
	public boolean defaultPressed;
	public View.OnClickListener settingsSaveListener,settingsCancelListener,minchaNextDayListener,minchaPrevDayListener,arvitNextDayListener,arvitPrevDayListener;

	public enum Modes { MAIN, NUSACH,TFILAMENU,TFILA,HELP,ABOUT,SETTINGS,ZMANIM}

	public void setDayData(){
		dayData = getDayData();
		nextDayData = getDayData(1);
		setTickerAndSun();
	}
	
	public String toTwoDigits(int min){
		return ((min<10?"0":"") + min);
	}
	
	public int toHour(  int s){
		return s/3600;
	}

	public int toMinute(int sec){
		return (sec%3600)/60;
	}
	
	/**
	 * With reverse, both digit strings and their order are flipped. For example, 3725 s gives
	 * "1:02", or "20:1" when reversed. Seconds are dropped and hours do not wrap at 24.
	 */
	public String toTime(int sec){
		StringBuffer sbHour = new StringBuffer(Integer.toString(toHour(sec)));
		String hour = (!reverse) ?  sbHour.toString() :sbHour.reverse().toString();
		StringBuffer sbMin = new StringBuffer(toTwoDigits(toMinute(sec)));
		String min = (!reverse) ? sbMin.toString() :  sbMin.reverse().toString();
		return ( !reverse ? hour+":"+min :  min+":"+hour);
	}
	
	private Bitmap getImageByRatio(Bitmap b, int ratio) {
		// No filtering: each source pixel becomes a ratio by ratio block.
		return Bitmap.createScaledBitmap(b, b.getWidth() * ratio, b.getHeight() * ratio, false);
	}

	/**
	 * Draws right to left: x is the right edge and moves left after each glyph. Marks do not
	 * advance x; they are placed against the previous letter, or against '\0' (width 0) if none
	 * came before.
	 */
	final void drawString(String str,Canvas c,int x,int y,byte r,byte g,byte b){
		// Matches the starting width of 2 in getWidthOfString.
		x-=2;
		char[] letters = str.toCharArray();
		char prevInd = '\0';
		for(int i=0;i<letters.length;i++){
			// '~' is drawn as '-' when censored, otherwise dropped.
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
					if(bmp == null){
						Log.d(str+"",str+"");
						continue;
					}
						
					c.drawBitmap(bmp,x-getWidthOfChar(letters[i]),y,null);
					// Letter gap is (3 - font) * ratio, e.g. font 1 and ratio 2 give 4 px.
					x -= getWidthOfChar(letters[i]) + (3 - font)*ratio;
					prevInd = letters[i];
				}
				else{
					Bitmap bmp = getDifferentColor(letters[i],r,g,b);
					if(bmp == null){
						Log.d(str+"",str+"");
						continue;
					}
					c.drawBitmap(bmp,x-getWidthOfChar(letters[i])-getWidthOfNikud(letters[i],prevInd)+(3 - font)*ratio,y+getHeightOfNikud(letters[i],prevInd),null);
				}
			}
		}
	}

	/**
	 * Must advance exactly as drawString does, or split() wraps at a different width from the one
	 * drawn.
	 */
	private int getWidthOfString(String mStr){
		int width = 2;
		char[] letters = mStr.toCharArray();
		for(char c:letters){
			if(c == ' ')
				width += ratio*4;
			else if(c != '\r' && !isNikud(c))
				width += getWidthOfChar(c) + (3 - font)*ratio;
		}
		return width;
	}
	private boolean isNikud(char c){
		int index = getIndexOfChar(c);
		return (index >= 37 && index <= 51);
	}

	private int getWidthOfChar(char c){
		if(getIndexOfChar(c)!=-1)
			return widths[getIndexOfChar(c)];
		else if(c == '~' && censor)
			return getWidthOfChar('-');
		else
			return 0;
	}

	/**
	 * Returns a horizontal offset, usually negative, from the letter's drawing position. Integer
	 * halves truncate: letter 20, mark 6 gives -(10 + 3) = -13 for under-letter marks and -(10 -
	 * 3) = -7 by default.
	 */
	private int getWidthOfNikud(char ind,char ind2){//returns the space the nikud takes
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
	 * Offsets are added to the letter's y. An unlisted dagesh pairing gives 0, the letter's top
	 * row.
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
	 * The order of this string fixes the index into widths and letters, and isNikud treats
	 * positions 37 to 51 as marks, so inserting or moving a character shifts all three. A
	 * character not in the string gives -1.
	 */
	public int getIndexOfChar(char c){
		return "\u05d0\u05d1\u05d2\u05d3\u05d4\u05d5\u05d6\u05d7\u05d8\u05d9\u05db\u05dc\u05de\u05e0\u05e1\u05e2\u05e4\u05e6\u05e7\u05e8\u05e9\u05ea\u05da\u05dd\u05df\u05e3\u05e5.,:'()[]-\"\u05b0\u05b1\u05b2\u05b3\u05b4\u05b5\u05b6\u05b7\u05b8\u05c2\u05c1\u05b9\u05bc\u05bbK?;".indexOf(c);
	}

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
	 * Text of length 0 or 1 yields no lines.
	 */
	private boolean hasMoreLines(){
		if(m_position < m_length - 1)
			return true;
		else
			return false;
	}

	private String nextLine(){
		int len = m_txt.length();
		int m_next = next();
		if(m_start >= len || m_next > len)
			return null;

		String result = m_txt.substring(m_start,m_next);
		m_start = m_next;
		// Steps past one separating space or newline so the next line does not start with it.
		// m_position moves with m_start to keep them in step.
		if(m_txt.length()-1 > m_start &&(m_txt.charAt(m_start) == '\n' || m_txt.charAt(m_start) == ' ')){
			m_position++;
			m_start++;
		}

		return result;
	}

	/**
	 * Greedy wrap: adds word by word while the measured width stays within m_width, and a newline
	 * forces a break. If nothing was found to break at, the break falls at pos, so a word wider
	 * than the line stays whole on one line.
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

		// The whole remainder fits, so the line runs to the end of the text.
		if(pos == m_length && len <= m_width)
			m_position = pos;
		else{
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
	 * Returns the nearer of the next space or newline at or after curPos, or m_length if neither
	 * exists.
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

	private Bitmap getDifferentColor(char l,byte r,byte g,byte b){
		int index = getIndexOfChar(l);

		// The cache key packs font, glyph index and colour, so each combination is built once per
		// table. Night mode is not part of the key.
		long hash = ((long)font<<32) + (index<<24) + (r<<16) + (g<<8) + b;

		if(coloredLetters == null)
			coloredLetters = new Hashtable <Long,Bitmap>();
		else if(coloredLetters.get(hash) != null)//already exists
			return coloredLetters.get(hash);

		Bitmap bitmap;

		// Black reuses the stored glyph bitmap itself, so the cache holds the same object as
		// letters[index].
		if(r == 0 && g == 0 && b == 0){
			try{
				// An index of -1 throws here and returns null; drawString then skips that
				// character.
				bitmap = letters[index];
			}catch(Exception e){
				Log.d(l+"",l+"");
				return null;
			}
		}
		else{
			int pixel = Color.rgb(r&0xff,g&0xff,b&0xff);

			try{
				bitmap = letters[index];
			}catch(Exception e){
				Log.d(""+l,""+l);
				return null;
			}

			// setPixel needs a mutable bitmap, so recolouring works on an ARGB_8888 copy.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			int color;
			for(int x=0;x<bitmap.getWidth();x++){
				for(int y=0;y<bitmap.getHeight();y++){
					color = bitmap.getPixel(x, y);

					// Night mode recolours any pixel with a channel at 0xff. Day mode recolours
					// every pixel that is not pure white. Alpha is ignored in both.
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

	public Bitmap negativeImage(Bitmap b){
		ColorMatrix cmNeg = new ColorMatrix();
		// Each of R, G and B becomes 255 minus itself; alpha is kept.
		cmNeg.set(new float[] { -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 });
		ColorMatrixColorFilter cmCFNeg = new ColorMatrixColorFilter(cmNeg);
		Bitmap bmpResult = b.copy(Bitmap.Config.ARGB_8888, true);
		Paint ptNeg = new Paint();
		ptNeg.setColorFilter(cmCFNeg);
		Canvas cResult = new Canvas(bmpResult);
		cResult.drawBitmap(bmpResult, 0, 0, ptNeg);

		return bmpResult;
	}
	/**
	 * Returns null for modes not listed, so onKeyDown passes the key to the default handling.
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
			// Leaving settings asks save, don't save or cancel instead of going back directly.
			showDialog(0);
			return true;
		default:
			break;
		}
		return null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Boolean b = goBack();
			if(b != null)
				return b;
		}
		else if((keyCode == 19 || keyCode == 20 || keyCode == 21 || keyCode == 22) && (mode == Modes.TFILA || mode == Modes.HELP) && font != 3)
			return this.curPage.onKeyDown(keyCode,event);
		else if(keyCode == KeyEvent.KEYCODE_MENU && (mode == Modes.TFILA || mode == Modes.HELP))
			return this.curPage.onKeyDown(keyCode,event);
		// The key is always reported as handled, even after default handling.
		super.onKeyDown(keyCode, event);
		return true;
	}

	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(contextMenu, view, info);
		curPage.createContext(contextMenu);
	}

	public boolean onContextItemSelected(MenuItem item) {
		curPage.contextSelect(item);
		return true;
	}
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
			// Copies the current window attributes so that only the width changes.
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
	 * A sunset earlier than sunrise is taken as the next day. Result is seconds per twelfth of
	 * daylight: 21600 to 64800 gives 3600.
	 */
	public float temporaryHour(int sunrise,int sunset) {
		if (sunset < sunrise) {
			sunset += 24*3600;
		}

		float tempHour = ((float)(sunset - sunrise)/(float)12);

		return tempHour;
	}
}
