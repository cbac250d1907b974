/*
 * Builds a vertical button with an icon stacked above a caption, both centered horizontally, with
 * the caption's width capped and set a fixed gap below the icon. The constructor gets the icon
 * from the overridable createIconView, so a subclass can supply another ImageView type, and then
 * adds the text view. The other methods work on those two children. Click and long-click listeners
 * set on the widget go to the icon only, while setText keeps the icon's content description in
 * step with the caption.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import valdezo.valdezo.R;

public class TextButtonWidget extends LinearLayout {
    private ImageView iconView;
    private TextView textView;

    /**
     * The icon is added before the text, so the vertical LinearLayout draws it on top;
     * createIconView runs here, before any subclass fields are initialized.
     */
    public TextButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        iconView = createIconView();
        // Each instance gives its icon the id 100 and its caption the id 200, unless
        // setImageViewId later replaces the icon's id.
        iconView.setId(100);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(this.iconView, layoutParams);
        textView = new TextView(getContext());
        textView.setId(200);
        textView.setTextAppearance(getContext(), R.style.v5_ir_pad_button_text_textstyle);
        // getDimensionPixelOffset truncates the dimension to whole pixels, and that value becomes
        // the caption's maximum width.
        textView.setMaxWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.margin_150));
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lllp.gravity = Gravity.CENTER_HORIZONTAL;
        // This top margin is the gap between icon and caption; setTextMarginTop replaces it later.
        lllp.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_15);
        addView(textView, lllp);
    }

    /**
     * Lays out the same icon and caption as the constructor, with gravity 1 being the raw value of
     * Gravity.CENTER_HORIZONTAL; each run adds new children and repoints both fields to them.
     */
    private void initViews() {
        this.setOrientation(VERTICAL);
        iconView = this.createIconView();
        iconView.setId(100);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.gravity = 1;
        addView(iconView, ll);
        textView = new TextView(getContext());
        textView.setId(200);
        textView.setTextAppearance(getContext(), R.style.v5_ir_pad_button_text_textstyle);
        textView.setMaxWidth(getContext().getResources().getDimensionPixelOffset(R.dimen.margin_150));
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lllp.gravity = 1;
        lllp.topMargin = this.getResources().getDimensionPixelSize(R.dimen.margin_15);
        this.addView(textView, lllp);
    }

    /**
     * 设置图标的id
     * @param id
     */
    public void setImageViewId(int id) {
        iconView.setId(id);
        // The cast holds because the constructor added the caption with LinearLayout.LayoutParams;
        // the params object is changed in place, without calling setLayoutParams.
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lllp.gravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Factory hook called from the constructor; an override must not rely on its own subclass
     * fields being set yet.
     */
    protected ImageView createIconView() {
        return new LPImageView(getContext());
    }

    public View getIconView() {
        return iconView;
    }

    /**
     *获取文本
     * @return
     */
    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both children get the same enabled state as the container, so state-based drawables and
        // text colors switch together.
        iconView.setEnabled(enabled);
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIconContentDescription(String descr) {
        // A null description is ignored, and the icon keeps whatever description it had.
        if (descr != null) {
            iconView.setContentDescription(descr);
        }
    }

    public void setIconOnClickListener(View.OnClickListener l) {
        iconView.setOnClickListener(l);
    }

    public void setIconResId(int resId) {
        iconView.setImageResource(resId);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener goes on the icon alone; the container gets none, so taps on the caption or
        // its margin do not reach it.
        iconView.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        iconView.setOnLongClickListener(l);
    }

    public void setText(int stringResId) {
        textView.setText(stringResId);
        // The icon's description comes from the same string resource, so accessibility services
        // announce the caption text.
        iconView.setContentDescription(getResources().getText(stringResId));
    }

    public void setText(String text) {
        textView.setText(text);
        iconView.setContentDescription(text);
    }

    public void setTextAppearance(int textStyle) {
        textView.setTextAppearance(getContext(), textStyle);
    }

    /**
     * 设置Text位于图标的下间距
     * @param marginTop
     */
    public void setTextMarginTop(int marginTop) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = marginTop;
        // setLayoutParams is called again so the view requests a new layout with the changed
        // margin.
        textView.setLayoutParams(layoutParams);
    }
}
