/*
 * Plays levels from the title menu through Player. Player reads actors, the static KeyBindings
 * array in which slot 0 is the player and slots 1 to 3 hold items, and walks with key presses. The
 * tests cover how close a pickup must be, the points a pickup gives and a wave takes, and moving
 * on to level 2. They also cover the exit prompt and running out of time to the game-over screen.
 */
package beach;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static beach.Player.actors;
import static beach.Player.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A level played from the title menu, as a player starts a game. */
public class PlayTest {
    private BeachCanvas canvas;

    /**
     * Enters play through Player.startGame, which waits for screenState 50 and frameCounter 50.
     */
    @Before
    public void play() throws Exception {
        canvas = Phone.toTitle();
        Player.startGame();
    }

    /** The colours of the target icons in the bottom row, left to right. */
    private static List<Integer> icons() {
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < (Integer) Phone.read("targetCount"); i++)
            icons.add(Phone.pixel(2 + 11 * i + 5, 175));
        return icons;
    }

    /**
     * Whether slot i holds a wanted target that no other item would answer for, with the player
     * 24 to 27 px above it and then 4 px lower, within 5 px of it either side.
     */
    private static boolean alone(int i) {
        if (!Player.wanted(i, true))
            return false;
        KeyBindings item = actors()[i];
        // y is the row that the first walk, to 24 px above the item, will end on.
        int y = Player.row(item.y - 24);
        for (int j = 1; j <= 3; j++) {
            KeyBindings other = actors()[j];
            // Another item less than 17 px away in x, and lying strictly between 4 and 28 px below
            // that row, fails the check.
            if (j != i && other.type != 0 && Math.abs(other.x - item.x) < 17
                    && other.y > y + 4 && other.y < y + 28)
                return false;
        }
        return true;
    }

    @Test
    public void theKeysWalkThePlayerToAnItemAndFirePicksItUpInsideTheBox() throws Exception {
        Phone.await("a target alone", () -> alone(1) || alone(2) || alone(3), 60000);
        KeyBindings item = actors()[alone(1) ? 1 : alone(2) ? 2 : 3];
        // item.type - 20 is the target kind, and its collected icon is Image(10 + 3 kind): type 21
        // gives Image13.
        int type = item.type - 20;
        Integer collected = Phone.colour(String.format("Image%02d", 10 + 3 * type));
        assertFalse(icons().contains(collected));

        // At 24 to 27 px above the item, the press picks nothing up: the score stays 0 and the
        // type is unchanged.
        assertTrue(Player.walkTo(item.x, item.y - 24)); // 24 to 27 px above it
        Phone.press("5");
        assertEquals(0, Player.score(canvas));
        assertEquals(20 + type, item.type);

        // One 4 px step lower the press succeeds: 5 points, and type 0 empties the slot.
        assertTrue(Player.walkTo(item.x, me().y + 4)); // 20 to 23 px above it
        Phone.press("5");
        assertEquals(5, Player.score(canvas));
        assertEquals(0, item.type);
        Phone.await("the collected icon", () -> icons().contains(collected), 2000);
    }

    @Test
    public void aWaveTakesSevenPointsAndNeverLeavesTheScoreBelowZero() throws Exception {
        // A swept player with score 0 shows that the wave takes no points from zero.
        Player.walkTo(88, 100); // into the first wave
        Phone.await("the wave", () -> me().swept != 0, 10000);
        assertEquals(0, Player.score(canvas));
        Player.pickUp(false);
        Player.pickUp(false);
        assertEquals(10, Player.score(canvas));
        // Two pickups make 10; the next wave takes 7, leaving 3.
        Player.walkTo(me().x, 100);
        Phone.await("the wave", () -> me().swept != 0, 20000);
        assertEquals(3, Player.score(canvas));
    }

    @Test
    public void collectingAllTargetsStartsTheNextLevelFromTheTables() throws Exception {
        // Each loop picks up one wanted target, until remainingTargets reaches 0.
        while ((Integer) Phone.read("remainingTargets") > 0)
            Player.pickUp(true);
        Phone.await("level 2", () -> Phone.paint(canvas).contains("level2@88,88"), 10000);
        // Level 2 starts with timeLimit and timeLeft both at 1000.
        assertEquals(1000, Phone.read("timeLimit"));
        assertEquals(1000, Phone.read("timeLeft"));
        Phone.await("the targets", () -> (Integer) Phone.read("frameCounter") >= 50, 5000);
        List<String> calls = Phone.paint(canvas);
        // Icons are drawn 11 px apart, so one at x 35 and none at x 46 pins the number of icons on
        // level 2's row.
        assertTrue(calls.contains("image@35,177"));
        assertFalse(calls.contains("image@46,177"));
    }

    @Test
    public void theExitPromptOpensClosesAndLeavesForTheTitleKeepingTheBestScore() throws Exception {
        // One pickup gives 5, which bestScore still holds after leaving for the title.
        Player.pickUp(false);
        Phone.press("SOFT2");
        assertTrue(Phone.paint(canvas).contains("Exit Game?@88,88"));
        Phone.press("SOFT1");
        assertFalse(Phone.paint(canvas).contains("Exit Game?@88,88"));
        // The first SOFT2 opens the prompt and the second confirms it.
        Phone.press("SOFT2");
        Phone.press("SOFT2");
        Phone.assertTitle();
        assertEquals(5, Phone.read("bestScore"));
    }

    @Test
    public void standingStillSpawnsLeaveThePlayerAndTheTimeRunsOutToGameOver() throws Exception {
        int spawns = 0, lastX = -1;
        while (Phone.state() == 50) {
            KeyBindings[] a = actors();
            // A new spawn is counted when slot 1 holds an item at a new x.
            if (a[1].type != 0 && a[1].x != lastX) {
                Thread.sleep(20);
                lastX = a[1].x;
                spawns++;
                // Items fill the slots top to bottom. The player, who presses no key, stays at
                // 88,20.
                assertTrue("items top to bottom", a[1].y <= a[2].y && a[2].y <= a[3].y);
                assertEquals(88, a[0].x);
                assertEquals(20, a[0].y);
            }
            Thread.sleep(10);
        }
        assertTrue(spawns > 5);
        // The Image04 colour at 5,5 marks the game-over screen.
        Phone.await("the game-over screen", () -> Phone.pixel(5, 5) == Phone.colour("Image04"), 2000);
    }
}
