/*
 * Plays the final boss on the lake from a save with 1000 energy and seven gold needles, reusing
 * BossTest.fightBoss. It then presses FIRE through the rescue (chapter 12) and the epilogue, which
 * ends in the hotel in chapter 14. It checks the closing text and that the last SOFT1 ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 15 and 19: the final boss on the lake, then chapters 11 to 14 and the end screen. */
public class EndingTest {

	@Test
	public void finalBossThenEnding() {
		GameLogic game = Phone.continueFrom(5, 10, 232, 264, 0, 1000, new int[] {202, 202, 202, 202, 202, 202, 202});
		Phone.walk(Phone.LEFT, 12);
		assertTrue("before the final boss", Phone.flag(game, "nearBoss"));
		Phone.read(game, "the final battle", () -> GameLogic.inBattle && !game.loading);
		NpcSprite boss = BattleTest.enemies(game.scene)[0];
		assertEquals(600, boss.type);
		// The check runs before fightBoss, while the battle has just opened.
		assertTrue("battle.mid plays for the final boss", Phone.playing(game.scene.battleMusic));
		BossTest.fightBoss(game, 600);
		assertTrue("the boss fell", boss.hp <= 0);

		Phone.read(game, "the rescue", () -> Phone.num(game, "chapter") == 12);
		Phone.read(game, "the epilogue in the hotel", () -> Phone.num(game, "chapter") == 14 && !game.loading);
		assertEquals(2, GameLogic.map.mapLevel);
		Phone.sleep(300);
		// The pause lets the end screen's text be drawn before the frame is read.
		assertTrue(Phone.screenText().contains("感谢对游戏的支持"));
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the game to end", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
		Phone.noErrors();
	}
}
