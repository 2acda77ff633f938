import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MainMidlet in MicroEmulator's headless host, as the README's start command
 * does, and presses keys through the host's own event queue, so the canvas handles them as it
 * handles a player's keys. The record store is file-backed under a fresh home folder, so a saved
 * game outlives a restart of the MIDlet.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	static {
		File home = new File("target/phone-home-" + System.nanoTime());
		home.mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
	}

	/** Starts MainMidlet (again, if it ran before) and returns its canvas. */
	static MenuCanvas start() {
		Object old = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "MainMidlet"});
		waitFor("MainMidlet shows its canvas", 5000, () -> MainMidlet.midlet != null
				&& MainMidlet.midlet != old && display().getCurrent() instanceof MenuCanvas);
		return (MenuCanvas) display().getCurrent();
	}

	/** Starts the MIDlet and waits past the logo for the main menu (screen 4). */
	static MenuCanvas toMainMenu() {
		MenuCanvas canvas = start();
		waitFor("main menu", 8000, () -> ((Number) get(canvas, "screen")).intValue() == 4);
		return canvas;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** One short press and release, then a pause for the game's loop to take it. */
	static void press(int key) {
		display().keyPressed(key);
		sleep(40);
		display().keyReleased(key);
		sleep(160);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) press(key);
	}

	/** Holds a key down for the given time, as a player walking does. */
	static void hold(int key, int millis) {
		display().keyPressed(key);
		sleep(millis);
		display().keyReleased(key);
		sleep(150);
	}

	static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, int millis, Check check) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				if (check.ok()) return;
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	/** Reads a field of the game's own objects, private ones included. */
	static Object get(Object target, String name) {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static int num(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	static boolean flag(Object target, String name) {
		return (Boolean) get(target, name);
	}
}
