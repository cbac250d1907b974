package valdezo.valdezo;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import java.util.Hashtable;

public class Valdezo extends Activity {
	public static Resources res;
	public Page curPage;
	public int defaultNusach;
	public int locale_gravity;
	public enum Modes { MAIN, NUSACH, TFILAMENU, TFILA, HELP, ABOUT, SETTINGS, ZMANIM }
	/**
	 * This is static, so the current screen is shared by every instance of the activity.
	 */
	public static Modes mode;
	public Bitmap[] letters;
	public int[] widths;
	public int letterHeight;
	public int ratio;
	public boolean nightMode, autoHide;
	public Hashtable<Long,Bitmap> coloredLetters;
	public Typeface tf;
	public int font;
	public long dayData, nextDayData;
	public boolean sunset, sunrise;
	public String nusach;
	public boolean defaultPressed;
	
	/**
	 * Letters load only for fonts below 3. Each font folder holds 54 images named 1.PNG to 54.PNG,
	 * and letters and widths must have at least 54 slots. On any exception, the entries loaded so
	 * far stay and later ones keep their old values.
	 */
	private void loadLetters() {
		try {
		if (font<3) {
		for (int i=0; i<54; i++) {
			letters[i] = getImageByRatio(BitmapFactory.decodeStream(this.getAssets().open("letters"+font+"/"+(i+1)+".PNG")),ratio);
			// Night mode inverts each scaled letter, and widths then records the final bitmap's
			// width.
			if (nightMode) letters[i] = negativeImage(letters[i]);
			widths[i] = letters[i].getWidth();
		}
		letterHeight = letters[0].getHeight();
		} } catch (Exception e) { e.printStackTrace(); }
		// Any colored letters built from the previous set are dropped.
		coloredLetters = null;
		System.gc();
	}

	public void showMain() {
		mode = Modes.MAIN;
		View mainScreen = getLayoutInflater().inflate(R.layout.main, null, false);
		Button nusachButton = (Button)mainScreen.findViewById(R.id.nusach);
		nusachButton.setTypeface(tf);
		nusachButton.setTextSize(30);
		// Picking the nusach by hand clears defaultPressed. Only the default button sets it.
		nusachButton.setOnClickListener(new View.OnClickListener() { public void onClick(final View v) { defaultPressed = false; showNusach(); } });
		Button defaultNusachButton = (Button)mainScreen.findViewById(R.id.defaultNusach);
		// A defaultNusach of 0 hides the button. Values 1, 2 and 3 map to "a", "s" and "em". Any
		// other value leaves the button visible with its layout text and no click handler.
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
		showViewWithBar(mainScreen,getString(R.string.app_name),false);
	}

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

	public void showTfilaMenu() {
		// After sunset the next day's flags apply, so the shacharit title and the omer button
		// follow the coming day. The candles check below reads both days directly and ignores
		// this.
		long dd = (sunset ? nextDayData : dayData);
		mode = Modes.TFILAMENU;
		View tfilaScreen = getLayoutInflater().inflate(R.layout.tfilamenu, null, false);
		Button shacharitButton = (Button)tfilaScreen.findViewById(R.id.shacharit);
		// day flag selecting the shacharit + musaf title
		String title = ((dd&0x2000000000L)==0 ? getString(R.string.shacharit) : getString(R.string.shacharit_musaf));
		shacharitButton.setText(title);
		shacharitButton.setTypeface(tf);
		shacharitButton.setTextSize(30);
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
		// nusach must be set before this runs, or equals throws. A value other than a, s or em
		// leaves the title as just the prefix.
		String t = String.format("%s ",getString(R.string.nusach));
		if (nusach.equals("a")) t += getString(R.string.ashkenaz);
		else if (nusach.equals("s")) t += getString(R.string.sfard);
		else if (nusach.equals("em")) t += getString(R.string.edot_mizrach);
		showViewWithBar(tfilaScreen,t,false);
	}
	
	public void showMincha() {
		// After sunset, mincha goes through dialog 1 instead of opening directly.
		if (sunset) showDialog(1);
		else showTfila("mincha",getString(R.string.mincha),0);
	}
	
	public void showArvit() {
		// Between sunrise and sunset, arvit goes through dialog 2 instead of opening directly.
		if (!sunset && sunrise) showDialog(2);
		else showTfila("arvit",getString(R.string.arvit),0);
	}

	public void showViewWithBar(final View view, String barText, final boolean skipButton) {
		// This scroll view ignores all touches, so only the listener code below ever moves the
		// hidden bar.
		final ScrollView svHidden = new ScrollView(this) { @Override public boolean onTouchEvent(MotionEvent ev) { return false; } };
		ViewGroup l;
		// With autoHide and a scroll-observing view, the bar is overlaid on the content in a
		// FrameLayout. Otherwise the bar sits above the content in a vertical LinearLayout.
		if (view instanceof ObservableScrollView && autoHide) l = new FrameLayout(this);
		else {
			LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.VERTICAL);
			l = linear;
		}
		LinearLayout barLayout = new LinearLayout(this);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		barLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// This is 10 dp in pixels, e.g. 20 px at density 2.0. Each side icon uses half of it on
		// the side facing the title.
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
					// While showBarAtFinish is set, the bar is kept pinned open instead of
					// tracking the scroll.
					if (scrollView.showBarAtFinish) svHidden.smoothScrollTo(0, 0);
					else svHidden.smoothScrollBy(x - oldx, y - oldy); 
				}
				@Override
				public void onScrollFinished(ObservableScrollView scrollView) {
					// The flag is consumed here, so the next scroll stop snaps normally again.
					if (scrollView.showBarAtFinish) { showBar(); scrollView.showBarAtFinish = false; }
					else {
						// The hidden scroll range is the child height minus the viewport height.
						// The child is the bar plus a stub of the bar's height, and the viewport
						// is one bar high, so a 120 px bar gives 240 - 120 = 120.
						int barheight_2 = svHidden.getChildAt(0).getHeight() - svHidden.getHeight();
						int scrolly = svHidden.getScrollY();
						// If half or less of the bar is scrolled away, both views snap back so the
						// bar is fully shown. Otherwise both snap forward so it is fully hidden.
						if ((float)scrolly/barheight_2 <= 0.5) {
							svHidden.smoothScrollBy(0, -scrolly);
							// The content is moved by the same amount as the bar, with its
							// listener removed only for the duration of the call.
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
		// In the auto-hiding layout the bar is not added here. It goes inside svHidden further
		// down.
		if (!(view instanceof ObservableScrollView) || !autoHide) l.addView(barLayout);
		l.addView(view);
		if (view instanceof ObservableScrollView && autoHide) {
			LinearLayout hiddenBarLayout = new LinearLayout(this);
			hiddenBarLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout hiddenScrollLayout = new LinearLayout(this);
			hiddenScrollLayout.setOrientation(LinearLayout.VERTICAL);
			View topStub = new View(this);
			// A zero spec is UNSPECIFIED, which gives the bar's natural height before any layout
			// pass has run.
			barLayout.measure(0, 0);       
			int barheight_2 = barLayout.getMeasuredHeight();
			// This stub below the bar gives svHidden exactly one bar height of room, so the bar
			// can be scrolled fully out of view.
			topStub.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,barheight_2,0.5f));
			barLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,0.5f));
			hiddenBarLayout.addView(barLayout);
			hiddenBarLayout.addView(topStub);
			hiddenBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			svHidden.addView(hiddenBarLayout);
			hiddenScrollLayout.addView(svHidden);
			// The viewport is one bar high, so at scroll 0 the bar is visible and at full scroll
			// only the empty stub shows.
			hiddenScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,barheight_2));
			svHidden.setVerticalScrollBarEnabled(false);
			svHidden.scrollTo(0, 0);
			// The hidden bar is disabled, so it moves only through scrollTo and smoothScrollBy
			// calls.
			svHidden.setEnabled(false);
			if (view instanceof Page) ((Page)view).addStub(barheight_2);
			// This is added after the content, so in the FrameLayout the bar is drawn on top of
			// it.
			l.addView(hiddenScrollLayout);
		}
		titleText.setTextSize(60);
		setContentView(l);
		l.invalidate();
	}

	public void showPage(String name, String barText, int phase) {
		// An empty bar text falls back to the page name.
		if (barText.equals("")) barText = name;
		// curPage is replaced on every page. It is registered for a context menu so the skip
		// button in the bar can open it.
		curPage = new Page(name,this,phase);
		curPage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		showViewWithBar(curPage,barText,true);
		registerForContextMenu(curPage);
	}
	
	public void showTfila(String prayer, String barText, int phase) {
		mode = Modes.TFILA;
		setDayData();
		// The page name combines nusach and prayer, e.g. "a" and "mincha" give "a_mincha", and
		// "em" and "arvit" give "em_arvit".
		showPage(nusach+"_"+prayer,barText,phase);
	}

	public void showChatzot() {
		mode = Modes.TFILA;
		setDayData();
		showPage("tikun_chatzot",getString(R.string.chatzot),0);
	}
	
	public void showHelp() {
		mode = Modes.HELP;
		showPage("help",getString(R.string.help_button),0);
	}

	public void showTzahal() {
		// Both this page and the korona page reuse the HELP mode.
		mode = Modes.HELP;
		showPage("tzahal","תפילה לעת צרה",0);
	}

	public void showKorona() {
		mode = Modes.HELP;
		showPage("korona","תפילה לתקופת הקורונה",0);
	}
}
