package beach;

import java.util.List;

/**
 * Plays a level as a person would: watches where the player and the items stand and walks with
 * the phone's keys.
 */
final class Player {
    static KeyBindings[] actors() {
        return (KeyBindings[]) Phone.read("actors");
    }

    static KeyBindings me() {
        return actors()[0];
    }

    /** Select on the title's first entry, then the level's opening. */
    static void startGame() throws Exception {
        Phone.press("SOFT1");
        // State 50 with frameCounter at 50 is taken as play after the level's opening.
        Phone.await("play", () -> Phone.state() == 50 && (Integer) Phone.read("frameCounter") >= 50, 10000);
    }

    /** The score shown at the top left: the last text drawn at x 28. */
    static int score(BeachCanvas canvas) {
        List<String> calls = Phone.paint(canvas);
        for (int i = calls.size() - 1; ; i--)
            if (calls.get(i).matches("\\d+@28,.*"))
                return Integer.parseInt(calls.get(i).substring(0, calls.get(i).indexOf('@')));
    }

    /** Whether an item lies in slot i and, if only targets are wanted, is of a target not yet collected. */
    static boolean wanted(int i, boolean targetsOnly) {
        int type = actors()[i].type - 20;
        if (type < 0)
            return false;
        byte[] targets = (byte[]) Phone.read("targetTypes");
        boolean[] collected = (boolean[]) Phone.read("collected");
        for (int t = 0; t < (Integer) Phone.read("targetCount"); t++)
            if (!targetsOnly || !collected[t] && targets[t] == type)
                return true;
        return false;
    }

    /** Ticks before the next wave rises, or 0 while one is up. */
    static int calm() {
        int timer = (Integer) Phone.read("spawnTimer");
        // Timer 50 gives 13 ticks, timer 10 gives 97, and 19 to 37 gives 0.
        return timer > 37 ? timer - 37 : timer < 19 ? timer + 87 : 0;
    }

    /** The row that a walk to y ends on: y rounded down to the player's 4 px steps. */
    static int row(int y) {
        // floorMod rounds down from either side: with the player at 20, 27 gives 24 and 17 gives
        // 16.
        return y - Math.floorMod(y - me().y, 4);
    }

    /**
     * Walks until on the row y, rounded down to the player's 4 px steps, and within 5 px of x;
     * false if the wave has the player first.
     */
    static boolean walkTo(int x, int y) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        y = row(y);
        while (me().swept == 0 && System.currentTimeMillis() < end) {
            int dx = x - me().x, dy = y - me().y;
            // Rows first, then columns, taken as 4 px a tick down or up and 3 across.
            if (dy != 0)
                step(dy > 0 ? "DOWN" : "UP", Math.abs(dy) / 4);
            else if (Math.abs(dx) > 5)
                step(dx > 0 ? "RIGHT" : "LEFT", Math.abs(dx) / 3);
            else
                return true;
        }
        return false;
    }

    /** Holds a key for about as many ticks as the way takes, 8 at most. */
    private static void step(String key, int ticks) throws Exception {
        // 60 ms a tick, one tick short, at least 10 ms: 3 ticks hold 120 ms, 20 ticks 420 ms.
        Phone.hold(key, Math.max(10, Math.min(ticks, 8) * 60 - 60));
        Thread.sleep(80);
    }

    /**
     * Picks up the nearest wanted item when there is time to reach it and walk back before the
     * next wave, else waits at the top of the beach.
     */
    static void pickUp(boolean targetsOnly) throws Exception {
        long end = System.currentTimeMillis() + 80000;
        while (System.currentTimeMillis() < end) {
            KeyBindings me = me(), item = null;
            for (int i = 1; i <= 3; i++)
                if (wanted(i, targetsOnly) && (item == null
                        || Math.abs(actors()[i].y - me.y) < Math.abs(item.y - me.y)))
                    item = actors()[i];
            // Ticks to the item, plus (item.y - 38) / 4 to walk back and 15 to spare, must be
            // under calm().
            if (me.swept == 0 && item != null && Math.abs(item.x - me.x) / 3
                    + Math.abs(item.y - 14 - me.y) / 4 + (item.y - 38) / 4 + 15 < calm()) {
                if (walkTo(item.x, item.y - 14)) {
                    Phone.press("5");
                    // A full slot means no pickup, so it tries again.
                    if (item.type == 0)
                        return;
                }
            } else if (me.swept == 0 && me.y > 24) {
                walkTo(me.x, 24);
            } else {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("no item picked up");
    }
}
