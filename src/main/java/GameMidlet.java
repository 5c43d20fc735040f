import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	private Display display = null;
	private LionRunCanvas mainCanvas;

	 public GameMidlet(){
		 display = Display.getDisplay(this);
		 mainCanvas = new LionRunCanvas(this);
	        // The canvas is created and made current once, here in the constructor, so startApp
	        // and pauseApp do no display work.
	        display.setCurrent(mainCanvas);
	    }
	protected void destroyApp(boolean unconditional) {
		// Reports to the platform that the MIDlet has entered the destroyed state.
		notifyDestroyed();
	}
	protected void pauseApp() {
	}
	protected void startApp() {
	}
}
