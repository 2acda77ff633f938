/*
 * Runs a turn-based battle screen on a MIDP Graphics canvas. setupBattle loads the images for the
 * current map level and builds one or two ordinary enemies or a single boss; after that the caller
 * drives the object through the menu methods, keyPressed, tick and paint. The menu methods move
 * cursors and switch menuState between the command, target, skill, item, loot and end screens, and
 * confirm turns a choice into the mode, skillLevel or itemId that tick acts on. Each tick call
 * plays one whole step of a turn, changing positions, frames, hp and energy in loops that request
 * a repaint and sleep 50 ms per frame, so paint only renders whatever these shared fields hold at
 * that moment. keyPressed feeds timed digit sequences, counted '5' presses and dodge presses into
 * fields that tick's waiting loops poll, so those loops end early only when keyPressed runs while
 * tick is blocked.
 */
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every piece of battle state lives in this one mutable object. The order in which confirm, tick
 * and keyPressed set its flags decides which branch paint takes, and the flags are read across
 * methods with no locking in the shown code.
 */
public final class BattleEngine {
  /**
   * Names value 0 of mode, the plain two-key attack; its only use is the first case label in
   * keyPressed.
   */
  private static final byte PHASE_INPUT = 0;

  /**
   * Command menu cursor, 0 to 3, one per label. moveUp and moveDown wrap it, so 0 moved up gives 3
   * and 3 moved down gives 0. confirm reads 0 as the plain attack, 1 as the skill list, 2 as the
   * item list and 3 as an escape attempt.
   */
  private int commandIndex = 0;
  /**
   * Cursor into GameLogic.player.effects. The move methods clamp it to 0..size-1, confirm sets it
   * back to 0 after each item use, and the item panel starts scrolling once it passes 4.
   */
  private int itemIndex = 0;
  /**
   * Index into sprites of the enemy a single-target attack hits. Unlike the other cursors it
   * survives softReset, and the two-enemy victory check moves it to the other slot when its enemy
   * falls.
   */
  private int targetIndex = 0;
  /**
   * Skill cursor, clamped to 0..skillCount()-1. confirm treats rows 0, 1 and 2 as skill levels
   * costing 20, 50 and 100 stamina.
   */
  private int skillIndex = 0;
  /**
   * End screen cursor, clamped to 0..2. confirm reads 0 as loading the saved game, 1 as starting a
   * new game and 2 as quitting.
   */
  private int exitIndex = 0;
  /**
   * Selects the overlay paint draws and how the menu methods react: 0 command, 1 target, 2 skill,
   * 3 item, 4 loot, 5 end screen. confirm sets -1 while tick runs an action, and no case in
   * moveUp, moveDown, back or confirm handles -1, so input is ignored until the turn ends.
   */
  private int menuState = 0;
  /**
   * Chooses the player's action: 0 for the combo, 1 for a skill by skillLevel, 2 for an item by
   * itemId, and 3 for no damage.
   */
  private byte mode = 0;
  /**
   * -1 while no skill is chosen. confirm sets 0, 1 or 2 for an accepted skill, which picks the key
   * window in keyPressed (3500, 3000 or 2500 ms) and the damage and animation in tick and paint2.
   */
  private byte skillLevel = -1;
  /**
   * Id returned by player.applyEffect for the item just used. Its hundreds digit picked the mode
   * in confirm, and in mode 2 only 201 and 202 have a damage factor in tick and frames in paint2.
   */
  private int itemId = 0;
  /**
   * Number of '5' presses counted during an item's 3000 ms window. tick multiplies it into the
   * damage, and only softReset or resetBattle set it back to 0.
   */
  private int pressCount = 0;
  /**
   * Step of the plain-attack chain, 0 to 3. tick advances it after each successful hit and sets it
   * back to 0 when the chain ends, and paint2 uses it to pick the row of monsterBg.
   */
  private int counter2 = 0;
  private GameLogic game = null;
  private NpcSprite[] sprites = null;
  /**
   * Screen size from the constructor. The menus centre themselves on it, while most battle sprites
   * and effects use fixed coordinates.
   */
  private int screenWidth = 0;
  private int screenHeight = 0;
  /**
   * Player drawing origin. tick moves it during attacks and puts it back to 145, 150 after each
   * action, the same values that softReset and resetBattle restore.
   */
  private int anchorX = 145;
  private int anchorY = 150;
  /**
   * Shared frame counter. The idle animation reads it as a 2x2 cell index, advanceFrame cycles it
   * through 0..7, and tick or paint set it directly to choose paint2, flash and cutscene frames.
   */
  private int animFrame2 = 0;
  /**
   * Random source shared with the caller. It drives enemy selection, escape rolls, the digits to
   * press and the boss attack roll.
   */
  private Random random = null;
  /**
   * Text scratch buffer shared with other screens. Every text draw appends, copies into
   * charBuffer, draws and then deletes, so the buffer is empty between draws and charBuffer must
   * hold at least as many chars as the longest string drawn.
   */
  private StringBuffer messageBuffer = null;
  private char[] charBuffer = null;
  /**
   * Three rows of cutscene lines, one row per actionType, indexed by game.textIndex. Only map
   * level 2 sets it, so the cutscene paths depend on that level.
   */
  private String[][] animationTable = null;
  /**
   * Digits 0 to 9 the player must press in order. Four slots hold the longest sequence, and tick
   * zeroes them after each attempt.
   */
  private int[] expectedKeys = null;
  /**
   * Digits actually pressed, written by keyPressed at keyIndex before each comparison.
   */
  private int[] guessResults = null;
  /**
   * Count of correct digits so far. tick treats reaching 2, or 4 for a skill, before the window
   * closes and without a miss as success.
   */
  private int keyIndex = 0;

  /**
   * Battle images. setupBattle fills a level-dependent set and resetBattle nulls them all again,
   * so each one is only valid between those two calls.
   */
  private Image bkImage = null;
  private Image hudFrame = null;
  private Image barFill = null;
  private Image barFrame = null;
  private Image bottomBackground = null;
  private Image fontImage = null;
  /**
   * Player attack sheet. Rows are chosen by counter2 or by the skill frames, and cells 46, 74 and
   * 75 px wide are reached by shifting the image against the clip.
   */
  private Image monsterBg = null;
  /**
   * Player idle sheet with 57x32 cells.
   */
  private Image spriteSheet = null;
  /**
   * Player movement and flash sheet. The walk cells sit in its first rows, and three flash cells
   * 40 high start at row offset 64.
   */
  private Image effectImage = null;
  /**
   * Item effect sheet laid out as a 2x2 grid of 40x40 cells.
   */
  private Image auxEffectImage = null;
  /**
   * Strip of 25x25 cells shown in the centre of the item and cutscene prompts.
   */
  private Image faceImage = null;
  /**
   * Skill 0 hit strip with 64x80 cells.
   */
  private Image hitCutImage = null;
  /**
   * Skill 1 slash strip with 82x86 cells.
   */
  private Image slashCutImage = null;
  /**
   * Nine whole frames for skill level 2. paint2 draws entry animFrame2 - 4 for frames 5 to 12.
   */
  private Image[] images = null;

  /**
   * Softkey corner backing. The left corner shows its lower 18 rows and the right corner its upper
   * 18 rows.
   */
  private Image cornerImage = null;
  /**
   * Softkey label sheet. The left corner reads the row at y offset 24 and the right corner the row
   * at offset 48.
   */
  private Image cornerIcon = null;
  /**
   * Item icon sheet. The column is chosen by an item's kind and the row by its special value.
   */
  private Image gemIcon = null;
  /**
   * Pointer sheet with 24x13 cells. Menus show the first cell, and the single-target cursor shows
   * the cell at x offset 24.
   */
  private Image cursorImage = null;
  /**
   * hitImage is static, so every instance draws the same image.
   */
  public static Image hitImage = null;
  /**
   * Static like hitImage, so it is reloaded by every constructor call.
   */
  public static Image npcAttackImage = null;

  /**
   * True while tick is running a turn. paint then draws the fight instead of the menus, and
   * keyPressed accepts input only while it is set.
   */
  private boolean inBattle = false;
  /**
   * True on the player's turn and false on the enemies' turn. Each player action ends by setting
   * it false, which hands the next tick call to the enemies.
   */
  private boolean firstRound = true;
  /**
   * Set when a plain attack is chosen, so the next tick walks the player to the target before the
   * combo starts. Skills and items clear it to skip the walk.
   */
  private boolean introPending = true;
  /**
   * While set together with inBattle and firstRound, keyPressed records digits or counts presses.
   */
  private boolean guessing = false;
  /**
   * Set by keyPressed on a wrong digit. It ends tick's wait loop early and stays set until the
   * next softReset.
   */
  private boolean cancelled = false;
  /**
   * Lets only the first dodge press of a turn start the flash. It is set back to true after slot 0
   * attacks in a two-enemy fight and by softReset.
   */
  private boolean firstAttack = true;
  /**
   * Static dodge flag. The first '5' of an enemies' turn sets it and tick clears it after each
   * attack, so one press can dodge at most one attack.
   */
  public static boolean buttonPressed = false;
  /**
   * While set, the player is drawn with the three flash cells and advanceFrame leaves animFrame2
   * untouched.
   */
  private boolean flashing = false;
  /**
   * Must be set by the caller before setupBattle, which reads it to build the single boss.
   * resetBattle clears it.
   */
  public boolean bossBattle = false;
  /**
   * Gate for input: paint draws the key or face prompt, and keyPressed counts '5' for items, only
   * while it is set.
   */
  private boolean bonusKeyOk = false;
  /**
   * Set while a damage number should show. On the player's turn the number appears over an enemy;
   * on the enemies' turn it appears beside the player.
   */
  private boolean attacking = false;
  /**
   * Set by the caller to play the map level 2 cutscenes. It takes precedence over inBattle in both
   * paint and tick.
   */
  public boolean animating = false;
  /**
   * Cutscene stage 0, 1 or 2. Each cutscene tick advances it by one, and stage 2 sets it back to
   * 0.
   */
  private byte actionType = 0;
  /**
   * While set, the player idle frame is not drawn. Enemy attacks toggle it every frame so that the
   * player blinks.
   */
  private boolean comboDone = false;
  /**
   * Face prompt counter kept in 0..3. paint draws cell animFrame/2, so each of the two cells shows
   * for two frames.
   */
  private byte animFrame = 0;
  /**
   * Last damage dealt or taken. paint draws it as '-' followed by the number.
   */
  private int comboStep = 0;
  /**
   * 16777215 is 0xFFFFFF, white. It is the fill used for every full-screen clear. The fades count
   * it down to exactly 0.
   */
  private int BGcolor = 16777215;
  /**
   * Start of the key window on the player's turn, or the time of the dodge press on the enemies'
   * turn. 0 means it is not set.
   */
  private long keyStartTime = 0L;
  /**
   * Clock reading taken in tick's wait loops and at each dodge check. It is set back to 0 together
   * with keyStartTime.
   */
  private long currentTime = 0L;

  /**
   * Battle track. resetBattle pauses it, and the callers resume the map's bgMusic instead.
   */
  public MusicPlayer battleMusic = null;

  /**
   * Loads the two static hit images and the battle track. The battle images and enemies come later
   * from setupBattle, so paint and tick must not run before it.
   */
  public BattleEngine(GameLogic gameLogic, int screenWidth, int screenHeight, Random random) {
    this.game = gameLogic;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.random = random;
    // A failed load only prints, which leaves the static image null.
    try {
      hitImage = Image.createImage("/battle/bt_hit.png");
      npcAttackImage = Image.createImage("/battle/npc_atk.png");
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("bthit/npcatk error");
    }
    // The track is loaded once here. setupBattle plays it and resetBattle pauses it.
    this.battleMusic = new MusicPlayer("battle.mid");
    this.battleMusic.load();
  }

  /**
   * Tears down a battle completely. Every field goes back to its initial value, all image
   * references and enemies are dropped, and the battle track is paused. The callers then hand
   * control to the map, and setupBattle must run again before the next battle.
   */
  private void resetBattle() {
    // The loop is skipped while animating, which is how the map level 2 cutscene reaches this
    // method; setupBattle never allocates images for that level.
    if (!this.animating) {
      for (int i = 0; i < 9; i++) {
        this.images[i] = null;
      }
    }
    // These are the same values as the field initialisers, so the next battle starts from the
    // state the constructor left.
    this.BGcolor = 16777215;
    this.animFrame = 0;
    this.keyIndex = 0;
    this.animFrame2 = 0;
    this.comboStep = 0;
    this.commandIndex = 0;
    this.itemIndex = 0;
    this.targetIndex = 0;
    this.skillIndex = 0;
    this.exitIndex = 0;
    this.mode = 0;
    this.skillLevel = -1;
    this.itemId = 0;
    this.pressCount = 0;
    this.counter2 = 0;
    this.keyStartTime = 0L;
    this.currentTime = 0L;
    this.anchorX = 145;
    this.anchorY = 150;
    this.animating = false;
    this.inBattle = false;
    this.firstRound = true;
    this.introPending = true;
    this.firstAttack = true;
    this.guessing = false;
    this.cancelled = false;
    this.flashing = false;
    // buttonPressed is static, so this also clears it for any other instance.
    buttonPressed = false;
    // bossBattle is cleared too, so the caller must set it again before setupBattle for the next
    // boss.
    this.bossBattle = false;
    this.attacking = false;
    this.comboDone = false;
    this.bonusKeyOk = false;
    // Dropping the arrays and images lets the System.gc call below reclaim them before the map
    // screen reloads its own resources.
    this.animationTable = null;
    this.expectedKeys = null;
    this.guessResults = null;
    this.sprites = null;
    this.bkImage = null;
    this.hudFrame = null;
    this.barFill = null;
    this.barFrame = null;
    this.bottomBackground = null;
    this.fontImage = null;
    this.monsterBg = null;
    this.spriteSheet = null;
    this.effectImage = null;
    this.auxEffectImage = null;
    this.faceImage = null;
    this.cornerImage = null;
    this.cornerIcon = null;
    this.gemIcon = null;
    this.cursorImage = null;
    this.hitCutImage = null;
    this.slashCutImage = null;
    this.images = null;
    this.menuState = 0;
    // The track is only paused and stays loaded for the next battle.
    this.battleMusic.pause();
    System.gc();
  }

  // Resets the round state but keeps loaded images, enemies and the target cursor.
  private void softReset() {
    this.BGcolor = 16777215;
    this.animFrame = 0;
    this.keyIndex = 0;
    this.animFrame2 = 0;
    this.comboStep = 0;
    this.commandIndex = 0;
    this.itemIndex = 0;
    this.skillIndex = 0;
    this.exitIndex = 0;
    this.mode = 0;
    this.skillLevel = -1;
    this.itemId = 0;
    this.pressCount = 0;
    this.counter2 = 0;
    this.keyStartTime = 0L;
    this.currentTime = 0L;
    this.anchorX = 145;
    this.anchorY = 150;
    // inBattle false with firstRound true sends paint back to the menus and makes the next
    // confirmed action a player turn.
    this.inBattle = false;
    this.firstRound = true;
    this.introPending = true;
    this.firstAttack = true;
    this.guessing = false;
    this.cancelled = false;
    buttonPressed = false;
    this.flashing = false;
    this.attacking = false;
    this.comboDone = false;
    this.bonusKeyOk = false;
    // Callers that want a different overlay, such as the loot panel or the end screen, set
    // menuState after this call.
    this.menuState = 0;
    System.gc();
  }

  /**
   * count is the number of ordinary enemies and is read only when bossBattle is clear. The
   * positions set here, paint, confirm and tick handle only one or two enemies. The two buffers
   * become this engine's shared text scratch space.
   */
  public final void setupBattle(int count, char[] charBuffer, StringBuffer messageBuffer) {
    // Fresh arrays are made for every battle, and four entries cover the longest key sequence.
    this.expectedKeys = new int[4];
    this.guessResults = new int[4];
    this.messageBuffer = messageBuffer;
    this.charBuffer = charBuffer;
    // Map level 2 loads the tutorial lines and only the images its cutscene paint paths read.
    // Levels 3 to 6 load the full set and differ only in the background file.
    switch (GameLogic.map.mapLevel) {
      case 2:
        try {
          // Three rows of lines, read in order by actionType 0, 1 and 2 as nextText moves
          // game.textIndex forward.
          this.animationTable = new String[][]{{"\u6218\u6597\u662f\u672c\u6e38\u620f\u7684",
                  "\u4e00\u5927\u7279\u8272,\u611f\u8c22\u4f60", "\u8010\u5fc3\u542c\u8001\u673d\u8bb2\u8ff0",
                  "\u9996\u5148\uff0c\u4ecb\u7ecd\u4e00\u4e0b",
                  "\u666e\u901a\u653b\u51fb\u548c\u6280\u80fd\u653b\u51fb",
                  "\u4e2d\u4e00\u4e9b\u5e94\u7528\u6280\u5de7\u3002",
                  "\u753b\u9762\u6240\u793a,\u53f3\u4fa7\u4e3b\u89d2",
                  "\u5de6\u4fa7\u602a\u7269,\u4e3b\u89d2\u6267\u884c",
                  "\u666e\u901a\u653b\u51fb\u548c\u6280\u80fd\u653b\u51fb",
                  "\u540e\u4f1a\u51fa\u73b0\u6309\u952e\u63d0\u793a",
                  "(0\u548c1\u952e),\u6b64\u65f6\u8fc5\u901f", "\u6309\u987a\u5e8f\u6309\u952e,0\u952e",
                  "\u52301\u952e,\u4fbf\u53ef\u53d1\u52a8", "\u8fde\u7eed\u666e\u901a\u653b\u51fb\u6216",
                  "\u7eda\u4e3d\u7684\u6280\u80fd\u653b\u51fb\uff01",
                  "\u597d,\u63a5\u4e0b\u6765\u6211\u518d\u4ecb\u7ecd",
                  "\u9053\u5177\u653b\u51fb\u5e94\u7528\u6280\u5de7"},
                  {"\u6e38\u620f\u4e2d\u5171\u6709\u201c\u91d1\u9488\u201d",
                  "\u548c\u201c\u94f6\u9488\u201d\u4e24\u6837\u653b\u51fb",
                  "\u9053\u5177,\u5982\u753b\u9762\u6240\u793a",
                  "\u5f53\u4e3b\u89d2\u6267\u884c\u9053\u5177\u653b\u51fb",
                  "\u4fbf\u4f1a\u51fa\u73b0\u8fde\u7eed\u63095\u952e",
                  "\u63d0\u793a,\u6b64\u523b\u5e94\u5feb\u901f",
                  "\u8fde\u7eed\u6309\u4e0b5\u952e,\u6e38\u620f",
                  "\u6839\u636e\u57283\u79d2\u5185\u6309\u952e\u7684",
                  "\u6b21\u6570\u6765\u8ba1\u7b97\u5bf9\u654c\u4f24\u5bb3",
                  "\u6b21\u6570\u8d8a\u591a\uff0c\u4f24\u5bb3\u8d8a\u5927",
                  "\u4e0d\u9519,\u4f60\u5df2\u7ecf\u5b66\u4f1a\u4e86",
                  "\u6218\u6597\u6280\u5de7,\u6700\u540e\u8ba9\u6211",
                  "\u518d\u6559\u4f60\u4e00\u62db\u79c1\u4eba\u7edd\u5b66",
                  "\u201c\u6218\u6597\u8eb2\u907f\u201d"},
                  {"\u5982\u753b\u9762\u6240\u793a,\u5f53\u654c\u4eba",
                  "\u653b\u51fb\u4e3b\u89d2\u65f6,\u5728\u6b63\u786e",
                  "\u7684\u65f6\u95f4\u6309\u4e0b5\u952e", "\u53ef\u4ee5\u6210\u529f\u8eb2\u907f\u654c\u4eba",
                  "\u653b\u51fb,\u4f46\u65f6\u95f4\u9519\u8bef", "\u540c\u6837\u53d7\u5230\u4f24\u5bb3.",
                  "\u602a\u7269\u8fdb\u653b\u7684\u6bcf\u56de\u5408",
                  "\u53ea\u6709\u4e00\u6b21\u673a\u4f1a\u4f7f\u7528",
                  "\u5230\u6b64,\u6211\u5df2\u628a\u6bd5\u751f\u6240\u5b66",
                  "\u90fd\u4f20\u6388\u4e8e\u4f60,\u4f60\u8ba4\u771f",
                  "\u8bb0\u4e0b,\u5728\u5b9e\u6218\u4e2d\u5c06\u5b83",
                  "\u53d1\u626c\u5149\u5927\u554a\uff01\uff01"}};
          // Each level's loads share one try block, so the first IOException skips every later
          // load of that group and leaves those fields null.
          this.bkImage = Image.createImage("/battle/bt_bk.png");
          this.spriteSheet = Image.createImage("/battle/bt_stand.png");
          this.monsterBg = Image.createImage("/battle/bt_fight.png");
          this.effectImage = Image.createImage("/battle/bt_move.png");
          this.faceImage = Image.createImage("/battle/bt_five.png");
          this.auxEffectImage = Image.createImage("/battle/bt_item.png");
        } catch (IOException e) {
          System.out.println("battle 2 picture error");
          e.printStackTrace();
        }
        break;
      case 3:
        try {
          this.bkImage = Image.createImage("/battle/bt_bk.png");
          this.bottomBackground = Image.createImage("/battle/bt_lowbk.png");
          this.hudFrame = Image.createImage("/battle/bt_rolebk.png");
          this.barFill = Image.createImage("/battle/bt_blood.png");
          this.barFrame = Image.createImage("/battle/bt_emybd.png");
          this.spriteSheet = Image.createImage("/battle/bt_stand.png");
          this.monsterBg = Image.createImage("/battle/bt_fight.png");
          this.fontImage = Image.createImage("/battle/bt_font.png");
          this.effectImage = Image.createImage("/battle/bt_move.png");
          this.auxEffectImage = Image.createImage("/battle/bt_item.png");
          this.faceImage = Image.createImage("/battle/bt_five.png");
          this.gemIcon = Image.createImage("/item.png");
          this.cornerImage = Image.createImage("/menu_sml.png");
          this.cornerIcon = Image.createImage("/smallfont.png");
          this.cursorImage = Image.createImage("/skillslt.png");
          this.slashCutImage = Image.createImage("/battle/scut.png");
          this.hitCutImage = Image.createImage("/battle/hcut.png");
          // The array is created before its loop, so a failed frame leaves its own entry and every
          // later one null.
          this.images = new Image[9];
          for (int i = 0; i < 9; i++) {
            // The loop builds the names zcut0.png to zcut8.png.
            this.images[i] = Image.createImage(new StringBuffer().append("/battle/zcut").append(i).append(".png")
                    .toString());
          }
        } catch (IOException e1) {
          System.out.println("battle 3 picture error");
          e1.printStackTrace();
        }
        break;
      case 4:
        try {
          this.bkImage = Image.createImage("/battle/bt_bk2.png");
          this.bottomBackground = Image.createImage("/battle/bt_lowbk.png");
          this.hudFrame = Image.createImage("/battle/bt_rolebk.png");
          this.barFill = Image.createImage("/battle/bt_blood.png");
          this.barFrame = Image.createImage("/battle/bt_emybd.png");
          this.spriteSheet = Image.createImage("/battle/bt_stand.png");
          this.monsterBg = Image.createImage("/battle/bt_fight.png");
          this.fontImage = Image.createImage("/battle/bt_font.png");
          this.effectImage = Image.createImage("/battle/bt_move.png");
          this.auxEffectImage = Image.createImage("/battle/bt_item.png");
          this.faceImage = Image.createImage("/battle/bt_five.png");
          this.gemIcon = Image.createImage("/item.png");
          this.cornerImage = Image.createImage("/menu_sml.png");
          this.cornerIcon = Image.createImage("/smallfont.png");
          this.cursorImage = Image.createImage("/skillslt.png");
          this.slashCutImage = Image.createImage("/battle/scut.png");
          this.hitCutImage = Image.createImage("/battle/hcut.png");
          this.images = new Image[9];
          for (int i = 0; i < 9; i++) {
            this.images[i] = Image.createImage(new StringBuffer().append("/battle/zcut").append(i).append(".png")
                    .toString());
          }
        } catch (IOException e1) {
          System.out.println("battle 4 picture error");
          e1.printStackTrace();
        }
        break;
      case 5:
        try {
          this.bkImage = Image.createImage("/battle/bt_bk3.png");
          this.bottomBackground = Image.createImage("/battle/bt_lowbk.png");
          this.hudFrame = Image.createImage("/battle/bt_rolebk.png");
          this.barFill = Image.createImage("/battle/bt_blood.png");
          this.barFrame = Image.createImage("/battle/bt_emybd.png");
          this.spriteSheet = Image.createImage("/battle/bt_stand.png");
          this.monsterBg = Image.createImage("/battle/bt_fight.png");
          this.fontImage = Image.createImage("/battle/bt_font.png");
          this.effectImage = Image.createImage("/battle/bt_move.png");
          this.auxEffectImage = Image.createImage("/battle/bt_item.png");
          this.faceImage = Image.createImage("/battle/bt_five.png");
          this.gemIcon = Image.createImage("/item.png");
          this.cornerImage = Image.createImage("/menu_sml.png");
          this.cornerIcon = Image.createImage("/smallfont.png");
          this.cursorImage = Image.createImage("/skillslt.png");
          this.slashCutImage = Image.createImage("/battle/scut.png");
          this.hitCutImage = Image.createImage("/battle/hcut.png");
          this.images = new Image[9];
          for (int i = 0; i < 9; i++) {
            this.images[i] = Image.createImage(new StringBuffer().append("/battle/zcut").append(i).append(".png")
                    .toString());
          }
        } catch (IOException e1) {
          System.out.println("battle 5 picture error");
          e1.printStackTrace();
        }
        break;
      case 6:
        try {
          this.bkImage = Image.createImage("/battle/bt_bk1.png");
          this.bottomBackground = Image.createImage("/battle/bt_lowbk.png");
          this.hudFrame = Image.createImage("/battle/bt_rolebk.png");
          this.barFill = Image.createImage("/battle/bt_blood.png");
          this.barFrame = Image.createImage("/battle/bt_emybd.png");
          this.spriteSheet = Image.createImage("/battle/bt_stand.png");
          this.monsterBg = Image.createImage("/battle/bt_fight.png");
          this.fontImage = Image.createImage("/battle/bt_font.png");
          this.effectImage = Image.createImage("/battle/bt_move.png");
          this.auxEffectImage = Image.createImage("/battle/bt_item.png");
          this.faceImage = Image.createImage("/battle/bt_five.png");
          this.gemIcon = Image.createImage("/item.png");
          this.cornerImage = Image.createImage("/menu_sml.png");
          this.cornerIcon = Image.createImage("/smallfont.png");
          this.cursorImage = Image.createImage("/skillslt.png");
          this.slashCutImage = Image.createImage("/battle/scut.png");
          this.hitCutImage = Image.createImage("/battle/hcut.png");
          this.images = new Image[9];
          for (int i = 0; i < 9; i++) {
            this.images[i] = Image.createImage(new StringBuffer().append("/battle/zcut").append(i).append(".png")
                    .toString());
          }
        } catch (IOException e1) {
          System.out.println("battle 6 picture error");
          e1.printStackTrace();
        }
          break;

      // Any other map level loads no images.
      default:
        break;
    }

    // A boss battle always faces a single enemy whose kind is fixed by the map level. This
    // flag also makes every escape attempt fail.
    if (this.bossBattle) {
      this.sprites = new NpcSprite[1];
      // nextInt() % 100 lies in -99..99, so its absolute value plus one gives 1..100. For example,
      // -37 gives 38.
      int sel = Math.abs(random.nextInt() % 100) + 1;
      switch (GameLogic.map.mapLevel) {
        case 3:
          // The boss kind is fixed per level: 500 on level 3, 502 on 4, 600 on 5 and 501 on 6.
          // Level 5's boss gets 0 instead of the random value.
          this.sprites[0] = new NpcSprite(500, sel);
          this.sprites[0].setPosition(30, 150);
          break;
        case 4:
          this.sprites[0] = new NpcSprite(502, sel);
          this.sprites[0].setPosition(25, 120);
          break;
        case 5:
          this.sprites[0] = new NpcSprite(600, 0);
          this.sprites[0].setPosition(25, 120);
          break;
        case 6:
          this.sprites[0] = new NpcSprite(501, sel);
          this.sprites[0].setPosition(30, 150);
          break;
        default:
          break;
      }
    } else {
      // count entries are made, each given a kind from a level-specific range.
      this.sprites = new NpcSprite[count];
      for (int index = 0; index < this.sprites.length; index++) {
        int sel = Math.abs(random.nextInt() % 100) + 1;
        switch (GameLogic.map.mapLevel) {
          case 2:
            // Map level 2 gives every ordinary enemy kind 405.
            this.sprites[index] = new NpcSprite(405, sel);
            break;
          case 3:
            // sel % 3 picks kind 400, 401 or 402. For example, sel 47 gives 47 % 3 = 2, which is
            // kind 402.
            this.sprites[index] = new NpcSprite(400 + sel % 3, sel);
            break;
          case 4:
            // Level 4 uses kinds 405 to 408. For example, sel 47 gives 47 % 4 = 3, which is kind
            // 408.
            this.sprites[index] = new NpcSprite(405 + sel % 4, sel);
            break;
          case 6:
            // Level 6 uses kinds 400 to 405, since sel % 6 ranges over 0..5.
            this.sprites[index] = new NpcSprite(400 + sel % 6, sel);
            break;
          default:
            break;
        }
        // One enemy stands at y 150, level with the player's anchorY. Two stand at y 120 and y
        // 180, the same places the enemies' turn returns them to after attacking.
        switch (count) {
          case 1:
            this.sprites[index].setPosition(30, 150);
            break;
          case 2:
            switch (index) {
              case 0:
                this.sprites[0].setPosition(30, 120);
                break;
              case 1:
                this.sprites[1].setPosition(30, 180);
                break;
            }
        }
      }
    }

    // Battle music starts only when the menu's music setting is on.
    if (MenuCanvas.musicOn) {
      this.battleMusic.play();
    }

    // Collects leftovers from the previous screen and pauses 100 ms before the first battle frame.
    System.gc();
    GameLogic.sleep(100);
  }

  /**
   * Moves the cursor of the open overlay up. Each state wraps or clamps its own index, and state
   * 4, state -1 and any other value ignore the key.
   */
  public final void moveUp() {
    switch (this.menuState) {
      case 0:
        // Wraps from the first command to the fourth.
        if (this.commandIndex <= 0) {
          this.commandIndex = 3;
        } else {
          this.commandIndex--;
        }
        break;
      case 1:
        // Steps to the previous enemy, wrapping from slot 0 to the last slot.
        this.targetIndex--;
        if (this.targetIndex < 0) {
          this.targetIndex = this.sprites.length - 1;
        }
        // Sprites with defeated set are skipped, so at least one sprite must have it clear or this
        // loop never ends.
        while (this.sprites[this.targetIndex].defeated) {
          this.targetIndex--;
          if (this.targetIndex < 0) {
            this.targetIndex = this.sprites.length - 1;
          }
        }
        break;
      case 2:
        if (this.skillIndex <= 0) {
          this.skillIndex = 0;
        } else {
          this.skillIndex--;
        }
        break;
      case 3:
        // With an empty item list the index stays where it is.
        if (GameLogic.player.effects.size() > 0) {
          if (this.itemIndex <= 0) {
            this.itemIndex = 0;
          } else {
            this.itemIndex--;
          }
        }
        break;
      case 5:
        if (this.exitIndex <= 0) {
          this.exitIndex = 0;
        } else {
          this.exitIndex--;
        }
        break;
    }
  }

  /**
   * Mirror of moveUp: it wraps the command cursor, skips defeated enemies, and clamps the skill,
   * item and end-screen cursors at their last entry.
   */
  public final void moveDown() {
    switch (this.menuState) {
      case 0:
        if (this.commandIndex >= 3) {
          this.commandIndex = 0;
        } else {
          this.commandIndex++;
        }
        break;
      case 1:
        // Steps to the next enemy, wrapping past the last slot back to 0.
        this.targetIndex++;
        if (this.targetIndex > this.sprites.length - 1) {
          this.targetIndex = 0;
        }
        // Same skipping rule as moveUp: with every sprite defeated this loop does not end.
        while (this.sprites[this.targetIndex].defeated) {
          this.targetIndex++;
          if (this.targetIndex > this.sprites.length - 1) {
            this.targetIndex = 0;
          }
        }
        break;
      case 2:
        // The last valid skill row is skillCount() - 1. For example, with three skills skillIndex
        // stops at 2.
        if (this.skillIndex >= GameLogic.player.skillCount() - 1) {
          this.skillIndex = GameLogic.player.skillCount() - 1;
        } else {
          this.skillIndex++;
        }
        break;
      case 3:
        if (GameLogic.player.effects.size() > 0) {
          if (this.itemIndex >= GameLogic.player.effects.size() - 1) {
            this.itemIndex = GameLogic.player.effects.size() - 1;
          } else {
            this.itemIndex++;
          }
        }
        break;
      case 5:
        // The end screen has three options, so 2 is the last index.
        if (this.exitIndex >= 2) {
          this.exitIndex = 2;
        } else {
          this.exitIndex++;
        }
        break;
    }
  }

  /**
   * Returns from the target, skill or item list to the command menu. The loot panel, the end
   * screen and a running action ignore it.
   */
  public final void back() {
    switch (this.menuState) {
      case 1:
      case 2:
      case 3:
        this.menuState = 0;
        break;
    }
  }

  // key is a key code: 48 is '0', 53 is '5'
  public final void keyPressed(int key) {
    // Digits and press counts are taken only on the player's turn while tick is waiting on a
    // prompt.
    if (this.inBattle && this.firstRound && this.guessing) {
      this.currentTime = System.currentTimeMillis();
      switch (this.mode) {
        case PHASE_INPUT:
          // A key is accepted only within 1500 ms of the prompt, while fewer than two digits are
          // correct and no miss has happened. For example, a press 1600 ms after keyStartTime is
          // ignored.
          if (!(this.currentTime - this.keyStartTime <= 1500L && this.keyIndex < 2) || this.cancelled) {
            return;
          }
          // key - 48 turns key codes 48..57 into digits 0..9; for example, '7' is code 55 and
          // gives 7. Any other code, such as 35 for '#', gives a value outside 0..9 that can never
          // match.
          this.guessResults[this.keyIndex] = key - 48;
          if (this.guessResults[this.keyIndex] == this.expectedKeys[this.keyIndex]) {
            this.keyIndex++;
          } else {
            // A miss clears the progress and cancels, which ends tick's wait loop at its next
            // check.
            this.keyIndex = 0;
            this.cancelled = true;
          }
          break;
        case 1:
          // The skill windows shrink as the level rises: 3500, 3000 and 2500 ms for four digits.
          switch (this.skillLevel) {
            case 0:
              if (!(this.currentTime - this.keyStartTime <= 3500L && this.keyIndex < 4) || this.cancelled) {
                return;
              }
              this.guessResults[this.keyIndex] = key - 48;
              if (this.guessResults[this.keyIndex] == this.expectedKeys[this.keyIndex]) {
                this.keyIndex++;
              } else {
                this.keyIndex = 0;
                this.cancelled = true;
              }
              break;
            case 1:
              if (!(this.currentTime - this.keyStartTime <= 3000L && this.keyIndex < 4) || this.cancelled) {
                return;
              }
              this.guessResults[this.keyIndex] = key - 48;
              if (this.guessResults[this.keyIndex] == this.expectedKeys[this.keyIndex]) {
                this.keyIndex++;
              } else {
                this.keyIndex = 0;
                this.cancelled = true;
              }
              break;
            case 2:
              if (!(this.currentTime - this.keyStartTime <= 2500L && this.keyIndex < 4) || this.cancelled) {
                return;
              }
              this.guessResults[this.keyIndex] = key - 48;
              if (this.guessResults[this.keyIndex] == this.expectedKeys[this.keyIndex]) {
                this.keyIndex++;
              } else {
                this.keyIndex = 0;
                this.cancelled = true;
              }
              break;
          }
          break;
        case 2:
          // Only the '5' key is counted. There is no time check here because tick clears
          // bonusKeyOk when its 3000 ms window ends.
          if (key == 53 && this.bonusKeyOk) {
                        this.pressCount++;
                    }
          break;
      }
    } else if (key == 53 && this.inBattle && !this.firstRound && !buttonPressed) {
      // On the enemies' turn the first '5' press is the dodge. buttonPressed blocks further
      // presses until tick clears it after the attack, and keyStartTime records the press time
      // that each enemy compares against its own clock reading.
      this.keyStartTime = System.currentTimeMillis();
      buttonPressed = true;
      // Only the first such press starts the flash and restarts animFrame2.
      if (this.firstAttack) {
        this.flashing = true;
        this.firstAttack = false;
        this.animFrame2 = 0;
      }
    }
  }

  /**
   * Moves the cutscene text to its next line. tick's cutscene loops and paint read game.textIndex,
   * and each loop ends once it passes the last line of its row.
   */
  public final void nextText() {
    this.game.textIndex++;
  }

  /**
   * Acts on the selected entry of the open overlay. Depending on the state it picks an action and
   * opens target choice, starts an action by setting inBattle and menuState -1, hands out rewards,
   * or leaves the battle.
   */
  public final void confirm() {
    switch (this.menuState) {
      case 0:
        switch (this.commandIndex) {
          case 0:
            // A plain attack is mode 0, the two-key sequence handled in keyPressed.
            this.menuState = 1;
            this.mode = 0;
            // introPending true makes the next tick walk the player to the target before the first
            // hit.
            this.introPending = true;
            break;
          case 1:
            this.menuState = 2;
            break;
          case 2:
            this.menuState = 3;
            break;
          case 3:
            // escape attempt: fails half the time and always in a boss battle
            if (Math.abs(this.random.nextInt() % 100) < 50 || this.bossBattle) {
              // A failed escape costs the turn. softReset clears the round, then inBattle true
              // with firstRound false makes the next tick run the enemies' attacks.
              this.softReset();
              this.inBattle = true;
              this.menuState = -1;
              this.firstRound = false;
            } else {
              // Pending paints are flushed first, so no paint runs against the images that
              // resetBattle is about to null.
              this.game.canvas.serviceRepaints();
              this.resetBattle();
              // Control goes back to the map through a fresh menu dialog, the map music, and the
              // loading and GameLogic.inBattle flags the caller reads.
              this.game.dialog = new MenuScreen(this.screenWidth, this.screenHeight, this.charBuffer, this.messageBuffer);
              if (MenuCanvas.musicOn) {
                this.game.bgMusic.play();
              }
              this.game.loading = true;
              GameLogic.inBattle = false;
                        }
            break;
        }
        break;
      case 1:
        // The action chosen earlier (plain attack, skill 0 or a 2xx item) starts on the next tick
        // against targetIndex, with animFrame2 starting from 0.
        this.inBattle = true;
        this.menuState = -1;
        this.animFrame2 = 0;
        break;
      case 2:
        switch (this.skillIndex) {
          case 0:
            // Skill costs are 20, 50 and 100 stamina. With too little stamina the press does nothing
            // and the skill menu stays open. The stamina is only checked here.
            if (GameLogic.player.stamina >= 20) {
              // Skill 0 hits one enemy, so it goes through target choice, and introPending false
              // skips the plain-attack walk.
              this.mode = 1;
              this.skillLevel = 0;
              this.menuState = 1;
              this.introPending = false;
            }
            break;
          case 1:
            // Skills 1 and 2 damage every enemy slot, so they start at once without target choice.
            // tick deducts the stamina only if the key sequence succeeds.
            if (GameLogic.player.stamina >= 50) {
              this.mode = 1;
              this.skillLevel = 1;
              this.inBattle = true;
              this.introPending = false;
              this.menuState = -1;
              this.animFrame2 = 0;
            }
            break;
          case 2:
            if (GameLogic.player.stamina >= 100) {
              this.mode = 1;
              this.skillLevel = 2;
              this.inBattle = true;
              this.introPending = false;
              this.menuState = -1;
              this.animFrame2 = 0;
            }
            break;
        }
        break;
      case 3:
        if (GameLogic.player.effects.size() > 0) {
          // applyEffect is given the selected list index and returns the item's id.
          this.itemId = GameLogic.player.applyEffect(this.itemIndex);
          // The hundreds digit picks the item kind. 1xx starts its action at once, and 2xx goes
          // through target selection as mode 2; item 205, for example, gives 2. Any other
          // kind is still passed to applyEffect but starts nothing.
          switch (this.itemId / 100) {
            case 1:
              this.mode = 3;
              this.inBattle = true;
              this.menuState = -1;
              this.introPending = false;
              break;
            case 2:
              this.mode = 2;
              this.menuState = 1;
              this.introPending = false;
              break;
          }
          // The cursor returns to the top of the list for the next visit.
          this.itemIndex = 0;
        }
        break;
      case 4:
        // Rewards are handed out only for one or two enemies. Each enemy's points are added
        // to the player's, and every entry of its drops array is given to the player as an item.
        switch (this.sprites.length) {
          case 1:
            GameLogic.player.points += this.sprites[0].points;
            if (this.sprites[0].drops != null) {
              for (int i = 0; i < this.sprites[0].drops.length; i++) {
                GameLogic.player.addEffect(this.sprites[0].drops[i]);
              }
            }
            break;
          case 2:
            GameLogic.player.points += this.sprites[0].points + this.sprites[1].points;
            for (int enemy = 0; enemy < 2; enemy++) {
              if (this.sprites[enemy].drops != null) {
                for (int drop = 0; drop < this.sprites[enemy].drops.length; drop++) {
                  GameLogic.player.addEffect(this.sprites[enemy].drops[drop]);
                }
              }
            }
            break;
        }
        // Same exit path as a successful escape.
        this.game.canvas.serviceRepaints();
        this.resetBattle();
        this.game.dialog = new MenuScreen(this.screenWidth, this.screenHeight, this.charBuffer, this.messageBuffer);
        if (MenuCanvas.musicOn) {
          this.game.bgMusic.play();
        }
        this.game.loading = true;
        GameLogic.inBattle = false;
        break;
      case 5:
        switch (this.exitIndex) {
          // Loads the saved game after the battle is torn down, with the menu dialog and flags
          // already switched back to the map.
          case 0:
            this.game.canvas.serviceRepaints();
            this.resetBattle();
            this.game.dialog = new MenuScreen(this.screenWidth, this.screenHeight, this.charBuffer, this.messageBuffer);
            this.game.loading = true;
            GameLogic.inBattle = false;
            this.game.loadGame();
            if (MenuCanvas.musicOn) {
              this.game.bgMusic.play();
            }
            break;
          case 1:
            this.game.canvas.serviceRepaints();
            this.resetBattle();
            this.game.dialog = new MenuScreen(this.screenWidth, this.screenHeight, this.charBuffer, this.messageBuffer);
            // Starts over: the player, the map and the map sprites are reset, three dialog images
            // are reloaded, and the game moves to stage 2.
            GameLogic.player.reset();
            GameLogic.map.reset();
            this.game.sprites.removeAllElements();
            this.game.resetGame();
            try {
              this.game.numberImage = Image.createImage("/number.png");
              this.game.dialogBgImage = Image.createImage("/dlog_bk.png");
              this.game.roleImage = Image.createImage("/dlog_role.png");
            } catch (IOException e1) {
              System.out.println("number error!");
            }
            // mapLevel is set before changeStage(2) is called.
            GameLogic.map.mapLevel = 2;
            this.game.changeStage(2);
            if (MenuCanvas.musicOn) {
              this.game.bgMusic.play();
            }
            break;
          case 2:
            // Both tracks are released before the MIDlet reports itself destroyed.
            this.game.bgMusic.unload();
            this.battleMusic.unload();
            MainMidlet.midlet.notifyDestroyed();
            break;
        }
        break;
    }
  }

    /**
     * Draws one frame in one of three exclusive states. Outside battle and not animating, it
     * paints the field view plus the overlay chosen by menuState: 0 command menu, 1 target choice, 2
     * skill list, 3 item list, 4 loot panel, 5 end screen. In battle it paints the fight, and
     * while animating it paints the cutscene chosen by actionType. Almost every image is drawn by
     * clipping to one cell and then drawing the whole sheet shifted so that cell lands under the
     * clip, so a clip and its drawImage must always be changed together. Anchor 0 is top-left in
     * MIDP; 65 is HCENTER|BASELINE.
     */
    public final void paint(Graphics graphics) {
        if (!this.inBattle && !this.animating) {
            // Field view: the background fills the top 252 px, and the 68 px lower strip starts
            // directly under bkImage, whatever its height.
            graphics.setClip(0, 0, this.screenWidth, 252);
            graphics.drawImage(this.bkImage, 0, 0, 0);

            graphics.setClip(0, this.bkImage.getHeight(), this.screenWidth, 68);
            graphics.drawImage(this.bottomBackground, 0, this.bkImage.getHeight(), 0);

            // The HUD frame sits in the top-right 90x20 corner, and the two bars are drawn inside
            // it.
            graphics.setClip(this.screenWidth - 90, 0, 90, 20);
            graphics.drawImage(this.hudFrame, this.screenWidth - 90, 0, 0);
            // Bar width is energy*63/maxEnergy pixels out of 63; e.g. energy 30 with maxEnergy 120
            // gives 15. maxEnergy and maxStamina must be non-zero or the division throws
            // ArithmeticException. An energy above maxEnergy widens the clip past the 63px track.
            graphics.setClip(this.screenWidth - 87, 5, GameLogic.player.energy * 63 / GameLogic.player.maxEnergy, 4);
            graphics.drawImage(this.barFill, this.screenWidth - 87, 5, 0);
            // The stamina clip starts at y 12 while barFill is drawn from y 8, so this bar reads
            // barFill from row 4 and the energy bar reads it from row 0.
            graphics.setClip(this.screenWidth - 87, 12, GameLogic.player.stamina * 63 / GameLogic.player.maxStamina, 4);
            graphics.drawImage(this.barFill, this.screenWidth - 87, 8, 0);

            // idle frame: two columns of 57px, rows of 32px
            graphics.setClip(this.anchorX, this.anchorY, 57, 32);
            // animFrame2/2%2 picks the column and animFrame2/4 the row. For example, animFrame2 6
            // gives column 1 (shift 57) and row 1 (shift 32). advanceFrame keeps the counter in
            // 0..7, so only rows 0 and 1 appear.
            graphics.drawImage(this.spriteSheet, this.anchorX - this.animFrame2 / 2 % 2 * 57, this.anchorY - (this.animFrame2 / 4 << 5), 0);
            switch (this.menuState) {
                case 0:
                    // The command panel is 50x84, centred on the screen.
                    final int menuX = (this.screenWidth - 50) / 2;
                    final int menuY = (this.screenHeight - 84) / 2;
                    switch (this.sprites.length) {
                        case 1:
                            this.sprites[0].talking = false;
                            this.sprites[0].hidden = false;
                            // With one enemy it is drawn, named at (10, 255) and given an hp bar
                            // whatever its defeated flag holds.
                            sprites[0].drawState(sprites[0].type, graphics);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.setColor(16777215);
                            // Shared-buffer text pattern: append, copy into charBuffer, draw that
                            // many chars, then delete, so the buffer is empty for the next string.
                            this.messageBuffer.append(this.sprites[0].name);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            // Enemy bar: a 65x7 frame at (140, 260) and a fill of up to 63 px
                            // inside it at (141, 262). For example, hp 50 of maxHp 200 gives
                            // 50*63/200 = 15 px.
                            graphics.setClip(140, 260, 65, 7);
                            graphics.drawImage(this.barFrame, 140, 260, 0);
                            // This divides by the enemy's maxHp, so maxHp must be non-zero
                            // whenever the enemy bar is painted, or an ArithmeticException is
                            // thrown.
                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            for (int i = 0; i < this.sprites.length; ++i) {
                                // With two enemies, only entries whose defeated flag is false are
                                // painted. The index, not a running count, picks the row (0 at y
                                // 255, 1 at y 275), so a lone remaining enemy keeps its own row.
                                if (!this.sprites[i].defeated) {
                                    this.sprites[i].talking = false;
                                    this.sprites[i].hidden = false;
                                    switch (i) {
                                        case 0:
                                            sprites[0].drawState(sprites[0].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[0].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 260, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 260, 0);
                                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 262, 0);
                                            break;
                                        case 1:
                                            sprites[1].drawState(sprites[1].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[1].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 275, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 280, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 280, 0);
                                            graphics.setClip(141, 282, this.sprites[1].hp * 63 / this.sprites[1].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    // A 5 px border surrounds the 50x84 panel: the outer 60x94 rectangle is filled
                    // first, then the inner fill is drawn over its middle.
                    graphics.fillRect(menuX - 5, menuY - 5, 60, 94);
                    graphics.setColor(16443821);
                    graphics.fillRect(menuX, menuY, 50, 84);
                    // Four 12px labels are stacked in fontImage. Label i is placed 22px apart on
                    // screen by shifting the image up i*12, so its nth strip lands in the 24x12
                    // clip. Example: label 2 clips from y menuY+49 and draws fontImage from menuY+25.
                    for (int i = 0; i < 4; ++i) {
                        graphics.setClip(menuX + 15, menuY + 5 + i * 22, 24, 12);
                        graphics.drawImage(this.fontImage, menuX + 15, menuY + 5 + i * 22 - i * 12, 0);
                    }
                    // commandIndex 0-3 places the cursor 10px left of the panel beside each of the
                    // four labels.
                    graphics.setClip(menuX - 10, menuY + 6 + this.commandIndex * 22, 24, 13);
                    graphics.drawImage(this.cursorImage, menuX - 10, menuY + 6 + this.commandIndex * 22, 0);
                    // Left softkey: cornerImage drawn 18 px above its clip shows its lower 18
                    // rows, and cornerIcon drawn 24 px above its clip shows the label row at
                    // offset 24.
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    break;
                case 1:
                    switch (this.sprites.length) {
                        case 1:
                            this.sprites[0].talking = false;
                            this.sprites[0].hidden = false;
                            sprites[0].drawState(sprites[0].type, graphics);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.setColor(16777215);
                            this.messageBuffer.append(this.sprites[0].name);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            graphics.setClip(140, 260, 65, 7);
                            graphics.drawImage(this.barFrame, 140, 260, 0);
                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            // With one enemy the cursor sits at a fixed spot. The image is drawn
                            // 24 px left of the clip, so the pointer's second 24 px cell shows.
                            graphics.setClip(90, 165, 24, 13);
                            graphics.drawImage(this.cursorImage, 66, 165, 0);
                            break;
                        case 2:
                            for (int i = 0; i < this.sprites.length; ++i) {
                                if (!this.sprites[i].defeated) {
                                    this.sprites[i].talking = false;
                                    this.sprites[i].hidden = false;
                                    switch (i) {
                                        case 0:
                                            sprites[0].drawState(sprites[0].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[0].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 260, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 260, 0);
                                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 262, 0);
                                            break;
                                        case 1:
                                            sprites[1].drawState(sprites[1].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[1].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 275, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 280, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 280, 0);
                                            graphics.setClip(141, 282, this.sprites[1].hp * 63 / this.sprites[1].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            // With two enemies the cursor moves 65px per targetIndex from y 132;
                            // targetIndex 1 puts it at y 197.
                            graphics.setClip(90, 132 + this.targetIndex * 65, 24, 13);
                            graphics.drawImage(this.cursorImage, 66, 132 + this.targetIndex * 65, 0);
                            break;
                    }
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    // Right softkey: cornerImage's top 18 rows and cornerIcon's label row at
                    // offset 48.
                    graphics.setClip(this.screenWidth - 32, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, this.screenWidth - 32, this.screenHeight - 18, 0);
                    graphics.setClip(this.screenWidth - 29, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, this.screenWidth - 29, this.screenHeight - 63, 0);
                    break;
                case 2:
                    // Skill panel 150x80 centred. Names are drawn 25px apart and skillIndex moves
                    // the cursor in the same 25px steps. Only entries 0-2 start inside the 80px
                    // panel, and player.titles must hold at least skillCount entries.
                    final int skillX = (this.screenWidth - 150) / 2;
                    final int skillY = (this.screenHeight - 80) / 2;
                    switch (this.sprites.length) {
                        case 1:
                            this.sprites[0].talking = false;
                            this.sprites[0].hidden = false;
                            sprites[0].drawState(sprites[0].type, graphics);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.setColor(16777215);
                            this.messageBuffer.append(this.sprites[0].name);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            graphics.setClip(140, 260, 65, 7);
                            graphics.drawImage(this.barFrame, 140, 260, 0);
                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            for (int i = 0; i < this.sprites.length; ++i) {
                                if (!this.sprites[i].defeated) {
                                    this.sprites[i].talking = false;
                                    this.sprites[i].hidden = false;
                                    switch (i) {
                                        case 0:
                                            sprites[0].drawState(sprites[0].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[0].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 260, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 260, 0);
                                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 262, 0);
                                            break;
                                        case 1:
                                            sprites[1].drawState(sprites[1].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[1].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 275, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 280, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 280, 0);
                                            graphics.setClip(141, 282, this.sprites[1].hp * 63 / this.sprites[1].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    graphics.fillRect(skillX - 5, skillY - 5, 160, 90);
                    graphics.setColor(16443821);
                    graphics.fillRect(skillX, skillY, 150, 80);
                    // Skill names are drawn in blue, one per skill, 25 px apart, starting 5 px
                    // into the panel.
                    for (int i = 0; i < GameLogic.player.skillCount(); ++i) {
                        graphics.setColor(255);
                        this.messageBuffer.append(GameLogic.player.titles[i]);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), skillX + 10, skillY + 5 + i * 25, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                    }
                    graphics.setClip(skillX - 20, skillY + 6 + this.skillIndex * 25, 24, 13);
                    graphics.drawImage(this.cursorImage, skillX - 20, skillY + 6 + this.skillIndex * 25, 0);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    graphics.setClip(this.screenWidth - 32, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, this.screenWidth - 32, this.screenHeight - 18, 0);
                    graphics.setClip(this.screenWidth - 29, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, this.screenWidth - 29, this.screenHeight - 63, 0);
                    break;
                case 3:
                    // The item panel is 180x120, centred, so five rows of 24 px fit in its height.
                    final int itemX = (this.screenWidth - 180) / 2;
                    final int itemY = (this.screenHeight - 120) / 2;
                    switch (this.sprites.length) {
                        case 1:
                            this.sprites[0].talking = false;
                            this.sprites[0].hidden = false;
                            sprites[0].drawState(sprites[0].type, graphics);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.setColor(16777215);
                            this.messageBuffer.append(this.sprites[0].name);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            graphics.setClip(140, 260, 65, 7);
                            graphics.drawImage(this.barFrame, 140, 260, 0);
                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            for (int i = 0; i < this.sprites.length; ++i) {
                                if (!this.sprites[i].defeated) {
                                    this.sprites[i].talking = false;
                                    this.sprites[i].hidden = false;
                                    switch (i) {
                                        case 0:
                                            sprites[0].drawState(sprites[0].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[0].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 260, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 260, 0);
                                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 262, 0);
                                            break;
                                        case 1:
                                            sprites[1].drawState(sprites[1].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[1].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 275, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 280, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 280, 0);
                                            graphics.setClip(141, 282, this.sprites[1].hp * 63 / this.sprites[1].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    graphics.fillRect(itemX - 5, itemY - 5, 190, 130);
                    graphics.setColor(16443821);
                    graphics.fillRect(itemX, itemY, 180, 120);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    graphics.setClip(this.screenWidth - 32, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, this.screenWidth - 32, this.screenHeight - 18, 0);
                    graphics.setClip(this.screenWidth - 29, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, this.screenWidth - 29, this.screenHeight - 63, 0);
                    // With no items only the empty panel and softkeys show. Both list branches end
                    // with break, which leaves the menuState switch.
                    if (GameLogic.player.effects.size() > 0) {
                        // past the fifth entry the list scrolls so the cursor stays on the last row
                        if (this.itemIndex > 4) {
                            // Example: itemIndex 7 shows items 3 to 7 on rows 0-4, so the
                            // selected item is on row 4 and the cursor is pinned at 96 = 4*24. The
                            // size check ends the loop early if itemIndex is past the end of the
                            // list.
                            for (int i = this.itemIndex - 4; i < GameLogic.player.effects.size() && i <= this.itemIndex; ++i) {
                                graphics.setClip(itemX + 10, itemY + 2 + (i - this.itemIndex + 4) * 24, 20, 20);
                                // gemIcon cells are 20x20, with kind picking the column and
                                // special the row. For example, kind 2 and special 1 shift the
                                // sheet 40 px left and 20 px up.
                                graphics.drawImage(this.gemIcon, itemX + 10 - ((ShopItem) GameLogic.player.effects.elementAt(i)).kind * 20, itemY + 2 - ((ShopItem) GameLogic.player.effects.elementAt(i)).special * 20 + (i - this.itemIndex + 4) * 24, 0);
                                graphics.setClip(itemX - 14, itemY + 5 + 96, 24, 13);
                                graphics.drawImage(this.cursorImage, itemX - 14, itemY + 5 + 96, 0);
                                graphics.setColor(3355443);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                this.messageBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).name);
                                this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), itemX + 35, itemY + 4 + (i - this.itemIndex + 4) * 24, 0);
                                this.messageBuffer.delete(0, this.messageBuffer.length());
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                // The right column shows the item's uses and rank joined by '/'.
                                this.messageBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).uses + "/" + ((ShopItem) GameLogic.player.effects.elementAt(i)).rank);
                                this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), itemX + 150, itemY + 4 + (i - this.itemIndex + 4) * 24, 0);
                                this.messageBuffer.delete(0, this.messageBuffer.length());
                            }
                            break;
                        }
                        // While itemIndex is 4 or less, the first five items show unscrolled and
                        // the cursor moves 24px per step.
                        for (int i = 0; i < GameLogic.player.effects.size() && i < 5; ++i) {
                            graphics.setClip(itemX + 10, itemY + 2 + i * 24, 20, 20);
                            graphics.drawImage(this.gemIcon, itemX + 10 - ((ShopItem) GameLogic.player.effects.elementAt(i)).kind * 20, itemY + 2 - ((ShopItem) GameLogic.player.effects.elementAt(i)).special * 20 + i * 24, 0);
                            graphics.setClip(itemX - 14, itemY + 5 + this.itemIndex * 24, 24, 13);
                            graphics.drawImage(this.cursorImage, itemX - 14, itemY + 5 + this.itemIndex * 24, 0);
                            graphics.setColor(3355443);
                            // The clip begins at the text's own origin, so nothing left of itemX+35
                            // or above this row is touched by the name.
                            graphics.setClip(itemX + 35, itemY + 4 + i * 24, this.screenWidth, this.screenHeight);
                            this.messageBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).name);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), itemX + 35, itemY + 4 + i * 24, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            graphics.setClip(itemX + 130, itemY + 4 + i * 24, this.screenWidth, this.screenHeight);
                            this.messageBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).uses + "/" + ((ShopItem) GameLogic.player.effects.elementAt(i)).rank);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), itemX + 150, itemY + 4 + i * 24, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                        }
                        break;
                    }
                    break;
                case 4:
                    // Loot panel 195x195 centred. The heading is centred at lootX+98, about halfway
                    // across, with its baseline 5px above the panel.
                    final int lootX = (this.screenWidth - 195) / 2;
                    final int lootY = (this.screenHeight - 195) / 2;
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    graphics.fillRect(lootX - 5, lootY - 5, 205, 205);
                    graphics.setColor(16443821);
                    graphics.fillRect(lootX, lootY, 195, 195);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    graphics.setColor(16776960);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    // The loot heading is drawn in yellow.
                    this.messageBuffer.append("\u6218\u5229\u54c1");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 98, lootY - 5, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    switch (this.sprites.length) {
                        case 1:
                            // With one enemy and bossBattle set, the message depends on the
                            // map level. Levels outside 3-6 show only the heading.
                            if (this.bossBattle) {
                                switch (GameLogic.map.mapLevel) {
                                    case 3:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u83b7\u5f97\u84dd\u8272\u6c34\u6676\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                    case 4:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u83b7\u5f97\u91d1\u8272\u6c34\u6676\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u83b7\u5f97\u4e09\u6212\u9057\u7559\u4fe1\u4ef6\uff1a");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 27, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u53ef\u6076\u7684\u5bb6\u4f19\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 52, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u6211\u5728\u8001\u7a9d\u7b49\u4f60\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 77, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u6709\u672c\u4e8b\u5c31\u6765\u6551\u5c0f\u4e2b\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 102, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                    case 5:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u9ed1\u4fa0\u4f50\u7f57\u4e07\u5c81\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                    case 6:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u83b7\u5f97\u7eff\u8272\u6c34\u6676\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                }
                            } else {
                                graphics.setColor(3355443);
                                // Otherwise the gold line uses the enemy's points field as the
                                // amount. Each entry of its drops array is listed as icon, name
                                // and a fixed "x1", in rows 35px apart. A null drops array lists
                                // nothing.
                                this.messageBuffer.append("\u83b7\u5f97" + this.sprites[0].points + "\u4e2a\u91d1\u5e01");
                                this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 2, 0);
                                this.messageBuffer.delete(0, this.messageBuffer.length());
                                if (this.sprites[0].drops != null) {
                                    for (int i = 0; i < this.sprites[0].drops.length; ++i) {
                                        graphics.setClip(lootX + 5, lootY + 35 + i * 35, 20, 20);
                                        // Loot icons use 20 px columns by kind but 16 px rows
                                        // (special << 4), while the item list uses 20 px rows. For
                                        // example, special 2 shifts the sheet 32 px up.
                                        graphics.drawImage(this.gemIcon, lootX + 5 - this.sprites[0].drops[i].kind * 20, lootY + 35 - (this.sprites[0].drops[i].special << 4) + i * 35, 0);
                                        graphics.setColor(3355443);
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        this.messageBuffer.append(this.sprites[0].drops[i].name);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 35, lootY + 35 + i * 35, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        // Each drop's line ends with the fixed text "x1".
                                        this.messageBuffer.append("x" + 1);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 170, lootY + 35 + i * 35, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                    }
                                }
                                break;
                            }
                            break;
                        case 2:
                            // dropShift moves the second enemy's list below the first enemy's
                            // list.
                            int dropShift = 0;
                            graphics.setColor(3355443);
                            // With two enemies the gold shown is the sum of both points values.
                            this.messageBuffer.append("\u83b7\u5f97" + (this.sprites[0].points + this.sprites[1].points) + "\u4e2a\u91d1\u5e01");
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 5, lootY + 2, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            if (this.sprites[0].drops != null) {
                                for (int i = 0; i < this.sprites[0].drops.length; ++i) {
                                    graphics.setClip(lootX + 5, lootY + 35 + i * 35, 20, 20);
                                    graphics.drawImage(this.gemIcon, lootX + 5 - this.sprites[0].drops[i].kind * 20, lootY + 35 - (this.sprites[0].drops[i].special << 4) + i * 35, 0);
                                    graphics.setColor(3355443);
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append(this.sprites[0].drops[i].name);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 35, lootY + 35 + i * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append("x" + 1);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 170, lootY + 35 + i * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                }
                                // The second enemy's drops are pushed down one 35px row for each
                                // entry of the first list. With no first list they start on the
                                // same rows as the first enemy's would.
                                dropShift = this.sprites[0].drops.length * 35;
                            }
                            if (this.sprites[1].drops != null) {
                                for (int i = 0; i < this.sprites[1].drops.length; ++i) {
                                    graphics.setClip(lootX + 5, dropShift + lootY + 35 + i * 35, 20, 20);
                                    graphics.drawImage(this.gemIcon, lootX + 5 - this.sprites[1].drops[i].kind * 20, dropShift + lootY + 35 - (this.sprites[1].drops[i].special << 4) + i * 35, 0);
                                    graphics.setColor(3355443);
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append(this.sprites[1].drops[i].name);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 35, dropShift + lootY + 35 + i * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append("x" + 1);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), lootX + 170, dropShift + lootY + 35 + i * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                }
                                break;
                            }
                            break;
                    }
                    break;
                case 5:
                    // End screen: black fill, four title glyphs in a 2x2 block at centre ±20 on y
                    // 30 and 60, then three options centred on baselines 100, 140 and 180.
                    // exitIndex 0-2 picks the option, and the cursor top sits 15px above each
                    // baseline (85, 125, 165).
                    final int centerX = this.screenWidth / 2;
                    // End screen colours: a black fill, red title glyphs and magenta options.
                    graphics.setColor(0);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(16711680);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.messageBuffer.append("\u6e38");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), centerX - 20, 30, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u620f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), centerX + 20, 30, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u7ed3");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), centerX - 20, 60, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u675f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), centerX + 20, 60, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    graphics.setColor(16711935);
                    this.messageBuffer.append("\u8bfb\u53d6\u8bb0\u5f55");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), centerX, 100, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u91cd\u65b0\u6e38\u620f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), centerX, 140, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u9000\u51fa\u6e38\u620f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), centerX, 180, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    // exitIndex * 40 matches the 40 px spacing between the three option baselines.
                    graphics.setClip(centerX - 70, 85 + this.exitIndex * 40, 24, 13);
                    graphics.drawImage(this.cursorImage, centerX - 70, 85 + this.exitIndex * 40, 0);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    break;
            }
        } else if (this.inBattle && !this.animating) {
            // The fight view draws the same background and HUD as the field view, then branches on
            // whose turn it is.
            graphics.setClip(0, 0, this.screenWidth, 252);
            graphics.drawImage(this.bkImage, 0, 0, 0);
            graphics.setClip(0, this.bkImage.getHeight(), this.screenWidth, 68);
            graphics.drawImage(this.bottomBackground, 0, this.bkImage.getHeight(), 0);
            graphics.setClip(this.screenWidth - 90, 0, 90, 20);
            graphics.drawImage(this.hudFrame, this.screenWidth - 90, 0, 0);
            graphics.setClip(this.screenWidth - 87, 5, GameLogic.player.energy * 63 / GameLogic.player.maxEnergy, 4);
            graphics.drawImage(this.barFill, this.screenWidth - 87, 5, 0);
            graphics.setClip(this.screenWidth - 87, 12, GameLogic.player.stamina * 63 / GameLogic.player.maxStamina, 4);
            graphics.drawImage(this.barFill, this.screenWidth - 87, 8, 0);
            // Enemies' turn: the player is shown flashing, with a damage number, or idle, and then
            // the enemies are drawn.
            if (!this.firstRound) {
                if (this.flashing) {
                    switch (this.animFrame2) {
                        case 0:
                            graphics.setClip(this.anchorX, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX, this.anchorY - 70, 0);
                            // Here paint itself advances the flash, one cell per painted frame,
                            // and ends it by clearing flashing after cell 2. The clip and image
                            // offsets read cells at x 0, 37 and 77 of the row at y offset 64,
                            // while the window moves 10 px right each frame.
                            ++this.animFrame2;
                            break;
                        case 1:
                            graphics.setClip(this.anchorX + 10, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX - 27, this.anchorY - 70, 0);
                            ++this.animFrame2;
                            break;
                        case 2:
                            graphics.setClip(this.anchorX + 20, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX - 57, this.anchorY - 70, 0);
                            this.animFrame2 = 0;
                            this.flashing = false;
                            break;
                    }
                } else {
                    // Damage taken is drawn 20 px right of and 20 px above the player origin.
                    if (this.attacking) {
                        graphics.setColor(16711680);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.messageBuffer.append("-" + this.comboStep);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.anchorX + 20, this.anchorY - 20, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                    }
                    // The idle frame is drawn only while comboDone is clear, so the per-frame
                    // toggling during an enemy hit makes the player blink.
                    if (!this.comboDone) {
                        graphics.setClip(this.anchorX, this.anchorY, 57, 32);
                        graphics.drawImage(this.spriteSheet, this.anchorX - this.animFrame2 / 2 % 2 * 57, this.anchorY - (this.animFrame2 / 4 << 5), 0);
                    }
                }
                // bossBattle draws only sprites[0], whatever the length of the array.
                if (this.bossBattle) {
                    sprites[0].drawState(sprites[0].type, graphics);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(16777215);
                    this.messageBuffer.append(this.sprites[0].name);
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    graphics.setClip(140, 260, 65, 7);
                    graphics.drawImage(this.barFrame, 140, 260, 0);
                    graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                    graphics.drawImage(this.barFill, 141, 262, 0);
                } else {
                    switch (this.sprites.length) {
                        case 1:
                            sprites[0].drawState(sprites[0].type, graphics);
                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                            graphics.setColor(16777215);
                            this.messageBuffer.append(this.sprites[0].name);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            graphics.setClip(140, 260, 65, 7);
                            graphics.drawImage(this.barFrame, 140, 260, 0);
                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            for (int i = 0; i < this.sprites.length; ++i) {
                                if (!this.sprites[i].defeated) {
                                    switch (i) {
                                        case 0:
                                            sprites[0].drawState(sprites[0].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[0].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 260, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 260, 0);
                                            graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 262, 0);
                                            break;
                                        case 1:
                                            sprites[1].drawState(sprites[1].type, graphics);
                                            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                            graphics.setColor(16777215);
                                            this.messageBuffer.append(this.sprites[1].name);
                                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 275, 0);
                                            this.messageBuffer.delete(0, this.messageBuffer.length());
                                            graphics.setClip(140, 280, 65, 7);
                                            graphics.drawImage(this.barFrame, 140, 280, 0);
                                            graphics.setClip(141, 282, this.sprites[1].hp * 63 / this.sprites[1].maxHp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                }
            } else if (this.introPending) {
                // Player's turn, walk phase of a plain attack: tick moves anchorX and anchorY
                // while paint shows the walking cells drawn below the enemies.
                switch (this.sprites.length) {
                    case 1:
                        this.sprites[0].talking = false;
                        this.sprites[0].hidden = false;
                        sprites[0].drawState(sprites[0].type, graphics);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.setColor(16777215);
                        this.messageBuffer.append(this.sprites[0].name);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                        graphics.setClip(140, 260, 65, 7);
                        graphics.drawImage(this.barFrame, 140, 260, 0);
                        graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                        graphics.drawImage(this.barFill, 141, 262, 0);
                        break;
                    case 2:
                        for (int i = 0; i < this.sprites.length; ++i) {
                            if (!this.sprites[i].defeated) {
                                this.sprites[i].talking = false;
                                this.sprites[i].hidden = false;
                                switch (i) {
                                    case 0:
                                        sprites[0].drawState(sprites[0].type, graphics);
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        graphics.setColor(16777215);
                                        this.messageBuffer.append(this.sprites[0].name);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        graphics.setClip(140, 260, 65, 7);
                                        graphics.drawImage(this.barFrame, 140, 260, 0);
                                        graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                                        graphics.drawImage(this.barFill, 141, 262, 0);
                                        break;
                                    case 1:
                                        sprites[1].drawState(sprites[1].type, graphics);
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        graphics.setColor(16777215);
                                        this.messageBuffer.append(this.sprites[1].name);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 275, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        graphics.setClip(140, 280, 65, 7);
                                        graphics.drawImage(this.barFrame, 140, 280, 0);
                                        graphics.setClip(141, 282, this.sprites[1].hp * 63 / this.sprites[1].maxHp, 4);
                                        graphics.drawImage(this.barFill, 141, 282, 0);
                                        break;
                                }
                            }
                        }
                        break;
                }
                // animFrame2 0 and 1 read the first column's rows 0 and 1 (63x32). Frame 2 reads x
                // offset 63 at the player origin, and also the (63, 32) cell at the fixed start
                // point 145, 150.
                switch (this.animFrame2) {
                    case 0:
                        graphics.setClip(this.anchorX, this.anchorY, 63, 32);
                        graphics.drawImage(this.effectImage, this.anchorX, this.anchorY, 0);
                        break;
                    case 1:
                        graphics.setClip(this.anchorX, this.anchorY, 63, 32);
                        graphics.drawImage(this.effectImage, this.anchorX, this.anchorY - 32, 0);
                        break;
                    case 2:
                        graphics.setClip(this.anchorX, this.anchorY, 57, 32);
                        graphics.drawImage(this.effectImage, this.anchorX - 63, this.anchorY, 0);
                        graphics.setClip(145, 150, 57, 32);
                        graphics.drawImage(this.effectImage, 82, 118, 0);
                        break;
                }
            } else {
                // Player's turn after any walk: the enemies, then the flash or the action frame
                // from paint2, then either a damage number or the input prompt.
                switch (this.sprites.length) {
                    case 1:
                        this.sprites[0].talking = false;
                        this.sprites[0].hidden = false;
                        sprites[0].drawState(sprites[0].type, graphics);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        graphics.setColor(16777215);
                        this.messageBuffer.append(this.sprites[0].name);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                        graphics.setClip(140, 260, 65, 7);
                        graphics.drawImage(this.barFrame, 140, 260, 0);
                        graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                        graphics.drawImage(this.barFill, 141, 262, 0);
                        break;
                    case 2:
                        for (int i = 0; i < this.sprites.length; ++i) {
                            if (!this.sprites[i].defeated) {
                                this.sprites[i].talking = false;
                                this.sprites[i].hidden = false;
                                switch (i) {
                                    case 0:
                                        sprites[0].drawState(sprites[0].type, graphics);
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        graphics.setColor(16777215);
                                        this.messageBuffer.append(this.sprites[0].name);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        graphics.setClip(140, 260, 65, 7);
                                        graphics.drawImage(this.barFrame, 140, 260, 0);
                                        graphics.setClip(141, 262, this.sprites[0].hp * 63 / this.sprites[0].maxHp, 4);
                                        graphics.drawImage(this.barFill, 141, 262, 0);
                                        break;
                                    case 1:
                                        sprites[1].drawState(sprites[1].type, graphics);
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        graphics.setColor(16777215);
                                        this.messageBuffer.append(this.sprites[1].name);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 275, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        graphics.setClip(140, 280, 65, 7);
                                        graphics.drawImage(this.barFrame, 140, 280, 0);
                                        graphics.setClip(141, 282, this.sprites[1].hp * 63 / this.sprites[1].maxHp, 4);
                                        graphics.drawImage(this.barFill, 141, 282, 0);
                                        break;
                                }
                            }
                        }
                        break;
                }
                // Here paint does not step the flash; tick's loops set animFrame2 while flashing
                // is set.
                if (this.flashing) {
                    switch (this.animFrame2) {
                        case 0:
                            graphics.setClip(this.anchorX, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX, this.anchorY - 70, 0);
                            break;
                        case 1:
                            graphics.setClip(this.anchorX + 10, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX - 27, this.anchorY - 70, 0);
                            break;
                        case 2:
                            graphics.setClip(this.anchorX + 20, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX - 57, this.anchorY - 70, 0);
                            break;
                    }
                } else {
                    this.paint2(graphics);
                }
                // The prompt shows only while tick waits for input, meaning guessing and
                // bonusKeyOk are both set and no damage number is showing.
                if (!this.attacking) {
                    if (!this.guessing || !this.bonusKeyOk) {
                        return;
                    }
                    // mode 0 asks for two keys and mode 1 for four. Each 25px icon comes from
                    // column expectedKeys[i] of game.numberImage, so expectedKeys needs at least 2
                    // or 4 entries. The row is centred horizontally: four keys span 100px drawn
                    // from (w-100)/2, 80px below the vertical centre.
                    switch (this.mode) {
                        case 0:
                            for (int i = 0; i < 2; ++i) {
                                graphics.setClip((this.screenWidth - 50) / 2 + i * 25, (this.screenHeight - 25) / 2 + 80, 25, 25);
                                graphics.drawImage(this.game.numberImage, (this.screenWidth - 50) / 2 + i * 25 - this.expectedKeys[i] * 25, (this.screenHeight - 25) / 2 + 80, 0);
                            }
                            return;
                        case 1:
                            for (int i = 0; i < 4; ++i) {
                                graphics.setClip((this.screenWidth - 100) / 2 + i * 25, (this.screenHeight - 25) / 2 + 80, 25, 25);
                                graphics.drawImage(this.game.numberImage, (this.screenWidth - 100) / 2 + i * 25 - this.expectedKeys[i] * 25, (this.screenHeight - 25) / 2 + 80, 0);
                            }
                            return;
                        case 2:
                            graphics.setClip((this.screenWidth - 25) / 2, (this.screenHeight - 25) / 2 + 80, 25, 25);
                            // Item prompt: cell animFrame/2 of faceImage, so cells 0 and 1
                            // alternate every two frames of tick's loop.
                            graphics.drawImage(this.faceImage, (this.screenWidth - 25) / 2 - this.animFrame / 2 * 25, (this.screenHeight - 25) / 2 + 80, 0);
                            return;
                        default:
                            return;
                    }
                } else {
                    // Area damage: mode 1 with skillLevel 1 or 2 draws one number near x w/2-30, y
                    // 160. Every other attack puts the number above the targeted enemy, so
                    // targetIndex must be a valid index into sprites here.
                    if (this.mode == 1 && (this.skillLevel == 1 || this.skillLevel == 2)) {
                        graphics.setColor(16711680);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.messageBuffer.append("-" + this.comboStep);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.screenWidth / 2 - 30, 160, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                        return;
                    }
                    graphics.setColor(16711680);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.messageBuffer.append("-" + this.comboStep);
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.sprites[this.targetIndex].posX + 2, this.sprites[this.targetIndex].posY - 10, 0);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                }
            }
        } else if (this.animating) {
            // Cutscenes use actionType 0-2, each with its own row in animationTable. The dialog
            // strip is the bottom 65px, drawn from game.dialogBgImage. Any other actionType value
            // paints nothing.
            switch (this.actionType) {
                case 0:
                    // Cutscene 0 is the combo demo over the background with the dialog strip.
                    // paint2 draws it because tick sets mode 0 and steps counter2 and animFrame2.
                    graphics.setClip(0, 0, this.screenWidth, 252);
                    graphics.drawImage(this.bkImage, 0, 0, 0);
                    graphics.setClip(0, this.screenHeight - 68, this.screenWidth, 65);
                    graphics.drawImage(this.game.dialogBgImage, 0, this.screenHeight - 68, 0);
                    this.sprites[0].drawState(sprites[0].type, graphics);
                    this.paint2(graphics);
                    if (this.bonusKeyOk) {
                        for (int i = 0; i < 2; ++i) {
                            graphics.setClip((this.screenWidth - 50) / 2 + i * 25, (this.screenHeight - 25) / 2 + 80, 25, 25);
                            // The shift i*25 - i*25 is 0, so both icons show the first cell of
                            // game.numberImage.
                            graphics.drawImage(this.game.numberImage, (this.screenWidth - 50) / 2 + i * 25 - i * 25, (this.screenHeight - 25) / 2 + 80, 0);
                        }
                    }
                    // The text line and the continue hint are clipped to the bottom 65 px. Once
                    // textIndex passes the last line, only the hint shows.
                    graphics.setClip(0, this.screenHeight - 65, this.screenWidth, 65);
                    graphics.setColor(0);
                    if (this.game.textIndex < this.animationTable[0].length) {
                        this.messageBuffer.append(this.animationTable[0][this.game.textIndex]);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, this.screenHeight - 50, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                    }
                    graphics.setColor(16711680);
                    this.messageBuffer.append("*\u63095\u952e\u7ee7\u7eed*");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.screenWidth - 150, this.screenHeight - 25, 0);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    break;
                case 1:
                    // Cutscene 1: a black screen with the item sheet's cell at x offset 40 and the
                    // face prompt cycling through animFrame.
                    graphics.setColor(0);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setClip(0, this.screenHeight - 68, this.screenWidth, 65);
                    graphics.drawImage(this.game.dialogBgImage, 0, this.screenHeight - 68, 0);
                    this.sprites[0].drawState(sprites[0].type, graphics);
                    graphics.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                    graphics.drawImage(this.auxEffectImage, this.anchorX - 32, this.anchorY - 8, 0);
                    graphics.setClip((this.screenWidth - 25) / 2, (this.screenHeight - 25) / 2 + 80, 25, 25);
                    graphics.drawImage(this.faceImage, (this.screenWidth - 25) / 2 - this.animFrame / 2 * 25, (this.screenHeight - 25) / 2 + 80, 0);
                    graphics.setClip(0, this.screenHeight - 65, this.screenWidth, 65);
                    graphics.setColor(0);
                    if (this.game.textIndex < this.animationTable[1].length) {
                        this.messageBuffer.append(this.animationTable[1][this.game.textIndex]);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, this.screenHeight - 50, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                    }
                    graphics.setColor(16711680);
                    this.messageBuffer.append("*\u63095\u952e\u7ee7\u7eed*");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.screenWidth - 150, this.screenHeight - 25, 0);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    break;
                // Cutscene 2 is the dodge demo: animFrame2 0 is the idle cell, and 1 to 3 are the
                // three flash cells.
                case 2:
                    graphics.setClip(0, 0, this.screenWidth, 252);
                    graphics.drawImage(this.bkImage, 0, 0, 0);
                    graphics.setClip(0, this.screenHeight - 68, this.screenWidth, 65);
                    graphics.drawImage(this.game.dialogBgImage, 0, this.screenHeight - 68, 0);
                    this.sprites[0].drawState(sprites[0].type, graphics);
                    switch (this.animFrame2) {
                        case 0:
                            graphics.setClip(this.anchorX, this.anchorY, 57, 32);
                            graphics.drawImage(this.spriteSheet, this.anchorX, this.anchorY, 0);
                            break;
                        case 1:
                            graphics.setClip(this.anchorX, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX, this.anchorY - 70, 0);
                            break;
                        case 2:
                            graphics.setClip(this.anchorX + 10, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX - 27, this.anchorY - 70, 0);
                            break;
                        case 3:
                            graphics.setClip(this.anchorX + 20, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX - 57, this.anchorY - 70, 0);
                            break;
                    }
                    graphics.setClip((this.screenWidth - 25) / 2, (this.screenHeight - 25) / 2 + 80, 25, 25);
                    // The face prompt stays on its first cell here.
                    graphics.drawImage(this.faceImage, (this.screenWidth - 25) / 2, (this.screenHeight - 25) / 2 + 80, 0);
                    graphics.setClip(0, this.screenHeight - 65, this.screenWidth, 65);
                    graphics.setColor(0);
                    if (this.game.textIndex < this.animationTable[2].length) {
                        this.messageBuffer.append(this.animationTable[2][this.game.textIndex]);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, this.screenHeight - 50, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                    }
                    graphics.setColor(16711680);
                    this.messageBuffer.append("*\u63095\u952e\u7ee7\u7eed*");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.screenWidth - 150, this.screenHeight - 25, 0);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    break;
            }
        }
    }

    // Draws the current animation frame; animFrame2 picks the cell inside each strip image.
    private void paint2(Graphics g) {
        // Each frame works the same way: setClip opens a window the size of one cell, then
        // drawImage shifts the whole strip image so that only the chosen cell falls inside that
        // window. The cell's offset in the strip is the clip origin minus the image origin. Anchor
        // 0 is treated by MIDP as TOP|LEFT. Values of mode, counter2, skillLevel, itemId or
        // animFrame2 that no case covers draw nothing. The clip is never restored, so after return it
        // is whatever the last setClip left.
        switch (this.mode) {
            case 0:
                // mode 0 also does not clear first. Each frame draws over the previous content,
                // and counter2 selects the row of monsterBg while animFrame2 selects the column.
                switch (this.counter2) {
                    case 0:
                        switch (this.animFrame2) {
                            case 0:
                                // Frame 0 shows the first 46 px cell of row 0, with the window
                                // raised 10 px above the player origin.
                                g.setClip(this.anchorX, this.anchorY - 10, 46, 42);
                                g.drawImage(this.monsterBg, this.anchorX, this.anchorY - 10, 0);
                                break;
                            case 1:
                                // Frame 1 adds hitImage's first 16x16 cell, 30 px left of and 8 px
                                // below the origin.
                                g.setClip(this.anchorX - 30, this.anchorY + 8, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 30, this.anchorY + 8, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 10, 74, 42);
                                // The clip starts at anchorX - 25 and the image at anchorX - 71, so the
                                // strip is read from x offset 46: the second cell, 74 wide. The
                                // first cell is 0..46 and this one is 46..120.
                                g.drawImage(this.monsterBg, this.anchorX - 71, this.anchorY - 10, 0);
                                break;
                            case 2:
                                g.setClip(this.anchorX - 30, this.anchorY + 8, 16, 16);
                                // hitImage is a strip of 16x16 cells. Drawing it at anchorX - 46 with
                                // the clip at anchorX - 30 shows its second cell, at offset 16.
                                g.drawImage(hitImage, this.anchorX - 46, this.anchorY + 8, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 10, 75, 42);
                                // The image is shifted by 145 against a clip at anchorX - 25, giving
                                // x offset 120, the third cell (75 wide, 120..195).
                                g.drawImage(this.monsterBg, this.anchorX - 145, this.anchorY - 10, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (this.animFrame2) {
                            case 0:
                                g.setClip(this.anchorX, this.anchorY - 10, 46, 42);
                                // counter2 chooses the row of monsterBg. The clip stays at anchorY - 10
                                // and the image moves to anchorY - 55, so rows are read from y offset
                                // 45, height 42. Row 0 is at offset 0.
                                g.drawImage(this.monsterBg, this.anchorX, this.anchorY - 55, 0);
                                break;
                            case 1:
                                g.setClip(this.anchorX - 30, this.anchorY + 8, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 30, this.anchorY + 8, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 10, 74, 42);
                                g.drawImage(this.monsterBg, this.anchorX - 71, this.anchorY - 55, 0);
                                break;
                            case 2:
                                g.setClip(this.anchorX - 30, this.anchorY + 8, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 46, this.anchorY + 8, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 10, 75, 42);
                                g.drawImage(this.monsterBg, this.anchorX - 145, this.anchorY - 55, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.animFrame2) {
                            case 0:
                                g.setClip(this.anchorX, this.anchorY - 3, 46, 36);
                                // The row is at y offset 87 (clip anchorY - 3 minus image anchorY - 90)
                                // and is only 36 high, so the clip here is shorter than in the
                                // other rows.
                                g.drawImage(this.monsterBg, this.anchorX, this.anchorY - 90, 0);
                                break;
                            case 1:
                                g.setClip(this.anchorX - 30, this.anchorY + 8, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 30, this.anchorY + 8, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 3, 74, 36);
                                g.drawImage(this.monsterBg, this.anchorX - 71, this.anchorY - 90, 0);
                                break;
                            case 2:
                                g.setClip(this.anchorX - 30, this.anchorY + 8, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 46, this.anchorY + 8, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 3, 75, 36);
                                g.drawImage(this.monsterBg, this.anchorX - 145, this.anchorY - 90, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (this.animFrame2) {
                            case 0:
                                g.setClip(this.anchorX, this.anchorY - 8, 46, 40);
                                // Row 3 is at y offset 123 (anchorY - 8 minus anchorY - 131) and is 40
                                // high.
                                g.drawImage(this.monsterBg, this.anchorX, this.anchorY - 131, 0);
                                break;
                            case 1:
                                // In row 3 two hitImage sprites are drawn at different spots. This
                                // one shows cell 1 (clip anchorX - 25, image anchorX - 41) and the next
                                // one shows cell 0. Frame 2 swaps the cells between the two spots.
                                g.setClip(this.anchorX - 25, this.anchorY + 2, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 41, this.anchorY + 2, 0);
                                g.setClip(this.anchorX - 32, this.anchorY + 10, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 32, this.anchorY + 10, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 8, 74, 40);
                                g.drawImage(this.monsterBg, this.anchorX - 71, this.anchorY - 131, 0);
                                break;
                            case 2:
                                g.setClip(this.anchorX - 32, this.anchorY + 2, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 32, this.anchorY + 2, 0);
                                g.setClip(this.anchorX - 25, this.anchorY + 10, 16, 16);
                                g.drawImage(hitImage, this.anchorX - 41, this.anchorY + 10, 0);
                                g.setClip(this.anchorX - 25, this.anchorY - 8, 75, 40);
                                g.drawImage(this.monsterBg, this.anchorX - 146, this.anchorY - 131, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Skills: each frame fills the whole screen with BGcolor, covering the field and HUD
            // that paint drew first, so tick's fade of BGcolor from white to 0 darkens the
            // backdrop before the effect frames.
            case 1:
                switch (this.skillLevel) {
                    case 0:
                        switch (this.animFrame2) {
                            case 0:
                                g.setColor(this.BGcolor);
                                // The clip must be widened to the whole screen before the fill, or
                                // fillRect would only clear the window left from the previous
                                // frame.
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(145, 147, 46, 36);
                                // Skill frames use fixed coordinates rather than anchorX/anchorY. Clip y
                                // 147 minus image y 60 gives row offset 87 and height 36, the same
                                // row counter2 2 uses.
                                g.drawImage(this.monsterBg, 145, 60, 0);
                                // targetIndex must be a valid index into sprites, and that entry must
                                // be non-null. The clip still active at this call is the
                                // background cell window.
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                // Frame 1 moves to the row at y offset 45 (clip 140 minus image
                                // 95) and shows its first cell.
                                g.setClip(145, 140, 46, 42);
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX, this.anchorY, 64, 80);
                                // hitCutImage is a strip of 64x80 cells. Offsets 0, 64 and 128 show
                                // cells 0, 1 and 2 over frames 1 to 3.
                                g.drawImage(this.hitCutImage, this.anchorX, this.anchorY, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                // Frames 2 and 3 read x offset 120 and y offset 45 of monsterBg,
                                // the third cell of the second row.
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX, this.anchorY, 64, 80);
                                g.drawImage(this.hitCutImage, this.anchorX - 64, this.anchorY, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX, this.anchorY, 64, 80);
                                g.drawImage(this.hitCutImage, this.anchorX - 128, this.anchorY, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (this.animFrame2) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(145, 147, 46, 36);
                                g.drawImage(this.monsterBg, 145, 60, 0);
                                // Only entries whose defeated flag is false are drawn here. Every
                                // entry must be non-null or the loop throws NullPointerException.
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(145, 140, 46, 42);
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(this.anchorX, this.anchorY, 82, 86);
                                // slashCutImage is a strip of 82x86 cells, and this frame shows cell
                                // 0.
                                g.drawImage(this.slashCutImage, this.anchorX, this.anchorY, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                // Frame 2 reads the strip at x offset 82 and frame 3 at 164, with
                                // the window moving 10 px left and 10 px down each frame.
                                g.setClip(this.anchorX - 10, this.anchorY + 10, 82, 86);
                                g.drawImage(this.slashCutImage, this.anchorX - 92, this.anchorY + 10, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(this.anchorX - 20, this.anchorY + 20, 82, 86);
                                g.drawImage(this.slashCutImage, this.anchorX - 184, this.anchorY + 20, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.animFrame2) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(145, 147, 46, 36);
                                g.drawImage(this.monsterBg, 145, 60, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(145, 140, 46, 42);
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(145, 140, 46, 42);
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 73, 176, 47);
                                // images[0] is shown in three bands over frames 2 to 4. This
                                // band is rows 0..47, drawn unshifted at y 73.
                                g.drawImage(this.images[0], 30, 73, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 32);
                                // The clip at y 80 with the image at y 33 reads rows 47..79
                                // (height 32) of images[0].
                                g.drawImage(this.images[0], 30, 33, 0);
                                break;
                            case 4:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                // Frame 4 reads only rows 79 to 83 of images[0] (clip 98 minus
                                // image 19).
                                g.setClip(30, 98, 176, 4);
                                g.drawImage(this.images[0], 30, 19, 0);
                                break;
                            case 5:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                // From frame 5 on, images[animFrame2 - 4] is drawn whole inside
                                // a 176x148 window at (30, 80). Frames 5 to 12 therefore need
                                // images to hold at least 9 entries, and none of them may be
                                // null.
                                g.drawImage(this.images[1], 30, 80, 0);
                                break;
                            case 6:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.images[2], 30, 80, 0);
                                break;
                            case 7:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.images[3], 30, 80, 0);
                                break;
                            case 8:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.images[4], 30, 80, 0);
                                break;
                            case 9:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.images[5], 30, 80, 0);
                                break;
                            case 10:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.images[6], 30, 80, 0);
                                break;
                            case 11:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.images[7], 30, 80, 0);
                                break;
                            case 12:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.images[8], 30, 80, 0);
                                break;
                            // Frame 13, which tick holds at the end of skill 2, shows the
                            // background cell and the enemies with no effect.
                            case 13:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.sprites.length; i++) {
                                    if (!this.sprites[i].defeated) {
                                        this.sprites[i].drawState(this.sprites[i].type, g);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                // Items 201 and 202 draw identical frames; only the damage factor in tick differs.
                switch (this.itemId) {
                    case 201:
                        switch (this.animFrame2) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                // auxEffectImage is a 2x2 grid of 40x40 cells. Frame 0 shows (0,0), frame
                                // 1 shifts x by 40, frame 2 shifts y by 40, and frame 3 shifts
                                // both.
                                g.drawImage(this.auxEffectImage, this.anchorX + 8, this.anchorY - 8, 0);
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                g.drawImage(this.auxEffectImage, this.anchorX - 32, this.anchorY - 8, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                g.drawImage(this.auxEffectImage, this.anchorX + 8, this.anchorY - 48, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                g.drawImage(this.auxEffectImage, this.anchorX - 32, this.anchorY - 48, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 202:
                        switch (this.animFrame2) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                g.drawImage(this.auxEffectImage, this.anchorX + 8, this.anchorY - 8, 0);
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                g.drawImage(this.auxEffectImage, this.anchorX - 32, this.anchorY - 8, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                g.drawImage(this.auxEffectImage, this.anchorX + 8, this.anchorY - 48, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                                this.sprites[this.targetIndex].drawState(this.sprites[this.targetIndex].type, g);
                                g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                                g.drawImage(this.auxEffectImage, this.anchorX - 32, this.anchorY - 48, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // mode 3 does not clear the screen. It draws only the top-row auxEffectImage cells (0
                // then 1) over whatever is already there.
                switch (this.animFrame2) {
                    case 0:
                        g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                        g.drawImage(this.auxEffectImage, this.anchorX + 8, this.anchorY - 8, 0);
                        break;
                    case 1:
                        g.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                        g.drawImage(this.auxEffectImage, this.anchorX - 32, this.anchorY - 8, 0);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

	/**
	 * Runs one blocking step of the battle per call: the player's walk, one combo hit, a whole
	 * skill or item, or the enemies' whole turn. Outside battle it steps the idle animation once,
	 * and while animating it plays one whole cutscene. The caller must keep calling it, and paint
	 * runs between the repaintAndSleep calls.
	 */
	public final void tick() {
		if (this.inBattle && !this.animating) {
			// firstRound true means it is the player's turn.
			if (this.firstRound) {
				// player's turn
				if (this.introPending && this.mode == 0) {
					// A plain attack first has a walk-only step; the combo hits run on later
					// calls.
					switch (this.sprites.length) {
					case 1:
						// With one enemy the player moves left 5 px, then 3 x 20 px, then 5 px,
						// and 10 more below, so anchorX ends at 145 - 80 = 65 while anchorY stays
						// 150.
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
						// With two enemies each of the three 20 px steps also moves 10 px up or
						// down, taking anchorY from 150 to 120 or 180, the row of enemy 0 or enemy
						// 1.
						switch (this.targetIndex) {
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
					// The walk is done, so the next call takes the else branch and starts the
					// combo at counter2's current value.
					this.introPending = false;
					this.anchorX -= 10;
					this.animFrame2 = 0;
				} else {
					switch (this.mode) {
					case 0:
						switch (this.counter2) {
						case 0:
							// animFrame2 = i/2 shows frames 0, 0, 1, 1, 2, 2 of the counter2 row.
							for (int i = 0; i < 6; ++i) {
								this.animFrame2 = i / 2;
								repaintAndSleep(50);
							}
							// The opening hit lands for 10 damage with no input needed.
							this.attacking = true;
							this.comboStep = 10;
							// hp is the value damage is taken from and the value the defeat
							// checks read. It can drop below 0; the checks use <= 0.
							this.sprites[this.targetIndex].hp -= this.comboStep;
							for (int i = 0; i < 2; ++i) {
								repaintAndSleep(50);
							}
							this.attacking = false;
							this.counter2 = 1;
							break;
						case 1:
						case 2:
							this.animFrame2 = 0;
							// Opens the 1500 ms two-digit prompt. Each digit is abs(nextInt() %
							// 10), so 0..9.
							this.guessing = true;
							this.bonusKeyOk = true;
							for (int i = 0; i < 2; ++i) {
								this.expectedKeys[i] = Math.abs(this.random.nextInt() % 10);
							}
							// currentTime was set back to 0, so the first check sees a negative
							// difference and enters the loop; after that each pass reads the
							// clock.
							this.keyStartTime = System.currentTimeMillis();
							while (this.currentTime - this.keyStartTime <= 1500 && this.keyIndex < 2
									&& !this.cancelled) {
								this.currentTime = System.currentTimeMillis();
								repaintAndSleep(50);
							}
							// Success means both digits were entered in time with no miss.
							if (this.keyIndex == 2 && !this.cancelled) {
								// i/2 for i from 2 to 5 gives frames 1, 1, 2, 2.
								for (int i = 2; i < 6; ++i) {
									this.animFrame2 = i / 2;
									repaintAndSleep(50);
								}
								this.attacking = true;
								this.comboStep = 10;
								this.sprites[this.targetIndex].hp -= this.comboStep;
								for (int i = 0; i < 2; ++i) {
									repaintAndSleep(50);
								}
								this.attacking = false;
								this.guessing = false;
								this.bonusKeyOk = false;
								for (int i = 0; i < 4; i++) {
									this.expectedKeys[i] = 0;
									this.guessResults[i] = 0;
								}
								this.keyStartTime = 0;
								this.currentTime = 0;
								this.keyIndex = 0;
								// counter2 1 becomes 2 and 2 becomes 3, so after two prompted
								// 10-damage hits the next call plays the finisher.
								this.counter2 = this.counter2 == 1 ? 2 : 3;
							} else {
								// A miss or a timeout ends the chain: the player flashes, the turn
								// passes to the enemies, and the chain restarts at counter2 0 the
								// next time.
								this.flashing = true;
								for (int i = 0; i < 6; ++i) {
									this.animFrame2 = i / 2;
									repaintAndSleep(50);
								}
								this.flashing = false;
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
							// The finisher is one more two-digit prompt and deals 20 damage on
							// success. For example, a full chain deals 10 + 10 + 10 + 20 = 50.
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
							if (this.keyIndex == 2 && !this.cancelled) {
								for (int i = 0; i < 8; ++i) {
									// animFrame2 % 2 followed by +1 alternates frames 1 and 2 over
									// the eight repaints.
									this.animFrame2 %= 2;
									++this.animFrame2;
									repaintAndSleep(50);
								}
								this.attacking = true;
								this.comboStep = 20;
								this.sprites[this.targetIndex].hp -= this.comboStep;
								repaintAndSleep(50);
							}
							// Whether or not the finisher landed, the turn then ends with the
							// flash and a full reset of the chain.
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
						case 0:
							this.animFrame2 = 0;
							// Skill 0 raises the player to y 110, where the hit strip is drawn.
							this.anchorY = 110;
							// 51 steps of 0x50505 at 50 ms each take about 2.55 s; after the first
							// step BGcolor is 0xFAFAFA.
							for (int i = 0; i < 51; ++i) {
								this.BGcolor -= 0x50505;
								repaintAndSleep(50);
							}
							// Four random digits are chosen for the 3500 ms prompt.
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
							// A failure costs nothing: no damage is dealt and no stamina is spent.
							if (this.keyIndex != 4 || this.cancelled) {
								this.guessing = false;
								this.bonusKeyOk = false;
							}
							else {
								this.guessing = false;
								this.bonusKeyOk = false;
								this.attacking = true;
								// Success deals 100 damage to the target and spends 20 stamina.
								this.comboStep = 100;
								this.sprites[this.targetIndex].hp -= this.comboStep;
								GameLogic.player.stamina -= 20;
								// i/3 + 1 gives frames 1, 1, 1, 2, 2, 2, 3, 3, 3 while the player
								// slides 10 px left per frame, 90 px in all.
								for (int i = 0; i < 9; ++i) {
									this.animFrame2 = i / 3;
									++this.animFrame2;
									this.anchorX -= 10;
									repaintAndSleep(50);
								}
							}
							// Either way the turn passes to the enemies.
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
								this.BGcolor -= 328965;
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
								// Skill 1 deals 150 damage to each enemy slot and spends 50
								// stamina. It is shown as three bursts at (70, 50), (70, 120) and
								// (90, 90), each playing frames 1 to 3.
								this.comboStep = 150;
								GameLogic.player.stamina -= 50;
								switch (this.sprites.length) {
								case 1:
									this.sprites[0].hp -= this.comboStep;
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
									this.sprites[0].hp -= this.comboStep;
									// Both slots take the damage.
									this.sprites[1].hp -= this.comboStep;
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
								this.BGcolor -= 328965;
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
									// Skill 2 holds frame 1 for ten repaints before the damage
									// lands.
									this.animFrame2 = 1;
									for (int i = 0; i < 10; i++)
										repaintAndSleep(50);
									this.attacking = true;
									// Deals 250 damage to each slot and spends 100 stamina.
									this.comboStep = 250;
									GameLogic.player.stamina -= 100;
									this.sprites[0].hp -= this.comboStep;
									// i/2 for i from 2 to 23 steps animFrame2 from 1 to 11, two
									// repaints each; then frame 13 holds the ending for ten more.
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
									this.sprites[0].hp -= this.comboStep;
									this.sprites[1].hp -= this.comboStep;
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
						// pressCount: 7 per count for 201 and 15 for 202. For example, a
						// pressCount of 20 gives 140 or 300.
						switch (this.itemId) {
						case 201:
							// i/4 shows frame 0 four times, then frame 1 four times.
							for (int i = 0; i < 8; ++i) {
								this.animFrame2 = i / 4;
								repaintAndSleep(50);
							}
							for (int i = 0; i < 51; ++i) {
								this.BGcolor -= 0x50505;
								repaintAndSleep(50);
							}
							this.guessing = true;
							this.bonusKeyOk = true;

							this.keyStartTime = System.currentTimeMillis();
							// A fixed 3000 ms window. animFrame cycles 0..3 for the face prompt
							// while keyPressed counts '5' presses.
							while (this.currentTime - this.keyStartTime <= 3000) {
								this.animFrame = (byte) (this.animFrame + 1);
								this.animFrame = (byte) (this.animFrame % 4);
								this.currentTime = System.currentTimeMillis();
								repaintAndSleep(50);
							}

							this.guessing = false;
							this.bonusKeyOk = false;
							this.attacking = true;
							// pressCount is read only after the window closes and keeps its value
							// until the next softReset.
							this.comboStep = 7 * this.pressCount;
							this.sprites[this.targetIndex].hp -= this.comboStep;
							for (int i = 0; i < 8; ++i) {
								// 2 + i % 2 alternates frames 2 and 3.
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
								this.BGcolor -= 0x50505;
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
							this.comboStep = 15 * this.pressCount;

							this.sprites[this.targetIndex].hp -= this.comboStep;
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
					case 3:
						// Mode 3, a 1xx item: eight frames of the effect with no damage, then the
						// turn passes.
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
				// With one enemy, hp at or below 0 ends the battle with menuState 4.
				switch (this.sprites.length) {
				case 1:
					if (this.sprites[0].hp <= 0) {
						this.softReset();
						this.menuState = 4;
						this.inBattle = false;
						return;
					}
					break;
				case 2:
					for (int i = 0; i < this.sprites.length; ++i) {
						// In a two-enemy fight, defeated marks an enemy whose hp has dropped to 0
						// or below. The flag keeps it from being handled here twice and from
						// attacking on the enemies' turn.
						if (this.sprites[i].hp <= 0 && !this.sprites[i].defeated) {
							this.sprites[i].defeated = true;
							// Only a plain attack plays the flash here, since its chain may not
							// have ended yet; a skill or item has already ended its turn.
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
							// The target moves to the surviving slot, so the next choice starts
							// there.
							switch (i) {
							case 0:
								this.targetIndex = 1;
								break;
							case 1:
								this.targetIndex = 0;
								break;
							}
						}
					}
					// Both enemies down ends the battle with the same menuState 4 as a one-enemy
					// win.
					if (this.sprites[0].defeated && this.sprites[1].defeated) {
						this.softReset();
						this.menuState = 4;
						this.inBattle = false;
					}
					break;
				}
				// The player's step is done. The enemies act on a later call once firstRound is
				// false.
				return;
			}

			// enemies' turn
			this.animFrame2 = 0;
			// Enemies' turn: each enemy attacks once, with a dodge check at a fixed point in its
			// animation.
			switch (this.sprites.length) {
			case 1:
				// Only types 500, 501, 502 and 600 act in this branch. The branch ends with a
				// break, so the 400-series switch below runs only when bossBattle is false.
				if (this.bossBattle) {
					switch (this.sprites[0].type) {
					case 500: {
						// Kind 500 advances 10 px per frame, 60 px during the wind-up.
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
						// and the enemy's damage is taken from energy.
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
							// A hit sets the damage number, subtracts the enemy's damage from
							// energy and starts the blink.
							this.attacking = true;
							this.comboDone = true;
							this.comboStep = this.sprites[0].damage;
							GameLogic.player.energy -= this.comboStep;
							this.sprites[0].frame = 3;
							for (int i = 0; i < 3; ++i) {
								// Even i clears comboDone and odd i sets it, so the player is
								// shown, hidden, then shown.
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

						// The dodge flag and its time are cleared so the next attack needs a new
						// press.
						BattleEngine.buttonPressed = false;
						this.keyStartTime = 0;
						this.currentTime = 0;
						// The boss returns to its setupBattle position.
						this.sprites[0].setPosition(30, 150);
					}
					break;
					case 501: {
						// Kind 501 moves hidden 8 px per frame for 12 frames, 96 px, then shows
						// itself and attacks.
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
							this.comboStep = this.sprites[0].damage;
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
						// Kind 502 moves hidden 4 px per frame, 32 px, and drops 10 px during its
						// strike.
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
							this.comboStep = this.sprites[0].damage;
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
						this.sprites[0].bossRenderer.updatePhase(Math.abs(this.random.nextInt() % 100));
						// The roll is abs(nextInt() % 100), so 0..99. updatePhase turns it into
						// bossRenderer.phase, and phases 0, 1 and 2 each have a pattern below.
						switch (this.sprites[0].bossRenderer.phase) {
						// Phase 0 repeats kind 502's approach and strike.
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
								this.comboStep = this.sprites[0].damage;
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
						// Phase 1 plays frames 0 to 14 of wind-up before the check and frames 15
						// to 21 after it.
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
								this.comboStep = this.sprites[0].damage;
								GameLogic.player.energy -= this.comboStep;
								for (int i = 15; i < 22; ++i) {
									// Odd frames clear comboDone and even ones set it.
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
						// Phase 2 has a short wind-up, then frames 3 to 6.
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
								this.comboStep = this.sprites[0].damage;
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
								// The player is shown again after the blink.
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

					// Five more frames follow the attack. While attacking is set the blink
					// continues, and advanceFrame moves the player's idle frame.
					for (int i = 0; i < 5; ++i) {
						if (i % 2 == 1 && this.attacking) {
							this.comboDone = false;
						} else if (i % 2 == 0 && this.attacking) {
							this.comboDone = true;
						}
						advanceFrame();
						repaintAndSleep(50);
					}

					// The turn ends here and the command menu reopens for the player.
					this.softReset();
					// Energy at or below 0 ends the battle with menuState 5. A win uses 4.
					if (GameLogic.player.energy <= 0) {
						this.softReset();
						this.menuState = 5;
						this.inBattle = false;
						return;
					}
					break;
				}
				switch (this.sprites[0].type) {
				// Kinds 400 and 401 stay in place: twelve frames of i/4 (0 to 2), then frames 3
				// and 4, then strike frames 5 and 6.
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
						this.comboStep = this.sprites[0].damage;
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
				// Kind 402 advances 5 px, then 5 px, then 15 px per frame before the check.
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
						this.comboStep = this.sprites[0].damage;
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
				// Kind 403 backs off 45 px, is placed at x 208, then crosses 15 px per frame, 225
				// px over 15 frames.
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
						this.comboStep = this.sprites[0].damage;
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
				// Kind 404 advances 10 px per frame in all four phases.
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
						this.comboStep = this.sprites[0].damage;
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
				// Kinds 405 and 406 move hidden 5 px per frame, 60 px, then lunge 50 px and 30 px.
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
						this.comboStep = this.sprites[0].damage;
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
				// Kind 407 moves hidden 8 px per frame, steps 10 px more, and holds frame 1 for
				// five frames before the check.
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
						this.comboStep = this.sprites[0].damage;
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
				// Kind 408 uses kind 407's hidden approach without the extra step.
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
						this.comboStep = this.sprites[0].damage;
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
				// The enemy returns to (30, 150), its one-enemy position.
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
				// softReset closes the turn and reopens the command menu; the energy check below
				// may replace that with the end screen.
				this.softReset();
				if (GameLogic.player.energy <= 0) {
					this.softReset();
					this.menuState = 5;
					this.inBattle = false;
					return;
				}
				break;
			case 2:
				// Each enemy not yet marked defeated attacks in slot order, and only while the
				// player has energy left. The energy check after each attack can end the battle
				// between the two.
				for (int j = 0; j < this.sprites.length; ++j) {
					if (!this.sprites[j].defeated && GameLogic.player.energy > 0) {
						switch (j) {
						case 0:
							switch (this.sprites[0].type) {
							case 400:
							case 401: {
								this.sprites[0].talking = true;
								// Slot 0 stands at y 120, and kinds 400 to 403 are moved to y 150,
								// the player's row, for the attack.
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
									this.comboStep = this.sprites[0].damage;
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
									this.comboStep = this.sprites[0].damage;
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
									this.comboStep = this.sprites[0].damage;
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
									// Kind 404 moves 5 px down per frame, so 120 + 30 = 150.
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
									this.comboStep = this.sprites[0].damage;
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
									// 2 px down per frame for 12 frames plus 6 more gives 120 + 30
									// = 150.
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
									this.comboStep = this.sprites[0].damage;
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
									this.comboStep = this.sprites[0].damage;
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
									this.comboStep = this.sprites[0].damage;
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
							// Slot 0 goes back to its place at (30, 120).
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
							this.comboDone = false;
							this.attacking = false;
							// firstAttack is set again so that a dodge press against slot 1 can
							// start its own flash.
							this.firstAttack = true;
							// When slot 1 is already down it will not act, so the turn ends here.
							if (this.sprites[1].defeated) {
								this.softReset();
							}

							break;
						case 1:
							switch (this.sprites[1].type) {
							case 400:
							case 401: {
								this.sprites[1].talking = true;
								// Slot 1 stands at y 180, and kinds 400 to 403 are moved up to y
								// 150.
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
									this.comboStep = this.sprites[1].damage;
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
									this.comboStep = this.sprites[1].damage;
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
									this.comboStep = this.sprites[1].damage;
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
									// Kind 404 moves 5 px up per frame, so 180 - 30 = 150.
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
									this.comboStep = this.sprites[1].damage;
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
									// 2 px up per frame for 12 frames plus 6 more gives 180 - 30 =
									// 150.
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
									this.comboStep = this.sprites[1].damage;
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
									this.comboStep = this.sprites[1].damage;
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
									this.comboStep = this.sprites[1].damage;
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
							// Slot 1 goes back to its place at (30, 180).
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

							// Slot 1 acts last, so the turn ends after it.
							this.softReset();
							break;
						}
					}
					// Checked after each slot, so the fight ends before slot 1 attacks if slot 0
					// brought energy to 0 or below.
					if (GameLogic.player.energy <= 0) {
						this.softReset();
						this.menuState = 5;
						this.inBattle = false;
						return;
					}
				}
				break;
			}
			return;
		}
		// Outside a turn, each call steps the idle animation once.
		if (!this.inBattle && !this.animating) {
			advanceFrame();
			repaintAndSleep(50);
		} else if (this.animating) {
			// scripted sequence, one step per entry of animationTable
			switch (this.actionType) {
			// Cutscene 0 repeats the combo demo until its text row has been read to the end.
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
					// The prompt icons show during the eight-frame pause.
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
				// The next call plays cutscene 1.
				++this.actionType;
				break;
			}
			case 1: {
				this.game.textIndex = 0;
				while (this.game.textIndex < this.animationTable[1].length) {
					// Cycles animFrame through 0..3 for the face prompt while the lines are read.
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
					// Dodge demo: the enemy moves hidden 60 px, shows itself, then lunges 80 px
					// while the player flashes through frames 1 to 3.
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
				this.actionType = 0;
				// animating is still set here, so resetBattle skips its images loop; it then
				// clears animating and control returns to the map.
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
	 * Cycles animFrame2 through 0..7, with 7 wrapping to 0, for the idle cells. While flashing is
	 * set it leaves the value alone, so the flash frame chosen by tick or paint is kept.
	 */
	private void advanceFrame() {
		if (this.animFrame2 < 7 && !this.flashing) {
			++this.animFrame2;
		} else if (this.animFrame2 >= 7 && !this.flashing) {
			this.animFrame2 = 0;
		}
	}

	/**
	 * Requests a repaint and blocks this thread for 50 ms, giving the canvas time to paint the
	 * frame. Every animation loop's timing is built from these 50 ms steps.
	 */
	private void repaintAndSleep(final int n) {
		this.game.canvas.repaint();
		try {
			// An interruption only prints, and the frame then ends early.
			Thread.sleep(50L);
		} catch (InterruptedException ex) {
			System.out.println("Menu sleep error");
		}
	}

}
