/*
 * Opens the main menu's help, music, about and exit entries by their row and checks the canvas's
 * private screen and selection fields. The help and about pages stop at their first and last page,
 * SOFT2 returns to the main menu (screen 4) and SOFT1 toggles the music setting. The exit entry
 * should end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 4 to 7: the help, music, about and exit entries of the main menu. */
public class MainMenuTest {

	private static MenuCanvas menuAt(int entry) {
		MenuCanvas canvas = Phone.toMainMenu();
		// DOWN is pressed entry times from the first row, so entry is the zero-based row.
		Phone.press(Phone.DOWN, entry);
		Phone.press(Phone.FIRE);
		return canvas;
	}

	@Test
	public void help() {
		MenuCanvas canvas = menuAt(2);
		// The help entry shows screen 7.
		assertEquals(7, Phone.num(canvas, "screen"));
		Phone.press(Phone.LEFT);
		assertEquals("the first page stays first", 0, Phone.num(canvas, "selection"));
		Phone.press(Phone.RIGHT, 5);
		// Five RIGHT presses from page 0 stop at page 3.
		assertEquals("four pages, the last one holds", 3, Phone.num(canvas, "selection"));
		assertTrue(Phone.screenText().contains("4/4"));
		Phone.press(Phone.LEFT);
		assertEquals(2, Phone.num(canvas, "selection"));
		Phone.press(Phone.SOFT2);
		assertEquals("right soft key returns to the menu", 4, Phone.num(canvas, "screen"));
		Phone.noErrors();
	}

	@Test
	public void musicOnOff() {
		MenuCanvas canvas = menuAt(3);
		// The music entry shows screen 9.
		assertEquals(9, Phone.num(canvas, "screen"));
		boolean before = MenuCanvas.musicOn;
		Phone.press(Phone.SOFT1);
		assertEquals(!before, MenuCanvas.musicOn);
		Phone.press(Phone.SOFT1);
		assertEquals(before, MenuCanvas.musicOn);
		Phone.press(Phone.SOFT2);
		assertEquals(4, Phone.num(canvas, "screen"));
		Phone.noErrors();
	}

	@Test
	public void about() {
		MenuCanvas canvas = menuAt(4);
		// The about entry shows screen 8.
		assertEquals(8, Phone.num(canvas, "screen"));
		Phone.press(Phone.RIGHT, 3);
		assertEquals("two pages", 1, Phone.num(canvas, "selection"));
		assertTrue(Phone.screenText().contains("2/2"));
		Phone.press(Phone.LEFT);
		assertEquals(0, Phone.num(canvas, "selection"));
		Phone.press(Phone.SOFT2);
		assertEquals(4, Phone.num(canvas, "screen"));
		Phone.noErrors();
	}

	@Test
	public void exit() {
		menuAt(5);
		Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != MainMidlet.midlet);
		assertFalse("the host is back at its launcher", MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
		Phone.noErrors();
	}
}
