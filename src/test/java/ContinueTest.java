/*
 * Checks the main menu's Continue entry in three phases. With no save, Continue starts a new game
 * in the hotel. A game saved through the in-game system menu is then quit. Finally this class's
 * own main is run in a new JVM on the same file-backed record store. That main picks Continue,
 * prints the restored state with a STATE mark and takes one step down, and the test compares the
 * printed lines with the state captured before quitting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: Continue on the main menu restores the saved game, also after a restart. */
public class ContinueTest {

	/** Opens the in-game menu's system entry and picks one of save (0), load (1), exit (2). */
	static void system(int choice) {
		Phone.press(Phone.SOFT1);
		// The system entry is four rows below the menu's first row; the last SOFT1 confirms the
		// chosen action.
		Phone.press(Phone.DOWN, 4);
		Phone.press(Phone.SOFT1);
		Phone.press(Phone.DOWN, choice);
		Phone.press(Phone.SOFT1);
		Phone.press(Phone.SOFT1);
	}

	@Test
	public void savesStartsAnewAndContinues() throws Exception {
		MenuCanvas canvas = Phone.toMainMenu();
		GameLogic fresh = Phone.game(canvas);
		// Continue is the second main-menu entry.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the first map", 8000, () -> !fresh.loading && GameLogic.map.tiles != null);
		assertEquals("with no save, Continue opens a new game in the hotel", 2, GameLogic.map.mapLevel);
		assertEquals(0, Phone.num(fresh, "chapter"));
		assertTrue("the intro plays", Phone.flag(fresh, "scenePending"));

		GameLogic game = Phone.continueFrom(3, 6, 520, 136, new int[] {101, 101, 202});
		Phone.walk(Phone.UP, 2);
		// The points change after continueFrom's own save, so only the in-game save below can
		// record 77.
		GameLogic.player.points = 77;
		system(0);
		Phone.waitFor("the save", 5000, () -> !game.loading);
		String saved = state(game);
		system(2);
		Phone.waitFor("the MIDlet to end", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
		Phone.noErrors();

		// runAnew returns only the lines marked STATE, with the mark removed: the restored state
		// first, then walked or stuck.
		String[] restarted = Phone.runAnew(ContinueTest.class, "STATE ").split("\n");
		assertEquals(saved, restarted[0]);
		assertEquals("the restored game walks", "walked", restarted[1]);
	}

	static String state(GameLogic game) {
		return "level " + GameLogic.map.mapLevel + " chapter " + Phone.num(game, "chapter") + " at "
				+ GameLogic.player.posX + "," + GameLogic.player.posY + " points " + GameLogic.player.points
				+ " potions " + GameLogic.player.countEffect(101) + " needles " + GameLogic.player.countEffect(202);
	}

	/** The program started again: Continue on the main menu, then one step down. */
	public static void main(String[] args) {
		MenuCanvas canvas = Phone.toMainMenu();
		GameLogic game = Phone.game(canvas);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the restored map", 8000, () -> !game.loading && GameLogic.map.tiles != null);
		System.out.println("STATE " + state(game));
		int y = GameLogic.player.posY;
		Phone.walk(Phone.DOWN, 1);
		// One step moves the leader 8 pixels, and the step only counts if the host printed no game
		// stack trace.
		System.out.println("STATE " + (GameLogic.player.posY == y + 8 && Phone.errors.length() == 0 ? "walked" : "stuck"));
		System.exit(0);
	}
}
