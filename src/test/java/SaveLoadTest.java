/*
 * Plays through the potion scene and saves from the system menu. It then walks elsewhere and
 * loads, checking that the state string and the learned skill return exactly as they were saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 18: a game saved from the menu comes back as it was when loaded from the menu. */
public class SaveLoadTest {

	@Test
	public void loadBringsBackTheSavedGame() {
		GameLogic game = Phone.continueFrom(2, 5, 232, 232, 30, 400, new int[] {103});
		Phone.walk(Phone.RIGHT, 3);
		Phone.press(Phone.FIRE);
		Phone.read(game, "the potion scene", () -> Phone.num(game, "chapter") == 6 && !Phone.flag(game, "scenePending"));
		Phone.walk(Phone.LEFT, 4);
		// The snapshot is taken before saving; the walk after the save moves the leader, so only a
		// real load can match it again.
		String saved = ContinueTest.state(game) + " skills " + GameLogic.player.titles[1];
		ContinueTest.system(0);
		Phone.waitFor("the save", 5000, () -> !game.loading);

		Phone.walk(Phone.DOWN, 2);
		Phone.walk(Phone.LEFT, 3);
		// Entry 1 loads, as entry 0 saved above, and each is followed by a wait until loading
		// clears.
		ContinueTest.system(1);
		Phone.waitFor("the loaded game", 5000, () -> !game.loading);
		assertEquals(saved, ContinueTest.state(game) + " skills " + GameLogic.player.titles[1]);
		assertEquals(2, GameLogic.player.skillCount());
		assertEquals(600, GameLogic.player.maxEnergy);
		Phone.walk(Phone.LEFT, 1);
		assertEquals("walking in the loaded game", 200, GameLogic.player.posX);
		Phone.noErrors();
	}
}
