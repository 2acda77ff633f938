/*
 * Resumes at level 2, chapter 5, walks right to the quest NPC and reads through the potion scene.
 * It then checks the leader's second skill title, skill count, and energy and stamina caps, and
 * that he can walk away once the text has closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: after a boss, the quest NPC's potion scene raises the leader and teaches a skill. */
public class QuestTest {

	@Test
	public void potionSceneTeachesASkill() {
		GameLogic game = Phone.continueFrom(2, 5, 232, 232, new int[0]);
		// The second skill slot starts empty, so the title checked below can only come from the
		// scene.
		assertNull(GameLogic.player.titles[1]);
		Phone.walk(Phone.RIGHT, 3);
		assertTrue("at the quest NPC", Phone.flag(game, "nearQuest"));
		Phone.press(Phone.FIRE);
		Phone.read(game, "the potion scene", () -> Phone.num(game, "chapter") == 6 && !Phone.flag(game, "scenePending"));
		assertEquals("极速斩", GameLogic.player.titles[1]);
		assertEquals(2, GameLogic.player.skillCount());
		assertEquals(600, GameLogic.player.maxEnergy);
		assertEquals(100, GameLogic.player.maxStamina);
		assertFalse(Phone.flag(game, "textVisible"));
		Phone.walk(Phone.LEFT, 2);
		assertEquals("walking again", 224, GameLogic.player.posX);
		Phone.noErrors();
	}
}
