/*
 * Drives random battles on the swamp map through the emulated phone's keys and checks damage,
 * stamina cost, rewards, dodging, escape, loot rows and the attack highlight. Each test restores a
 * save with Phone.continueFrom and walks with Phone.meetBattle until a battle opens. It then picks
 * commands through the helpers here, which read BattleEngine's private fields by reflection. A
 * menuState of 0 with the battle's inBattle flag off means the command menu is waiting, and
 * inBattle on with firstRound set means the player's turn is running. The helpers wait on these
 * states rather than on fixed delays, so a slow frame only delays a test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 14: random battles with commands, key combos, skills, items, dodging and escape. */
public class BattleTest {

	static NpcSprite[] enemies(BattleEngine battle) {
		// Reflection hands back the battle's own array, so later reads of an enemy's hp see damage
		// as the battle applies it.
		return (NpcSprite[]) Phone.get(battle, "sprites");
	}

	static void waitForCommands(BattleEngine battle) {
		Phone.waitFor("the command menu", 20000, () -> Phone.num(battle, "menuState") == 0 && !Phone.flag(battle, "inBattle"));
	}

	/** Picks a command: 0 attack, 1 skill, 2 item, 3 escape. */
	static void command(BattleEngine battle, int index) {
		waitForCommands(battle);
		// DOWN moves the cursor forward and wraps after the fourth entry; adding 4 keeps the count
		// non-negative. For example, cursor 3 and target 1 gives (1 - 3 + 4) % 4 = 2 presses, 3 to
		// 0 to 1.
		Phone.press(Phone.DOWN, (index - Phone.num(battle, "commandIndex") + 4) % 4);
		Phone.press(Phone.SOFT1);
	}

	/** Types the keys each combo window shows, until the player's turn is over. */
	static void typeCombos(BattleEngine battle) {
		// The turn starts a moment after the command is chosen, so the loop below would otherwise
		// end at once on a false inBattle.
		Phone.waitFor("the turn", 5000, () -> Phone.flag(battle, "inBattle"));
		while (Phone.flag(battle, "inBattle") && Phone.flag(battle, "firstRound")) {
			// typeShownKey returns false between windows, so a short sleep stops the loop from
			// spinning on reflection.
			if (!Phone.typeShownKey(battle)) Phone.sleep(10);
		}
	}

	@Test
	public void attackItemSkillAndVictory() {
		// Level 3, chapter 4, at 520,136, holding one item 201, which the asserts below treat as
		// the silver needle.
		GameLogic game = Phone.continueFrom(3, 4, 520, 136, new int[] {201});
		BattleEngine battle = Phone.meetBattle(game);
		NpcSprite[] enemies = enemies(battle);
		int hp = enemies[0].hp;
		int reward = 0;
		int drops = 0;
		// Points and drops are summed before the fight so they can be compared with what the
		// leader gains at the end.
		for (int i = 0; i < enemies.length; i++) {
			reward += enemies[i].points;
			drops += enemies[i].drops == null ? 0 : enemies[i].drops.length;
		}

		command(battle, 2);
		assertEquals("the item list", 3, Phone.num(battle, "menuState"));
		// The first press picks the needle in the item list and the second uses it, which opens
		// its key window.
		Phone.press(Phone.SOFT1);
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the needle's window", 8000, () -> Phone.flag(battle, "bonusKeyOk"));
		Phone.press('5', 2);
		Phone.waitFor("the needles' hit", 5000, () -> !Phone.flag(battle, "firstRound"));
		// No other damage has landed yet, so the needle's 14 is the whole loss.
		assertEquals("two presses of '5' with a silver needle hit for 14", hp - 14, enemies[0].hp);
		assertEquals("the needle is used up", 0, GameLogic.player.countEffect(201));

		command(battle, 0);
		Phone.press(Phone.SOFT1);
		typeCombos(battle);
		// 14 from the needle plus 10 + 10 + 10 + 20 from the combo gives 64.
		assertEquals("a full combo hits for 10, 10, 10 and 20", hp - 64, enemies[0].hp);

		command(battle, 1);
		assertEquals("the skill list", 2, Phone.num(battle, "menuState"));
		Phone.press(Phone.SOFT1);
		Phone.press(Phone.SOFT1);
		typeCombos(battle);
		assertEquals("the skill costs 20 stamina", 30, GameLogic.player.stamina);
		// The check is an upper bound on the enemy's hp, so damage beyond 100 still passes.
		assertTrue("and deals 100", enemies[0].hp <= hp - 64 - 100);

		Phone.fight(game);
		assertFalse("won", GameLogic.inBattle);
		assertEquals("victory adds the enemies' points", reward, GameLogic.player.points);
		int owned = 0;
		// The needle is already used up, so the summed uses count only the dropped items.
		for (int i = 0; i < GameLogic.player.effects.size(); i++) owned += ((ShopItem) GameLogic.player.effects.elementAt(i)).uses;
		assertEquals("and their items", drops, owned);
		Phone.noErrors();
	}

	@Test
	public void wrongKeyEndsTheCombo() {
		GameLogic game = Phone.continueFrom(3, 4, 520, 136, new int[0]);
		BattleEngine battle = Phone.meetBattle(game);
		NpcSprite target = enemies(battle)[0];
		int hp = target.hp;
		command(battle, 0);
		Phone.press(Phone.SOFT1);
		Phone.waitFor("the first window", 5000, () -> Phone.flag(battle, "bonusKeyOk"));
		// 48 is the code of '0'. The expected digit plus one, wrapped at 10, is always a different
		// digit, for example 9 gives '0'.
		int wrong = 48 + (((int[]) Phone.get(battle, "expectedKeys"))[0] + 1) % 10;
		Phone.press(wrong);
		// The correct second key is pressed after the wrong one to show the chain does not resume.
		Phone.press(48 + ((int[]) Phone.get(battle, "expectedKeys"))[1]);
		Phone.waitFor("the enemies' turn", 5000, () -> !Phone.flag(battle, "firstRound"));
		assertEquals("a wrong key ends the chain after its opening hit", hp - 10, target.hp);
		Phone.noErrors();
	}

	@Test
	public void dodgeWithFive() {
		GameLogic game = Phone.continueFrom(3, 4, 520, 136, new int[0]);
		BattleEngine battle = Phone.meetBattle(game);
		NpcSprite enemy = enemies(battle)[0];
		command(battle, 0);
		Phone.press(Phone.SOFT1);
		// The swamp's enemies strike two frames after showing frame 4 (types 400, 401) or 2 (402).
		int strike = enemy.type == 402 ? 2 : 4;
		// Waiting for the frame before the strike leaves the '5' press inside the dodge window.
		Phone.waitFor("the enemy's swing", 10000, () -> enemy.talking && enemy.frame == strike);
		int energy = GameLogic.player.energy;
		Phone.press('5');
		Phone.waitFor("the attack's end", 5000, () -> !enemy.talking);
		assertEquals("a dodge in time takes no damage", energy, GameLogic.player.energy);

		command(battle, 0);
		Phone.press(Phone.SOFT1);
		// No '5' is pressed this time, so the enemy's full damage should land.
		Phone.waitFor("the next attack", 10000, () -> enemy.talking);
		energy = GameLogic.player.energy;
		Phone.waitFor("its end", 5000, () -> !enemy.talking);
		assertEquals("without a dodge the enemy hits", energy - enemy.damage, GameLogic.player.energy);
		Phone.noErrors();
	}

	@Test
	public void escape() {
		GameLogic game = Phone.continueFrom(3, 4, 520, 136, new int[0]);
		BattleEngine battle = Phone.meetBattle(game);
		// An escape can fail, so the loop retries each round until the leader leaves the battle.
		while (GameLogic.inBattle) {
			command(battle, 3);
			Phone.waitFor("the escape", 10000, () -> !GameLogic.inBattle || !Phone.flag(battle, "firstRound"));
		}
		Phone.waitFor("the map", 5000, () -> !game.loading);
		assertEquals("no reward for running", 0, GameLogic.player.points);
		assertEquals(3, GameLogic.map.mapLevel);
		Phone.noErrors();
	}

	/** The y at which the screen's text draws an item's name. */
	static int rowOf(String screen, int id) {
		// screenText writes each string as name@y|, so text such as X@120| yields 120 for the name
		// X.
		String name = new ShopItem(id).name + "@";
		int at = screen.indexOf(name) + name.length();
		return Integer.parseInt(screen.substring(at, screen.indexOf('|', at)));
	}

	@Test
	public void lootOfTwoEnemiesInItsOwnRows() {
		GameLogic game = Phone.continueFrom(3, 4, 520, 136, new int[0]);
		// The subclass returns 1 from every nextInt() call, fixing the encounter's enemy count at
		// two.
		Phone.set(game, "random", new Random() {
			public int nextInt() {
				return 1; // two enemies
			}
		});
		BattleEngine battle = Phone.meetBattle(game);
		NpcSprite[] enemies = enemies(battle);
		assertEquals(2, enemies.length);
		// Known drops replace the random ones so the loot screen's rows can be located by name.
		enemies[0].drops = new ShopItem[] {new ShopItem(101), new ShopItem(102)};
		enemies[1].drops = new ShopItem[] {new ShopItem(103)};
		while (enemies[0].hp > 0 || enemies[1].hp > 0) {
			command(battle, 0);
			Phone.press(Phone.SOFT1);
			typeCombos(battle);
		}
		Phone.waitFor("the loot", 20000, () -> Phone.num(battle, "menuState") == 4);
		String loot = Phone.screenText();
		// The last item of the first enemy and the second enemy's item should sit on adjacent
		// rows, 35 pixels apart.
		assertEquals("the second enemy's drop is listed on the row after the first's", 35,
				rowOf(loot, 103) - rowOf(loot, 102));
		Phone.fight(game);
		assertEquals(3, GameLogic.player.effects.size());
		Phone.noErrors();
	}

	@Test
	public void anOgresSwingShowsOneHighlightAFrame() {
		Phone.continueFrom(3, 4, 520, 136, new int[0]);
		final int[] highlights = {0};
		// The stub draws nothing and only counts how often the attack highlight image is drawn.
		Graphics screen = new Graphics() {
			public void drawImage(Image image, int x, int y, int anchor) {
				if (image == BattleEngine.npcAttackImage) highlights[0]++;
			}

			public void setClip(int x, int y, int width, int height) {
			}
		};
		NpcSprite ogre = new NpcSprite(400, 1);
		ogre.talking = true;
		// Each swing frame from 3 to 6 must draw the highlight exactly once.
		for (ogre.frame = 3; ogre.frame <= 6; ogre.frame++) {
			highlights[0] = 0;
			ogre.drawState(ogre.type, screen);
			assertEquals("frame " + ogre.frame, 1, highlights[0]);
		}
	}
}
