/*
 * Robolectric tests that play through MainActivity with the Launch helpers and check what the
 * player would see: timed and custom pieces, the finished count, scarf saving, swatches, undo,
 * scrolling and the back button. Each test starts a fresh activity with Launch.start, then drives
 * it with click, which idles the main looper two seconds before and after each tap, and swipe,
 * which sends touch events without letting time pass. Results are read from text views, from
 * MainActivity's static views and KnitView, from the strings kept in sFun, and from KnitView's
 * private row list by reflection.
 */
package com.valroro.knitting;

import static com.valroro.knitting.Launch.click;
import static com.valroro.knitting.Launch.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnitTest {

    /**
     * What save() returns for a piece holding one empty row; a timed scarf must start from exactly
     * this.
     */
    private static final String BLANK = "{\"result\":[[]]}";

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads KnitView's private "result" field by reflection, so a change to its name or type
     * breaks these tests; each inner list is one row of stitches.
     */
    @SuppressWarnings("unchecked")
    private static List<List<?>> rows() throws Exception {
        Field result = KnitView.class.getDeclaredField("result");
        result.setAccessible(true);
        return (List<List<?>>) result.get(MainActivity.kv);
    }

    /**
     * Renders only the knitting into a bitmap the size of the view, so two scroll positions can be
     * compared pixel by pixel with sameAs.
     */
    private static Bitmap drawKnitting() {
        KnitView kv = MainActivity.kv;
        Bitmap bitmap = Bitmap.createBitmap(kv.getWidth(), kv.getHeight(), Bitmap.Config.ARGB_8888);
        kv.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void timedPieceEndsOnTheTwelfthRow() throws Exception {
        ActivityController<MainActivity> controller = Launch.start();
        MainActivity activity = controller.get();
        click(activity, R.id.btn_play);
        click(activity, R.id.choose1);
        // Click idled two seconds after choose1 and this adds one more, so the elapsed time reads
        // 2 + 1 = 3 seconds.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:03", text(activity, R.id.stat_text));

        // 400 turns are more than the piece takes; knitting stops once the twelfth row is done.
        swipe(MainActivity.kv, 400);
        assertEquals(12, rows().size());
        assertEquals(View.VISIBLE, MainActivity.screenResult.getVisibility());
        // Swipe lets no time pass, so the result shows the same 00:03 the clock read when the last
        // stitch went in.
        assertEquals("00:03", text(activity, R.id.res_text));
        assertTrue(((ImageView) activity.findViewById(R.id.res)).getDrawable() != null);
        assertEquals(View.INVISIBLE, MainActivity.btnBack2.getVisibility());
        // The share panel and Back2 appear only after a delay; two more seconds bring both in.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, MainActivity.share.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.btnBack2.getVisibility());

        // A timer left running stops once the screen is gone.
        click(activity, R.id.btn_back2);
        click(activity, R.id.btn_play);
        click(activity, R.id.choose1);
        controller.pause().stop().destroy();
        // The value right after destroy; any later tick would change it.
        String left = text(activity, R.id.stat_text);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(left, text(activity, R.id.stat_text));
    }

    /**
     * A custom piece has no clock, so the status shows how many of that garment are finished,
     * starting at 0 and stored under the garment's name.
     */
    @Test
    public void customPieceCountsFinishedPiecesAndBack2StartsAnother() {
        MainActivity activity = Launch.start().get();
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose3);
        assertEquals("0", text(activity, R.id.stat_text));

        swipe(MainActivity.kv, 400);
        assertEquals("1", text(activity, R.id.res_text));
        assertEquals("1", activity.sFun.getVar("Mitten"));

        click(activity, R.id.btn_back2);
        assertEquals(View.INVISIBLE, MainActivity.screenResult.getVisibility());
        // After Back2 the next mitten starts at once on the same screen, and finishing it raises
        // the count to 2.
        swipe(MainActivity.kv, 400);
        assertEquals("2", text(activity, R.id.res_text));
    }

    @Test
    public void customScarfMeasuresInCmAndComesBackWhileATimedOneStartsBlank() {
        ActivityController<MainActivity> controller = Launch.start();
        MainActivity activity = controller.get();
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose2);
        // Forty turns of a custom scarf read as 3 cm.
        swipe(MainActivity.kv, 40);
        assertEquals("3 cm", text(activity, R.id.stat_text));
        String scarf = MainActivity.kv.save();
        // Pausing alone must write the scarf to the "Scarf" preference.
        controller.pause();
        assertEquals(scarf, activity.sFun.getVar("Scarf"));
        controller.resume();

        click(activity, R.id.btn_ok);
        assertEquals("3 cm", text(activity, R.id.res_text));
        activity.onBackPressed();
        // Lets the return to the menu play out, as click would.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose2);
        assertEquals(scarf, MainActivity.kv.save());

        click(activity, R.id.btn_back);
        click(activity, R.id.btn_play);
        click(activity, R.id.choose2);
        // A timed scarf ignores the saved one and starts blank; the lines after it check that
        // knitting on it and leaving do not overwrite the saved custom scarf.
        assertEquals(BLANK, MainActivity.kv.save());
        swipe(MainActivity.kv, 3);
        controller.pause().resume();
        click(activity, R.id.btn_back);
        assertEquals(scarf, activity.sFun.getVar("Scarf"));
    }

    @Test
    public void tappedSwatchIsSelectedAndColoursNewStitches() {
        MainActivity activity = Launch.start().get();
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose2);
        LinearLayout colors1 = activity.findViewById(R.id.colors1);
        LinearLayout colors2 = activity.findViewById(R.id.colors2);
        // Two palette rows of five swatches each.
        assertEquals(5, colors1.getChildCount());
        assertEquals(5, colors2.getChildCount());

        ImageView white = (ImageView) colors1.getChildAt(0);
        ImageView red = (ImageView) colors2.getChildAt(2);
        red.performClick();
        // The chosen swatch loses its padding and shows its selected image; the others keep a
        // padding of 5 and their plain image.
        assertEquals(0, red.getPaddingLeft());
        assertEquals(R.drawable.red_but_01, shadowOf(red.getDrawable()).getCreatedFromResId());
        assertEquals(5, white.getPaddingLeft());
        assertEquals(R.drawable.white_but, shadowOf(white.getDrawable()).getCreatedFromResId());

        // Two turns knit two stitches, both in the chosen red, so save() lists the knit_red
        // resource id twice in the first row.
        swipe(MainActivity.kv, 2);
        assertEquals("{\"result\":[[" + R.drawable.knit_red + "," + R.drawable.knit_red + "]]}", MainActivity.kv.save());
    }

    @Test
    public void undoRemovesTheLastStitchOrTheGroupOfAShapedRow() throws Exception {
        MainActivity activity = Launch.start().get();
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose2);
        swipe(MainActivity.kv, 3);
        // Three stitches, then one undo, leaves two.
        click(activity, R.id.btn_undo);
        assertEquals(2, rows().get(0).size());

        click(activity, R.id.btn_back);
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose3);
        // One turn at a time, so the loop stops as soon as the eighth row gets its first stroke.
        while (rows().size() < 8) {
            swipe(MainActivity.kv, 1);
        }
        // The first stroke of the mitten's eighth row knits a group of four.
        assertEquals(4, rows().get(7).size());
        // Undo takes away that whole group, and with it the eighth row.
        click(activity, R.id.btn_undo);
        assertEquals(7, rows().size());
    }

    @Test
    public void scrollButtonsAppearOnOverflowAndMoveThePiece() {
        MainActivity activity = Launch.start().get();
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose2);
        View up = activity.findViewById(R.id.btn_up);
        View down = activity.findViewById(R.id.btn_down);
        // 180 turns, written as 15 × 12, still fit without scrolling; 45 more, 225 in all, make
        // both scroll buttons show.
        swipe(MainActivity.kv, 15 * 12);
        assertEquals(View.INVISIBLE, up.getVisibility());
        swipe(MainActivity.kv, 15 * 3);
        assertEquals(View.VISIBLE, up.getVisibility());
        assertEquals(View.VISIBLE, down.getVisibility());

        click(activity, R.id.btn_up);
        Bitmap scrolled = drawKnitting();
        click(activity, R.id.btn_down);
        // After scrolling up and back down, the drawn knitting must differ from the scrolled view.
        assertFalse(scrolled.sameAs(drawKnitting()));
    }

    /**
     * Back from a custom scarf saves it and returns to the menu; back from a timed piece returns
     * to the menu too; once on the menu, after the menu key is handled, back finishes the
     * activity.
     */
    @Test
    public void backReturnsToTheMenuSavingAScarf() {
        MainActivity activity = Launch.start().get();
        click(activity, R.id.btn_custom);
        click(activity, R.id.choose2);
        swipe(MainActivity.kv, 3);
        click(activity, R.id.btn_back);
        assertEquals(GameState.GameStateAnim.Start, activity.gameState.currentGameState);
        assertEquals(View.VISIBLE, MainActivity.screenMenu.getVisibility());
        assertEquals(MainActivity.kv.save(), activity.sFun.getVar("Scarf"));

        click(activity, R.id.btn_play);
        click(activity, R.id.choose1);
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, MainActivity.screenMenu.getVisibility());
        assertFalse(activity.isFinishing());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
