package valdezo.valdezo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ReplacementSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;
import java.util.Vector;

import org.xml.sax.XMLReader;

public class Page extends ObservableScrollView {
	Vector<Skip> skips = new Vector<Skip>();

	int I=0;
	Valdezo mgr;
	Canvas g;
	Vector<String> splitByLines;
	
    private Vector<String> splitByNL(String text){
		Vector<String> splitByLines = new Vector<String>();
		// Empty text gives no lines, while a trailing newline gives a final empty line, e.g.
		// "a\nb\n" gives ["a","b",""].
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
    public void initiateText(){
    	int i;
    	String temp;
		// The vector is edited while being walked, so each branch sets i so the loop resumes at
		// the right element.
		for (i=0;i<splitByLines.size();i++){
			temp = parse(splitByLines,i);
			if (temp==null)
			{		
				temp=splitByLines.elementAt(i);
				if (temp.equals("\r"))
				{
					splitByLines.removeElementAt(i);
					splitByLines.insertElementAt(" ",i);
				}
				else if (mgr.font<3)
				{
					Vector<String> splitByNL;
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
					Vector<String> splitByNL;
					splitByNL= splitByNL(temp);
					splitByLines.removeElementAt(i);
					for (int j=0;j<splitByNL.size();j++)
						splitByLines.insertElementAt(splitByNL.elementAt(j), i+j);
					// Stepping back makes the loop re-examine the first inserted piece, so every
					// piece goes through parse again.
					i--;
				}
			}
		}
		System.gc();
    }
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	if (keyCode==KeyEvent.KEYCODE_MENU)
    	{
    		showContextMenu();
    		invalidate();
    	}
		// Returning false leaves the key event to other handlers.
		return false;
}
	public void createContext(ContextMenu menu){
		menu.add(0, 0, 0, "להתחלה");
		for (int i=0;i<skips.size();i++){
			// The group id holds the skip's row index, which contextSelect reads back as the
			// scroll target.
			menu.add(skips.get(i).index, i, i, skips.get(i).text);
		}
	}
	public void contextSelect(MenuItem item){
		showBarAtFinish=true;
		I=item.getGroupId();
		if (mgr.font < 3)
			mySmoothScrollTo(0, ((mgr.letterHeight + (5 - mgr.font) * (mgr.ratio)) * I)
					+ (3 - mgr.font) * (mgr.ratio));
		else {
			// Marker text in the rendered view locates the row when rows have no fixed height.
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
    public class NoDisplaySpan extends ReplacementSpan {

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        }// end draw

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt metrics) {
            return 0;
        }//end getSize

    }//end NoDisplaySpan

    public class SkipTagHandler implements Html.TagHandler {

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("skip")) {

                processText(opening, output);
            }
        }//end handler

        private void processText(boolean opening, Editable output) {
            final int len = output.length();

            if (opening) {
                // A zero-length mark keeps its start at the tag while later text is appended after
                // it.
                output.setSpan(new NoDisplaySpan(), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                final Object obj = getLast(output, NoDisplaySpan.class);
                final int where = output.getSpanStart(obj);


                output.removeSpan(obj);

                // Hide the text between the tags, if any.
                if (where != len) {
                    output.setSpan(new NoDisplaySpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }//end processText

        private Object getLast(Editable text, Class kind) {
            Object[] spans = text.getSpans(0, text.length(), kind);

            if (spans.length == 0) {
                return null;
            }

            // Scanning from the end pairs a closing tag with the innermost open mark; finished
            // hide spans are skipped by their flags.
            for (int i = spans.length; i > 0; i--) {
                if (text.getSpanFlags(spans[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return spans[i - 1];
                }
            }
            return null;
        }//end getLast
    }//end tag handler

}
