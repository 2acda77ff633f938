/*
 * Exercises movement in three tests. Walls stop the leader and the camera follows him; town exits
 * open only from set chapters and lead to their levels and back; and the map paints the visible
 * tiles from the level's sheet. Levels are told apart by mapLevel, 7 being the town, with waits of
 * up to five seconds while a level loads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 8: the leader walks the map, tiles of kind 0 stop him, the camera follows, exits change level. */
public class WalkTest {

	@Test
	public void blockedByWallsAndExitsChangeLevel() {
		GameLogic game = Phone.continueFrom(7, 4, 200, 200, new int[0]);
		Phone.walk(Phone.UP, 10);
		assertEquals("the hotel wall above stops the leader", 184, GameLogic.player.posY);
		Phone.walk(Phone.UP, 3);
		assertEquals("and keeps him there", 184, GameLogic.player.posY);
		assertEquals(7, GameLogic.map.mapLevel);

		int camera = Phone.num(game, "cameraX");
		Phone.walk(Phone.LEFT, 30);
		assertTrue("the camera follows the leader west", Phone.num(game, "cameraX") < camera);
		Phone.walk(Phone.DOWN, 4);
		Phone.walk(Phone.LEFT, 30);
		// The west exit leads to level 3, placing the leader at 520,136.
		Phone.waitFor("the swamp", 5000, () -> !game.loading && GameLogic.map.mapLevel == 3);
		assertEquals(520, GameLogic.player.posX);
		assertEquals(136, GameLogic.player.posY);

		Phone.walk(Phone.RIGHT, 5);
		Phone.waitFor("the town again", 5000, () -> !game.loading && GameLogic.map.mapLevel == 7);
		assertEquals("back at the town's west gate", 32, GameLogic.player.posX);

		Phone.walk(Phone.RIGHT, 27);
		Phone.walk(Phone.UP, 6);
		Phone.waitFor("the hotel", 5000, () -> !game.loading && GameLogic.map.mapLevel == 2);
		Phone.walk(Phone.DOWN, 3);
		Phone.waitFor("the town again", 5000, () -> !game.loading && GameLogic.map.mapLevel == 7);
		assertEquals("out of the hotel door", 248, GameLogic.player.posX);
		Phone.noErrors();
	}

	@Test
	public void townExitsOpenAtTheirChapters() {
		GameLogic game = Phone.continueFrom(7, 4, 192, 40, new int[0]);
		Phone.walk(Phone.UP, 6);
		assertEquals("the forest is closed before chapter 6", 7, GameLogic.map.mapLevel);

		game = Phone.continueFrom(7, 6, 192, 40, new int[0]);
		// A fresh local is needed for the lambdas to read it, because game is reassigned above and
		// so is not effectively final.
		GameLogic forest = game;
		Phone.walk(Phone.UP, 6);
		Phone.waitFor("the forest", 5000, () -> !forest.loading && GameLogic.map.mapLevel == 6);
		Phone.walk(Phone.DOWN, 6);
		Phone.waitFor("the town again", 5000, () -> !forest.loading && GameLogic.map.mapLevel == 7);
		assertEquals("back at the north gate", 40, GameLogic.player.posY);

		// Chapter 8 opens the desert, reached by walking right, and chapter 10 the lake, reached
		// by walking down; each starts a new game near that gate.
		GameLogic desert = Phone.continueFrom(7, 8, 504, 328, new int[0]);
		Phone.walk(Phone.RIGHT, 6);
		Phone.waitFor("the desert", 5000, () -> !desert.loading && GameLogic.map.mapLevel == 4);
		Phone.walk(Phone.LEFT, 6);
		Phone.waitFor("the town again", 5000, () -> !desert.loading && GameLogic.map.mapLevel == 7);

		GameLogic lake = Phone.continueFrom(7, 10, 224, 488, new int[0]);
		Phone.walk(Phone.DOWN, 6);
		Phone.waitFor("the lake", 5000, () -> !lake.loading && GameLogic.map.mapLevel == 5);
		Phone.walk(Phone.UP, 6);
		Phone.waitFor("the town again", 5000, () -> !lake.loading && GameLogic.map.mapLevel == 7);
		Phone.noErrors();
	}

	@Test
	public void drawsTheScreensTilesFromTheLevelsSheet() {
		Phone.continueFrom(7, 4, 248, 200, new int[0]);
		final List<Object[]> drawn = new ArrayList<>();
		// The anonymous Graphics records each drawImage call with its image and position and
		// ignores clipping, so the list holds one entry per tile drawn with the camera at 40,20.
		GameLogic.map.paint(40, 20, new Graphics() {
			public void drawImage(Image image, int x, int y, int anchor) {
				drawn.add(new Object[] {image, x, y});
			}

			public void setClip(int x, int y, int width, int height) {
			}
		});
		assertEquals("16 columns by 21 rows of tiles cover the screen", 16 * 21, drawn.size());
		assertTrue("the town's sheet", drawn.get(0)[0] == GameLogic.map.mapImageMain);
		assertEquals("the first is tile 1,2 less the camera", 32 - 40, drawn.get(0)[1]);
		// Entries run row by row, 16 to a row, from tile row 1, column 2, so index 7*16+9 is row
		// 8, column 11, at pixel 176,128.
		Object[] hotelWall = drawn.get(7 * 16 + 9);
		// The tile value is masked to 0..255 to give its picture number in the sheet.
		int picture = GameLogic.map.tiles[8][11] & 0xff;
		assertTrue(picture > 0);
		// The sheet is drawn picture*16 pixels left of the tile so that picture lands on it; with
		// the camera at 40,20 the y is 128 - 20 = 108.
		assertEquals("tile 8,11 shifted left to its picture", 176 - 40 - picture * 16, hotelWall[1]);
		assertEquals(128 - 20, hotelWall[2]);
		Phone.noErrors();
	}
}
