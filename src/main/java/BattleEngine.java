import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class BattleEngine {
  private static final byte PHASE_INPUT = 0;

  private int commandIndex = 0;
  private int itemIndex = 0;
  private int targetIndex = 0;
  private int skillIndex = 0;
  private int exitIndex = 0;
  private int menuState = 0;
  private byte actionType = 0;
  private byte skillLevel = -1;
  private int itemId = 0;
  private int pressCount = 0;
  private int animCounter = 0;
  private GameLogic game = null;
  private NpcSprite[] sprites = null;
  private int screenWidth = 0;
  private int screenHeight = 0;
  private int anchorX = 145;
  private int anchorY = 150;
  private int frameCounter = 0;
  private Random random = null;
  private StringBuffer messageBuffer = null;
  private char[] charBuffer = null;
  private String[][] animationTable = null;
  private int[] expectedKeys = null;
  private int[] guessResults = null;
  private int keyIndex = 0;

  private Image bkImage = null;
  private Image hudFrame = null;
  private Image barFill = null;
  private Image barFrame = null;
  private Image bottomBackground = null;
  private Image fontImage = null;
  private Image backgroundImage = null;
  private Image spriteSheet = null;
  private Image effectImage = null;
  private Image auxEffectImage = null;
  private Image faceImage = null;
  private Image hitCutImage = null;
  private Image slashCutImage = null;
  private Image[] images = null;

  private Image cornerImage = null;
  private Image cornerIcon = null;
  private Image gemIcon = null;
  private Image cursorImage = null;
  public static Image hitImage = null;
  public static Image npcAttackImage = null;

  private boolean inBattle = false;
  private boolean firstRound = true;
  private boolean introPending = true;
  private boolean guessing = false;
  private boolean cancelled = false;
  private boolean firstAttack = true;
  public static boolean keyDown = false;
  private boolean flashing = false;
  public boolean attackRequested = false;
  private boolean bonusKeyOk = false;
  private boolean resultShown = false;
  public boolean animating = false;
  private byte effectType = 0;
  private boolean hitFlash = false;
  private byte animFrame = 0;
  private int comboStep = 0;
  private int textColor = 16777215;
  private long keyStartTime = 0L;
  private long currentTime = 0L;

  public MusicPlayer menuHandler = null;

  public BattleEngine(GameLogic gameLogic, int screenWidth, int screenHeight, Random random) {
    this.game = gameLogic;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    this.random = random;
    try {
      // These two images are static and reloaded by every new engine. If the first load fails, the
      // second is not attempted.
      hitImage = Image.createImage("/battle/bt_hit.png");
      npcAttackImage = Image.createImage("/battle/npc_atk.png");
    } catch (IOException e) {
      e.printStackTrace();
      System.out.println("bthit/npcatk error");
    }
    // The battle music is loaded once per engine and reused for every battle it runs.
    this.menuHandler = new MusicPlayer("battle.mid");
    this.menuHandler.load();
  }

  private void resetBattle() {
    if (!this.animating) {
      // The nine slots match zcut0 to zcut8 loaded in setupBattle. They are left alone while an
      // animation is running.
      for (int i = 0; i < 9; i++) {
        this.images[i] = null;
      }
    }
    // 16777215 is 0xFFFFFF, white.
    this.textColor = 16777215;
    this.animFrame = 0;
    this.keyIndex = 0;
    this.frameCounter = 0;
    this.comboStep = 0;
    this.commandIndex = 0;
    this.itemIndex = 0;
    this.targetIndex = 0;
    this.skillIndex = 0;
    this.exitIndex = 0;
    this.actionType = 0;
    this.skillLevel = -1;
    this.itemId = 0;
    this.pressCount = 0;
    this.animCounter = 0;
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
    keyDown = false;
    this.attackRequested = false;
    this.resultShown = false;
    this.hitFlash = false;
    this.bonusKeyOk = false;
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
    this.backgroundImage = null;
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
    // Battle music is paused, not unloaded, so the next setupBattle can play it again.
    this.menuHandler.pause();
    System.gc();
  }

  // Resets the round state but keeps loaded images, enemies and the target cursor.
  private void softReset() {
    this.textColor = 16777215;
    this.animFrame = 0;
    this.keyIndex = 0;
    this.frameCounter = 0;
    this.comboStep = 0;
    this.commandIndex = 0;
    this.itemIndex = 0;
    this.skillIndex = 0;
    this.exitIndex = 0;
    this.actionType = 0;
    this.skillLevel = -1;
    this.itemId = 0;
    this.pressCount = 0;
    this.animCounter = 0;
    this.keyStartTime = 0L;
    this.currentTime = 0L;
    this.anchorX = 145;
    this.anchorY = 150;
    this.inBattle = false;
    this.firstRound = true;
    this.introPending = true;
    this.firstAttack = true;
    this.guessing = false;
    this.cancelled = false;
    keyDown = false;
    this.flashing = false;
    this.resultShown = false;
    this.hitFlash = false;
    this.bonusKeyOk = false;
    this.menuState = 0;
    System.gc();
  }

  public final void setupBattle(int count, char[] charBuffer, StringBuffer messageBuffer) {
    // Four slots cover the longest key sequence, the four keys of a skill.
    this.expectedKeys = new int[4];
    this.guessResults = new int[4];
    this.messageBuffer = messageBuffer;
    this.charBuffer = charBuffer;
    // Only level 2 fills animationTable, with three pages of text lines. It also loads a smaller
    // image set with no bars, font, icons or cut frames, so images stays null there.
    switch (GameLogic.map.mapLevel) {
      case 2:
        try {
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
          this.bkImage = Image.createImage("/battle/bt_bk.png");
          this.spriteSheet = Image.createImage("/battle/bt_stand.png");
          this.backgroundImage = Image.createImage("/battle/bt_fight.png");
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
          this.backgroundImage = Image.createImage("/battle/bt_fight.png");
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
          // Nine cut frames, zcut0.png to zcut8.png; resetBattle clears the same nine slots.
          this.images = new Image[9];
          for (int i = 0; i < 9; i++) {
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
          this.backgroundImage = Image.createImage("/battle/bt_fight.png");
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
          this.backgroundImage = Image.createImage("/battle/bt_fight.png");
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
          this.backgroundImage = Image.createImage("/battle/bt_fight.png");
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

      default:
        break;
    }

    // A requested attack always faces a single enemy whose kind is fixed by the map level. This
    // flag also makes every escape attempt fail.
    if (this.attackRequested) {
      this.sprites = new NpcSprite[1];
      // sel is always 1 to 100. For a nextInt of -257, -257 % 100 is -57, abs gives 57 and +1
      // gives 58.
      int sel = Math.abs(random.nextInt() % 100) + 1;
      switch (GameLogic.map.mapLevel) {
        case 3:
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
          // Level 5 returns here, so the music start, the collection and the sleep at the end are
          // skipped for it.
          return;
        case 6:
          this.sprites[0] = new NpcSprite(501, sel);
          this.sprites[0].setPosition(30, 150);
          break;
        default:
          break;
      }
    } else {
      this.sprites = new NpcSprite[count];
      for (int index = 0; index < this.sprites.length; index++) {
        int sel = Math.abs(random.nextInt() % 100) + 1;
        switch (GameLogic.map.mapLevel) {
          case 2:
            this.sprites[index] = new NpcSprite(405, sel);
            break;
          case 3:
            // Kinds run 400 to 402 on level 3, 405 to 408 on level 4 and 400 to 405 on level 6.
            // With sel 58 on level 3 this gives 400 + 1 = 401.
            this.sprites[index] = new NpcSprite(400 + sel % 3, sel);
            break;
          case 4:
            this.sprites[index] = new NpcSprite(405 + sel % 4, sel);
            break;
          case 6:
            this.sprites[index] = new NpcSprite(400 + sel % 6, sel);
            break;
          default:
            break;
        }
        // Positions are set only for one or two enemies; two are stacked at y 120 and 180.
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

    if (MenuCanvas.musicOn) {
      this.menuHandler.play();
    }

    // Collect garbage after the image loads, then wait 100 ms before returning.
    System.gc();
    GameLogic.sleep(100);
  }

  public final void moveUp() {
    switch (this.menuState) {
      case 0:
        // The command menu has four entries, 0 to 3, and wraps at both ends. The skill, item and
        // exit menus stop at their ends instead.
        if (this.commandIndex <= 0) {
          this.commandIndex = 3;
        } else {
          this.commandIndex--;
        }
        break;
      case 1:
        this.targetIndex--;
        if (this.targetIndex < 0) {
          this.targetIndex = this.sprites.length - 1;
        }
        // Sprites with active set are skipped, so at least one sprite must have it clear or this
        // loop never ends.
        while (this.sprites[this.targetIndex].active) {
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
        if (GameLogic.player.items.size() > 0) {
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
        this.targetIndex++;
        if (this.targetIndex > this.sprites.length - 1) {
          this.targetIndex = 0;
        }
        // Same skipping rule as moveUp: with every sprite active this loop does not end.
        while (this.sprites[this.targetIndex].active) {
          this.targetIndex++;
          if (this.targetIndex > this.sprites.length - 1) {
            this.targetIndex = 0;
          }
        }
        break;
      case 2:
        // skillIndex stays within 0 to skillCount() - 1.
        if (this.skillIndex >= GameLogic.player.skillCount() - 1) {
          this.skillIndex = GameLogic.player.skillCount() - 1;
        } else {
          this.skillIndex++;
        }
        break;
      case 3:
        if (GameLogic.player.items.size() > 0) {
          if (this.itemIndex >= GameLogic.player.items.size() - 1) {
            this.itemIndex = GameLogic.player.items.size() - 1;
          } else {
            this.itemIndex++;
          }
        }
        break;
      case 5:
        // The exit menu has three entries, 0 to 2.
        if (this.exitIndex >= 2) {
          this.exitIndex = 2;
        } else {
          this.exitIndex++;
        }
        break;
    }
  }

  public final void back() {
    // Only the target, skill and item menus return to the command menu; any other state ignores
    // back.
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
    if (this.inBattle && this.firstRound && this.guessing) {
      this.currentTime = System.currentTimeMillis();
      switch (this.actionType) {
        case PHASE_INPUT:
          // A plain attack takes at most two keys, and only within 1500 ms of keyStartTime. Once a
          // wrong key has set cancelled, every later press is ignored until a reset clears it.
          if (!(this.currentTime - this.keyStartTime <= 1500L && this.keyIndex < 2) || this.cancelled) {
            return;
          }
          // Subtracting 48 turns the key code into its digit ('0' gives 0, '9' gives 9), which is
          // then compared with the expected key at the same position.
          this.guessResults[this.keyIndex] = key - 48;
          if (this.guessResults[this.keyIndex] == this.expectedKeys[this.keyIndex]) {
            this.keyIndex++;
          } else {
            // A wrong digit sends the sequence back to the start and locks out further input for
            // this round.
            this.keyIndex = 0;
            this.cancelled = true;
          }
          break;
        case 1:
          // Skill levels 0, 1 and 2 all take four keys, but get 3500, 3000 and 2500 ms, so the
          // higher level leaves less time.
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
          // During an item attack only '5' counts, and only while bonusKeyOk is set. pressCount is
          // the raw number of such presses.
          if (key == 53 && this.bonusKeyOk) {
                        this.pressCount++;
                    }
          break;
      }
    } else if (key == 53 && this.inBattle && !this.firstRound && !keyDown) {
      this.keyStartTime = System.currentTimeMillis();
      keyDown = true;
      // Only the first such press starts the flash and restarts frameCounter.
      if (this.firstAttack) {
        this.flashing = true;
        this.firstAttack = false;
        this.frameCounter = 0;
      }
    }
  }

  public final void nextText() {
    this.game.textIndex++;
  }

  public final void confirm() {
    switch (this.menuState) {
      case 0:
        switch (this.commandIndex) {
          case 0:
            // A plain attack is actionType 0, the two-key sequence handled in keyPressed.
            this.menuState = 1;
            this.actionType = 0;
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
            if (Math.abs(this.random.nextInt() % 100) < 50 || this.attackRequested) {
              // A failed escape keeps the enemies and images, closes the menu and clears
              // firstRound. That routes the next '5' press into the last branch of keyPressed.
              this.softReset();
              this.inBattle = true;
              this.menuState = -1;
              this.firstRound = false;
            } else {
              // serviceRepaints finishes any pending paint while the battle images are still
              // loaded. resetBattle releases them afterwards, so this order must stay.
              this.game.canvas.serviceRepaints();
              this.resetBattle();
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
        this.inBattle = true;
        this.menuState = -1;
        this.frameCounter = 0;
        break;
      case 2:
        switch (this.skillIndex) {
          case 0:
            // Skill costs are 20, 50 and 100 mp. With too little mp the press does nothing and the
            // skill menu stays open. The mp is only checked here.
            if (GameLogic.player.mp >= 20) {
              // Skill 0 goes on to target selection. Skills 1 and 2 start at once without a
              // target.
              this.actionType = 1;
              this.skillLevel = 0;
              this.menuState = 1;
              this.introPending = false;
            }
            break;
          case 1:
            if (GameLogic.player.mp >= 50) {
              this.actionType = 1;
              this.skillLevel = 1;
              this.inBattle = true;
              this.introPending = false;
              this.menuState = -1;
              this.frameCounter = 0;
            }
            break;
          case 2:
            if (GameLogic.player.mp >= 100) {
              this.actionType = 1;
              this.skillLevel = 2;
              this.inBattle = true;
              this.introPending = false;
              this.menuState = -1;
              this.frameCounter = 0;
            }
            break;
        }
        break;
      case 3:
        if (GameLogic.player.items.size() > 0) {
          this.itemId = GameLogic.player.useItem(this.itemIndex);
          // The hundreds digit picks the item kind. 1xx starts its action at once, and 2xx goes
          // through target selection as actionType 2; item 205, for example, gives 2. Any other
          // kind is still passed to useItem but starts nothing.
          switch (this.itemId / 100) {
            case 1:
              this.actionType = 3;
              this.inBattle = true;
              this.menuState = -1;
              this.introPending = false;
              break;
            case 2:
              this.actionType = 2;
              this.menuState = 1;
              this.introPending = false;
              break;
          }
          // The cursor returns to the top after every use, so it stays in range if the list got
          // shorter.
          this.itemIndex = 0;
        }
        break;
      case 4:
        // Rewards are handed out only for one or two enemies. Each enemy's damage value is added
        // to exp, and every entry of its minions array is given to the player as an item.
        switch (this.sprites.length) {
          case 1:
            GameLogic.player.exp += this.sprites[0].damage;
            if (this.sprites[0].minions != null) {
              for (int i = 0; i < this.sprites[0].minions.length; i++) {
                GameLogic.player.addItem(this.sprites[0].minions[i]);
              }
            }
            break;
          case 2:
            GameLogic.player.exp += this.sprites[0].damage + this.sprites[1].damage;
            for (int enemy = 0; enemy < 2; enemy++) {
              if (this.sprites[enemy].minions != null) {
                for (int drop = 0; drop < this.sprites[enemy].minions.length; drop++) {
                  GameLogic.player.addItem(this.sprites[enemy].minions[drop]);
                }
              }
            }
            break;
        }
        // Same order as the escape path: finish painting first, then release the battle state.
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
        // Exit menu choices: 0 reloads the saved game, 1 restarts from map level 2, 2 quits the
        // MIDlet.
        switch (this.exitIndex) {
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
            // On restart the player, map and sprites are reset and the dialog images reloaded, and
            // only then is level 2 set and the stage changed. If an image fails to load, the
            // restart still goes ahead.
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
            GameLogic.map.mapLevel = 2;
            this.game.changeStage(2);
            if (MenuCanvas.musicOn) {
              this.game.bgMusic.play();
            }
            break;
          case 2:
            // Both music players are unloaded before notifyDestroyed, since the MIDlet ends right
            // after.
            this.game.bgMusic.unload();
            this.menuHandler.unload();
            MainMidlet.midlet.notifyDestroyed();
            break;
        }
        break;
    }
  }

}
