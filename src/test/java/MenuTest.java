/*
 * Opens the in-game menu on the town map and walks through its pages: status, items, skills, tasks
 * and system. It uses the only potion, checks the 100 healed and the empty list, and closes the
 * menu to check that the leader walks again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: the in-game menu's status, items, skills, tasks and system pages. */
public class MenuTest {

	/** Opens the page at a row of the menu and returns the text it draws. */
	static String page(int row) {
		// The cursor stays where the last page was opened, so DOWN 1 after returning moves to the
		// next row.
		Phone.press(Phone.DOWN, row);
		Phone.press(Phone.SOFT1);
		return Phone.screenText();
	}

	@Test
	public void statusItemsSkillsTasksSystem() {
		GameLogic game = Phone.continueFrom(7, 4, 248, 200, 0, 100, new int[] {101});
		Phone.press(Phone.SOFT1);
		assertTrue(GameLogic.menuOpen);
		assertEquals(0, game.dialog.screen);

		// Energy 100 out of a maximum of 400.
		assertTrue("status", page(0).contains("100/400"));
		Phone.press(Phone.SOFT2);
		assertTrue("items", page(1).contains("小奶瓶"));
		Phone.press(Phone.SOFT1);
		// 100 energy plus the potion's 100 gives 200.
		assertEquals("a small potion heals 100", 200, GameLogic.player.energy);
		assertTrue("and is gone", Phone.screenText().contains("没有物品"));
		Phone.press(Phone.SOFT2);
		String skills = page(1);
		assertTrue("skills", skills.contains("百裂斩") && skills.contains("???"));
		Phone.press(Phone.SOFT2);
		assertTrue("tasks", page(1).contains("消灭西方沼泽的怪兽"));
		Phone.press(Phone.SOFT2);
		page(1);
		assertEquals("system", 5, game.dialog.screen);
		Phone.press(Phone.SOFT2);
		Phone.press(Phone.SOFT2);
		assertFalse("closed", GameLogic.menuOpen);
		Phone.walk(Phone.DOWN, 1);
		// One step down from 200 is 208.
		assertEquals("walking again", 208, GameLogic.player.posY);
		Phone.noErrors();
	}
}
