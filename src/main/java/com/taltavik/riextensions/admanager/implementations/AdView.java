/*
 * Draws a full-screen serverside ad: a black background, an image centered in game coordinates, an
 * optional text label, a yes button at the bottom-right and a no button at the bottom-left, all
 * scaled to the screen by a matrix. The first onDraw reports the ad as shown to AdManager. onTouch
 * converts screen touches to game coordinates and passes them to onTouchDown, where a tap on the
 * no button closes the ad and any other tap reports a click, opens targetUrl and closes it.
 * Closing releases the bitmaps, notifies AdManager and finishes the hosting Activity, and it is
 * also the fallback when drawing or touch handling throws.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.riextensions.admanager.AdManager;

import java.io.InputStream;

import debug.Debug;
import utils.AppInfo;

class AdView extends View implements View.OnTouchListener {
    public Context context;

    public String label;
    public String targetUrl;
    public Bitmap image;
    public Matrix matrix = new Matrix();
    /**
     * Flips on the first onDraw so that AdManager.onAdShown fires once per view, not on every
     * redraw.
     */
    public boolean initialized = false;
    public String adNetwork;
    public Bitmap yesImage, noImage;
    public float scale;

    /**
     * Both button bitmaps are read from assets at construction, and loadAsset strips the leading
     * slash. Either bitmap may be null if its asset is missing, and onDraw tolerates that by
     * skipping it.
     */
    public AdView(Context context, String label, String targetUrl, String[] state, Bitmap image, String adNetwork, float scale) {
        super(context);
        this.context = context;
        this.label = label;
        this.targetUrl = targetUrl;
        this.image = image;
        this.adNetwork = adNetwork;
        this.scale = scale;
        setOnTouchListener(this);

        yesImage = loadAsset("/donotdelete/yes.png");
        noImage = loadAsset("/donotdelete/no.png");
    }

    /**
     * Drops the view's bitmap references and clears ServersideAd.current; after this, onDraw
     * paints only the black background and the label.
     */
    public final void clearImages() {
        ServersideAd.current = null;
        image = null;
        noImage = null;
        yesImage = null;
    }

    /**
     * Returns null when opening or decoding fails, after printing the stack trace. The name is
     * normalized first: "/donotdelete/yes.png" becomes "donotdelete/yes.png" and "banner" becomes
     * "banner.png", because asset paths are relative to the assets root.
     */
    public final Bitmap loadAsset(String filename) {
        Bitmap bm = null;
        Debug.log("Loding..." + filename);
        if (!filename.endsWith(".png")) {
            filename += ".png";
        }
        if (filename.startsWith("/")) {
            filename = filename.substring(1, filename.length());
        }
        try {
            InputStream is = context.getAssets().open(filename);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    public void onTouchMove(int x, int y, int id) {
    }

    /**
     * Receives game-space coordinates from onTouch. The close area is the bottom-left rectangle
     * where onDraw places noImage, and any other tap counts as a click. If noImage is null, the
     * width lookup throws and the catch still closes the view, so no click is reported.
     */
    public void onTouchDown(int x, int y, int id) {
        try {
            // Example: a 100x80 noImage and a game height of 720 give a close area of x below 100
            // and y above 640. A tap at (50, 700) closes the ad, while a tap at (50, 600) opens
            // the link.
            if (x < noImage.getWidth() && y > (AppInfo.getGameHeight() - noImage.getHeight())) {
                close();
            } else {
                // The click is reported before the URL is opened and the view is closed.
                AdManager.onAdClicked(AdManager.context, "serverside", adNetwork, "NA", null);
                AppInfo.openUrl(targetUrl);
                close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    public void onTouchUp(int x, int y, int id) {
    }

    /**
     * The context must be an Activity, because finishing it is how the ad leaves the screen.
     * clearImages runs first, so the bitmaps are released before the manager hears of the close.
     */
    public void close() {
        clearImages();
        AdManager.onAdClosed();
        ((Activity) context).finish();
    }


    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (!initialized) {
                initialized = true;
                AdManager.onAdShown(adNetwork);
            }
            // Reset each frame so the scale does not compound. Example: a 1280x720 game on a
            // 1920x1080 screen gives a factor of 1.5 on both axes, so every coordinate drawn below
            // is in game units.
            matrix.reset();
            // scale drawing from the game resolution to the screen size.
            matrix.preScale((float) AppInfo.getScreenWidth() / AppInfo.getGameWidth(), (float) AppInfo.getScreenHeight() / AppInfo.getGameHeight());
            canvas.setMatrix(matrix);
            // Clears the previous frame to black before the image, label and buttons are drawn
            // over it.
            canvas.drawRGB(0, 0, 0);
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (image != null) {
                canvas.drawBitmap(image, (AppInfo.getGameWidth() / 2) - (image.getWidth() / 2),
                        (AppInfo.getGameHeight() / 2) - (image.getHeight() / 2), p);
            }
            if (label != null) {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setColor(Color.rgb(255, 255, 255));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                // Integer division of the larger screen side: 1920/32 gives 60, and that size is
                // then scaled again by the matrix.
                paint.setTextSize(Math.max(AppInfo.getScreenWidth(), AppInfo.getScreenHeight()) / 32);
                // With no image, the label sits near the vertical center; with an image, its
                // baseline goes one text height below the image's bottom edge.
                if (image == null) {
                    canvas.drawText(label, (AppInfo.getGameWidth() / 2) - paint.measureText(label) / 2, (AppInfo.getGameHeight() / 2) - (paint.getTextSize() / 2), paint);
                } else {
                    canvas.drawText(label, (AppInfo.getGameWidth() / 2) - paint.measureText(label) / 2, (AppInfo.getGameHeight() / 2) + image.getHeight() / 2 + paint.getTextSize(), paint);
                }
            }

            // Yes is drawn at the bottom-right and no at the bottom-left; onTouchDown's close test
            // depends on where no is placed.
            if (yesImage != null) {
                canvas.drawBitmap(yesImage, (AppInfo.getGameWidth() - yesImage.getWidth()), (AppInfo.getGameHeight() - yesImage.getHeight()), p);
            }

            if (noImage != null) {
                canvas.drawBitmap(noImage, 0, (AppInfo.getGameHeight() - noImage.getHeight()), p);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            close();
        }
    }

    @Override
    public boolean onTouch(View aThis, MotionEvent e) {
        // Each branch maps screen pixels to game units by dividing by the same screen/game ratio
        // that onDraw scales by: with a ratio of 1.5, a touch at x 960 becomes 640.
        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_UP: {
                // The index of the pointer that changed is packed into the action bits and is
                // pulled out by masking and shifting.
                final int pointerIndex = (e.getAction() &
                        MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int x = (int) (e.getX(pointerIndex));
                final int y = (int) (e.getY(pointerIndex));
                onTouchUp((int) (x / ((float) AppInfo.getScreenWidth() / AppInfo.getGameWidth())), (int) (y / ((float) AppInfo.getScreenHeight() / AppInfo.getGameHeight())), pointerIndex);
                break;
            }
            // The first finger down; the pointer id is passed as 0, and only onTouchDown acts on
            // it.
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    final int x = (int) (e.getX(i));
                    final int y = (int) (e.getY(i));
                    e.getPointerId(i);
                    onTouchDown((int) (x / ((float) AppInfo.getScreenWidth() / AppInfo.getGameWidth())), (int) (y / ((float) AppInfo.getScreenHeight() / AppInfo.getGameHeight())), 0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int pointerIndex = (e.getAction() &
                        MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int x = (int) (e.getX(pointerIndex));
                final int y = (int) (e.getY(pointerIndex));
                onTouchDown((int) (x / ((float) AppInfo.getScreenWidth() / AppInfo.getGameWidth())), (int) (y / ((float) AppInfo.getScreenHeight() / AppInfo.getGameHeight())), pointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    final int x = (int) (e.getX(i));
                    final int y = (int) (e.getY(i));
                    int id = e.getPointerId(i);
                    onTouchMove((int) (x / ((float) AppInfo.getScreenWidth() / AppInfo.getGameWidth())), (int) (y / ((float) AppInfo.getScreenHeight() / AppInfo.getGameHeight())), id);
                }
                break;
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < e.getPointerCount(); i++) {
                    final int x = (int) (e.getX(i));
                    final int y = (int) (e.getY(i));
                    e.getPointerId(i);
                    onTouchUp((int) (x / ((float) AppInfo.getScreenWidth() / AppInfo.getGameWidth())), (int) (y / ((float) AppInfo.getScreenHeight() / AppInfo.getGameHeight())), 0);
                }
                break;
        }
        // Returning true consumes every event, which keeps the later move and up events coming to
        // this listener.
        return true;
    }
}
