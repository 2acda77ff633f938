/*
 * Opens the first gold box on the swamp map, checks that it gives one potion or lunch box and that
 * its byte in the counts array turns to 1, then opens it again and checks that nothing is shown
 * and nothing is added.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: a gold box opens once and gives one item. */
public class BoxTest {

	@Test
	public void opensOnce() {
		GameLogic game = Phone.continueFrom(3, 4, 96, 120, new int[0]);
		Phone.walk(Phone.UP, 8);
		assertTrue("beside the first swamp box", Phone.flag(game, "nearBox"));
		Phone.press(Phone.FIRE);
		Phone.read(game, "the box's item", () -> !Phone.flag(game, "textVisible"));
		assertEquals(1, GameLogic.player.effects.size());
		int id = ((ShopItem) GameLogic.player.effects.elementAt(0)).id;
		assertTrue("a potion or a lunch box", id >= 101 && id <= 105);
		assertEquals(1, ((byte[]) Phone.get(game, "counts"))[0]);

		// Stepping away and back makes the game detect the box again, so the second FIRE really
		// reaches it.
		Phone.walk(Phone.DOWN, 1);
		Phone.walk(Phone.UP, 2);
		assertTrue("beside it again", Phone.flag(game, "nearBox"));
		Phone.press(Phone.FIRE);
		// The pause gives an unwanted message time to appear before the check.
		Phone.sleep(300);
		assertEquals("the opened box stays empty", false, Phone.flag(game, "textVisible"));
		assertEquals(1, GameLogic.player.effects.size());
		assertEquals(1, GameLogic.player.countEffect(id));
		Phone.noErrors();
	}
}
