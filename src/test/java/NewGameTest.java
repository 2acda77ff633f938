/*
 * Starts a new game and presses FIRE through the intro. The test goes from the hotel in chapter 0,
 * to the town in chapter 1, back to the hotel in chapter 2, then through the tutorial battle, and
 * ends in free play in the town (chapter 4). It then checks that a save exists and that the leader
 * walks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 2: a new game plays the intro chapters 0 to 3 and ends in free play in the town. */
public class NewGameTest {

	@Test
	public void introChaptersThenFreePlay() throws Exception {
		MenuCanvas canvas = Phone.toMainMenu();
		GameLogic game = Phone.game(canvas);
		// New Game is the first entry, so FIRE alone picks it; screen 5 follows.
		Phone.press(Phone.FIRE);
		assertEquals(5, Phone.num(canvas, "screen"));
		Phone.waitFor("the hotel", 5000, () -> !game.loading && GameLogic.map.mapLevel == 2);
		assertEquals(0, Phone.num(game, "chapter"));
		assertTrue("the intro scene is playing", Phone.flag(game, "scenePending"));

		Phone.read(game, "chapter 1 in the town", () -> Phone.num(game, "chapter") == 1 && GameLogic.map.mapLevel == 7);
		Phone.read(game, "chapter 2 in the hotel", () -> Phone.num(game, "chapter") == 2 && GameLogic.map.mapLevel == 2);
		Phone.read(game, "the tutorial battle", () -> GameLogic.inBattle && game.scene.animating);
		assertEquals("the scripted walk took the leader to the quest NPC", 232, GameLogic.player.posX);
		assertEquals(232, GameLogic.player.posY);
		Phone.read(game, "free play", () -> Phone.num(game, "chapter") == 4 && !game.loading);

		assertEquals("free play starts in the town", 7, GameLogic.map.mapLevel);
		assertFalse(Phone.flag(game, "scenePending"));
		assertFalse(GameLogic.inBattle);
		// With create set to false, openRecordStore throws if no store named save exists, so this
		// line fails the test when the intro saved nothing.
		RecordStore.openRecordStore("save", false).closeRecordStore();
		int x = GameLogic.player.posX;
		Phone.walk(Phone.LEFT, 3);
		assertNotEquals("the leader walks", x, GameLogic.player.posX);
		Phone.noErrors();
	}
}
