/*
 * A knitting simulation drawn in a custom Android view. Vertical back-and-forth drags add stitches
 * of the selected colour to rows of stitch images, and for hat, mitten and socks modes a mask
 * clips the rows to the garment's shape. onTouch measures each stroke and, when the drag reverses
 * direction, calls addResult, which appends stitches and wraps rows; once the twelfth row starts,
 * the piece ends through the callback. onDraw renders the result list at offsetY, which addResult,
 * undo, reset, load and the scroll methods all recompute from the row count and scroll. width,
 * height and offsetX are only known after the first onDraw, so the mask and output bitmaps sized
 * from them depend on that pass.
 */
package com.valroro.knitting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnitView extends View implements View.OnTouchListener  {

    /**
     * One stitch colour: the ids of its buttons and panel, plus the drawable sId, which is
     * pre-decoded and scaled to one W by H stitch image.
     */
    public static class WColor {
        int btnId;
        int btnIdS;
        int sId;
        int panel;
        Bitmap img;
        public WColor(Context context, int btnId, int btnIdS, int sId, int panel) {
            this.btnId = btnId;
            this.btnIdS = btnIdS;
            this.sId = sId;
            this.panel = panel;
            // An sId of 0 leaves img null, and onDraw skips such stitches.
            if (sId != 0) {
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), sId);
                img = Bitmap.createScaledBitmap(b, W, H, false);
            } else {
                img = null;
            }
        }
    }

    /**
     * Pixel size of one stitch image; W is also the horizontal step, and rows are drawn H / 2
     * apart, so consecutive rows overlap by half.
     */
    public static int W = 36, H = 64;

    /**
     * height is the view height times this fraction; it is the y at which the newest row is
     * centred and the sticks cross.
     */
    private float MARBOT = 0.7f;
    /**
     * Minimum path length in pixels that one stroke must cover between direction reversals to
     * count as a stitch.
     */
    private int PROG = 100;

    /**
     * Rows from top to bottom, each a list of stitches from left to right; the last list is the
     * row being knitted, and several entries may be the same WColor instance.
     */
    private ArrayList<ArrayList<WColor>> result = new ArrayList<ArrayList<WColor>>();
    /**
     * dx and dy hold the last move delta, and progress holds the path length since the last
     * reversal; offsetY is the y of row 0 and offsetX is the left margin of the knitting area.
     */
    private float dx = 0, dy = 0, width = 0, height = 0, progress = 0, offsetY = 0, offsetX = 0;

    /**
     * Index into cbtns of the colour that new stitches use.
     */
    public int choosed = 0;
    private boolean active = true, showstick = true;

    public static enum KnitMode {Hat, Mitten, Scarf, Socks, None};
    private KnitMode mode = KnitMode.None;

    private Paint paint, maskPaint;
    private Bitmap stick, mask, pompon, output;
    private Canvas outputCanvas;

    public TextView stat_text = null;
    public View  btn_up = null, btn_down = null;
    private int scroll = 0;
    private Matrix matrix = new Matrix();
    public ArrayList<WColor> cbtns = new ArrayList<WColor>();
    public static interface KnitViewCallback {
        public void OnCustomModeComplete(int count);
        public void OnTimeModeComplete(int time);
    }


    /**
     * sangle swings by sstep on every move to animate the sticks; timer counts elapsed seconds in
     * time mode.
     */
    private int sstep = 2, sangle = -30, timer = 0;
    private boolean timeMode = false;
    private Handler tHdl = new Handler();
    /**
     * Counts only while stat_text exists and knitting is active, so a finished piece keeps its
     * time displayed.
     */
    private Runnable tRun = new Runnable() { public void run() {
        if (stat_text != null && active) {
            timer++;
            // Formats as minutes:seconds, e.g. 75 seconds shows "01:15".
            stat_text.setText(String.format("%02d:%02d", timer / 60, timer % 60));
        }
        // Reposts itself every second for as long as it is posted; reset, completion and leaving
        // the window stop it through removeCallbacks.
        tHdl.postDelayed(tRun, 1000);
    }};

    @Override
    protected void onDetachedFromWindow() {
        tHdl.removeCallbacks(tRun);
        super.onDetachedFromWindow();
    }

    public KnitView(Context context) {
        super(context);
        init(null, 0);
    }

    public KnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public KnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        setOnTouchListener(this);

        paint = new Paint();
        paint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // DST_IN keeps what is already drawn only where the mask is opaque, which cuts the rows to
        // the garment outline.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Runs on the first draw only, when the view size is known.
        if (width == 0) {
            width = getWidth();
            height = getHeight() * MARBOT;
            offsetX = width * 0.28f;

            Bitmap b = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.stick);
            stick = Bitmap.createScaledBitmap(b, (int)(width/2), (int)(width/2/10.21), false);
        }

        // With no visible stitch the sticks cross at the left margin; otherwise they cross at the
        // last drawn stitch.
        float x = offsetX;

        for (int i = 0; i < result.size(); i++) {
            for (int j = 0; j < result.get(i).size(); j++) {
                if (result.get(i).get(j).img != null) {
                    if (mask != null) {
                        // H * i / 2 is integer arithmetic, so row i sits 32 * i pixels below
                        // offsetY.
                        outputCanvas.drawBitmap(result.get(i).get(j).img, offsetX + W * j, offsetY + H * i / 2, paint);
                    } else {
                        canvas.drawBitmap(result.get(i).get(j).img, offsetX + W * j, offsetY + H * i / 2, paint);
                    }
                    x = offsetX + W * j;
                }
            }
        }

        // Stitches were drawn into output, then the mask trims them; only the trimmed bitmap
        // reaches the screen.
        if (mask != null) {
            outputCanvas.drawBitmap(mask, offsetX, offsetY, maskPaint);
            canvas.drawBitmap(output, 0, 0, paint);

            if (mode == KnitMode.Hat) {
                // The pompon is placed 1.5 W left of the knitting area's centre and 2.5 W above
                // the top row.
                canvas.drawBitmap(pompon, (float)(offsetX + (width - offsetX * 2)/2 - W * 1.5), (float)(offsetY - W * 2.5), paint);
            }
        }

        if (active && showstick) {
            matrix.reset();
            // Moves the pivot to 90% along the stick and to its vertical middle, so the rotation
            // turns the stick about its tip end.
            matrix.postTranslate(-stick.getWidth() * 0.9f, -stick.getHeight()/2);
            matrix.postRotate(sangle, 0, 0);
            matrix.postTranslate(x, height);
            canvas.drawBitmap(stick, matrix, paint);

            matrix.reset();
            matrix.postTranslate(-stick.getWidth() * 0.9f, -stick.getHeight()/2);
            // The second stick is the mirror image (180 - sangle), so the two cross at (x,
            // height).
            matrix.postRotate(180 - sangle, 0, 0);
            matrix.postTranslate(x, height);
            canvas.drawBitmap(stick, matrix, paint);
        }
    }

    @Override public boolean onTouch(View v, MotionEvent event) {

        // Once a piece is finished, touches are swallowed until reset or definalize.
        if (!active) return true;

        // Touches in the side margins outside the knitting area are ignored.
        if (event.getX() < offsetX) return true;
        if (event.getX() > getWidth() - offsetX) return true;

        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            showstick = true;
            // Starts a stroke: the sticks reappear, any scroll is cancelled, and the rows drop
            // back so the newest row sits at height.
            ox = dx = event.getX(); oy = dy = event.getY();
            progress = 0;
            scroll = 0;
            offsetY = height - (result.size() + scroll) * H / 2;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            ox = dx = event.getX(); oy = dy = event.getY();
            progress = 0;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            // The stick angle starts at -30 and moves 2 per event; it reverses after passing 15
            // (at 16) or -45 (at -46).
            sangle += sstep;

            if (sangle > 15) sstep *= -1;
            if (sangle < -45) sstep *= -1;

            // direction of the vertical movement changed: count one stitch if moved far enough
            if (dy * (oy - event.getY()) < 0) {
                // Example: dragging down 150 px and then up gives progress 150 > 100 at the turn,
                // so one stitch is added; a 60 px wiggle adds nothing.
                if (progress > PROG) {
                    addResult();
                }
                progress = 0;
            }

            dx = ox - event.getX(); 
            dy = oy - event.getY(); 
            ox = event.getX(); oy = event.getY();
            // Adds the Euclidean length of this move, so diagonal drags count too.
            progress += Math.sqrt(dx*dx+dy*dy);
            invalidate(); 
            break;
        }
        return true;
    }

    private float ox, oy;

    /**
     * Only scarf mode restores anything: it reads {"result": [[sId, ...], ...]} as written by save
     * and rebuilds one WColor per stitch.
     */
    public void load(String v) {
        Log.d(MainActivity.LOG_TAG, v);
        switch (mode) {
        case Scarf :
            // 2D 
            try {
                JSONArray rows = new JSONObject(v).getJSONArray("result");
                // If parsing fails partway, the rows read so far remain.
                result.clear();
                result.add(new ArrayList<WColor>());
                for (int i = 0; i < rows.length(); i++) {
                    if (i > 0) {
                        result.add(new ArrayList<WColor>());
                    }
                    JSONArray row = (JSONArray)rows.get(i);
                    for (int j = 0; j < row.length(); j++) {
                        result.get(result.size() - 1).add(new WColor(getContext(), 0, 0, row.getInt(j), 0));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            offsetY = height - (result.size() + scroll) * H / 2;
            break;
        }
        setBtns();
        invalidate();
    }

    /**
     * Scarf mode gives JSON of each row's stitch sIds, which load reads back; every other mode,
     * None included, gives an empty string.
     */
    public String save() {
        String r = "";
        if (mode != KnitMode.None) {
            switch (mode) {
            case Scarf :
                // 2D
                JSONObject json = new JSONObject();
                JSONArray rows = new JSONArray(), row = null;
                for (int i = 0; i < result.size(); i++) {
                    row = new JSONArray();
                    for (int j = 0; j < result.get(i).size(); j++) {
                        row.put(result.get(i).get(j).sId);
                    }
                    rows.put(row);
                }
                try {
                    json.put("result", rows);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                r = json.toString();
                break;
            case Hat :
                r = "";
                break;
            case Mitten :
                r = "";
                break;
            case Socks :
                r = "";
                break;
            }
            Log.d(MainActivity.LOG_TAG, r);
        }
        return r;
    }

    /**
     * Starts a new piece with one empty row, a fresh output bitmap once the size is known, a new
     * pompon for hats, and a restarted timer in time mode.
     */
    public void reset() {
        result.clear();
        result.add(new ArrayList<WColor>());
        if (mode == KnitMode.Scarf) {
            mask = null;
        }
        if (width != 0) {
            output = Bitmap.createBitmap((int)width, getHeight(), Bitmap.Config.ARGB_8888);
            outputCanvas = new Canvas(output);
        }

        // With one row and height 1120, offsetY is 1120 - 32 = 1088, so the row is centred on
        // height.
        offsetY = height - (result.size() - scroll) * H / 2;
        if (mode == KnitMode.Hat) {
            pompon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.pompon), W*5, W*5, false);
        } else {
            pompon = null;
        }

        tHdl.removeCallbacks(tRun);
        // -1 makes the first timer tick, which increments before it displays, show 00:00.
        timer = -1;
        if (timeMode) {
            tHdl.post(tRun);
        }
        setBtns();
        invalidate();
        active = true;
    }

    /**
     * Removes the stitches that the matching addResult pattern put at the end of the last row and
     * drops the row once it is empty.
     */
    public void undo() {
        if (result.size()>0 && result.get(result.size()-1).size()>0) {
            // Masked drawing accumulates in output, so a fresh bitmap is needed or the removed
            // stitches would stay visible.
            output = Bitmap.createBitmap((int)width, getHeight(), Bitmap.Config.ARGB_8888);
            outputCanvas = new Canvas(output);
            // Example: a hat with 2 rows whose last row has 16 stitches removes 4; most other
            // cases remove 1.
            int cnt = transparentCount(true);
            Log.d(MainActivity.LOG_TAG, result.size() + " " + result.get(result.size()-1).size() + " " + cnt);
            for (int i = 0; i < cnt; i++) {
                result.get(result.size()-1).remove(result.get(result.size()-1).size()-1);
            }
            // Removing the emptied row brings the previous row back into play for the next undo or
            // stitch.
            if (result.get(result.size()-1).size() == 0) {
                if (result.size()>0) {
                    result.remove(result.size()-1);
                }
                offsetY = height - (result.size() - scroll) * H / 2;
            }
            setBtns();
            invalidate();
        }
    }

    // number of stitches to add (or, on undo, to remove) at the current position of the row
    private int transparentCount(boolean undo) {
        // On undo the default is 1 stitch; when adding, the default is 0 extra copies beyond the
        // stitch itself. Special values depend on the mode, the number of rows and the current row
        // length. Example when adding: a hat with 1 row that is still empty returns 6, so
        // addResult appends 7 stitches.
        int cnt = 0;

        if (undo) {
            cnt = 1;
            switch (mode) {
            case Hat :
                if (result.size() < 3) {
                    if (result.get(result.size()-1).size() == 6) { cnt = 6; }
                    else if (result.get(result.size()-1).size() == 16) { cnt = 4; }
                } else if (result.size() < 5) {
                    if (result.get(result.size()-1).size() == 0) { cnt = 5; }
                    else if (result.get(result.size()-1).size() == 16) { cnt = 3; }
                }
                break;
            case Mitten :
                if (result.size() > 7) {
                    if (result.get(result.size() - 1).size() == 4) { cnt = 4; }
                    else if (result.get(result.size() - 1).size() == 11) { cnt = 2; }
                } else if (result.size() < 4) {
                    if (result.get(result.size() - 1).size() == 2) { cnt = 2; }
                    else if (result.get(result.size() - 1).size() == 11) { cnt = 2; }
                }
                break;
            case Socks :
                if (result.size()<7) {
                    if (result.get(result.size()-1).size() == 11) { cnt = 2; }
                    else if (result.get(result.size()-1).size() == 5) { cnt = 5; }
                } else if (result.size()>=11) {
                    if (result.get(result.size()-1).size() == 16) { cnt = 10; }
                } else if (result.size()>=10) {
                    if (result.get(result.size()-1).size() == 15) { cnt = 8; }
                } else if (result.size()>=9) {
                    if (result.get(result.size()-1).size() == 14) { cnt = 6; }
                }
                break;
            }
        } else {
            switch (mode) {
            case Hat :
                if (result.size() < 3) {
                    if (result.get(result.size()-1).size() == 0) { cnt = 6; }
                    else if (result.get(result.size()-1).size() == 12) { cnt = 4; }
                } else if (result.size() < 4) {
                    if (result.get(result.size()-1).size() == 0) { cnt = 4; }
                    else if (result.get(result.size()-1).size() == 13) { cnt = 3; }
                }
                break;
            case Mitten :
                if (result.size() < 3) {
                    if (result.get(result.size()-1).size() == 8 || result.get(result.size()-1).size() == 10) { cnt = 2; }
                    else if (result.get(result.size()-1).size() == 0) { cnt = 3; }
                } else if (result.size() < 4) {
                    if (result.get(result.size()-1).size() == 10) { cnt = 2; }
                    else if (result.get(result.size()-1).size() == 0) { cnt = 3; }
                }
                // For fewer than 13 rows this later check decides the count: 2 after 8 or 10
                // stitches, 3 on an empty row.
                if (result.size() < 13) {
                    if (result.get(result.size()-1).size() == 8 || result.get(result.size()-1).size() == 10) { cnt = 2; }
                    else if (result.get(result.size()-1).size() == 0) { cnt = 3; }
                }
                break;
            case Socks :
                // The branches are tested in order, so 9 rows is caught by == 9 before > 9, and 12
                // rows by > 11 before > 10; e.g. 12 rows with 1 stitch returns 10.
                if (result.size()<7) {
                    if (result.get(result.size()-1).size() == 8 || result.get(result.size()-1).size() == 10) { cnt = 2; }
                    else if (result.get(result.size()-1).size() == 0) { cnt = 3; }
                } else if (result.size()==9) {
                    if (result.get(result.size()-1).size() == 8) { cnt = 2; }
                } else if (result.size()>11) {
                    if (result.get(result.size()-1).size() == 1) { cnt = 10; }
                } else if (result.size()>10) {
                    if (result.get(result.size()-1).size() == 3) { cnt = 8; }
                } else if (result.size()>9) {
                    if (result.get(result.size()-1).size() == 5) { cnt = 6; }
                }
                break;
            }
        }
        return cnt;
    }

    /**
     * Called on each counted stroke; it wraps to a new row when the current one is full, handles
     * completion, then appends 1 + transparentCount(false) copies of the chosen colour.
     */
    private void addResult() {

        Log.d(MainActivity.LOG_TAG, String.valueOf(result.size()));

        
        if (result.size() == 0) {
            result.add(new ArrayList<WColor>());
        }
        // Example: width 1080 gives offsetX 302.4 and an area of 475.2; 13 * 36 = 468 still fits,
        // while 14 * 36 = 504 starts a new row.
        if (result.size() > 0 && result.get(result.size()-1).size() * W > width - offsetX*2) {
            result.add(new ArrayList<WColor>());

            if (mode != KnitMode.Scarf) {
                // offsetY rises by H / 2 with each new row, so the accumulated masked drawing is
                // discarded rather than left at old positions.
                output = Bitmap.createBitmap((int)width, getHeight(), Bitmap.Config.ARGB_8888);
                outputCanvas = new Canvas(output);
            }
            if (timeMode) {
                // Starting the twelfth row ends timed knitting and reports the elapsed seconds.
                if (result.size() == 12) {
                    active = false;
                    sangle = -45;
                    invalidate();
                    tHdl.removeCallbacks(tRun);
                    callback.OnTimeModeComplete(timer);
                }
            } else {
                if (mode != KnitMode.Scarf) {
                    int cnt = 0;
                    // A per-mode count of finished pieces, stored as a string keyed by the mode
                    // name, is read; an empty value counts as 0.
                    String var = MainActivity.getInstance().sFun.getVar(String.valueOf(mode));
                    if (!var.equals("")) {
                        cnt = Integer.parseInt(var);
                    }

                    if (result.size() == 12) {
                        active = false;
                        sangle = -45;
                        invalidate();
                        tHdl.removeCallbacks(tRun);
                        cnt += 1;
                        callback.OnCustomModeComplete(cnt);
                        MainActivity.getInstance().sFun.setVar(String.valueOf(mode), String.valueOf(cnt));
                        Log.d(MainActivity.LOG_TAG, MainActivity.getInstance().sFun.getVar(String.valueOf(mode)) + " " + cnt);
                    }
                    stat_text.setText(String.valueOf(cnt));
                } else {
                    stat_text.setText(result.size() + " " + getContext().getString(R.string.cm));
                }
            }
        }
        // The count is taken before appending, so it sees the row length before this stroke.
        int cnt = transparentCount(false);

        // Every copy is the same WColor object from cbtns.
        result.get(result.size()-1).add(cbtns.get(choosed));

        Log.d(MainActivity.LOG_TAG,"transparent: " +  String.valueOf(cnt));

        for (int i = 0; i < cnt; i++) {
            result.get(result.size()-1).add(cbtns.get(choosed));
        }

        // No invalidate here: onTouch redraws after the move.
        offsetY = height - (result.size() + scroll) * H / 2;
        setBtns();
    }
    
    /**
     * Example: height 1120 fits 2 * 1120 / 64 = 35 rows, so the buttons show from 36 rows on.
     */
    private void setBtns() {
        if (btn_up != null) {
            // Rows are spaced H / 2 apart and 2 * height / H is a float, so the buttons appear once
            // the rows overflow the knitting area.
            if (result.size() - 2 * height / H > 0) {
                btn_up.setVisibility(View.VISIBLE);
            } else {
                btn_up.setVisibility(View.INVISIBLE);
            }
        }

        if (btn_down != null) {
            // Both buttons follow the same condition and are shown or hidden together.
            if (result.size() - 2 * height / H > 0) {
                btn_down.setVisibility(View.VISIBLE);
            } else {
                btn_down.setVisibility(View.INVISIBLE);
            }
        }
    }

    public KnitViewCallback callback;

    // Finishes a custom scarf; only the OK button calls it.
    public void finalizeScarf() {
        active = false;
        sangle = -45;
        invalidate();

        // The finished scarf's size is reported as its number of rows.
        callback.OnCustomModeComplete(result.size());
    }

    /**
     * Re-enables touch and the sticks; it does not restart the timer.
     */
    public void definalize() {
        active = true;
        invalidate();
    }

    /**
     * Selects the garment: it loads that mode's mask and shows either the stored finished-piece
     * count or, for scarves, the row count in cm.
     */
    public void setMode(KnitMode mode) {
        this.mode = mode;
        offsetY = height - (result.size() - scroll) * H / 2;

        int id = 0;

        switch (mode) {
        case Hat :
            id = R.drawable.mask_hat;
            break;
        case Mitten :
            id = R.drawable.mask_mitten;
            break;
        case Scarf :
            id = 0;
            break;
        case Socks:
            id = R.drawable.mask_socks;
            break;
        }

        if (stat_text != null) {
            if (mode != KnitMode.Scarf) {
                String var = MainActivity.getInstance().sFun.getVar(String.valueOf(mode));
                int cnt = 0;
                if (!var.equals("")) {
                    cnt = Integer.parseInt(var);
                }
                stat_text.setText(String.valueOf(cnt));
            } else {
                stat_text.setText(result.size() + " " + getContext().getString(R.string.cm));
            }
        }

        // Masks span the knitting area plus 2 W for the hat or W for the others, at 90% of height;
        // onDraw places them at offsetX, offsetY, so they move with the rows.
        if (id == R.drawable.mask_hat) {
            mask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), id), (int)(width - offsetX*2 + W*2), (int) (height * 0.9), false);
        } else if (id != 0) {
            mask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), id), (int)(width - offsetX*2 + W), (int) (height * 0.9), false);
        } else {
            mask = null;
        }
        invalidate();
    }

    public void setTimeMode(boolean mode) {
        timeMode = mode;
    }

    public KnitMode getMode() {
        return mode;
    }

    public boolean getTimeMode() {
        return timeMode;
    }

    /**
     * Each call shifts the rows down by H / 2 to reveal older rows. Example: 40 rows with 35
     * fitting allows scroll up to 5, where offsetY = 1120 - 35 * 32 = 0 puts row 0 at the top.
     */
    public void scrollUp() {
        if (result.size() - 2 * height / H > 0) {
            if  (scroll < (int)(result.size() - 2 * height / H)) {
                scroll ++;
            }
        } else {
            scroll = 0;
        }
        offsetY = height - (result.size() - scroll) * H / 2;
        showstick = false;
        invalidate();
    }

    /**
     * Steps back toward the newest rows and stops at scroll 0; the next touch down also resets
     * scroll.
     */
    public void scrollDown() {
        if (result.size() - 2 * height / H > 0) {
            if (scroll > 0) {
                scroll --;
            }
        } else {
            scroll = 0;
        }
        showstick = false;
        offsetY = height - (result.size() - scroll) * H / 2;
        invalidate();
    }
}
