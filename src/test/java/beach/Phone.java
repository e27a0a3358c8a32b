package beach;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.assertTrue;

/**
 * The phone of the tests: MicroEmulator's headless mode runs the MIDlet, the tests press its
 * buttons and read what it shows.
 */
final class Phone {
    /** The canvas starts 22 px below the top of the screen, under the status bar. */
    private static final int statusBar = 22;

    /** Starts GameMIDlet as the emulator starts it, with the record store in memory. */
    static void start() {
        // The system class loader makes the MIDlet's BeachCanvas the class that the tests cast to
        // and whose static fields read() reflects on.
        Headless.main(new String[] { "--usesystemclassloader", "beach.GameMIDlet" });
    }

    /** Starts the MIDlet and waits for the title menu. */
    static BeachCanvas toTitle() throws Exception {
        start();
        return awaitStart();
    }

    /** Starts the MIDlet again in the same emulator, which keeps its record store, and waits for the title menu. */
    static BeachCanvas restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return awaitStart();
    }

    private static BeachCanvas awaitStart() throws Exception {
        // The canvas current with state 20 is what the tests take as the title menu.
        await("the title menu", () -> current() instanceof BeachCanvas && state() == 20, 20000);
        return (BeachCanvas) current();
    }

    /** Waits for the title menu to be shown: its menu bar. */
    static void assertTitle() throws Exception {
        await("the title menu", () -> pixel(45, 155) == colour("Image06"), 2000);
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Presses a button of the phone for 100 ms: UP, DOWN, LEFT, RIGHT, SELECT, SOFT1, SOFT2, 0 to 9. */
    static void press(String name) throws Exception {
        // Each press takes at least 250 ms: 100 ms held, then 150 ms more.
        hold(name, 100);
        Thread.sleep(150);
    }

    static void hold(String name, long ms) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) b;
            if (button.getName().equals(name)) {
                Display display = MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay();
                input.buttonPressed(button, '\0');
                handed(display);
                Thread.sleep(ms);
                input.buttonReleased(button, '\0');
                handed(display);
                return;
            }
        }
        // A name that matches no button of the device fails the call.
        throw new IllegalArgumentException(name);
    }

    /**
     * Waits, a second at most, until the display has handed the MIDlet the key events queued so far:
     * a busy machine can hold them back, and a late release walks the player further. A display
     * whose MIDlet has exited hands on nothing more.
     */
    private static void handed(Display display) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        display.callSerially(done::countDown);
        // The timeout's result is ignored: after a second the press goes on as if handed.
        done.await(1, TimeUnit.SECONDS);
    }

    /** Types text as the emulator's window does from the computer's keyboard: each character on the key that carries it. */
    static void type(String text) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        // Only the first button that carries a character is pressed; a character on no button is
        // skipped.
        for (char c : text.toCharArray())
            for (Object b : DeviceFactory.getDevice().getButtons())
                if (((J2SEButton) b).isChar(c, input.getInputMode())) {
                    input.buttonPressed((J2SEButton) b, c);
                    input.buttonReleased((J2SEButton) b, c);
                    break;
                }
        // One wait after the whole text, not after each character.
        Thread.sleep(150);
    }

    /** The colour shown at (x, y) of the game's 176x182 screen. */
    static int pixel(int x, int y) {
        J2SEMutableImage screen = (J2SEMutableImage) ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        if (screen == null)
            return -1; // nothing painted yet
        int offsetY = (Integer) read("offsetY");
        // Screen rows count from the display top: pixel(45, 155) with offsetY 0 reads row 177. The
        // mask drops alpha to match colour().
        return ((BufferedImage) screen.getImage()).getRGB(x, statusBar + offsetY + y) & 0xFFFFFF;
    }

    /** The flat colour of a placeholder image. */
    static int colour(String png) throws Exception {
        // Only the top-left pixel is read, without alpha, so the placeholder must be one flat
        // colour.
        return ImageIO.read(Phone.class.getResource("/" + png + ".png")).getRGB(0, 0) & 0xFFFFFF;
    }

    /** What a painter draws, each call as "text@x,y", "image@x,y" or "clip x,y,w,h". */
    static List<String> paint(Consumer<Graphics> painter) {
        final List<String> calls = new ArrayList<String>();
        J2SEMutableImage image = new J2SEMutableImage(176, 220);
        Graphics2D g = (Graphics2D) image.getImage().getGraphics();
        g.setClip(0, 0, 176, 220);
        painter.accept(new J2SEDisplayGraphics(g, image) {
            public void drawString(String text, int x, int y, int anchor) {
                // Texts are recorded and not drawn; images are both. Positions include the
                // translation, so they are canvas coordinates.
                calls.add(text + "@" + (x + getTranslateX()) + "," + (y + getTranslateY()));
            }

            public void drawImage(Image img, int x, int y, int anchor) {
                calls.add("image@" + (x + getTranslateX()) + "," + (y + getTranslateY()));
                super.drawImage(img, x, y, anchor);
            }

            public void setClip(int x, int y, int w, int h) {
                // Clips are recorded as given, without the translation.
                calls.add("clip " + x + "," + y + "," + w + "," + h);
                super.setClip(x, y, w, h);
            }
        });
        return calls;
    }

    /** What the canvas draws now. */
    static List<String> paint(final BeachCanvas canvas) {
        return paint(g -> canvas.paint(g));
    }

    /** The texts that the canvas draws at x, top to bottom. */
    static List<String> textsAt(BeachCanvas canvas, int x) {
        List<String> texts = new ArrayList<String>();
        // Only calls drawn exactly at x match, in the order painted.
        for (String call : paint(canvas))
            if (call.contains("@" + x + ","))
                texts.add(call.substring(0, call.indexOf('@')));
        return texts;
    }

    /** Reads a static field of the canvas that the screen does not show. */
    static Object read(String name) {
        try {
            Field field = BeachCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            // get(null) reads static fields only; a missing field fails the test.
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int state() {
        return (Integer) read("screenState");
    }

    static void await(String what, Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            // The condition is checked before the deadline, so it runs at least once even for a
            // wait of 0.
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
