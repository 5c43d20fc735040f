/*
 * Creates the game canvas on the first startApp, makes it the current display and runs it on its
 * own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
	static MainMidlet instance;
	static GameCanvas2 canvas;

	public MainMidlet() {
		instance = this;
	}

	public void startApp() {
		// The null check stops a later startApp from creating a second canvas and thread.
		if (canvas == null) {
			canvas = new GameCanvas2();
			Display.getDisplay(this).setCurrent(canvas);

			Thread t = new Thread(canvas);
			t.start();
		}
	}

	public void pauseApp() {
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		// Clearing the field lets a later startApp build a new canvas.
		canvas = null;
	}
}
