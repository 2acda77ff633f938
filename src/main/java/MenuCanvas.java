/*
 * Runs the front end on a full-screen 240 by 320 canvas, with a byte state in screen choosing what
 * paint draws, what keyPressed does and what the run loop does on each pass. The constructor
 * starts a background thread that shows the logo for two seconds and closes it into a black band.
 * It then switches to the menu and repaints the menu and the text screens every 100 ms, while the
 * key handlers only change screen and selection. Choosing a game row hands painting, key events
 * and the loop over to GameLogic. selection is reused as the band offset, the menu row or the page
 * number, depending on screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable, so the same object is both the canvas and the body of its own update thread.
 */
public final class MenuCanvas extends FullCanvas implements Runnable {
	private Thread thread;
	private GameLogic game;
	private Image logoImage;
	private Image menuImage;
	private Image fontImage;
	private StringBuffer textBuffer;
	private char[] charBuffer;
	/**
	 * State values: 0 is the logo, 4 the menu, 5 the game, 7 and 8 paged text, and 9 the musicOn
	 * toggle. Any other value draws a black screen, is ignored by the key handlers and makes run
	 * spin without sleeping.
	 */
	private byte screen;
	/**
	 * What it holds depends on screen: the band offset in pixels on 0, the menu row 0 to 5 on 4,
	 * and the page index on 7 (0 to 3) and on 8 (0 to 1).
	 */
	private int selection;
	/**
	 * Static, so one value is shared by every instance and can be read from other classes; only
	 * state 9 changes it here.
	 */
	public static boolean musicOn = true;

	public MenuCanvas() {
		thread = null;
		game = null;
		logoImage = null;
		menuImage = null;
		fontImage = null;
		textBuffer = null;
		charBuffer = null;
		screen = 0;
		selection = 0;
		// The four-page text screen copies each line through these two buffers, so every line must
		// fit in the 20 chars of charBuffer.
		textBuffer = new StringBuffer();
		charBuffer = new char[20];
		// The loads run in order, so a failure leaves that image and every image after it null;
		// the error is only printed.
		try {
			logoImage = Image.createImage("/logo.png");
			menuImage = Image.createImage("/gamemenu.png");
			fontImage = Image.createImage("/menufont.png");
		} catch (IOException ioexception) {
			System.out.println("load logo picture error");
		}
		// The 240 by 320 passed here match the sizes hard-coded throughout paint.
		game = new GameLogic(240, 320, this);
		// The thread starts at once in state 0, so the logo's two-second wait counts from
		// construction, before startApp makes the canvas current.
		thread = new Thread(this);
		thread.start();
	}

	protected final void paint(Graphics g) {
		// Every frame starts fully black, so states with no case, and the parts outside the logo
		// band, stay black.
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		switch (screen) {
		default:
			break;

		case 0:
			// The clip is a band starting at y = selection with height 320 - 2 * selection,
			// centred vertically. At selection 40 it covers y 40 to 279, and at 160 its height is
			// 0, so the white area and the logo shrink toward the middle.
			g.setClip(0, selection, 240, 320 - (selection << 1));
			g.setColor(0xffffff);
			g.fillRect(0, 0, 240, 320);
			g.setClip(0, selection, 240, 320 - (selection << 1));
			// Integer division centres the logo; an odd leftover width or height puts the extra
			// pixel to the right or below.
			g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2,
					(320 - logoImage.getHeight()) / 2, 0);
			break;

		case 4:
			g.setClip(0, 0, 240, 320);
			g.drawImage(menuImage, 0, 0, 0);
			// the font strip holds one 16 pixel row per menu entry
			g.setClip(115, 291, 64, 16);
			// Moving the strip up by 16 * selection places row selection in the 64 by 16 window.
			// For selection 2 the strip is drawn at y 259, so its rows 32 to 47 appear at y 291 to
			// 306.
			g.drawImage(fontImage, 115, 291 - 16 * selection, 0);
			break;

		case 5:
			game.paint(g);
			break;

		case 9:
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffff00);
			g.setClip(0, 0, 240, 320);
			// Anchor 17 is HCENTER | TOP, so x = 120 centres these strings on the 240-pixel width.
			g.drawString("\u5C0F\u7834\u5B69\u4E4B\u9ED1\u4FA0\u4F50\u7F57", 120, 30, 17);
			g.drawString("\u6E38\u620F\u97F3\u4E50", 120, 100, 17);
			// Anchor 0 counts as TOP | LEFT, so this label starts at the left edge.
			g.drawString("\u5F00/\u5173\u97F3\u4E50", 0, 290, 0);
			g.drawString("\u8FD4\u56DE", 200, 290, 17);
			// keyPressed only flips the flag; the green or red label changes on the next 100 ms
			// repaint.
			if (musicOn) {
				g.setColor(65280);
				g.drawString("\u5F00\u542F", 120, 160, 17);
			} else {
				g.setColor(0xff0000);
				g.drawString("\u5173\u95ED", 120, 160, 17);
			}
			break;

		case 8:
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffff00);
			// selection picks page 0 or page 1; any other value leaves only the black background.
			switch (selection) {
			default:
				break;

			case 0:
				g.drawString("\u5C0F\u7834\u5B69\u4E4B\u9ED1\u4FA0\u4F50\u7F57", 120, 30, 17);
				g.drawString("\u793A\u4F8B\u4EE3\u7406\u53D1\u884C", 120, 70, 17);
				g.drawString("\u5BA2\u670D\u8054\u7CFB\u4EBA:\u5F20\u4E09", 120, 110, 17);
				g.drawString("\u7535\u8BDD:4000000000", 120, 150, 17);
				g.drawString("email:", 120, 190, 17);
				g.drawString("service@publisher.example", 120, 230, 17);
				g.drawString("1/2", 120, 295, 17);
				g.drawString("\u8FD4\u56DE", 200, 295, 0);
				break;

			case 1:
				g.drawString("\u5C0F\u7834\u5B69\u4E4B\u9ED1\u4FA0\u4F50\u7F57", 120, 30, 17);
				g.drawString("\u5185\u5BB9\u63D0\u4F9B\u5546\uFF1A", 120, 60, 17);
				g.drawString("\u793A\u4F8B\u5F00\u53D1", 120, 90, 17);
				g.drawString("\u5DE5\u4F5C\u5BA4", 120, 120, 17);
				g.drawString("\u4EA7\u54C1\u603B\u76D1:\u674E\u56DB", 120, 150, 17);
				g.drawString("\u7B56\u5212\uFF1A\u738B\u4E94", 120, 180, 17);
				g.drawString("\u7A0B\u5E8F\uFF1A\u8D75\u516D", 120, 210, 17);
				g.drawString("\u7F8E\u672F\uFF1A\u5B59\u4E03", 120, 240, 17);
				g.drawString("2/2", 120, 295, 17);
				g.drawString("\u8FD4\u56DE", 200, 295, 0);
				break;
			}
			break;

		case 7:
			g.setClip(0, 0, 240, 320);
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffff00);
			// selection 0 to 3 picks one of four pages, and keyPressed keeps it in that range.
			switch (selection) {
			default:
				break;

			case 0:
				// Each line is appended to textBuffer, copied into charBuffer and drawn with
				// anchor 65 (HCENTER | BASELINE), then textBuffer is emptied. Without the delete,
				// the next line would be appended after this one. A line longer than 20 chars
				// would make getChars throw.
				textBuffer.append("\u57FA\u672C\u64CD\u4F5C\u65B9\u5F0F");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 30, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u4E0A/2--\u5411\u4E0A\u79FB\u52A8");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 60, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u4E0B/8--\u5411\u4E0B\u79FB\u52A8");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 90, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u5DE6/4--\u5411\u5DE6\u79FB\u52A8");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 120, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u53F3/6--\u5411\u53F3\u79FB\u52A8:");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 150, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u5DE6\u8F6F\u952E\uFF1A \u786E\u5B9A");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 180, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u53F3\u8F6F\u952E\uFF1A \u53D6\u6D88");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 210, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u5176\u4ED6\u6309\u6E38\u620F\u63D0\u793A\u64CD\u4F5C");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 240, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("1/4");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 270, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u8FD4\u56DE");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				// This label uses anchor 0 (TOP | LEFT) at x 200, unlike the centred lines above
				// it.
				g.drawChars(charBuffer, 0, textBuffer.length(), 200, 300, 0);
				textBuffer.delete(0, textBuffer.length());
				break;

			case 1:
				textBuffer.append("\u7279\u8272\u6218\u6597\u65B9\u5F0F");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 30, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u666E\u901A\u653B\u51FB\u4E0E\u6280\u80FD\u653B\u51FB");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 60, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u6839\u636E\u6309\u952E\u7684\u63D0\u793A\u4FE1\u606F");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 90, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u89C4\u5B9A\u65F6\u95F4\u5185,\u6309\u987A\u5E8F");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 120, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u6B63\u786E\u8F93\u5165,\u5373\u53EF\u53D1\u52A8");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 150, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u8FDE\u7EED\u653B\u51FB\uFF01");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 180, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("2/4");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 270, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u8FD4\u56DE");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 200, 300, 0);
				textBuffer.delete(0, textBuffer.length());
				break;

			case 2:
				textBuffer.append("\u7279\u8272\u6218\u6597\u65B9\u5F0F");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 30, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u9053\u5177\u653B\u51FB");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 60, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u6E38\u620F\u4E2D\u7528\u653B\u51FB\u9053\u5177\u540E");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 90, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u89C4\u5B9A\u65F6\u95F4\u5185,\u8FDE\u7EED");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 120, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u6B63\u786E\u6309\u952E\u3002\u6309\u952E\u6B21\u6570");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 150, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u8D8A\u591A\uFF0C\u5A01\u529B\u8D8A\u5927\uFF01");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 180, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("3/4");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 270, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u8FD4\u56DE");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 200, 300, 0);
				textBuffer.delete(0, textBuffer.length());
				break;

			case 3:
				textBuffer.append("\u7279\u8272\u6218\u6597\u65B9\u5F0F");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 30, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u6218\u6597\u8EB2\u907F");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 60, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u5F53\u6BCF\u8F6E\u602A\u7269\u653B\u51FB");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 90, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u4E3B\u89D2\u65F6,\u4E3B\u89D2\u90FD\u62E5");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 120, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u67091\u6B21\u8EB2\u95EA\u673A\u4F1A");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 150, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u63095\u952E\u53D1\u52A8,\u65F6\u95F4\u6B63\u786E");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 180, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u5373\u53EF\u8EB2\u907F\u6210\u529F\uFF01");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 210, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("4/4");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 120, 270, 65);
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append("\u8FD4\u56DE");
				textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
				g.drawChars(charBuffer, 0, textBuffer.length(), 200, 300, 0);
				textBuffer.delete(0, textBuffer.length());
				break;
			}
			break;
		}
	}

	/**
	 * Only the game state is passed key releases; every other state ignores them.
	 */
	protected final void keyReleased(int keyCode) {
		switch (screen) {
		default:
			break;

		case 5:
			game.keyReleased(keyCode);
			break;
		}
	}

	/**
	 * Outside state 5 the handlers only change screen and selection and never call repaint, so a
	 * change appears on the run loop's next repaint, up to 100 ms later.
	 */
	protected final void keyPressed(int keyCode) {
		switch (screen) {
		default:
			break;

		case 5:
			game.keyPressed(keyCode);
			break;

		case 4:
			// getGameAction maps the key to a MIDP action: 1 is UP, 6 is DOWN and 8 is FIRE.
			switch (getGameAction(keyCode)) {
			case 1:
				// Rows wrap: UP from row 0 goes to row 5, and DOWN from row 5 goes back to 0.
				if (selection <= 0)
					selection = 5;
				else
					selection--;
				break;

			case 6:
				if (selection >= 5)
					selection = 0;
				else
					selection++;
				break;

			case 8:
				// Rows 0 and 1 both enter the game and drop the menu images and text buffers
				// before System.gc, and row 1 also calls game.restoreGame. Rows 2, 3 and 4 open
				// states 7, 9 and 8 at page 0, and row 5 ends the MIDlet.
				switch (selection) {
				default:
					break;

				case 0:
					screen = 5;
					menuImage = null;
					fontImage = null;
					charBuffer = null;
					textBuffer = null;
					System.gc();
					break;

				case 1:
					screen = 5;
					menuImage = null;
					fontImage = null;
					charBuffer = null;
					textBuffer = null;
					System.gc();
					game.restoreGame();
					break;

				case 2:
					selection = 0;
					screen = 7;
					break;

				case 4:
					screen = 8;
					selection = 0;
					break;

				case 3:
					selection = 0;
					screen = 9;
					break;

				case 5:
					menuImage = null;
					fontImage = null;
					charBuffer = null;
					textBuffer = null;
					thread = null;
					System.gc();
					// This goes through the static MainMidlet.midlet set in the MainMidlet
					// constructor; notifyDestroyed does not call destroyApp.
					MainMidlet.midlet.notifyDestroyed();
					break;
				}
				break;
			}
			break;

		case 9:
			// Raw key codes are matched here, not game actions, so only these two keys do anything
			// on this screen.
			switch (keyCode) {
			default:
				break;

			case -6: // left soft key
				musicOn = !musicOn;
				break;

			case -7: // right soft key
				selection = 0;
				screen = 4;
				break;
			}
			break;

		case 7:
			// LEFT (2) and RIGHT (5) turn the pages, clamped to 0 to 3 with no wrap, so LEFT on
			// page 0 stays on page 0.
			switch (getGameAction(keyCode)) {
			case 2:
				if (selection <= 0)
					selection = 0;
				else
					selection--;
				break;

			case 5:
				if (selection >= 3)
					selection = 3;
				else
					selection++;
				break;

			// Keys with no matching action fall through to a raw check, where the right soft key
			// returns to the menu at row 0.
			default:
				switch (keyCode) {
				case -7: // right soft key
					selection = 0;
					screen = 4;
					break;
				}
				break;
			}
			break;

		case 8:
			// Same paging as state 7, but clamped to 0 and 1 for the two pages.
			switch (getGameAction(keyCode)) {
			case 2:
				if (selection <= 0)
					selection = 0;
				else
					selection--;
				break;

			case 5:
				if (selection >= 1)
					selection = 1;
				else
					selection++;
				break;

			default:
				switch (keyCode) {
				case -7: // right soft key
					selection = 0;
					screen = 4;
					break;
				}
				break;
			}
			break;
		}
	}

	public final void run() {
		// The loop never exits. States 0, 4, 7, 8 and 9 sleep on each pass, but state 5 adds no
		// delay here, so game pacing is left to game.update.
		do
			switch (screen) {
			default:
				break;

			case 5:
				game.update();
				break;

			case 9:
			case 7:
			case 4:
			case 8:
				sleepAndRepaint(100);
				break;

			case 0:
				// Shows the full logo for two seconds before closing it.
				sleepAndRepaint(2000);
				// close the logo from the top and bottom edges
				selection = 0;
				// Each step repaints, waits 10 ms and adds 2 to the band offset. The last repaint
				// is requested at 160 (a zero-height band), and the loop ends at 162, which makes
				// 81 steps or about 0.8 s plus paint time.
				do {
					sleepAndRepaint(10);
					selection += 2;
				} while (selection - 160 <= 0);
				// Moves to the menu at row 0 and drops the logo image, since nothing sets screen
				// back to 0.
				screen = 4;
				selection = 0;
				logoImage = null;
				System.gc();
				break;
			}
		while (true);
	}

	/**
	 * repaint only queues a paint request, so paint runs later on the event thread, not inside
	 * this call. An interrupt ends the wait early and is only printed.
	 */
	private void sleepAndRepaint(int millis) {
		repaint();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException interruptedexception) {
			System.out.println("Menu sleep error");
		}
	}
}
