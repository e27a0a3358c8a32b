/*
 * Starts the MIDlet and records each screen it passes on the way to the title menu, in order. A
 * screen is told by sampled pixels that match the flat colour of a placeholder image.
 */
package beach;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OpeningTest {
    /** The screen that the phone shows, told by the colour of the picture that fills it. */
    private static String screen() throws Exception {
        // Each check needs one or two pixels to match. A frame that matches no screen returns
        // null.
        if (Phone.pixel(10, 100) == Phone.colour("slogan"))
            return "slogan";
        if (Phone.pixel(88, 109) == Phone.colour("moffy") && Phone.pixel(5, 5) == Phone.colour("box"))
            return "second opening screen";
        if (Phone.pixel(88, 70) == Phone.colour("Image00") && Phone.pixel(88, 110) == Phone.colour("Image01"))
            return "loading";
        if (Phone.pixel(5, 5) == Phone.colour("Image05") && Phone.pixel(45, 155) == Phone.colour("Image06"))
            return "title menu";
        return null;
    }

    @Test
    public void theMidletPassesTheOpeningScreensAndLoadingToTheTitleMenu() throws Exception {
        Phone.start();
        final List<String> shown = new ArrayList<String>();
        Phone.await("the title menu", () -> {
            String screen = screen();
            // Adds a screen only when it differs from the last one recorded, so a screen seen over
            // many polls counts once. Nulls are skipped, so a blank frame between screens neither
            // shows up nor splits one.
            if (screen != null && !screen.equals(shown.isEmpty() ? null : shown.get(shown.size() - 1)))
                shown.add(screen);
            return "title menu".equals(screen);
        }, 20000);

        assertEquals("[slogan, second opening screen, loading, title menu]", shown.toString());
        assertTrue(Phone.current() instanceof BeachCanvas);
    }
}
