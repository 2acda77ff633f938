/*
 * Starts the app on its logo screen and waits up to eight seconds for the main menu, screen 4. It
 * then checks that the highlight over the menu's six entries wraps at both ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the logo, then the main menu of six entries whose highlight wraps. */
public class StartTest {

	@Test
	public void logoThenMainMenuWithWrappingHighlight() {
		MenuCanvas canvas = Phone.start();
		assertEquals("the logo shows first", 0, Phone.num(canvas, "screen"));
		Phone.waitFor("main menu", 8000, () -> Phone.num(canvas, "screen") == 4);
		assertEquals(0, Phone.num(canvas, "selection"));
		Phone.press(Phone.UP);
		assertEquals("UP from the first entry wraps to the sixth", 5, Phone.num(canvas, "selection"));
		Phone.press(Phone.DOWN);
		assertEquals("DOWN from the sixth wraps to the first", 0, Phone.num(canvas, "selection"));
		Phone.press(Phone.DOWN, 3);
		assertEquals(3, Phone.num(canvas, "selection"));
		// After these presses the menu canvas is still the one displayed.
		assertTrue(Phone.current() == canvas);
		Phone.noErrors();
	}
}
