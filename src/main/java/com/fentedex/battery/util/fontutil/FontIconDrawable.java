/*
 * Parses an SVG-like XML resource into one Path and a fill colour, then draws that Path scaled
 * into the drawable's bounds. inflate builds the drawable and fills it in. setTextColor,
 * setTextSize, setAlpha and setColorFilter later change the Paint or the size and ask for a
 * redraw.
 */
package com.fentedex.battery.util.fontutil;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import android.support.v4.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * An icon glyph drawn like a line of text: its colour is the text colour and its size the text
 * size (24dp until set). The glyph comes from an icon resource in res/xml, an &lt;svg&gt; with a
 * viewBox and the glyph's outline as &lt;path&gt; elements; its fill is the colour until
 * setTextColor is called.
 */
public class FontIconDrawable extends Drawable {

    private final Path glyph = new Path();
    /**
     * This stays 0 0 24 24 when the svg element has no viewBox.
     */
    private final RectF viewBox = new RectF(0, 0, 24, 24);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textSize;

    private FontIconDrawable(int textSize) {
        this.textSize = textSize;
        paint.setColor(Color.BLACK);
    }

    public static FontIconDrawable inflate(Context context, int xmlRes) {
        // The default size is 24dp in pixels, for example 48 px on a screen of density 2.
        FontIconDrawable drawable = new FontIconDrawable((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics()));
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("svg".equals(parser.getName())) {
                    String box = parser.getAttributeValue(null, "viewBox");
                    if (box != null) {
                        // The numbers may be separated by spaces or commas. "2 2 20 20" gives the
                        // rectangle from (2, 2) to (22, 22), because the last two numbers are
                        // width and height.
                        String[] v = box.trim().split("[\\s,]+");
                        drawable.viewBox.set(Float.parseFloat(v[0]), Float.parseFloat(v[1]),
                                Float.parseFloat(v[0]) + Float.parseFloat(v[2]),
                                Float.parseFloat(v[1]) + Float.parseFloat(v[3]));
                    }
                } else if ("path".equals(parser.getName())) {
                    // Every path joins the same glyph, and each fill starting with # replaces the
                    // colour, so the last such fill wins.
                    drawable.glyph.addPath(PathParser.createPathFromPathData(parser.getAttributeValue(null, "d")));
                    String fill = parser.getAttributeValue(null, "fill");
                    if (fill != null && fill.startsWith("#")) {
                        drawable.paint.setColor(Color.parseColor(fill));
                    }
                }
            }
        } catch (Exception e) {
            // A malformed number, colour or path data stops the parsing; the drawable keeps what
            // was read before it and is still returned.
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return drawable;
    }

    public void setTextColor(int color) {
        // setColor also sets the alpha to the colour's own, which replaces an earlier setAlpha.
        paint.setColor(color);
        invalidateSelf();
    }

    /** The glyph's size in pixels, which is also its intrinsic width and height. */
    public void setTextSize(int size) {
        textSize = size;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the glyph: a 24 by 24 viewBox in 96 by 48
        // bounds is scaled by 2 and shifted 24 px right.
        matrix.setRectToRect(viewBox, new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
        Path scaled = new Path();
        glyph.transform(matrix, scaled);
        canvas.drawPath(scaled, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Width and height return the same value, so the icon is square unless its bounds say
        // otherwise.
        return textSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return textSize;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT, since everything outside the glyph is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
