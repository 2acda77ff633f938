/*
 * Walks the leader from a save with 50 points and 100 energy to the hotel's inn clerk. It reads up
 * to the inn's question (text index 7) and accepts it. It then checks that 20 points are paid,
 * that energy and stamina are full again and that the clerk prompt is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: a night at the hotel's inn costs 20 points and restores the leader. */
public class InnTest {

	@Test
	public void restRestoresTheLeader() {
		GameLogic game = Phone.continueFrom(2, 4, 120, 232, 50, 100, new int[0]);
		Phone.walk(Phone.LEFT, 6);
		assertTrue("at the inn clerk", Phone.flag(game, "nearInn"));
		Phone.press(Phone.FIRE);
		Phone.read(game, "the inn's question", () -> game.textIndex == 7);
		Phone.sleep(200);
		assertTrue(Phone.screenText().contains("我要住店"));
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the night", 5000, () -> !game.loading && !Phone.flag(game, "textVisible"));
		// 50 points minus the 20-point night gives 30.
		assertEquals(30, GameLogic.player.points);
		assertEquals(GameLogic.player.maxEnergy, GameLogic.player.energy);
		assertEquals(GameLogic.player.maxStamina, GameLogic.player.stamina);
		assertFalse(Phone.flag(game, "nearInn"));
		Phone.noErrors();
	}
}
