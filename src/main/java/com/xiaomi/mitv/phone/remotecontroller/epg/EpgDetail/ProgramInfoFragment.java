/*
 * Shows the programme as text in one padded TextView: the title, then genre and year, a blank line
 * and the description, redrawn on each resume.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;
import android.widget.TextView;

import com.xiaomi.mitv.epg.model.Program;

/**
 * The detail's information page: title, genre, year and description of the programme.
 */
public class ProgramInfoFragment extends EpgDetailFragment {
    private TextView text;

    @Override
    protected View createView() {
        text = new TextView(getActivity());
        text.setPadding(40, 40, 40, 40);
        return text;
    }

    @Override
    public void refresh() {
        if (text == null || detail() == null || detail().program == null) {
            return;
        }
        Program p = detail().program;
        // A null genre, year or description becomes an empty string, so only the line breaks
        // remain. The title is printed as it is.
        text.setText(p.title + "\n" + (p.genre == null ? "" : p.genre + " ")
                + (p.year == null ? "" : p.year) + "\n\n" + (p.desc == null ? "" : p.desc));
    }
}
