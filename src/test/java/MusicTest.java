/*
 * Checks that bk.mid plays on the map and battle.mid in battles only while the music setting is
 * on. It also checks a MusicPlayer that is played before load and unloaded while playing, and
 * reads the player's state through Phone.playing.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 20 and 5: bk.mid on the maps and battle.mid in battles, as the music setting says. */
public class MusicTest {

	@Test
	public void mapAndBattleMusicWhenOn() {
		GameLogic game = Phone.continueFrom(3, 4, 520, 136, new int[0]);
		assertTrue(MenuCanvas.musicOn);
		assertTrue("bk.mid plays on the map", Phone.playing(game.bgMusic));
		BattleEngine battle = Phone.meetBattle(game);
		assertTrue("battle.mid plays in the battle", Phone.playing(battle.battleMusic));
		assertFalse("bk.mid stops for the battle", Phone.playing(game.bgMusic));
		Phone.fight(game);
		assertTrue("bk.mid again after the battle", Phone.playing(game.bgMusic));
		assertFalse(Phone.playing(battle.battleMusic));
		Phone.noErrors();
	}

	@Test
	public void noMusicWhenSwitchedOff() {
		MenuCanvas canvas = Phone.toMainMenu();
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		// The setting is static and may already be off, so it is toggled only when on.
		if (MenuCanvas.musicOn) Phone.press(Phone.SOFT1);
		assertFalse(MenuCanvas.musicOn);
		Phone.press(Phone.SOFT2);
		// Continuing on the same canvas keeps the setting just changed.
		GameLogic game = Phone.continueOn(canvas, 3, 4, 520, 136, 0, 400, new int[0]);
		assertFalse("no map music", Phone.playing(game.bgMusic));
		BattleEngine battle = Phone.meetBattle(game);
		assertFalse("no battle music", Phone.playing(battle.battleMusic));
		Phone.noErrors();
	}

	@Test
	public void playsAfterAnEarlyPlayAndAfterAReload() {
		Phone.toMainMenu();
		MusicPlayer music = new MusicPlayer("bk.mid");
		music.play();
		music.load();
		music.play();
		assertTrue("a play before load does not block the next", Phone.playing(music));
		music.unload();
		music.pause();
		music.load();
		music.play();
		assertTrue("unloading while playing does not block the next play", Phone.playing(music));
		music.unload();
		Phone.noErrors();
	}
}
