/*
 * Starts the application: the constructor stores this MIDlet in a static field, gets its Display
 * and builds the menu canvas, which startApp then shows.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

	private static Display display = null;
	public static MIDlet midlet = null;
	private static MenuCanvas menu = null;

	public MainMidlet() {
		super();
		midlet = this;
		display = Display.getDisplay(this);
		menu = new MenuCanvas();
	}

	protected void destroyApp(boolean unconditional) {

	}

	protected void pauseApp() {

	}

	protected void startApp() {
		display.setCurrent(menu);
	}
}
