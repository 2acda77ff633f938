/*
 * Loses battles on purpose and checks each entry of the game-over menu (menuState 5). The first
 * entry reloads the save where it was written, the second (exitIndex 1) starts a new game in the
 * hotel, and the third ends the MIDlet. Each loss starts from a save with 1 energy, so one enemy
 * hit is enough. A second test loses the final battle and checks that the reloaded chapter-10 map
 * has no pending scene and lets the leader walk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 16: after a lost battle the player reloads the save, restarts or quits. */
public class GameOverTest {

	/** Lets the enemies hit a leader with one point of energy left. */
	static BattleEngine lose(GameLogic game) {
		BattleEngine battle = Phone.meetBattle(game);
		BattleTest.command(battle, 0);
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the game over menu", 20000, () -> Phone.num(battle, "menuState") == 5);
		assertTrue(GameLogic.player.energy <= 0);
		return battle;
	}

	@Test
	public void reloadRestartOrQuit() {
		// 5 points and 1 energy; the points show that the reload restores the saved value.
		GameLogic game = Phone.continueFrom(3, 4, 520, 136, 5, 1, new int[0]);
		lose(game);
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the saved game", 8000, () -> !GameLogic.inBattle && !game.loading);
		assertEquals("reloaded where it was saved", 3, GameLogic.map.mapLevel);
		assertEquals(520, GameLogic.player.posX);
		assertEquals(136, GameLogic.player.posY);
		assertEquals(5, GameLogic.player.points);

		BattleEngine battle = lose(game);
		// exitIndex starts at 0, so one DOWN selects the restart entry.
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.num(battle, "exitIndex"));
		Phone.press(Phone.SOFT1);
		Phone.waitFor("a new game", 8000, () -> !GameLogic.inBattle && !game.loading && GameLogic.map.mapLevel == 2);
		assertEquals(0, Phone.num(game, "chapter"));
		assertTrue("the intro plays again", Phone.flag(game, "scenePending"));
		assertEquals(0, GameLogic.player.points);

		// A fresh save is written because the restart above replaced the saved progress in play.
		GameLogic again = Phone.continueFrom(3, 4, 520, 136, 0, 1, new int[0]);
		lose(again);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the game to end", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
		Phone.noErrors();
	}

	@Test
	public void reloadAfterLosingTheFinalBoss() {
		GameLogic game = Phone.continueFrom(5, 10, 232, 264, 0, 1, new int[0]);
		Phone.walk(Phone.LEFT, 12);
		Phone.read(game, "the final battle", () -> GameLogic.inBattle && !game.loading);
		BattleEngine battle = game.scene;
		BattleTest.command(battle, 0);
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the game over menu", 30000, () -> Phone.num(battle, "menuState") == 5);
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the saved game", 8000, () -> !GameLogic.inBattle && !game.loading);
		assertEquals(10, Phone.num(game, "chapter"));
		assertFalse("no scene is pending", Phone.flag(game, "scenePending"));
		Phone.walk(Phone.RIGHT, 2);
		// Two 8-pixel steps right from 232 give 248.
		assertEquals("the leader walks again", 248, GameLogic.player.posX);
		Phone.noErrors();
	}
}
