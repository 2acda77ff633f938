import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Turn-based battle against one or two NpcSprite enemies. inBattle and animating choose between
 * live battle, idle frames and a scripted sequence.
 */
public final class BattleEngine {
	private int menuCursor         = 0;
	private int itemCursor        = 0;
	private int activeSlot        = 0;
	private int hitCount           = 0;
	private int comboCount            = 0;
	private int counter           = 0;
	/**
	 * Chooses the player's action: 0 for the combo, 1 for a skill by skillLevel, 2 for an item by
	 * itemResult, and 3 for no damage.
	 */
	private byte mode         = 0;
	private byte skillLevel           = -1;
	private int itemResult          = 0;
	private int frameCount     = 0;
	private int counter2           = 0;
	private GameLogic game         = null;
	private NpcSprite[] sprites    = null;
	/**
	 * Home position of the player anchor. Every reset returns it to 145,150.
	 */
	private int anchorX             = 145;
	private int anchorY             = 150;
	private int animFrame2         = 0;
	private Random random           = null;
	private StringBuffer messageBuffer   = null;
	private String[][] animationTable     = null;

	private int[] expectedKeys = null;
	private int[] guessResults  = null;
	private int keyIndex            = 0;
	public static Image backgroundImage2   = null;
	public static Image cursorHighlight = null;
	private boolean inBattle        = false;
	private boolean firstRound       = true;
	private boolean introPending   = true;
	private boolean guessing         = false;
	private boolean cancelled          = false;
	private boolean firstAttack         = true;
	/**
	 * Static and shared with input handling. It is cleared after every enemy attack, so one press
	 * counts toward one dodge only.
	 */
	public static boolean buttonPressed        = false;
	private boolean flashing      = false;
	public boolean attackRequested    = false;
	private boolean bonusKeyOk          = false;
	private boolean attacking        = false;
	public boolean animating    = false;
	private byte actionType      = 0;
	private boolean comboDone      = false;
	private byte animFrame   = 0;
	private int comboStep          = 0;
	/**
	 * Starts white. The fades count it down to exactly 0.
	 */
	private int backgroundColor   = 0xffffff;
	private long  keyStartTime         = 0;
	private long  currentTime            = 0;
	public MusicPlayer menuHandler   = null;

	/**
	 * Runs one step of the battle and blocks for the whole animation it plays, about 50 ms per
	 * frame. The key windows below end early only if input is handled on another thread while this
	 * one sleeps. firstRound picks the player's turn; when it is false, the enemies act.
	 */
	public final void tick() {
		if (this.inBattle && !this.animating) {
			if (this.firstRound) {
				// player's turn
				if (this.introPending && this.mode == 0) {
					// The anchor moves toward the target over five frames: 5, then 3 × 20, then 5.
					switch (this.sprites.length) {
					case 1:
						this.anchorX -= 5;
						repaintAndSleep(50);
						++this.animFrame2;
						for (int i = 0; i < 3; ++i) {
							this.anchorX -= 20;
							repaintAndSleep(50);
						}
						++this.animFrame2;
						this.anchorX -= 5;
						repaintAndSleep(50);
						break;
					case 2:
						switch (this.activeSlot) {
						case 0:
							this.anchorX -= 5;
							repaintAndSleep(50);
							++this.animFrame2;
							for (int i = 0; i < 3; ++i) {
								this.anchorX -= 20;
								this.anchorY -= 10;
								repaintAndSleep(50);
							}
							++this.animFrame2;
							this.anchorX -= 5;
							repaintAndSleep(50);
							break;
						case 1:
							this.anchorX -= 5;
							repaintAndSleep(50);
							++this.animFrame2;
							for (int i = 0; i < 3; ++i) {
								this.anchorX -= 20;
								this.anchorY += 10;
								repaintAndSleep(50);
							}
							++this.animFrame2;
							this.anchorX -= 5;
							repaintAndSleep(50);
							break;
						}
						break;
					}
					// No attack is made on the approach tick. The first hit comes on the next
					// tick, which takes the else branch.
					this.introPending = false;
					// Net move for one enemy: 145 − 5 − 60 − 5 − 10 = 65. With two enemies,
					// anchorY also ends at 120 for slot 0 or 180 for slot 1. These are the rows
					// the enemies return to through setPosition.
					this.anchorX -= 10;
					this.animFrame2 = 0;
				} else {
					switch (this.mode) {
					case 0:
						// counter2 is the combo stage, and each stage runs on its own tick. Stage
						// 0 opens with a 10-point hit. Stages 1 and 2 each need two keys within
						// 1500 ms for another 10. Stage 3 needs two more for a 20-point finisher.
						// A full chain deals 10 + 10 + 10 + 20 = 50.
						switch (this.counter2) {
						case 0:
							for (int i = 0; i < 6; ++i) {
								this.animFrame2 = i / 2;
								repaintAndSleep(50);
							}
							// attacking is true only for the frames after damage is applied.
							this.attacking = true;
							this.comboStep = 10;
							// maxHp is the value damage is taken from and the value the defeat
							// checks read. It can drop below 0; the checks use <= 0.
							this.sprites[this.activeSlot].maxHp -= this.comboStep;
							for (int i = 0; i < 2; ++i) {
								repaintAndSleep(50);
							}
							this.attacking = false;
							this.counter2 = 1;
							break;
						case 1:
						case 2:
							this.animFrame2 = 0;
							this.guessing = true;
							this.bonusKeyOk = true;
							for (int i = 0; i < 2; ++i) {
								// nextInt() % 10 lies in -9..9 and Math.abs folds it to 0..9.
								// Taking the remainder before abs means Integer.MIN_VALUE can
								// never reach abs.
								this.expectedKeys[i] = Math.abs(this.random.nextInt() % 10);
							}
							this.keyStartTime = System.currentTimeMillis();
							// The window closes after 1500 ms, once two keys are in, or on cancel.
							// Nothing in this loop moves keyIndex or sets cancelled. currentTime
							// is older than keyStartTime on entry, so the first check always
							// passes and the loop runs at least one frame.
							while (this.currentTime - this.keyStartTime <= 1500 && this.keyIndex < 2
									&& !this.cancelled) {
								this.currentTime = System.currentTimeMillis();
								repaintAndSleep(50);
							}
							// A hit needs both keys and no cancel. A timeout with only one key
							// counts as a miss.
							if (this.keyIndex == 2 && !this.cancelled) {
								for (int i = 2; i < 6; ++i) {
									this.animFrame2 = i / 2;
									repaintAndSleep(50);
								}
								this.attacking = true;
								this.comboStep = 10;
								this.sprites[this.activeSlot].maxHp -= this.comboStep;
								for (int i = 0; i < 2; ++i) {
									repaintAndSleep(50);
								}
								this.attacking = false;
								this.guessing = false;
								this.bonusKeyOk = false;
								// Every reset clears four entries, so expectedKeys and
								// guessResults must hold at least four elements, even where only
								// two keys are drawn.
								for (int i = 0; i < 4; i++) {
									this.expectedKeys[i] = 0;
									this.guessResults[i] = 0;
								}
								this.keyStartTime = 0;
								this.currentTime = 0;
								this.keyIndex = 0;
								// Stage 1 moves to 2 and stage 2 moves to 3. firstRound stays
								// true, so the next tick runs the next stage.
								this.counter2 = this.counter2 == 1 ? 2 : 3;
							} else {
								this.flashing = true;
								for (int i = 0; i < 6; ++i) {
									this.animFrame2 = i / 2;
									repaintAndSleep(50);
								}
								this.flashing = false;
								// A missed window ends the player's turn: counter2 returns to 0
								// and the next tick belongs to the enemies.
								this.firstRound = false;
								this.guessing = false;
								this.bonusKeyOk = false;
								this.counter2 = 0;
								this.keyStartTime = 0;
								this.currentTime = 0;
								this.keyIndex = 0;
								// reset
								this.anchorX = 145;
								this.anchorY = 150;
								for (int i = 0; i < 4; i++) {
									this.expectedKeys[i] = 0;
									this.guessResults[i] = 0;
								}
							}
							break;
						case 3:
							this.animFrame2 = 0;
							this.guessing = true;
							this.bonusKeyOk = true;
							for (int i = 0; i < 2; ++i) {
								this.expectedKeys[i] = Math.abs(this.random.nextInt() % 10);
							}
							this.keyStartTime = System.currentTimeMillis();
							while (this.currentTime - this.keyStartTime <= 1500 && this.keyIndex < 2
									&& !this.cancelled) {
								this.currentTime = System.currentTimeMillis();
								repaintAndSleep(50);
							}
							// Stage 3 ends the player's turn whether or not the keys came in. Only
							// the 20-point hit depends on them.
							if (this.keyIndex == 2 && !this.cancelled) {
								for (int i = 0; i < 8; ++i) {
									// The frame alternates 1, 2, 1, 2 over these eight frames.
									this.animFrame2 %= 2;
									++this.animFrame2;
									repaintAndSleep(50);
								}
								this.attacking = true;
								this.comboStep = 20;
								this.sprites[this.activeSlot].maxHp -= this.comboStep;
								repaintAndSleep(50);
							}
							this.flashing = true;
							for (int i = 0; i < 6; ++i) {
								this.animFrame2 = i / 2;
								repaintAndSleep(50);
							}
							this.flashing = false;
							this.firstRound = false;
							this.guessing = false;
							this.attacking = false;
							this.bonusKeyOk = false;
							this.counter2 = 0;
							this.keyStartTime = 0;
							this.currentTime = 0;
							this.keyIndex = 0;
							this.animFrame2 = 0;
							// reset
							this.anchorX = 145;
							this.anchorY = 150;
							for (int i = 0; i < 4; i++) {
								this.expectedKeys[i] = 0;
								this.guessResults[i] = 0;
							}
							break;
						}
						break;
					case 1:
						switch (this.skillLevel) {
						// Skill level 0 needs four keys within 3500 ms for 100 damage to the
						// active slot, at a cost of 20 stamina. Levels 1 and 2 shorten the window
						// to 3000 and 2500 ms and hit every enemy for 150 and 250, at 50 and 100
						// stamina.
						case 0:
							this.animFrame2 = 0;
							this.anchorY = 110;
							for (int i = 0; i < 51; ++i) {
								// Each step takes 5 off every colour channel. Starting from
								// 0xffffff, 51 steps reach exactly 0, since 51 × 5 = 255. A lower
								// starting colour would go below zero before the loop ends.
								this.backgroundColor -= 0x50505;
								repaintAndSleep(50);
							}
							this.guessing = true;
							this.bonusKeyOk = true;
							for (int i = 0; i < 4; ++i) {
								this.expectedKeys[i] = Math.abs(this.random.nextInt() % 10);
							}
							this.keyStartTime = System.currentTimeMillis();
							while (this.currentTime - this.keyStartTime <= 3500 && this.keyIndex < 4
									&& !this.cancelled) {
								this.currentTime = System.currentTimeMillis();
								repaintAndSleep(50);
							}
							if (this.keyIndex != 4 || this.cancelled) {
								this.guessing = false;
								this.bonusKeyOk = false;
							}
							else {
								this.guessing = false;
								this.bonusKeyOk = false;
								this.attacking = true;
								this.comboStep = 100;
								// Damage and stamina are applied before the hit animation, so the
								// values are already final while it plays.
								this.sprites[this.activeSlot].maxHp -= this.comboStep;
								GameLogic.player.stamina -= 20;
								for (int i = 0; i < 9; ++i) {
									// i / 3 + 1 steps the frame through 1, 1, 1, 2, 2, 2, 3, 3, 3.
									this.animFrame2 = i / 3;
									++this.animFrame2;
									// Nine frames at 10 each carry the anchor 90 to the left. The
									// reset below returns it to 145.
									this.anchorX -= 10;
									repaintAndSleep(50);
								}
							}
							this.firstRound = false;
							this.attacking = false;
							this.keyStartTime = 0;
							this.currentTime = 0;
							this.keyIndex = 0;
							this.animFrame2 = 0;
							// reset
							this.anchorX = 145;
							this.anchorY = 150;
							for (int i = 0; i < 4; i++) {
								this.expectedKeys[i] = 0;
								this.guessResults[i] = 0;
							}
							break;

						case 1:
							this.animFrame2 = 0;
							for (int i = 0; i < 51; i++) {
								// 328965 is 0x050505, so this is the same white-to-black fade: 51
								// steps × 5 = 255 per channel.
								this.backgroundColor -= 328965;
								this.repaintAndSleep(50);
							}
							this.guessing = true;
							this.bonusKeyOk = true;
							for (int i = 0; i < 4; i++)
								this.expectedKeys[i] = Math.abs(this.random.nextInt() % 10);
							this.keyStartTime = System.currentTimeMillis();
							while (this.currentTime - this.keyStartTime <= 3000 && this.keyIndex < 4 && !this.cancelled) {
								this.currentTime = System.currentTimeMillis();
								this.repaintAndSleep(50);
							}
							if (this.keyIndex == 4 && !this.cancelled) {
								this.guessing = false;
								this.bonusKeyOk = false;
								this.attacking = true;
								this.comboStep = 150;
								GameLogic.player.stamina -= 50;
								// The three nine-frame bursts play at the same fixed points,
								// (70,50), (70,120) and (90,90), for one or two enemies. Only the
								// number of sprites damaged differs.
								switch (this.sprites.length) {
								case 1:
									this.sprites[0].maxHp -= this.comboStep;
									this.anchorX = 70;
									this.anchorY = 50;
									for (int i = 0; i < 9; i++) {
										this.animFrame2 = i / 3;
										this.animFrame2++;
										this.repaintAndSleep(50);
									}
									this.anchorX = 70;
									this.anchorY = 120;
									for (int i = 0; i < 9; i++) {
										this.animFrame2 = i / 3;
										this.animFrame2++;
										this.repaintAndSleep(50);
									}
									this.anchorX = 90;
									this.anchorY = 90;
									for (int i = 0; i < 9; i++) {
										this.animFrame2 = i / 3;
										this.animFrame2++;
										this.repaintAndSleep(50);
									}
									break;
								case 2:
									this.sprites[0].maxHp -= this.comboStep;
									this.sprites[1].maxHp -= this.comboStep;
									this.anchorX = 70;
									this.anchorY = 50;
									for (int i = 0; i < 9; i++) {
										this.animFrame2 = i / 3;
										this.animFrame2++;
										this.repaintAndSleep(50);
									}
									this.anchorX = 70;
									this.anchorY = 120;
									for (int i = 0; i < 9; i++) {
										this.animFrame2 = i / 3;
										this.animFrame2++;
										this.repaintAndSleep(50);
									}
									this.anchorX = 90;
									this.anchorY = 90;
									for (int i = 0; i < 9; i++) {
										this.animFrame2 = i / 3;
										this.animFrame2++;
										this.repaintAndSleep(50);
									}
									break;
								}
							}
							else {
								this.guessing = false;
								this.bonusKeyOk = false;
							}
							this.firstRound = false;
							this.attacking = false;
							this.keyStartTime = 0;
							this.currentTime = 0;
							this.keyIndex = 0;
							this.animFrame2 = 0;
							// reset
							this.anchorX = 145;
							this.anchorY = 150;
							for (int i = 0; i < 4; i++) {
								this.expectedKeys[i] = 0;
								this.guessResults[i] = 0;
							}
							break;

						case 2:
							this.animFrame2 = 0;
							for (int i = 0; i < 51; i++) {
								this.backgroundColor -= 328965;
								this.repaintAndSleep(50);
							}
							this.guessing = true;
							this.bonusKeyOk = true;
							for (int i = 0; i < 4; i++)
								this.expectedKeys[i] = Math.abs(this.random.nextInt() % 10);
							this.keyStartTime = System.currentTimeMillis();
							while (this.currentTime - this.keyStartTime <= 2500 && this.keyIndex < 4 && !this.cancelled) {
								this.currentTime = System.currentTimeMillis();
								this.repaintAndSleep(50);
							}
							if (this.keyIndex == 4 && !this.cancelled) {
								this.guessing = false;
								this.bonusKeyOk = false;
								switch (this.sprites.length) {
								case 1:
									this.animFrame2 = 1;
									for (int i = 0; i < 10; i++)
										repaintAndSleep(50);
									this.attacking = true;
									this.comboStep = 250;
									GameLogic.player.stamina -= 100;
									this.sprites[0].maxHp -= this.comboStep;
									// i / 2 for i from 2 to 23 gives frames 1 through 11, two
									// frames each. Frame 13 is then held for ten frames.
									for (int i = 2; i < 24; i++) {
										this.animFrame2 = i / 2;
										this.repaintAndSleep(50);
									}
									this.animFrame2 = 13;
									for (int i = 0; i < 10; i++)
										this.repaintAndSleep(50);
									break;
								case 2:
									this.animFrame2 = 1;
									for (int i = 0; i < 10; i++)
										this.repaintAndSleep(50);
									this.attacking = true;
									this.comboStep = 250;
									GameLogic.player.stamina -= 100;
									this.sprites[0].maxHp -= this.comboStep;
									this.sprites[1].maxHp -= this.comboStep;
									for (int i = 2; i < 24; i++) {
										this.animFrame2 = i / 2;
										this.repaintAndSleep(50);
									}
									this.animFrame2 = 13;
									for (int i = 0; i < 10; i++)
										this.repaintAndSleep(50);
									break;
								}
							}
							else {
								this.guessing = false;
								this.bonusKeyOk = false;
							}

							this.firstRound = false;
							this.attacking = false;
							this.keyStartTime = 0;
							this.currentTime = 0;
							this.keyIndex = 0;
							this.animFrame2 = 0;
							// reset
							this.anchorX = 145;
							this.anchorY = 150;
							for (int i = 0; i < 4; i++) {
								this.expectedKeys[i] = 0;
								this.guessResults[i] = 0;
							}
							break;
						}
						break;
					case 2:
						// For an item, the player has a fixed 3000 ms and damage scales with
						// frameCount: 7 per count for 201 and 15 for 202. For example, a
						// frameCount of 20 gives 140 or 300.
						switch (this.itemResult) {
						case 201:
							for (int i = 0; i < 8; ++i) {
								this.animFrame2 = i / 4;
								repaintAndSleep(50);
							}
							for (int i = 0; i < 51; ++i) {
								this.backgroundColor -= 0x50505;
								repaintAndSleep(50);
							}
							this.guessing = true;
							this.bonusKeyOk = true;

							this.keyStartTime = System.currentTimeMillis();
							// Unlike the skill windows, this loop ignores keyIndex and cancelled
							// and always runs the full 3000 ms while animFrame cycles 0 to 3.
							while (this.currentTime - this.keyStartTime <= 3000) {
								this.animFrame = (byte) (this.animFrame + 1);
								this.animFrame = (byte) (this.animFrame % 4);
								this.currentTime = System.currentTimeMillis();
								repaintAndSleep(50);
							}

							this.guessing = false;
							this.bonusKeyOk = false;
							this.attacking = true;
							this.comboStep = 7 * this.frameCount;
							this.sprites[this.activeSlot].maxHp -= this.comboStep;
							for (int i = 0; i < 8; ++i) {
								this.animFrame2 = 2 + i % 2;
								repaintAndSleep(50);
							}

							this.firstRound = false;
							this.attacking = false;
							this.keyStartTime = 0;
							this.currentTime = 0;
							this.keyIndex = 0;
							this.animFrame = 0;
							this.animFrame2 = 0;
							// reset
							this.anchorX = 145;
							this.anchorY = 150;
							break;
						case 202:
							for (int i = 0; i < 8; ++i) {
								this.animFrame2 = i / 4;
								repaintAndSleep(50);
							}
							for (int i = 0; i < 51; ++i) {
								this.backgroundColor -= 0x50505;
								repaintAndSleep(50);
							}
							this.guessing = true;
							this.bonusKeyOk = true;
							this.keyStartTime = System.currentTimeMillis();
							while (this.currentTime - this.keyStartTime <= 3000) {
								this.animFrame = (byte) (this.animFrame + 1);
								this.animFrame = (byte) (this.animFrame % 4);
								this.currentTime = System.currentTimeMillis();
								repaintAndSleep(50);
							}
							this.guessing = false;
							this.bonusKeyOk = false;
							this.attacking = true;
							this.comboStep = 15 * this.frameCount;

							this.sprites[this.activeSlot].maxHp -= this.comboStep;
							for (int i = 0; i < 8; ++i) {
								this.animFrame2 = 2 + i % 2;
								repaintAndSleep(50);
							}
							this.firstRound = false;
							this.attacking = false;
							this.keyStartTime = 0;
							this.currentTime = 0;
							this.keyIndex = 0;
							this.animFrame = 0;
							this.animFrame2 = 0;
							// reset
							this.anchorX = 145;
							this.anchorY = 150;
							break;
						}
						break;
					// Mode 3 plays a short animation and ends the turn. It has no key window and
					// deals no damage.
					case 3:
						for (int i = 0; i < 8; ++i) {
							this.animFrame2 = i / 4;
							repaintAndSleep(50);
						}

						this.firstRound = false;

						this.animFrame2 = 0;
						// reset
						this.anchorX = 145;
						this.anchorY = 150;
						break;
					}
				}

				// The victory check runs after every player action, including the approach tick.
				// With one enemy, maxHp at or below 0 ends the battle with counter 4.
				switch (this.sprites.length) {
				case 1:
					if (this.sprites[0].maxHp <= 0) {
						this.softReset();
						this.counter = 4;
						this.inBattle = false;
						return;
					}
					break;
				case 2:
					for (int i = 0; i < this.sprites.length; ++i) {
						// In a two-enemy fight, active marks an enemy whose maxHp has dropped to 0
						// or below. The flag keeps it from being handled here twice and from
						// attacking on the enemies' turn.
						if (this.sprites[i].maxHp <= 0 && !this.sprites[i].active) {
							this.sprites[i].active = true;
							// Only mode 0 can reach this point with the anchor still away from
							// home, so only mode 0 plays the retreat here.
							if (this.mode == 0) {
								this.flashing = true;
								for (int j = 0; j < 6; ++j) {
									this.animFrame2 = j / 2;
									repaintAndSleep(50);
								}
								this.flashing = false;
							}
							this.firstRound = false;
							this.guessing = false;
							this.bonusKeyOk = false;
							this.counter2 = 0;
							this.keyStartTime = 0;
							this.currentTime = 0;
							this.keyIndex = 0;
							// reset
							this.anchorX = 145;
							this.anchorY = 150;
							for (int j = 0; j < 4; j++) {
								this.expectedKeys[j] = 0;
								this.guessResults[j] = 0;
							}
							// The target moves to the other slot. counter2 was cleared above, so
							// the next player turn starts a fresh combo against it.
							switch (i) {
							case 0:
								this.activeSlot = 1;
								break;
							case 1:
								this.activeSlot = 0;
								break;
							}
						}
					}
					// Both enemies down ends the battle with the same counter 4 as a one-enemy
					// win.
					if (this.sprites[0].active && this.sprites[1].active) {
						this.softReset();
						this.counter = 4;
						this.inBattle = false;
					}
					break;
				}
				return;
			}

			// enemies' turn
			this.animFrame2 = 0;
			switch (this.sprites.length) {
			case 1:
				// Only types 500, 501, 502 and 600 act in this branch. The branch ends with a
				// break, so the 400-series switch below runs only when attackRequested is false.
				if (this.attackRequested) {
					switch (this.sprites[0].type) {
					case 500: {
						this.sprites[0].frame = 0;
						this.sprites[0].talking = true;
						for (int i = 0; i < 3; ++i) {
							this.sprites[0].posX += 10;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].frame = 1;
						for (int i = 0; i < 3; ++i) {
							this.sprites[0].posX += 10;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.currentTime = System.currentTimeMillis();
						// A dodge counts only if the button flag is set and keyStartTime was
						// stamped within 300 ms of this moment. With keyStartTime at its reset
						// value 0, the difference is the whole clock reading, so the dodge fails
						// and the enemy's range is taken from energy.
						if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
							this.sprites[0].frame = 2;
							for (int i = 0; i < 3; ++i) {
								this.sprites[0].posX += 10;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.sprites[0].frame = 3;
							for (int i = 0; i < 3; ++i) {
								this.sprites[0].posX += 10;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.sprites[0].talking = false;
							this.sprites[0].frame = 0;
						} else {
							this.sprites[0].frame = 2;
							for (int i = 0; i < 3; ++i) {
								this.sprites[0].posX += 10;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.attacking = true;
							this.comboDone = true;
							this.comboStep = this.sprites[0].range;
							GameLogic.player.energy -= this.comboStep;
							this.sprites[0].frame = 3;
							// While the hit plays, comboDone flips every frame: false on even
							// frames, true on odd.
							for (int i = 0; i < 3; ++i) {
								if (i % 2 == 0) {
									this.comboDone = false;
								} else {
									this.comboDone = true;
								}
								this.sprites[0].posX += 10;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.sprites[0].talking = false;
							this.sprites[0].frame = 0;
						}

						BattleEngine.buttonPressed = false;
						this.keyStartTime = 0;
						this.currentTime = 0;
						this.sprites[0].setPosition(30, 150);
					}
					break;
					case 501: {
						this.sprites[0].hidden = true;
						this.sprites[0].frame = 0;
						for (int i = 0; i < 12; ++i) {
							this.sprites[0].frame = i % 4;
							this.sprites[0].posX += 8;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].hidden = false;
						this.sprites[0].frame = 0;
						this.sprites[0].talking = true;
						for (int i = 0; i < 5; ++i) {
							advanceFrame();
							repaintAndSleep(50);
						}
						this.currentTime = System.currentTimeMillis();
						if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
							this.sprites[0].frame = 2;
							repaintAndSleep(50);
							this.sprites[0].frame = 4;
							for (int i = 0; i < 3; ++i) {
								repaintAndSleep(50);
							}
							this.sprites[0].talking = false;
							this.sprites[0].frame = 0;
						} else {
							this.sprites[0].frame = 2;
							this.attacking = true;
							this.comboDone = true;
							this.comboStep = this.sprites[0].range;
							GameLogic.player.energy -= this.comboStep;
							advanceFrame();
							repaintAndSleep(50);
							this.sprites[0].frame = 4;
							for (int i = 0; i < 3; ++i) {
								if (i % 2 == 0) {
									this.comboDone = false;
								} else {
									this.comboDone = true;
								}
								advanceFrame();
								repaintAndSleep(50);
							}
							this.sprites[0].talking = false;
							this.sprites[0].frame = 0;
						}

						BattleEngine.buttonPressed = false;
						this.keyStartTime = 0;
						this.currentTime = 0;
						this.sprites[0].setPosition(30, 150);
					}
					break;
					case 502: {
						this.sprites[0].hidden = true;
						this.sprites[0].frame = 0;
						for (int i = 0; i < 8; ++i) {
							this.sprites[0].frame = i % 4 / 2;
							this.sprites[0].posX += 4;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].hidden = false;
						this.sprites[0].frame = 0;
						this.sprites[0].talking = true;
						for (int i = 0; i < 5; ++i) {
							advanceFrame();
							repaintAndSleep(50);
						}
						this.currentTime = System.currentTimeMillis();
						if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
							this.sprites[0].posY += 5;
							this.sprites[0].frame = 1;
							advanceFrame();
							repaintAndSleep(50);
							this.sprites[0].posY += 5;
							this.sprites[0].frame = 2;
							for (int i = 0; i < 3; ++i) {
								advanceFrame();
								repaintAndSleep(50);
							}
						} else {
							this.attacking = true;
							this.comboDone = true;
							this.comboStep = this.sprites[0].range;
							GameLogic.player.energy -= this.comboStep;
							this.sprites[0].posY += 5;
							this.sprites[0].frame = 1;
							repaintAndSleep(50);
							this.sprites[0].posY += 5;
							this.sprites[0].frame = 2;
							for (int i = 0; i < 3; ++i) {
								if (i % 2 == 0) {
									this.comboDone = false;
								} else {
									this.comboDone = true;
								}
								advanceFrame();
								repaintAndSleep(50);
							}
						}
						BattleEngine.buttonPressed = false;
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
						this.keyStartTime = 0;
						this.currentTime = 0;
						this.sprites[0].setPosition(25, 120);
					}
					break;
					case 600: {
						// the sprite picks one of its attacks at random
						this.sprites[0].menu.roll(Math.abs(this.random.nextInt() % 100));
						switch (this.sprites[0].menu.choice) {
						case 0: {
							this.sprites[0].hidden = true;
							this.sprites[0].frame = 0;
							for (int i = 0; i < 8; ++i) {
								this.sprites[0].frame = i % 4 / 2;
								this.sprites[0].posX += 4;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.sprites[0].hidden = false;
							this.sprites[0].frame = 0;
							this.sprites[0].talking = true;
							for (int i = 0; i < 5; ++i) {
								advanceFrame();
								repaintAndSleep(50);
							}
							this.currentTime = System.currentTimeMillis();
							if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
								this.sprites[0].posY += 5;
								this.sprites[0].frame = 1;
								advanceFrame();
								repaintAndSleep(50);
								this.sprites[0].posY += 5;
								this.sprites[0].frame = 2;
								for (int i = 0; i < 3; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
							} else {
								this.attacking = true;
								this.comboDone = true;
								this.comboStep = this.sprites[0].range;
								GameLogic.player.energy -= this.comboStep;
								this.sprites[0].posY += 5;
								this.sprites[0].frame = 1;
								advanceFrame();
								repaintAndSleep(50);
								this.sprites[0].posY += 5;
								this.sprites[0].frame = 2;
								for (int i = 0; i < 3; ++i) {
									if (i % 2 == 0) {
										this.comboDone = false;
									} else {
										this.comboDone = true;
									}
									advanceFrame();
									repaintAndSleep(50);
								}
							}
						}
						break;
						case 1: {
							this.sprites[0].talking = true;
							for (int i = 0; i < 6; ++i) {
								this.sprites[0].frame = i / 3;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.sprites[0].frame = 2;
							advanceFrame();
							repaintAndSleep(50);
							for (int i = 2; i < 15; ++i) {
								this.sprites[0].frame = i;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.currentTime = System.currentTimeMillis();
							if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
								for (int i = 15; i < 22; ++i) {
									this.sprites[0].frame = i;
									advanceFrame();
									repaintAndSleep(50);
								}
							} else {
								this.attacking = true;
								this.comboDone = true;
								this.comboStep = this.sprites[0].range;
								GameLogic.player.energy -= this.comboStep;
								for (int i = 15; i < 22; ++i) {
									if (i % 2 == 1) {
										this.comboDone = false;
									} else {
										this.comboDone = true;
									}
									this.sprites[0].frame = i;
									advanceFrame();
									repaintAndSleep(50);
								}
							}
						}
						break;
						case 2: {
							this.sprites[0].talking = true;
							for (int i = 0; i < 6; ++i) {
								this.sprites[0].frame = i / 3;
								advanceFrame();
								repaintAndSleep(50);
							}
							this.sprites[0].frame = 2;
							advanceFrame();
							repaintAndSleep(50);
							this.currentTime = System.currentTimeMillis();
							if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
								for (int i = 3; i < 7; ++i) {
									this.sprites[0].frame = i;
									advanceFrame();
									repaintAndSleep(50);
								}
							} else {
								this.attacking = true;
								this.comboDone = true;
								this.comboStep = this.sprites[0].range;
								GameLogic.player.energy -= this.comboStep;
								for (int i = 3; i < 7; ++i) {
									if (i % 2 == 1) {
										this.comboDone = false;
									} else {
										this.comboDone = true;
									}
									this.sprites[0].frame = i;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.comboDone = false;
							}
						}
						break;
						}

						BattleEngine.buttonPressed = false;
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
						this.keyStartTime = 0;
						this.currentTime = 0;
						this.sprites[0].setPosition(25, 120);
					}
					break;
					}

					// When a hit landed, five trailing frames keep alternating comboDone. With no
					// hit, attacking is false and these frames only advance the animation.
					for (int i = 0; i < 5; ++i) {
						if (i % 2 == 1 && this.attacking) {
							this.comboDone = false;
						} else if (i % 2 == 0 && this.attacking) {
							this.comboDone = true;
						}
						advanceFrame();
						repaintAndSleep(50);
					}

					this.softReset();
					// Energy at or below 0 ends the battle with counter 5. A win uses 4.
					if (GameLogic.player.energy <= 0) {
						this.softReset();
						this.counter = 5;
						this.inBattle = false;
						return;
					}
					break;
				}
				switch (this.sprites[0].type) {
				case 400:
				case 401: {
					this.sprites[0].talking = true;
					for (int i = 0; i < 12; ++i) {
						this.sprites[0].frame = i / 4;
						advanceFrame();
						repaintAndSleep(50);
					}
					for (int i = 0; i < 4; ++i) {
						this.sprites[0].frame = i / 2 + 3;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.currentTime = System.currentTimeMillis();
					if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
						for (int i = 0; i < 4; ++i) {
							this.sprites[0].frame = i / 2 + 5;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					} else {
						this.attacking = true;
						this.comboDone = true;
						this.comboStep = this.sprites[0].range;
						GameLogic.player.energy -= this.comboStep;
						for (int i = 0; i < 4; ++i) {
							if (i % 2 == 0) {
								this.comboDone = false;
							} else {
								this.comboDone = true;
							}
							this.sprites[0].frame = i / 2 + 5;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.comboDone = false;
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					}
					BattleEngine.buttonPressed = false;
					this.keyStartTime = 0;
					this.currentTime = 0;
				}
				break;
				case 402: {
					this.sprites[0].frame = 0;
					this.sprites[0].talking = true;
					for (int i = 0; i < 3; ++i) {
						this.sprites[0].posX += 5;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].frame = 1;
					for (int i = 0; i < 3; ++i) {
						this.sprites[0].posX += 5;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].frame = 2;
					for (int i = 0; i < 2; ++i) {
						this.sprites[0].posX += 15;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.currentTime = System.currentTimeMillis();
					if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
						this.sprites[0].posX += 15;
						advanceFrame();
						repaintAndSleep(50);
						this.sprites[0].frame = 3;
						for (int i = 0; i < 3; ++i) {
							this.sprites[0].posX += 15;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					} else {
						this.sprites[0].posX += 15;
						advanceFrame();
						repaintAndSleep(50);
						this.attacking = true;
						this.comboDone = true;
						this.comboStep = this.sprites[0].range;
						GameLogic.player.energy -= this.comboStep;
						this.sprites[0].frame = 3;
						for (int i = 0; i < 3; ++i) {
							if (i % 2 == 0) {
								this.comboDone = false;
							} else {
								this.comboDone = true;
							}
							this.sprites[0].posX += 15;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					}

					BattleEngine.buttonPressed = false;
					this.keyStartTime = 0;
					this.currentTime = 0;
				}
				break;
				case 403: {
					this.sprites[0].frame = 0;
					this.sprites[0].talking = true;
					for (int i = 0; i < 9; ++i) {
						this.sprites[0].posX -= 5;
						this.sprites[0].frame = i % 3;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].frame = 0;
					// The sprite jumps to x 208 and then crosses 15 frames × 15 = 225 px to the
					// left, ending at −17 before setPosition brings it back.
					this.sprites[0].posX = 208;
					this.currentTime = System.currentTimeMillis();
					if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
						for (int i = 0; i < 15; ++i) {
							this.sprites[0].posX -= 15;
							this.sprites[0].frame = i % 3;
							advanceFrame();
							repaintAndSleep(50);
						}
					} else {
						this.attacking = true;
						this.comboDone = true;
						this.comboStep = this.sprites[0].range;
						GameLogic.player.energy -= this.comboStep;
						for (int i = 0; i < 15; ++i) {
							if (i % 2 == 0) {
								this.comboDone = false;
							} else {
								this.comboDone = true;
							}
							this.sprites[0].posX -= 15;
							this.sprites[0].frame = i % 3;
							advanceFrame();
							repaintAndSleep(50);
						}
					}
					this.sprites[0].talking = false;
					BattleEngine.buttonPressed = false;
					this.sprites[0].frame = 0;
					this.keyStartTime = 0;
					this.currentTime = 0;
				}
				break;
				case 404: {
					this.sprites[0].frame = 0;
					this.sprites[0].talking = true;
					for (int i = 0; i < 3; ++i) {
						this.sprites[0].posX += 10;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].frame = 1;
					for (int i = 0; i < 3; ++i) {
						this.sprites[0].posX += 10;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.currentTime = System.currentTimeMillis();
					if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
						this.sprites[0].frame = 2;
						for (int i = 0; i < 3; ++i) {
							this.sprites[0].posX += 10;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].frame = 3;
						for (int i = 0; i < 3; ++i) {
							this.sprites[0].posX += 10;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					} else {
						this.sprites[0].frame = 2;
						for (int i = 0; i < 3; ++i) {
							this.sprites[0].posX += 10;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.attacking = true;
						this.comboDone = true;
						this.comboStep = this.sprites[0].range;
						GameLogic.player.energy -= this.comboStep;
						this.sprites[0].frame = 3;
						for (int i = 0; i < 3; ++i) {
							if (i % 2 == 0) {
								this.comboDone = false;
							} else {
								this.comboDone = true;
							}
							this.sprites[0].posX += 10;
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					}
					BattleEngine.buttonPressed = false;
					this.keyStartTime = 0;
					this.currentTime = 0;
				}
				break;
				case 405:
				case 406: {
					this.sprites[0].hidden = true;
					this.sprites[0].frame = 0;
					for (int i = 0; i < 12; ++i) {
						this.sprites[0].frame = i % 6;
						this.sprites[0].posX += 5;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].hidden = false;
					this.sprites[0].frame = 0;
					this.sprites[0].talking = true;
					for (int i = 0; i < 5; ++i) {
						advanceFrame();
						repaintAndSleep(50);
					}
					this.currentTime = System.currentTimeMillis();
					if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
						this.sprites[0].posX += 50;
						this.sprites[0].frame = 2;
						repaintAndSleep(50);
						this.sprites[0].posX += 30;
						this.sprites[0].frame = 4;
						for (int i = 0; i < 3; ++i) {
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					} else {
						this.sprites[0].posX += 50;
						this.sprites[0].frame = 2;
						this.attacking = true;
						this.comboDone = true;
						this.comboStep = this.sprites[0].range;
						GameLogic.player.energy -= this.comboStep;
						advanceFrame();
						repaintAndSleep(50);
						this.sprites[0].posX += 30;
						this.sprites[0].frame = 4;
						for (int i = 0; i < 3; ++i) {
							if (i % 2 == 0) {
								this.comboDone = false;
							} else {
								this.comboDone = true;
							}
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					}
					BattleEngine.buttonPressed = false;
					this.keyStartTime = 0;
					this.currentTime = 0;
				}
				break;
				case 407: {
					this.sprites[0].hidden = true;
					this.sprites[0].frame = 0;
					for (int i = 0; i < 12; ++i) {
						this.sprites[0].frame = i % 4;
						this.sprites[0].posX += 8;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].hidden = false;
					this.sprites[0].frame = 0;
					this.sprites[0].posX += 10;
					this.sprites[0].talking = true;
					for (int i = 0; i < 2; ++i) {
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].frame = 1;
					for (int i = 0; i < 5; ++i) {
						advanceFrame();
						repaintAndSleep(50);
					}
					this.currentTime = System.currentTimeMillis();
					if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
						this.sprites[0].frame = 2;
						repaintAndSleep(50);
						this.sprites[0].frame = 3;
						for (int i = 0; i < 3; ++i) {
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					} else {
						this.sprites[0].frame = 2;
						this.attacking = true;
						this.comboDone = true;
						this.comboStep = this.sprites[0].range;
						GameLogic.player.energy -= this.comboStep;
						advanceFrame();
						repaintAndSleep(50);
						this.sprites[0].frame = 3;
						for (int i = 0; i < 3; ++i) {
							if (i % 2 == 0) {
								this.comboDone = false;
							} else {
								this.comboDone = true;
							}
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					}
					BattleEngine.buttonPressed = false;
					this.keyStartTime = 0;
					this.currentTime = 0;
				}
				break;
				case 408: {
					this.sprites[0].hidden = true;
					this.sprites[0].frame = 0;
					for (int i = 0; i < 12; ++i) {
						this.sprites[0].frame = i % 4;
						this.sprites[0].posX += 8;
						advanceFrame();
						repaintAndSleep(50);
					}
					this.sprites[0].hidden = false;
					this.sprites[0].frame = 0;
					this.sprites[0].talking = true;
					for (int i = 0; i < 5; ++i) {
						advanceFrame();
						repaintAndSleep(50);
					}
					this.currentTime = System.currentTimeMillis();
					if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
						this.sprites[0].frame = 2;
						repaintAndSleep(50);
						this.sprites[0].frame = 4;
						for (int i = 0; i < 3; ++i) {
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					} else {
						this.sprites[0].frame = 2;
						this.attacking = true;
						this.comboDone = true;
						this.comboStep = this.sprites[0].range;
						GameLogic.player.energy -= this.comboStep;
						advanceFrame();
						repaintAndSleep(50);
						this.sprites[0].frame = 4;
						for (int i = 0; i < 3; ++i) {
							if (i % 2 == 0) {
								this.comboDone = false;
							} else {
								this.comboDone = true;
							}
							advanceFrame();
							repaintAndSleep(50);
						}
						this.sprites[0].talking = false;
						this.sprites[0].frame = 0;
					}
					BattleEngine.buttonPressed = false;
					this.keyStartTime = 0;
					this.currentTime = 0;
				}
				break;
				}
				// In a one-enemy fight, every 400-series enemy returns to (30,150). Types 502 and
				// 600 return to (25,120) instead.
				this.sprites[0].setPosition(30, 150);
				for (int i = 0; i < 5; ++i) {
					if (i % 2 == 1 && this.attacking) {
						this.comboDone = false;
					} else if (i % 2 == 0 && this.attacking) {
						this.comboDone = true;
					}
					advanceFrame();
					repaintAndSleep(50);
				}
				this.softReset();
				if (GameLogic.player.energy <= 0) {
					this.softReset();
					this.counter = 5;
					this.inBattle = false;
					return;
				}
				break;
			case 2:
				// Each enemy not yet marked active attacks in slot order, and only while the
				// player has energy left. The energy check after each attack can end the battle
				// between the two.
				for (int j = 0; j < this.sprites.length; ++j) {
					if (!this.sprites[j].active && GameLogic.player.energy > 0) {
						switch (j) {
						case 0:
							switch (this.sprites[0].type) {
							case 400:
							case 401: {
								this.sprites[0].talking = true;
								// Slot 0 rests at y 120 and slot 1 at y 180. Each attack first
								// brings its enemy to the player's row at 150, either directly or
								// by stepping. For example, 404 adds 6 × 5 = 30 to slot 0 and
								// takes 30 from slot 1.
								this.sprites[0].posY = 150;
								for (int i = 0; i < 12; ++i) {
									this.sprites[0].frame = i / 4;
									advanceFrame();
									repaintAndSleep(50);
								}
								for (int i = 0; i < 4; ++i) {
									this.sprites[0].frame = i / 2 + 3;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									for (int i = 0; i < 4; ++i) {
										this.sprites[0].frame = i / 2 + 5;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								} else {
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[0].range;
									GameLogic.player.energy -= this.comboStep;
									for (int i = 0; i < 4; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[0].frame = i / 2 + 5;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.comboDone = false;
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 402: {
								this.sprites[0].frame = 0;
								this.sprites[0].posY = 150;
								this.sprites[0].talking = true;
								for (int i = 0; i < 3; ++i) {
									this.sprites[0].posX += 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].frame = 1;
								for (int i = 0; i < 3; ++i) {
									this.sprites[0].posX += 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].frame = 2;
								for (int i = 0; i < 2; ++i) {
									this.sprites[0].posX += 15;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[0].posX += 15;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[0].frame = 3;
									for (int i = 0; i < 3; ++i) {
										this.sprites[0].posX += 15;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								} else {
									this.sprites[0].posX += 15;
									advanceFrame();
									repaintAndSleep(50);
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[0].range;
									GameLogic.player.energy -= this.comboStep;
									this.sprites[0].frame = 3;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[0].posX += 15;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								}

								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 403: {
								this.sprites[0].frame = 0;
								this.sprites[0].talking = true;
								for (int i = 0; i < 9; ++i) {
									this.sprites[0].posX -= 5;
									this.sprites[0].frame = i % 3;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].frame = 0;
								this.sprites[0].posX = 208;
								this.sprites[0].posY = 150;
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									for (int i = 0; i < 15; ++i) {
										this.sprites[0].posX -= 15;
										this.sprites[0].frame = i % 3;
										advanceFrame();
										repaintAndSleep(50);
									}
								} else {
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[0].range;
									GameLogic.player.energy -= this.comboStep;
									for (int i = 0; i < 15; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[0].posX -= 15;
										this.sprites[0].frame = i % 3;
										advanceFrame();
										repaintAndSleep(50);
									}
								}
								this.sprites[0].talking = false;
								BattleEngine.buttonPressed = false;
								this.sprites[0].frame = 0;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 404: {
								this.sprites[0].frame = 0;
								this.sprites[0].talking = true;
								for (int i = 0; i < 3; ++i) {
									this.sprites[0].posX += 10;
									this.sprites[0].posY += 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].frame = 1;
								for (int i = 0; i < 3; ++i) {
									this.sprites[0].posX += 10;
									this.sprites[0].posY += 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[0].frame = 2;
									for (int i = 0; i < 3; ++i) {
										this.sprites[0].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].frame = 3;
									for (int i = 0; i < 3; ++i) {
										this.sprites[0].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								} else {
									this.sprites[0].frame = 2;
									for (int i = 0; i < 3; ++i) {
										this.sprites[0].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[0].range;
									GameLogic.player.energy -= this.comboStep;
									this.sprites[0].frame = 3;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[0].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 405:
							case 406: {
								this.sprites[0].hidden = true;
								this.sprites[0].frame = 0;
								for (int i = 0; i < 12; ++i) {
									this.sprites[0].frame = i % 6;
									this.sprites[0].posX += 5;
									// 12 × 2 + 6 = 30, moving slot 0 from y 120 to 150.
									this.sprites[0].posY += 2;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].posY += 6;
								this.sprites[0].hidden = false;
								this.sprites[0].frame = 0;
								this.sprites[0].talking = true;
								for (int i = 0; i < 5; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[0].posX += 50;
									this.sprites[0].frame = 2;
									repaintAndSleep(50);
									this.sprites[0].posX += 30;
									this.sprites[0].frame = 4;
									for (int i = 0; i < 3; ++i) {
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								} else {
									this.sprites[0].posX += 50;
									this.sprites[0].frame = 2;
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[0].range;
									GameLogic.player.energy -= this.comboStep;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[0].posX += 30;
									this.sprites[0].frame = 4;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 407: {
								this.sprites[0].hidden = true;
								this.sprites[0].frame = 0;
								for (int i = 0; i < 12; ++i) {
									this.sprites[0].frame = i % 4;
									this.sprites[0].posX += 8;
									this.sprites[0].posY += 2;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].posY += 6;
								this.sprites[0].hidden = false;
								this.sprites[0].frame = 0;
								this.sprites[0].posX += 10;
								this.sprites[0].talking = true;
								for (int i = 0; i < 2; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].frame = 1;
								for (int i = 0; i < 5; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[0].frame = 2;
									repaintAndSleep(50);
									this.sprites[0].frame = 3;
									for (int i = 0; i < 3; ++i) {
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								} else {
									this.sprites[0].frame = 2;
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[0].range;
									GameLogic.player.energy -= this.comboStep;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[0].frame = 3;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 408: {
								this.sprites[0].hidden = true;
								this.sprites[0].frame = 0;
								for (int i = 0; i < 12; ++i) {
									this.sprites[0].frame = i % 4;
									this.sprites[0].posX += 8;
									this.sprites[0].posY += 2;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[0].posY += 6;
								this.sprites[0].hidden = false;
								this.sprites[0].frame = 0;
								this.sprites[0].talking = true;
								for (int i = 0; i < 5; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[0].frame = 2;
									repaintAndSleep(50);
									this.sprites[0].frame = 4;
									for (int i = 0; i < 3; ++i) {
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								} else {
									this.sprites[0].frame = 2;
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[0].range;
									GameLogic.player.energy -= this.comboStep;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[0].frame = 4;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[0].talking = false;
									this.sprites[0].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							}
							this.sprites[0].setPosition(30, 120);
							for (int i = 0; i < 5; ++i) {
								if (i % 2 == 1 && this.attacking) {
									this.comboDone = false;
								} else if (i % 2 == 0 && this.attacking) {
									this.comboDone = true;
								}
								advanceFrame();
								repaintAndSleep(50);
							}
							// These flags are cleared by hand here. softReset runs now only if
							// slot 1 is already down; otherwise it waits until slot 1 has
							// attacked.
							this.comboDone = false;
							this.attacking = false;
							this.firstAttack = true;
							if (this.sprites[1].active) {
								this.softReset();
							}

							break;
						case 1:
							switch (this.sprites[1].type) {
							case 400:
							case 401: {
								this.sprites[1].talking = true;
								this.sprites[1].posY = 150;
								for (int i = 0; i < 12; ++i) {
									this.sprites[1].frame = i / 4;
									advanceFrame();
									repaintAndSleep(50);
								}
								for (int i = 0; i < 4; ++i) {
									this.sprites[1].frame = i / 2 + 3;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									for (int i = 0; i < 4; ++i) {
										this.sprites[1].frame = i / 2 + 5;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								} else {
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[1].range;
									GameLogic.player.energy -= this.comboStep;
									for (int i = 0; i < 4; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[1].frame = i / 2 + 5;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.comboDone = false;
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 402: {
								this.sprites[1].frame = 0;
								this.sprites[1].posY = 150;
								this.sprites[1].talking = true;
								for (int i = 0; i < 3; ++i) {
									this.sprites[1].posX += 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].frame = 1;
								for (int i = 0; i < 3; ++i) {
									this.sprites[1].posX += 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].frame = 2;
								for (int i = 0; i < 2; ++i) {
									this.sprites[1].posX += 15;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[1].posX += 15;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[1].frame = 3;
									for (int i = 0; i < 3; ++i) {
										this.sprites[1].posX += 15;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								} else {
									this.sprites[1].posX += 15;
									advanceFrame();
									repaintAndSleep(50);
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[1].range;
									GameLogic.player.energy -= this.comboStep;
									this.sprites[1].frame = 3;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[1].posX += 15;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 403: {
								this.sprites[1].frame = 0;
								this.sprites[1].talking = true;
								for (int i = 0; i < 9; ++i) {
									this.sprites[1].posX -= 5;
									this.sprites[1].frame = i % 3;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].frame = 0;
								this.sprites[1].posX = 208;
								this.sprites[1].posY = 150;
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									for (int i = 0; i < 15; ++i) {
										this.sprites[1].posX -= 15;
										this.sprites[1].frame = i % 3;
										advanceFrame();
										repaintAndSleep(50);
									}
								} else {
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[1].range;
									GameLogic.player.energy -= this.comboStep;
									for (int i = 0; i < 15; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[1].posX -= 15;
										this.sprites[1].frame = i % 3;
										advanceFrame();
										repaintAndSleep(50);
									}
								}
								this.sprites[1].talking = false;
								BattleEngine.buttonPressed = false;
								this.sprites[1].frame = 0;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 404: {
								this.sprites[1].frame = 0;
								this.sprites[1].talking = true;
								for (int i = 0; i < 3; ++i) {
									this.sprites[1].posX += 10;
									this.sprites[1].posY -= 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].frame = 1;
								for (int i = 0; i < 3; ++i) {
									this.sprites[1].posX += 10;
									this.sprites[1].posY -= 5;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[1].frame = 2;
									for (int i = 0; i < 3; ++i) {
										this.sprites[1].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].frame = 3;
									for (int i = 0; i < 3; ++i) {
										this.sprites[1].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								} else {
									this.sprites[1].frame = 2;
									for (int i = 0; i < 3; ++i) {
										this.sprites[1].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[1].range;
									GameLogic.player.energy -= this.comboStep;
									this.sprites[1].frame = 3;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										this.sprites[1].posX += 10;
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 405:
							case 406: {
								this.sprites[1].hidden = true;
								this.sprites[1].frame = 0;
								for (int i = 0; i < 12; ++i) {
									this.sprites[1].frame = i % 6;
									this.sprites[1].posX += 5;
									// 12 × 2 + 6 = 30 upward, moving slot 1 from y 180 to 150.
									this.sprites[1].posY -= 2;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].posY -= 6;
								this.sprites[1].hidden = false;
								this.sprites[1].frame = 0;
								this.sprites[1].talking = true;
								for (int i = 0; i < 5; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[1].posX += 50;
									this.sprites[1].frame = 2;
									repaintAndSleep(50);
									this.sprites[1].posX += 30;
									this.sprites[1].frame = 4;
									for (int i = 0; i < 3; ++i) {
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								} else {
									this.sprites[1].posX += 50;
									this.sprites[1].frame = 2;
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[1].range;
									GameLogic.player.energy -= this.comboStep;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[1].posX += 30;
									this.sprites[1].frame = 4;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 407: {
								this.sprites[1].hidden = true;
								this.sprites[1].frame = 0;
								for (int i = 0; i < 12; ++i) {
									this.sprites[1].frame = i % 4;
									this.sprites[1].posX += 8;
									this.sprites[1].posY -= 2;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].posY -= 6;
								this.sprites[1].hidden = false;
								this.sprites[1].frame = 0;
								this.sprites[1].posX += 10;
								this.sprites[1].talking = true;
								for (int i = 0; i < 2; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].frame = 1;
								for (int i = 0; i < 5; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[1].frame = 2;
									repaintAndSleep(50);
									this.sprites[1].frame = 3;
									for (int i = 0; i < 3; ++i) {
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								} else {
									this.sprites[1].frame = 2;
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[1].range;
									GameLogic.player.energy -= this.comboStep;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[1].frame = 3;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							case 408: {
								this.sprites[1].hidden = true;
								this.sprites[1].frame = 0;
								for (int i = 0; i < 12; ++i) {
									this.sprites[1].frame = i % 4;
									this.sprites[1].posX += 8;
									this.sprites[1].posY -= 2;
									advanceFrame();
									repaintAndSleep(50);
								}
								this.sprites[1].posY -= 6;
								this.sprites[1].hidden = false;
								this.sprites[1].frame = 0;
								this.sprites[1].talking = true;
								for (int i = 0; i < 5; ++i) {
									advanceFrame();
									repaintAndSleep(50);
								}
								this.currentTime = System.currentTimeMillis();
								if (this.currentTime - this.keyStartTime <= 300 && BattleEngine.buttonPressed) {
									this.sprites[1].frame = 2;
									repaintAndSleep(50);
									this.sprites[1].frame = 4;
									for (int i = 0; i < 3; ++i) {
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								} else {
									this.sprites[1].frame = 2;
									this.attacking = true;
									this.comboDone = true;
									this.comboStep = this.sprites[1].range;
									GameLogic.player.energy -= this.comboStep;
									advanceFrame();
									repaintAndSleep(50);
									this.sprites[1].frame = 4;
									for (int i = 0; i < 3; ++i) {
										if (i % 2 == 0) {
											this.comboDone = false;
										} else {
											this.comboDone = true;
										}
										advanceFrame();
										repaintAndSleep(50);
									}
									this.sprites[1].talking = false;
									this.sprites[1].frame = 0;
								}
								BattleEngine.buttonPressed = false;
								this.keyStartTime = 0;
								this.currentTime = 0;
							}
							break;
							}
							this.sprites[1].setPosition(30, 180);

							for (int i = 0; i < 5; ++i) {
								if (i % 2 == 1 && this.attacking) {
									this.comboDone = false;
								} else if (i % 2 == 0 && this.attacking) {
									this.comboDone = true;
								}
								advanceFrame();
								repaintAndSleep(50);
							}

							// Slot 1 always attacks last, so the enemies' turn closes here.
							this.softReset();
							break;
						}
					}
					if (GameLogic.player.energy <= 0) {
						this.softReset();
						this.counter = 5;
						this.inBattle = false;
						return;
					}
				}
				break;
			}
			return;
		}
		// Outside battle, the frame counter keeps advancing at the usual 50 ms pace.
		if (!this.inBattle && !this.animating) {
			advanceFrame();
			repaintAndSleep(50);
		} else if (this.animating) {
			// scripted sequence, one step per entry of animationTable
			switch (this.actionType) {
			// Each scripted case loops until game.textIndex reaches the length of its
			// animationTable row. textIndex is not advanced in this method. Case 0 replays the
			// first two combo stages and opens bonusKeyOk for eight frames each pass.
			case 0: {
				this.game.textIndex = 0;
				this.anchorX = 45;
				this.anchorY = 150;
				this.mode = 0;
				while (this.game.textIndex < this.animationTable[0].length) {
					this.counter2 = 0;
					for (int i = 0; i < 6; ++i) {
						this.animFrame2 = i / 2;
						repaintAndSleep(50);
					}
					this.counter2 = 1;
					this.animFrame2 = 0;
					this.bonusKeyOk = true;
					for (int i = 0; i < 8; ++i) {
						repaintAndSleep(50);
					}
					this.bonusKeyOk = false;
					for (int i = 2; i < 6; ++i) {
						this.animFrame2 = i / 2;
						repaintAndSleep(50);
					}
				}

				this.messageBuffer.delete(0, this.messageBuffer.length());
				this.game.textIndex = 0;
				this.animFrame2 = 0;
				this.anchorX = 145;
				this.anchorY = 150;
				// Each finished case moves on to the next one. Case 2 wraps actionType back to 0.
				++this.actionType;
				break;
			}
			case 1: {
				this.game.textIndex = 0;
				while (this.game.textIndex < this.animationTable[1].length) {
					this.animFrame = (byte) (this.animFrame + 1);
					this.animFrame = (byte) (this.animFrame % 4);
					repaintAndSleep(50);
				}

				this.messageBuffer.delete(0, this.messageBuffer.length());
				this.game.textIndex = 0;
				this.animFrame = 0;
				++this.actionType;
				break;
			}
			case 2: {
				this.game.textIndex = 0;
				while (this.game.textIndex < this.animationTable[2].length) {
					this.animFrame2 = 0;
					this.sprites[0].hidden = true;
					this.sprites[0].frame = 0;
					for (int i = 0; i < 12; ++i) {
						this.sprites[0].frame = i % 6;
						this.sprites[0].posX += 5;
						repaintAndSleep(50);
					}
					this.sprites[0].hidden = false;
					this.sprites[0].frame = 0;
					this.animFrame2 = 1;
					this.anchorX += 10;
					this.sprites[0].talking = true;
					for (int i = 0; i < 5; ++i) {
						repaintAndSleep(50);
					}
					this.sprites[0].posX += 50;
					this.anchorX -= 10;
					this.sprites[0].frame = 2;
					this.animFrame2 = 2;
					repaintAndSleep(50);
					this.sprites[0].posX += 30;
					this.sprites[0].frame = 4;
					this.animFrame2 = 3;
					for (int i = 0; i < 3; ++i) {
						repaintAndSleep(50);
					}
					this.sprites[0].talking = false;
					this.sprites[0].frame = 0;
					this.animFrame2 = 0;
					this.sprites[0].setPosition(30, 150);
				}

				this.messageBuffer.delete(0, this.messageBuffer.length());
				this.sprites[0].talking = false;
				this.sprites[0].frame = 0;
				this.game.textIndex = 0;
				// After the last scripted step, the battle is torn down, the game is set to load,
				// and background music resumes if it is switched on.
				this.actionType = 0;
				this.resetBattle();
				this.game.loading = true;
				GameLogic.inBattle = false;
				if (MenuCanvas.musicOn) {
					this.game.bgMusic.play();
				}
				break;
			}
			}
		}
	}

	/**
	 * Steps animFrame2 through 0..7 and wraps to 0, for example 6, 7, 0. While flashing is set,
	 * the frame is held. Many callers also set animFrame2 directly between calls.
	 */
	private void advanceFrame() {
		if (this.animFrame2 < 7 && !this.flashing) {
			++this.animFrame2;
		} else if (this.animFrame2 >= 7 && !this.flashing) {
			this.animFrame2 = 0;
		}
	}

	/**
	 * Requests a repaint and blocks the calling thread for 50 ms. Canvas.repaint only queues the
	 * paint, so drawing happens while this thread sleeps. An interrupted sleep is logged and the
	 * frame ends early.
	 */
	private void repaintAndSleep(final int n) {
		this.game.canvas.repaint();
		try {
			Thread.sleep(50L);
		} catch (InterruptedException ex) {
			System.out.println("Menu sleep error");
		}
	}

}
