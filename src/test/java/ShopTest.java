/*
 * Drives the hotel shop through its screens: 6 for the shop, 7 for buying and 8 for selling. It
 * starts from 100 points and checks points and item counts after each buy and sell, then uses a
 * bought potion from the game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the hotel shop sells for the leader's points and buys back at half the price. */
public class ShopTest {

	@Test
	public void buyAndSell() {
		GameLogic game = Phone.continueFrom(2, 4, 176, 120, 100, 400, new int[0]);
		Phone.walk(Phone.UP, 10);
		assertTrue("at the counter", Phone.flag(game, "nearShop"));
		Phone.press(Phone.FIRE);
		Phone.read(game, "the shop", () -> GameLogic.menuOpen && game.dialog.screen == 6);
		Phone.press(Phone.SOFT1);
		assertEquals("buy", 7, game.dialog.screen);
		assertTrue(Phone.screenText().contains("小奶瓶"));
		// Potion 101 costs 10 points each: 100 - 2*10 = 80.
		Phone.press(Phone.SOFT1, 2);
		assertEquals("two at 10 points", 80, GameLogic.player.points);
		assertEquals(2, GameLogic.player.countEffect(101));
		Phone.press(Phone.DOWN, 7);
		// Gold needles, effect 202, cost 40 each: 80 - 40 - 40 = 0, so the third press buys
		// nothing.
		Phone.press(Phone.SOFT1, 3);
		assertEquals("two gold needles at 40, the third is too dear", 0, GameLogic.player.points);
		assertEquals(2, GameLogic.player.countEffect(202));

		Phone.press(Phone.SOFT2);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT1);
		assertEquals("sell", 8, game.dialog.screen);
		// Each potion sells for 5, half of 10, so 0 + 5 + 5 = 10, and only the needles' entry is
		// left in the list.
		Phone.press(Phone.SOFT1, 2);
		assertEquals("each sold for half its price", 10, GameLogic.player.points);
		assertEquals(0, GameLogic.player.countEffect(101));
		assertEquals(1, GameLogic.player.effects.size());

		Phone.press(Phone.SOFT2);
		Phone.press(Phone.UP);
		Phone.press(Phone.SOFT1);
		// The buy list opens on its first entry again, so this press buys potion 101 with the last
		// 10 points.
		Phone.press(Phone.SOFT1);
		assertEquals(0, GameLogic.player.points);
		assertEquals("bought again after selling them all", 1, GameLogic.player.countEffect(101));
		Phone.press(Phone.SOFT2);
		Phone.press(Phone.SOFT2);
		assertTrue("the shop closes", !GameLogic.menuOpen);
		// Leaves the shop for the game menu and uses the potion there, which takes its count back
		// to zero.
		Phone.press(Phone.SOFT1);
		MenuTest.page(1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SOFT1);
		assertEquals("the count the shop shows drops when the potion is used", 0, GameLogic.player.countEffect(101));
		Phone.noErrors();
	}
}
