/*
 * Image view that plays a GIF file with android.graphics.Movie, drawn on a software layer so Movie
 * can render onto the canvas. setGifPath decodes the file once, reads its pixel size and starts
 * playback; each onDraw picks the frame from elapsed uptime, scales it to fit and requests the
 * next draw. stopGif makes onDraw freeze on the middle frame, and startGif restarts the draw loop.
 */
package com.fentedex.battery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class GifView extends ImageView {

    private float   gifHeight;
    private float   gifWidth;
    private String  gifPath;
    private Movie   movie;
    private long    movieTime;
    private int     movieDuration = 0;
    long   startTime             = 0;
    boolean playing              = false;
    boolean needsRedraw          = true;
    private AttributeSet attrs;

    public GifView(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public float getGifImageHeight() {
        return gifHeight;
    }

    public float getGifImageWidth() {
        return gifWidth;
    }

    /**
     * While paused, the frame at half the duration is shown. The scale is the smaller of the width
     * and height ratios, pivoted at the top centre, so drawing at x=(width-gifWidth)/2 centres the
     * image. Example: a 1080x600 view and a 400x300 GIF give a scale of 2 and an image spanning x
     * 140 to 940.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (movie != null) {
            if (!playing) {
                movie.setTime(movie.duration() / 2);

                if (gifHeight * gifWidth != 0) {
                    float scale = getWidth() / gifWidth > getHeight() / gifHeight ? getHeight() / gifHeight
                      : getWidth() / gifWidth;
                    canvas.scale(scale, scale, getWidth() / 2, 0);
                }
                movie.draw(canvas, (getWidth() - gifWidth) / 2, 0);

                // Marks the loop as stopped so the next startGif posts a fresh redraw.
                needsRedraw = true;
                return;
            }

            try {

                long now = android.os.SystemClock.uptimeMillis();
                if (startTime == 0)  // first time
                {
                    startTime = now;
                }
                int dur = movie.duration();
                // A zero duration is replaced by 100 so the modulo below cannot divide by zero.
                if (dur == 0) {
                    dur = 100;
                }

                // Elapsed time since the first played frame, wrapped into one loop of the
                // animation.
                movieTime = (now - startTime) % dur;
                movie.setTime((int) movieTime);

                if (gifHeight * gifWidth != 0) {
                    float scale = getWidth() / gifWidth > getHeight() / gifHeight ? getHeight() / gifHeight
                      : getWidth() / gifWidth;

                    canvas.scale(scale, scale, getWidth() / 2, 0);
                }
                movie.draw(canvas, (getWidth() - gifWidth) / 2, 0);

                boolean end = false;

                if (movieTime > movieDuration) {
                    if (!playing) {
                        movieTime = movieDuration;
                        needsRedraw = true;
                        end = true;
                    } else {
                        movieTime = 0;
                    }
                }

                if (!end) {
                    // Requests another draw right away, so playback continues while frames keep
                    // being drawn.
                    postInvalidateDelayed(0);
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            super.onDraw(canvas);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passes on a height scaled by the GIF's height-to-width ratio once the GIF size is known.
     * Example: h=600 with a 400x300 GIF passes 450.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (gifWidth != 0) {
            super.onSizeChanged(w, (int) (h * gifHeight / gifWidth), oldw, oldh);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }



    /**
     * Only the first non-empty path is loaded; later calls return immediately. A missing file
     * leaves movie null, so the view draws as a plain ImageView.
     */
    public void setGifPath(String pathName) {

        if (!TextUtils.isEmpty(gifPath)) {
            return;
        }

        gifPath = pathName;
        // 动态设置图片
        FileInputStream input = null;
        try {
            input = new FileInputStream(new File(gifPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (input != null) {
            movie = Movie.decodeStream(input);
            if (movie != null) {
                movieDuration = movie.duration();
                startGif();
                try {
                    // The full bitmap is decoded only to read the GIF's pixel size and is then
                    // recycled.
                    Bitmap bitmap = BitmapFactory.decodeFile(gifPath);
                    gifWidth = bitmap.getWidth();
                    gifHeight = bitmap.getHeight();
                    bitmap.recycle();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * needsRedraw ensures a draw is posted only when the loop is not already running, which avoids
     * stacking extra redraw requests.
     */
    public void startGif() {
        playing = true;
        if (needsRedraw) {
            postInvalidateDelayed(0);
            needsRedraw = false;
        }
    }

    public void stopGif() {
        playing = false;
    }
}
