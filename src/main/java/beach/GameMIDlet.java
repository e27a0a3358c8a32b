package beach;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The midlet/main class of the game defines MIDlet-specific functions.
 */
public class GameMIDlet extends MIDlet
{
    /** The game canvas */
    private BeachCanvas game = new BeachCanvas(this);

    /**
     * Init or re-init(after pause) this application.
     */
    protected void startApp() throws MIDletStateChangeException
    {
        // Showing the canvas before starting its thread means the loop never runs while another
        // screen is current; this also runs again on resume after pauseApp.
        if (game != null)
        {
            Display.getDisplay(this).setCurrent(game);
            game.startThread();
        }
    }

    /**
     * Pause this application.
     */
    protected void pauseApp()
    {
        // Stopping the thread on pause lets startApp start it again on resume.
        if (game != null)
            game.stopThread();
    }

    /**
     * Stop/destroy this application.
     *
     * @param unconditional  Whether forcing the MIDP container to exit
     */
    protected void destroyApp(boolean unconditional)
    {
        if (game != null)
            game.stopThread();
    }

    /**
     * Exit the MIDlet and thus the application
     */
    void exit()
    {
        // destroyApp runs first so the game thread stops before the container is told the MIDlet
        // is gone.
        destroyApp(false);
        notifyDestroyed();
    }
}
