/*
 * Fights the swamp, forest and desert bosses from saves placed just before each one, then checks
 * the crystal's chapter. fightBoss presses FIRE through the boss's words until the battle screen
 * is up, then loops rounds: it uses a gold needle from the item list and mashes '5' while its key
 * window stays open. It dismisses the loot screen (menuState 4) and idles once the boss has
 * fallen. A game-over menu (menuState 5) fails the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: the swamp, forest and desert bosses; the final one is in EndingTest. */
public class BossTest {

	/** Reads the boss's words, then fights it with gold needles until it falls. */
	static BattleEngine fightBoss(GameLogic game, int type) {
		Phone.read(game, "the boss battle", () -> GameLogic.inBattle && !game.loading);
		BattleEngine battle = game.scene;
		NpcSprite boss = BattleTest.enemies(battle)[0];
		assertEquals(type, boss.type);
		assertTrue("a boss battle", battle.bossBattle);
		while (GameLogic.inBattle) {
			if (Phone.num(battle, "menuState") == 4) {
				Phone.press(Phone.SOFT1);
				continue;
			}
			if (boss.hp <= 0) { // fallen: no command until its last words or the map
				Phone.sleep(20);
				continue;
			}
			BattleTest.command(battle, 2);
			Phone.press(Phone.SOFT1);
			Phone.press(Phone.SOFT1);
			Phone.waitFor("the needle's window", 8000, () -> Phone.flag(battle, "bonusKeyOk"));
			// Mashing stops as soon as bonusKeyOk drops, which marks the end of the needle's
			// window.
			Phone.mash('5', () -> Phone.flag(battle, "bonusKeyOk"));
			// menuState turns non-negative again once the round's animations have played out.
			Phone.waitFor("the end of the round", 20000, () -> Phone.num(battle, "menuState") >= 0);
			assertFalse("the leader stands", Phone.num(battle, "menuState") == 5);
		}
		Phone.waitFor("the map again", 5000, () -> !game.loading);
		return battle;
	}

	@Test
	public void swampBoss() {
		// Zero points, 400 energy and two gold needles (202), which this fight relies on to win.
		GameLogic game = Phone.continueFrom(3, 4, 96, 40, 0, 400, new int[] {202, 202});
		Phone.walk(Phone.LEFT, 10);
		assertTrue(Phone.flag(game, "nearBoss"));
		fightBoss(game, 500);
		assertEquals("won the blue crystal", 5, Phone.num(game, "chapter"));
		assertEquals(3, GameLogic.map.mapLevel);
		Phone.noErrors();
	}

	@Test
	public void forestBoss() {
		GameLogic game = Phone.continueFrom(6, 6, 536, 120, 0, 600, new int[] {202, 202, 202});
		Phone.walk(Phone.UP, 10);
		fightBoss(game, 501);
		assertEquals("won the green crystal", 7, Phone.num(game, "chapter"));
		Phone.noErrors();
	}

	@Test
	public void desertBoss() {
		GameLogic game = Phone.continueFrom(4, 8, 584, 560, 0, 800, new int[] {202, 202, 202});
		Phone.walk(Phone.RIGHT, 10);
		fightBoss(game, 502);
		assertEquals("won the gold crystal", 9, Phone.num(game, "chapter"));
		Phone.noErrors();
	}
}
