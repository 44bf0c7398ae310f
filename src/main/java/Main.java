import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: one GameCanvas, made current, running its own loop.
 */
public class Main extends MIDlet {

	/** The running MIDlet; GameCanvas calls destroyApp on it to exit. */
	public static Main instance;

	/** The same object as instance, where the code only needs a MIDlet (Display, platformRequest). */
	public static MIDlet midlet;

	public static GameCanvas canvas;

	private boolean destroyed;

	protected void startApp() {
		if (canvas == null) {
			instance = this;
			midlet = this;
			canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startGameThread();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
	}

	/** Ends the game loop and the MIDlet; a second call does nothing more. */
	public void destroyApp(boolean unconditional) {
		GameCanvas.exitRequested = true;
		if (!destroyed) {
			destroyed = true;
			notifyDestroyed();
		}
	}
}
