/*
 * Checks that the canvas's game loop runs on one thread while the MIDlet is shown, and that the
 * thread ends on pause and on Exit and comes back on resume. Threads are found by their stack
 * traces, not by keeping a handle.
 */
package beach;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;

public class LifecycleTest {
    /** The threads that run the canvas's game loop. */
    private static int loops() {
        int loops = 0;
        // Counts one for each stack frame in BeachCanvas.run across all live threads.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(BeachCanvas.class.getName()) && frame.getMethodName().equals("run"))
                    loops++;
        return loops;
    }

    @Test
    public void pauseResumeAndExitStopTheGameLoop() throws Exception {
        Phone.toTitle();
        assertEquals(1, loops());

        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.await("the loop to end on pause", () -> loops() == 0, 2000);

        MIDletBridge.getMIDletAccess().startApp();
        // Sleeps a fixed time instead of polling, so a resume that starts two loops fails the
        // exact count of one.
        Thread.sleep(500);
        assertEquals(1, loops());

        Phone.press("SOFT2"); // Exit
        Phone.await("no loop after Exit", () -> loops() == 0, 2000);
    }
}
