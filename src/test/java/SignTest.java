/*
 * Resumes in town at chapter 4 and walks to the west and then the north signpost. At each it
 * checks the sign shows its own area name and wording, with a second FIRE closing the text.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: a town signpost shows the sign of the leader's place, locked areas in their own words. */
public class SignTest {

	@Test
	public void readsTheSignByPosition() {
		GameLogic game = Phone.continueFrom(7, 4, 96, 264, new int[0]);
		Phone.walk(Phone.LEFT, 6);
		assertTrue("at the west sign", Phone.flag(game, "nearSign"));
		Phone.press(Phone.FIRE);
		String west = Phone.screenText();
		assertTrue(west, west.contains("西方：沼泽区") && west.contains("怪物凶猛请小心"));
		Phone.press(Phone.FIRE);
		assertFalse(Phone.flag(game, "textVisible"));

		Phone.walk(Phone.RIGHT, 13);
		Phone.walk(Phone.UP, 27);
		assertTrue("at the north sign", Phone.flag(game, "nearSign"));
		Phone.press(Phone.FIRE);
		String north = Phone.screenText();
		// At chapter 4 the forest exit is still closed, so the north sign shows the locked
		// wording.
		assertTrue(north, north.contains("北方：森林区") && north.contains("您暂时无法进入"));
		Phone.press(Phone.FIRE);
		Phone.noErrors();
	}
}
