/*
 * Drives the title menu with the phone's keys and checks what each screen shows. It reads the
 * drawn calls from Phone.paint, screen pixels and the canvas's static fields. It covers how the
 * five entries move and wrap, and the Settings, Help and Ranking screens. Settings are saved and
 * read back after a restart in the same emulator.
 */
package beach;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The title menu and the screens it opens, driven by the phone's keys. */
public class MenuTest {
    /**
     * Replaced after Phone.restart, because the restarted MIDlet draws on a new canvas.
     */
    private BeachCanvas canvas;

    /**
     * Each test starts the MIDlet and waits for screenState 20 with the canvas current.
     */
    @Before
    public void title() throws Exception {
        canvas = Phone.toTitle();
    }

    /** The menu entry shown: the label strip is drawn 13 px higher for each entry. */
    private int entry() {
        List<String> calls = Phone.paint(canvas);
        // The label is the image drawn right after the clip to the 13 px strip at y 152.
        String label = calls.get(calls.indexOf("clip 0,152,176,13") + 1);
        // The label's y is 149 for entry 0 and drops 13 per entry: at y 136, (149 - 136) / 13 = 1;
        // at y 97, 4.
        return (149 - Integer.parseInt(label.substring(label.indexOf(',') + 1))) / 13;
    }

    private void open(int entry) throws Exception {
        // Presses DOWN until the wanted entry shows. Only DOWN is used, so this relies on the
        // wrapping checked in the first test.
        while (entry() != entry)
            Phone.press("DOWN");
        Phone.press("SOFT1"); // Select
    }

    @Test
    public void theTitleMenuMovesAndWrapsThroughFiveEntriesAndOpensThem() throws Exception {
        assertEquals(0, entry());
        // UP on entry 0 wraps to 4, and RIGHT on 4 wraps to 0. RIGHT moves like DOWN and LEFT like
        // UP.
        Phone.press("UP");
        assertEquals(4, entry());
        Phone.press("RIGHT");
        assertEquals(0, entry());
        Phone.press("DOWN");
        Phone.press("DOWN");
        assertEquals(2, entry());
        Phone.press("LEFT");
        assertEquals(1, entry());

        Phone.press("SOFT1");
        // Entry 1 opens Settings; the SETTING image at 83,57 is what shows it.
        assertTrue(Phone.paint(canvas).contains("SETTING@83,57"));
        Phone.press("SOFT1");
        Phone.assertTitle();
        open(2);
        assertTrue(Phone.textsAt(canvas, 32).contains("There are many "));
        Phone.press("SOFT1");
        Phone.assertTitle();
        open(3);
        assertTrue(Phone.paint(canvas).contains("RANKING@88,59"));
    }

    @Test
    public void settingsToggleSaveAndComeBackOnANewStart() throws Exception {
        open(1);
        // The highlight colour marks the selected row. Sound's row is sampled at y 88 and
        // Vibrate's at y 104.
        int highlight = 0xAA4A00;
        assertEquals(highlight, Phone.pixel(100, 88)); // Sound
        // The values are drawn at x 146, Sound first and Vibrate second.
        assertEquals("[ON, OFF]", Phone.textsAt(canvas, 146).toString());

        Phone.press("SOFT2"); // Change
        assertEquals("[OFF, OFF]", Phone.textsAt(canvas, 146).toString());
        Phone.press("DOWN");
        assertEquals(highlight, Phone.pixel(100, 104)); // Vibrate
        // SELECT toggles the highlighted setting just as SOFT2 does.
        Phone.press("SELECT");
        assertEquals("[OFF, ON]", Phone.textsAt(canvas, 146).toString());
        Phone.press("UP");
        assertEquals(highlight, Phone.pixel(100, 88));

        Phone.press("SOFT1"); // Back saves
        Phone.assertTitle();
        Phone.press("SOFT2"); // Exit
        // The record store is kept, so the values read here are the ones Back saved.
        canvas = Phone.restart();
        open(1);
        assertEquals("[OFF, ON]", Phone.textsAt(canvas, 146).toString());
    }

    @Test
    public void helpScrollsByItselfAndByTheKeysWithinItsBounds() throws Exception {
        open(2);
        // frameCounter holds Help's scroll offset. It must pass 5 before any key is pressed.
        Phone.await("the help text to scroll", () -> (Integer) Phone.read("frameCounter") > 5, 2000);
        Phone.press("DOWN");
        int scroll = (Integer) Phone.read("frameCounter");
        Thread.sleep(300);
        // After a key press, the text no longer scrolls on its own.
        assertEquals("no scrolling by itself once a key is pressed", scroll, Phone.read("frameCounter"));
        Phone.press("DOWN");
        // Each DOWN scrolls 20.
        assertEquals(scroll + 20, Phone.read("frameCounter"));
        for (int i = 0; i < 15; i++)
            Phone.press("DOWN");
        // The scroll stops at 300: after scroll + 20 more than 300 would follow from 15 more
        // presses.
        assertEquals(300, Phone.read("frameCounter"));
        for (int i = 0; i < 15; i++)
            Phone.press("UP");
        // The scroll stops at 80 going up: 15 presses of 20 from 300 would reach 0 without this
        // limit.
        assertEquals(80, Phone.read("frameCounter"));
        Phone.press("SOFT1");
        Phone.assertTitle();
    }

    @Test
    public void rankingShowsTheStoredEntriesFourRowsAtATime() throws Exception {
        open(3);
        // Ranks are drawn at x 32 and names at x 63. An empty entry shows "-".
        assertEquals("[1, 2, 3, 4]", Phone.textsAt(canvas, 32).toString());
        assertEquals("[-, -, -, -]", Phone.textsAt(canvas, 63).toString());
        for (int i = 0; i < 10; i++)
            Phone.press("DOWN");
        // Ten DOWNs from row 1 stop with row 8 at the top, showing the last three of ten rows.
        assertEquals("[8, 9, 10]", Phone.textsAt(canvas, 32).toString());
        Phone.press("UP");
        assertEquals("[7, 8, 9, 10]", Phone.textsAt(canvas, 32).toString());
        for (int i = 0; i < 10; i++)
            Phone.press("UP");
        assertEquals("[1, 2, 3, 4]", Phone.textsAt(canvas, 32).toString());
        Phone.press("SOFT1");
        Phone.assertTitle();
    }
}
