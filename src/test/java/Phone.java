import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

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
	/**
	 * Host key codes for the non-digit keys; digits are pressed by their character codes, e.g. '5'
	 * is 53.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/** Stack traces of the game's own classes printed by the host, as from a failed paint. */
	static final StringBuffer errors = new StringBuffer();

	static {
		// runAnew passes phone.home so the child JVM uses this record store. Otherwise every run
		// gets a new folder, so no earlier save leaks in.
		String given = System.getProperty("phone.home");
		File home = given != null ? new File(given) : new File("target/phone-home-" + System.nanoTime());
		home.mkdirs();
		System.setProperty("user.home", home.getAbsolutePath());
		// Every byte still goes to the real stderr; the copy below only watches it.
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new OutputStream() {
			private final StringBuffer line = new StringBuffer();
			private boolean noAudio;

			public void write(int b) {
				err.write(b);
				if (b != '\n') {
					line.append((char) b);
					return;
				}
				String l = line.toString();
				line.setLength(0);
				// Any line that is not a trace frame or a "Caused by" starts a new entry and
				// resets noAudio.
				if (!l.matches("\\s+(at|\\.\\.\\.) .*|Caused by: .*")) {
					// The host logs that this machine has no audio line; the music goes on.
					noAudio = l.contains("MidiUnavailableException");
				} else if (!noAudio && l.matches("\\s+at [A-Z]\\w*\\..*")) {
					// Only frames of unpackaged classes starting with a capital letter count, i.e.
					// the game's own classes; java, javax and org frames start in lower case.
					errors.append(l).append('\n');
				}
			}
		}, true));
	}

	/** Fails if the host printed a stack trace through the game's own code. */
	static void noErrors() {
		if (errors.length() > 0) throw new AssertionError("the game threw:\n" + errors);
	}

	/**
	 * Runs a class's main in a new JVM on the same record store, as when the program is ended and
	 * started again, and returns the lines it printed that start with the given mark.
	 */
	static String runAnew(Class<?> main, String mark) throws Exception {
		// Uses the same java binary and class path and passes this user.home on as phone.home.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dphone.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
				main.getName()).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		StringBuilder marked = new StringBuilder();
		// Reads to the end before waitFor; with stderr merged in, a child blocked on a full pipe
		// would never exit.
		for (String l; (l = out.readLine()) != null;) {
			if (l.startsWith(mark)) marked.append(l.substring(mark.length())).append('\n');
		}
		p.waitFor();
		return marked.toString();
	}

	/** Starts MainMidlet (again, if it ran before) and returns its canvas. */
	static MenuCanvas start() {
		// Remembered so that the wait below needs a new MidletMidlet instance, not the old one
		// still set.
		Object old = MainMidlet.midlet;
		if (last != null) {
			// A phone ends the old program's thread with its VM and starts the new one with fresh
			// static fields. Here the old thread is parked on the sound screen, which sleeps between
			// frames and draws no image, and the statics get their declared values again.
			set(last, "screen", (byte) 9);
			// Every static a test can change must be reset here, or the next start inherits it.
			GameLogic.inBattle = false;
			GameLogic.menuOpen = false;
			MenuCanvas.musicOn = true;
			BattleEngine.buttonPressed = false;
		}
		// The system class loader lets the tests see the same statics as the MIDlet. The 240x320
		// screen matches continueOn's camera math.
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "MainMidlet"});
		waitFor("MainMidlet shows its canvas", 5000, () -> MainMidlet.midlet != null
				&& MainMidlet.midlet != old && display().getCurrent() instanceof MenuCanvas);
		last = (MenuCanvas) display().getCurrent();
		return last;
	}

	private static MenuCanvas last;

	/** Starts the MIDlet and waits past the logo for the main menu (screen 4). */
	static MenuCanvas toMainMenu() {
		MenuCanvas canvas = start();
		waitFor("main menu", 8000, () -> ((Number) get(canvas, "screen")).intValue() == 4);
		return canvas;
	}

	static GameLogic game(MenuCanvas canvas) {
		return (GameLogic) get(canvas, "game");
	}

	/**
	 * Writes a saved game through GameLogic.saveGame, as the in-game menu does, with the leader
	 * at x, y of the level in the given chapter and holding the given item ids, then picks
	 * Continue on the main menu and waits for the restored map.
	 */
	static GameLogic continueFrom(int level, int chapter, int x, int y, int[] items) {
		// Defaults: 0 points and 400 energy.
		return continueFrom(level, chapter, x, y, 0, 400, items);
	}

	/** The same with the leader's points and energy. */
	static GameLogic continueFrom(int level, int chapter, int x, int y, int points, int energy, int[] items) {
		return continueOn(toMainMenu(), level, chapter, x, y, points, energy, items);
	}

	/** The same, from the main menu that the canvas shows now. */
	static GameLogic continueOn(MenuCanvas canvas, int level, int chapter, int x, int y, int points, int energy,
			int[] items) {
		GameLogic game = game(canvas);
		GameLogic.player.points = points;
		GameLogic.player.energy = energy;
		// Raises maxEnergy so that energy above the old maximum, such as 1000, is kept.
		GameLogic.player.maxEnergy = Math.max(GameLogic.player.maxEnergy, energy);
		// Next, progress is (chapter-4)/2: chapter 10 gives 3, and chapters 3 to 5 give 0. The
		// camera centres the leader and is clamped to the map: x 520 gives cameraX 400 on a map at
		// least 40 tiles wide.
		GameLogic.map.mapLevel = level;
		set(game, "chapter", chapter);
		set(game, "progress", (byte) ((chapter - 4) / 2));
		set(game, "cameraX", Math.max(0, Math.min(x - 120, MapLoader.getMapWidth(level) * 16 - 240)));
		set(game, "cameraY", Math.max(0, Math.min(y - 160, MapLoader.getMapHeight(level) * 16 - 320)));
		GameLogic.player.setPosition(x, y);
		for (int i = 0; i < items.length; i++) GameLogic.player.addEffect(new ShopItem(items[i]));
		// The save is written before Continue, and one DOWN selects Continue.
		game.saveGame();
		press(DOWN);
		press(FIRE);
		waitFor("the restored map", 8000, () -> !game.loading && GameLogic.map.tiles != null);
		return game;
	}

	/** Holds a direction until the leader has moved the given 8-pixel steps or stopped. */
	static void walk(int key, int steps) {
		int moved = 0;
		display().keyPressed(key);
		long last = System.currentTimeMillis();
		int x = GameLogic.player.posX, y = GameLogic.player.posY;
		// Ends after the given steps, after 400 ms without a move (blocked), or when a battle
		// opens.
		while (moved < steps && System.currentTimeMillis() - last < 400 && !GameLogic.inBattle) {
			if (GameLogic.player.posX != x || GameLogic.player.posY != y) {
				moved++;
				x = GameLogic.player.posX;
				y = GameLogic.player.posY;
				last = System.currentTimeMillis();
			}
			sleep(2);
		}
		display().keyReleased(key);
		// Lets the game's loop take the release before the next key.
		sleep(150);
	}

	/** Presses FIRE through typed dialog, each time a line has finished typing, until done. */
	static void read(GameLogic game, String what, Check done) {
		// A two-minute ceiling, since scenes can be long.
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				if (done.ok()) return;
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out reading to " + what);
			// FIRE goes only to a finished line or a battle animation; otherwise it waits.
			if (flag(game, "textDone") || (GameLogic.inBattle && game.scene.animating)) press(FIRE);
			else sleep(20);
		}
	}

	/** Walks to and fro on a map with monsters until a random battle has opened. */
	static BattleEngine meetBattle(GameLogic game) {
		// At most 40 walks of 4 steps, alternating up and down so the leader stays in the same
		// area.
		for (int i = 0; i < 40 && !GameLogic.inBattle; i++) walk(i % 2 == 0 ? UP : DOWN, 4);
		waitFor("the battle screen", 5000, () -> GameLogic.inBattle && !game.loading);
		return game.scene;
	}

	/** Fights with the attack command, typing each combo's keys, until the battle is won or lost. */
	static void fight(GameLogic game) {
		BattleEngine battle = game.scene;
		// Game over (state 5) is left to the caller.
		while (GameLogic.inBattle && num(battle, "menuState") != 5) {
			int state = num(battle, "menuState");
			// SOFT1 takes the first entry in states 0, 1 and 4.
			if (state == 0 || state == 1 || state == 4) {
				press(SOFT1);
			} else if (!typeShownKey(battle)) {
				sleep(20);
			}
		}
		if (!GameLogic.inBattle) waitFor("the map again", 5000, () -> !game.loading);
	}

	/** Presses the next key that an open combo window shows; false when none is open. */
	static boolean typeShownKey(BattleEngine battle) {
		// A combo has four keys, keyIndex 0 to 3; past that there is nothing to type.
		if (!flag(battle, "guessing") || !flag(battle, "bonusKeyOk") || num(battle, "keyIndex") >= 4) return false;
		press(48 + ((int[]) get(battle, "expectedKeys"))[num(battle, "keyIndex")]);
		return true;
	}

	/** Presses a key as fast as a thumb can for as long as the condition holds. */
	static void mash(int key, Check going) {
		try {
			while (going.ok()) {
				display().keyPressed(key);
				display().keyReleased(key);
				sleep(15);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** True while a music player has been started and not stopped. */
	static boolean playing(MusicPlayer music) {
		return ((Player) get(music, "player")).getState() == Player.STARTED;
	}

	/**
	 * The text that one frame of the canvas draws, each string followed by '@' and the y it is
	 * drawn at, painted on the host's own event thread.
	 */
	static String screenText() {
		// StringBuffer because it is filled on the event thread and read on this one.
		final StringBuffer text = new StringBuffer();
		final Graphics screen = new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('@').append(y).append('|');
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void setClip(int x, int y, int width, int height) {
			}

			public void setColor(int rgb) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}
		};
		final MenuCanvas canvas = (MenuCanvas) current();
		final boolean[] painted = {false};
		// Painted on the host's event thread, where the game's own paints run.
		display().getDisplay().callSerially(() -> {
			canvas.paint(screen);
			painted[0] = true;
		});
		waitFor("a frame", 2000, () -> painted[0]);
		return text.toString();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** One short press and release, then a pause for the game's loop to take it. */
	static void press(int key) {
		DisplayAccess display = display(); // the release goes there, though the key ended the MIDlet
		display.keyPressed(key);
		// The key is held 40 ms, then 160 ms is left for the loop.
		sleep(40);
		display.keyReleased(key);
		sleep(160);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) press(key);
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
				// get wraps reflection failures in a RuntimeException, so a misspelled field name
				// shows up here as a timeout.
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
			// Passing a Class reads a static field.
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			// Looks only in the object's own class, not its superclasses, and cannot reach static
			// fields through a Class.
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(target, value);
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
