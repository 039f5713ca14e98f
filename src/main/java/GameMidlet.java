/*
 * Entry point: startApp builds a Game and starts it, exitGame stops sound before tearing down, and
 * destroyApp clears the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public Display display;
    public GameCanvas2 canvas;
    Game game;

    /**
     * Builds the canvas around this MIDlet and makes it current.
     */
    protected final void init() {
        game = null;
        display = Display.getDisplay(this);
        canvas = new GameCanvas2(this);
        display.setCurrent(canvas);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        display.setCurrent(null);
    }

    public final void exitGame() {
        GameCanvas2.soundManager.stopSound();
        destroyApp(true);
        notifyDestroyed();
    }

    protected void startApp() {
        game = new Game(this);
        game.start();
    }
}
