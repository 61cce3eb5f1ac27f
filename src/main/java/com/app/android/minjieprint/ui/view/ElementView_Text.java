/*
 * Lays out and draws the element's text, wrapped to the view width with StaticLayout and centred
 * vertically. getShowText picks what is shown: for 时间 elements the current time shifted by
 * date_migration days, otherwise html parsed as HTML, else text. The paint takes its size,
 * typeface, letter spacing, italic, underline and strike-through from elementsInfo and is rebuilt
 * on every draw, so edits show on the next invalidate.
 */
package com.app.android.minjieprint.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.app.android.minjieprint.bean.ElementsInfo;
import com.app.android.minjieprint.bean.TypeFaceInfo;
import com.app.android.minjieprint.manager.TypeFaceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文本、时间、序列号：text (or html), centred vertically, with the text attributes of elementsInfo.
 */
public class ElementView_Text extends ElementView_Base {

    public ElementView_Text(Context context, ElementsInfo elementsInfo) {
        super(context, elementsInfo);
    }

    /**
     * 时间 shows now moved by date_migration days, as format_date + " " + format_time.
     */
    CharSequence getShowText() {
        if ("时间".equals(elementsInfo.viewtype)) {
            // 86400000 is the milliseconds in one day; the long literal keeps the product from
            // overflowing int, e.g. 30 days is 2592000000.
            Date date = new Date(System.currentTimeMillis() + elementsInfo.date_migration * 86400000L);
            // The pattern joins the date and time formats with a space, e.g. yyyy-MM-dd and HH:mm
            // give yyyy-MM-dd HH:mm.
            return new SimpleDateFormat(elementsInfo.format_date + " " + elementsInfo.format_time, Locale.getDefault()).format(date);
        }
        if (elementsInfo.html != null) {
            return Html.fromHtml(elementsInfo.html);
        }
        // A null text shows as empty, so the layout always gets a non-null sequence.
        return elementsInfo.text == null ? "" : elementsInfo.text;
    }

    /**
     * Looks up fontname among TypeFaceManager's entries and loads the matching asset; a null or
     * unmatched name falls back to the default typeface.
     */
    Typeface getTypeface() {
        if (elementsInfo.fontname != null) {
            for (TypeFaceInfo info : TypeFaceManager.getTypeFaceInfo()) {
                if (elementsInfo.fontname.equals(info.name)) {
                    return Typeface.createFromAsset(getContext().getAssets(), info.filePath);
                }
            }
        }
        return Typeface.DEFAULT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() <= 0) {
            return;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        paint.setTextSize(elementsInfo.fontsize);
        paint.setTypeface(getTypeface());
        // Guarded because a zero size would divide by zero; e.g. kerning 3 at fontsize 30 gives
        // 0.1 em.
        if (elementsInfo.fontsize > 0) {
            // kerning is in px, letter spacing in em
            paint.setLetterSpacing((float) elementsInfo.kerning / elementsInfo.fontsize);
        }
        // A negative skew slants the glyphs to the right as a synthetic italic.
        paint.setTextSkewX(elementsInfo.italic ? -0.25f : 0);
        paint.setUnderlineText(elementsInfo.underscore);
        paint.setStrikeThruText(elementsInfo.deleteline);

        // alignment 1 centres, 2 uses the opposite side, and 0 or any other value keeps the normal
        // start alignment.
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (elementsInfo.alignment == 1) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (elementsInfo.alignment == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        CharSequence text = getShowText();
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, getWidth())
                .setAlignment(alignment).build();
        // save and restore keep the translation from carrying over to later drawing on the same
        // canvas.
        canvas.save();
        // Shifts down by half the free height, e.g. 40 px of text in a 100 px view starts at 30;
        // text taller than the view starts at the top and runs past the bottom.
        canvas.translate(0, Math.max(0, (getHeight() - layout.getHeight()) / 2f));
        layout.draw(canvas);
        canvas.restore();
    }
}
