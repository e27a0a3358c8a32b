package beach;

import java.net.ServerSocket;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import scoreserver.ScoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The score form, from the game-over screen as a player reaches it. The tests run in the order of
 * their names, one game each, each after the form of the one before it was used.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreFormTest {
    private static BeachCanvas canvas;
    private static ScoreServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 takes a free port, read back with port().
        server = new ScoreServer(0);
        // One emulator and canvas serve all three tests in turn.
        canvas = Phone.toTitle();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Plays a game to its end, picking up one item or none, and opens the form with the left soft key. */
    private static ScoreForm gameOver(boolean pickUp) throws Exception {
        Player.startGame();
        if (pickUp) {
            Player.pickUp(false);
            Player.walkTo(Player.me().x, 24); // out of the waves' reach
        }
        Phone.await("the end of the game", () -> Phone.state() != 50, 200000); // over twice a level of 1400 ticks of 60 ms
        Phone.await("the game-over screen", () -> Phone.pixel(5, 5) == Phone.colour("Image04"), 10000);
        Phone.press("SOFT1");
        return (ScoreForm) Phone.current();
    }

    private static String text(ScoreForm form, int item) {
        return form.get(item) instanceof StringItem ? ((StringItem) form.get(item)).getText()
                : ((TextField) form.get(item)).getString();
    }

    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Test
    public void anUnplacedScoreOpensTheUploadFormThatReachesTheScoreServer() throws Exception {
        ScoreForm form = gameOver(false);
        assertEquals(3, form.size());
        assertEquals("Your score: 0", text(form, 0));
        assertEquals("", text(form, 1)); // no name yet
        assertEquals("85200000000", text(form, 2));
        ((TextField) form.get(1)).setString("Ann & Bo");
        ((TextField) form.get(2)).setString("+85200000000");

        // The emulator's HTTP requests go through this proxy setting to the local server.
        proxy(server.port());
        Phone.press("SOFT2"); // Upload
        assertEquals("Upload successfully", text(form, 0));
        // The server keeps fields in a TreeMap, so they print in key order.
        assertEquals("[{gameid=YOUR_GAME_ID, level=1, mobile=+85200000000, role=1, score=0, time=0, userid=Ann & Bo}]",
                server.uploads.toString());
        // post returns the ranking text as one "userid score" line per upload.
        assertEquals("Ann & Bo 0\n", form.post(null, null));
        server.chunked = true; // a reply with no Content-Length is read to its end
        assertEquals("Ann & Bo 0\n", form.post(null, null));
        // OK returns to the title on the same canvas.
        Phone.press("SOFT2"); // OK
        Phone.await("the title menu", () -> Phone.current() == canvas && Phone.state() == 20, 2000);
    }

    @Test
    public void placingAfterAnUploadTheScoreIsRankedUnderTheNameTypedWithTheKeysAndKept() throws Exception {
        ScoreForm form = gameOver(true);
        assertEquals("Your rank: 1\nYour score: 5", text(form, 0));
        assertEquals("Ann & Bo", text(form, 1)); // the name of the last upload
        ((TextField) form.get(1)).setString("");
        Phone.type("ANNA"); // into the focused Name field
        Phone.press("SOFT2"); // OK

        Phone.await("the title menu", () -> Phone.current() == canvas && Phone.state() == 20, 2000);
        Phone.press("SOFT2"); // Exit
        canvas = Phone.restart();
        // Three Downs from the first entry reach Ranking.
        for (int i = 0; i < 3; i++)
            Phone.press("DOWN");
        Phone.press("SOFT1"); // Ranking
        assertEquals("[ANNA, -, -, -]", Phone.textsAt(canvas, 63).toString());
        // Names at x 63 and scores at x 144: the free rows show - with a score of 0.
        assertEquals("[5, 0, 0, 0]", Phone.textsAt(canvas, 144).toString());
        Phone.press("SOFT1");
        Phone.press("DOWN");
        // Down from Ranking (3) passes 4 and wraps to 0, where the next test's startGame selects.
        Phone.press("DOWN"); // the first entry again
    }

    @Test
    public void theNextFormHoldsOnlyItsOwnGameAndSaysWhenNothingListens() throws Exception {
        ScoreForm form = gameOver(false);
        assertEquals(3, form.size());
        assertEquals("Your score: 0", text(form, 0));
        // A port just freed has nothing listening, so the upload's connection fails.
        try (ServerSocket free = new ServerSocket(0)) {
            proxy(free.getLocalPort());
        }
        Phone.press("SOFT2"); // Upload
        // A failed upload leaves the form with one item, the message.
        assertEquals(1, form.size());
        assertTrue(text(form, 0).startsWith("Unable to upload score."));
    }
}
