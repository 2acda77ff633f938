import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle renderer for a MIDP canvas. It holds the images, cursors and state flags that paint
 * reads, and paint in turn moves some animation counters forward.
 */
public final class BattleEngine {
    private int menuCursor;
    private int itemCursor;
    private int activeSlot;
    private int hitCount;
    private int comboCount;
    private int counter;
    private byte mode;
    /**
     * Starts at -1, which matches neither level checked for the area damage number, so until it is
     * set, damage is drawn over the targeted enemy.
     */
    private byte skillLevel = -1;
    private int frameCount;
    private GameLogic game;
    private NpcSprite[] sprites;
    private int screenWidth;
    private int screenHeight;
    /**
     * Default player anchor. The intro's last frame draws a second cell at these same coordinates
     * as literals rather than reading the fields, so moving the anchor does not move that cell.
     */
    private int anchorX = 145;
    private int anchorY = 150;
    private int animFrame2;
    /**
     * Shared text scratch. Each string is appended, copied into charBuffer, drawn, then deleted,
     * so the buffer is empty again for the next one; dropping a delete makes the next string draw
     * with this one in front of it. charBuffer must be at least as long as the longest string
     * drawn, or getChars throws IndexOutOfBoundsException.
     */
    private StringBuffer messageBuffer;
    private char[] charBuffer;
    private String[][] animationTable;
    private int[] expectedKeys;
    private Image bkImage;
    private Image hudFrame;
    private Image barFill;
    private Image barFrame;
    private Image bottomBackground;
    private Image fontImage;
    private Image spriteSheet;
    private Image effectImage;
    private Image auxEffectImage;
    private Image faceImage;
    private Image cornerImage;
    private Image cornerIcon;
    private Image gemIcon;
    private Image cursorImage;
    public static Image backgroundImage2;
    public static Image cursorHighlight;
    private boolean inBattle;
    private boolean firstRound = true;
    private boolean introPending = true;
    private boolean guessing;
    public static boolean buttonPressed;
    private boolean flashing;
    public boolean attackRequested;
    private boolean bonusKeyOk;
    private boolean attacking;
    public boolean animating;
    private byte actionType;
    private boolean comboDone;
    private byte animFrame;
    private int comboStep;
    public MusicPlayer menuHandler;

    /**
     * Draws one frame in one of three exclusive states. Outside battle and not animating, it
     * paints the field view plus the overlay chosen by counter: 0 command menu, 1 target choice, 2
     * skill list, 3 item list, 4 loot panel, 5 end screen. In battle it paints the fight, and
     * while animating it paints the cutscene chosen by actionType. Almost every image is drawn by
     * clipping to one cell and then drawing the whole sheet shifted so that cell lands under the
     * clip, so a clip and its drawImage must always be changed together. Anchor 0 is top-left in
     * MIDP; 65 is HCENTER|BASELINE.
     */
    public final void paint(Graphics graphics) {
        if (!this.inBattle && !this.animating) {
            // The background is clipped to the top 252 rows, and the bottom strip is placed at
            // bkImage's own height. The two meet without gap or overlap only while bkImage is 252
            // rows tall.
            graphics.setClip(0, 0, this.screenWidth, 252);
            graphics.drawImage(this.bkImage, 0, 0, 0);

            graphics.setClip(0, this.bkImage.getHeight(), this.screenWidth, 68);
            graphics.drawImage(this.bottomBackground, 0, this.bkImage.getHeight(), 0);

            graphics.setClip(this.screenWidth - 90, 0, 90, 20);
            graphics.drawImage(this.hudFrame, this.screenWidth - 90, 0, 0);
            // Bar width is hp*63/maxHp pixels out of 63; e.g. hp 30 with maxHp 120 gives 15. maxHp
            // and maxMp must be non-zero or the division throws ArithmeticException. An hp above
            // maxHp widens the clip past the 63px track.
            graphics.setClip(this.screenWidth - 87, 5, GameLogic.player.hp * 63 / GameLogic.player.maxHp, 4);
            graphics.drawImage(this.barFill, this.screenWidth - 87, 5, 0);
            graphics.setClip(this.screenWidth - 87, 12, GameLogic.player.mp * 63 / GameLogic.player.maxMp, 4);
            // The MP clip starts at y 12 but barFill is drawn from y 8, so rows 4-7 of the image
            // show here. The HP bar above shows rows 0-3 of the same image.
            graphics.drawImage(this.barFill, this.screenWidth - 87, 8, 0);

            // idle frame: two columns of 57px, rows of 32px
            graphics.setClip(this.anchorX, this.anchorY, 57, 32);
            // Worked example: animFrame2 6 gives column 6/2%2 = 1 (x shift 57) and row 6/4 = 1 (y
            // shift 32). Each cell stays for two values of animFrame2, and a new row starts every
            // four.
            graphics.drawImage(this.spriteSheet, this.anchorX - this.animFrame2 / 2 % 2 * 57, this.anchorY - (this.animFrame2 / 4 << 5), 0);
            switch (this.counter) {
                case 0:
                    // Menu panel 50x84 centred on screen; on a 240x320 screen it sits at (95,118).
                    // The border is a 60x94 rectangle filled first, so the panel fill leaves a 5px
                    // frame around it.
                    final int n2 = (this.screenWidth - 50) / 2;
                    final int n3 = (this.screenHeight - 84) / 2;
                    // Only one or two enemies are handled; any other sprites length paints no
                    // enemy under the overlay.
                    switch (this.sprites.length) {
                        case 1:
                            // talking and hidden are cleared on every repaint before drawing, so
                            // behind the menu the enemy is drawn in its plain state.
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
                            // This divides by the enemy's current hp, so hp must be non-zero
                            // whenever the enemy bar is painted, or an ArithmeticException is
                            // thrown.
                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            int n5;
                            for (n5 = 0; n5 < this.sprites.length; ++n5) {
                                // With two enemies, only entries whose active flag is false are
                                // painted. The index, not a running count, picks the row (0 at y
                                // 255, 1 at y 275), so a lone remaining enemy keeps its own row.
                                if (!this.sprites[n5].active) {
                                    this.sprites[n5].talking = false;
                                    this.sprites[n5].hidden = false;
                                    switch (n5) {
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
                                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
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
                                            graphics.setClip(141, 282, this.sprites[1].maxHp * 63 / this.sprites[1].hp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    graphics.fillRect(n2 - 5, n3 - 5, 60, 94);
                    graphics.setColor(16443821);
                    graphics.fillRect(n2, n3, 50, 84);
                    // Four 12px labels are stacked in fontImage. Label n6 is placed 22px apart on
                    // screen by shifting the image up n6*12, so its nth strip lands in the 24x12
                    // clip. Example: n6 2 clips from y n3+49 and draws fontImage from n3+25.
                    for (int n6 = 0; n6 < 4; ++n6) {
                        graphics.setClip(n2 + 15, n3 + 5 + n6 * 22, 24, 12);
                        graphics.drawImage(this.fontImage, n2 + 15, n3 + 5 + n6 * 22 - n6 * 12, 0);
                    }
                    // menuCursor 0-3 places the cursor 10px left of the panel beside each of the
                    // four labels.
                    graphics.setClip(n2 - 10, n3 + 6 + this.menuCursor * 21, 24, 13);
                    graphics.drawImage(this.cursorImage, n2 - 10, n3 + 6 + this.menuCursor * 21, 0);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    // Left softkey corner. The clip is the bottom 18 rows and cornerImage is drawn
                    // from 36 above the bottom, so its rows 18-35 show. The icon clip starts 15
                    // above the bottom with the image drawn from 39 above, showing cornerIcon rows
                    // 24-35.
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
                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            // Cursor cell: the clip starts at x 90 while the image starts at 66,
                            // so the second 24px column of cursorImage shows, 13px tall. With one
                            // enemy it sits at a fixed spot.
                            graphics.setClip(90, 165, 24, 13);
                            graphics.drawImage(this.cursorImage, 66, 165, 0);
                            break;
                        case 2:
                            int n7;
                            for (n7 = 0; n7 < this.sprites.length; ++n7) {
                                if (!this.sprites[n7].active) {
                                    this.sprites[n7].talking = false;
                                    this.sprites[n7].hidden = false;
                                    switch (n7) {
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
                                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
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
                                            graphics.setClip(141, 282, this.sprites[1].maxHp * 63 / this.sprites[1].hp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            // With two enemies the cursor moves 65px per activeSlot from y 132;
                            // activeSlot 1 puts it at y 197.
                            graphics.setClip(90, 132 + this.activeSlot * 65, 24, 13);
                            graphics.drawImage(this.cursorImage, 66, 132 + this.activeSlot * 65, 0);
                            break;
                    }
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    graphics.setClip(this.screenWidth - 32, this.screenHeight - 18, 32, 18);
                    // The right softkey uses other cells: cornerImage rows 0-17, and cornerIcon
                    // rows 48-59 (clip 15 above the bottom, image drawn from 63 above).
                    graphics.drawImage(this.cornerImage, this.screenWidth - 32, this.screenHeight - 18, 0);
                    graphics.setClip(this.screenWidth - 29, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, this.screenWidth - 29, this.screenHeight - 63, 0);
                    break;
                case 2:
                    // Skill panel 150x80 centred. Names are drawn 25px apart and hitCount moves
                    // the cursor in the same 25px steps. Only entries 0-2 start inside the 80px
                    // panel, and player.names must hold at least skillCount entries.
                    final int n8 = (this.screenWidth - 150) / 2;
                    final int n9 = (this.screenHeight - 80) / 2;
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
                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            int n10;
                            for (n10 = 0; n10 < this.sprites.length; ++n10) {
                                if (!this.sprites[n10].active) {
                                    this.sprites[n10].talking = false;
                                    this.sprites[n10].hidden = false;
                                    switch (n10) {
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
                                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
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
                                            graphics.setClip(141, 282, this.sprites[1].maxHp * 63 / this.sprites[1].hp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    graphics.fillRect(n8 - 5, n9 - 5, 160, 90);
                    graphics.setColor(16443821);
                    graphics.fillRect(n8, n9, 150, 80);
                    for (int n11 = 0; n11 < GameLogic.player.skillCount(); ++n11) {
                        // 255 is pure blue in the 0xRRGGBB form used by setColor.
                        graphics.setColor(255);
                        this.messageBuffer.append(GameLogic.player.names[n11]);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n8 + 10, n9 + 5 + n11 * 25, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                    }
                    graphics.setClip(n8 - 20, n9 + 6 + this.hitCount * 25, 24, 13);
                    graphics.drawImage(this.cursorImage, n8 - 20, n9 + 6 + this.hitCount * 25, 0);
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
                    // Item panel 180x120. Five 24px rows of icon, name and uses/rank fit; longer
                    // lists scroll.
                    final int n12 = (this.screenWidth - 180) / 2;
                    final int n13 = (this.screenHeight - 120) / 2;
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
                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            int n14;
                            for (n14 = 0; n14 < this.sprites.length; ++n14) {
                                if (!this.sprites[n14].active) {
                                    this.sprites[n14].talking = false;
                                    this.sprites[n14].hidden = false;
                                    switch (n14) {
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
                                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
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
                                            graphics.setClip(141, 282, this.sprites[1].maxHp * 63 / this.sprites[1].hp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    graphics.fillRect(n12 - 5, n13 - 5, 190, 130);
                    graphics.setColor(16443821);
                    graphics.fillRect(n12, n13, 180, 120);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    graphics.setClip(this.screenWidth - 32, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, this.screenWidth - 32, this.screenHeight - 18, 0);
                    graphics.setClip(this.screenWidth - 29, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, this.screenWidth - 29, this.screenHeight - 63, 0);
                    // With no items only the empty panel and softkeys show. Both list branches end
                    // with break, which leaves the counter switch.
                    if (GameLogic.player.items.size() > 0) {
                        // past the fifth entry the list scrolls so the cursor stays on the last row
                        if (this.itemCursor > 4) {
                            // Example: itemCursor 7 shows items 3 to 7 on rows 0-4, so the
                            // selected item is on row 4 and the cursor is pinned at 96 = 4*24. The
                            // size check ends the loop early if itemCursor is past the end of the
                            // list.
                            for (int n15 = this.itemCursor - 4; n15 < GameLogic.player.items.size() && n15 <= this.itemCursor; ++n15) {
                                graphics.setClip(n12 + 10, n13 + 2 + (n15 - this.itemCursor + 4) * 24, 20, 20);
                                // gemIcon is a grid of 20px cells: kind picks the column and
                                // special picks the row.
                                graphics.drawImage(this.gemIcon, n12 + 10 - ((ShopItem) GameLogic.player.items.elementAt(n15)).kind * 20, n13 + 2 - ((ShopItem) GameLogic.player.items.elementAt(n15)).special * 20 + (n15 - this.itemCursor + 4) * 24, 0);
                                graphics.setClip(n12 - 14, n13 + 5 + 96, 24, 13);
                                graphics.drawImage(this.cursorImage, n12 - 14, n13 + 5 + 96, 0);
                                graphics.setColor(3355443);
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                this.messageBuffer.append(((ShopItem) GameLogic.player.items.elementAt(n15)).name);
                                this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n12 + 35, n13 + 4 + (n15 - this.itemCursor + 4) * 24, 0);
                                this.messageBuffer.delete(0, this.messageBuffer.length());
                                graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                // Shown as "uses/rank" at x+150, after the name.
                                this.messageBuffer.append(((ShopItem) GameLogic.player.items.elementAt(n15)).uses + "/" + ((ShopItem) GameLogic.player.items.elementAt(n15)).rank);
                                this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n12 + 150, n13 + 4 + (n15 - this.itemCursor + 4) * 24, 0);
                                this.messageBuffer.delete(0, this.messageBuffer.length());
                            }
                            break;
                        }
                        // While itemCursor is 4 or less, the first five items show unscrolled and
                        // the cursor moves 24px per step.
                        for (int n16 = 0; n16 < GameLogic.player.items.size() && n16 < 5; ++n16) {
                            graphics.setClip(n12 + 10, n13 + 2 + n16 * 24, 20, 20);
                            graphics.drawImage(this.gemIcon, n12 + 10 - ((ShopItem) GameLogic.player.items.elementAt(n16)).kind * 20, n13 + 2 - ((ShopItem) GameLogic.player.items.elementAt(n16)).special * 20 + n16 * 24, 0);
                            graphics.setClip(n12 - 14, n13 + 5 + this.itemCursor * 24, 24, 13);
                            graphics.drawImage(this.cursorImage, n12 - 14, n13 + 5 + this.itemCursor * 24, 0);
                            graphics.setColor(3355443);
                            // The clip begins at the text's own origin, so nothing left of n12+35
                            // or above this row is touched by the name.
                            graphics.setClip(n12 + 35, n13 + 4 + n16 * 24, this.screenWidth, this.screenHeight);
                            this.messageBuffer.append(((ShopItem) GameLogic.player.items.elementAt(n16)).name);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n12 + 35, n13 + 4 + n16 * 24, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            graphics.setClip(n12 + 130, n13 + 4 + n16 * 24, this.screenWidth, this.screenHeight);
                            this.messageBuffer.append(((ShopItem) GameLogic.player.items.elementAt(n16)).uses + "/" + ((ShopItem) GameLogic.player.items.elementAt(n16)).rank);
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n12 + 150, n13 + 4 + n16 * 24, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                        }
                        break;
                    }
                    break;
                case 4:
                    // Loot panel 195x195 centred. The heading is centred at n17+98, about halfway
                    // across, with its baseline 5px above the panel.
                    final int n17 = (this.screenWidth - 195) / 2;
                    final int n18 = (this.screenHeight - 195) / 2;
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(13934378);
                    graphics.fillRect(n17 - 5, n18 - 5, 205, 205);
                    graphics.setColor(16443821);
                    graphics.fillRect(n17, n18, 195, 195);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    graphics.setColor(16776960);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.messageBuffer.append("\u6218\u5229\u54c1");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 98, n18 - 5, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    switch (this.sprites.length) {
                        case 1:
                            // With one enemy and attackRequested set, the message depends on the
                            // map level. Levels outside 3-6 show only the heading.
                            if (this.attackRequested) {
                                switch (GameLogic.map.mapLevel) {
                                    case 3:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u83b7\u5f97\u84dd\u8272\u6c34\u6676\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                    case 4:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u83b7\u5f97\u91d1\u8272\u6c34\u6676\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u83b7\u5f97\u4e09\u6212\u9057\u7559\u4fe1\u4ef6\uff1a");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 27, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u53ef\u6076\u7684\u5bb6\u4f19\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 52, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u6211\u5728\u8001\u7a9d\u7b49\u4f60\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 77, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        this.messageBuffer.append("\u6709\u672c\u4e8b\u5c31\u6765\u6551\u5c0f\u4e2b\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 102, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                    case 5:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u9ed1\u4fa0\u4f50\u7f57\u4e07\u5c81\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                    case 6:
                                        graphics.setColor(3355443);
                                        this.messageBuffer.append("\u83b7\u5f97\u7eff\u8272\u6c34\u6676\uff01");
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 2, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        break;
                                }
                            } else {
                                graphics.setColor(3355443);
                                // Otherwise the gold line uses the enemy's damage field as the
                                // amount. Each entry of its minions array is listed as icon, name
                                // and a fixed "x1", in rows 35px apart. A null minions array lists
                                // nothing.
                                this.messageBuffer.append("\u83b7\u5f97" + this.sprites[0].damage + "\u4e2a\u91d1\u5e01");
                                this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 2, 0);
                                this.messageBuffer.delete(0, this.messageBuffer.length());
                                if (this.sprites[0].minions != null) {
                                    for (int n19 = 0; n19 < this.sprites[0].minions.length; ++n19) {
                                        graphics.setClip(n17 + 5, n18 + 35 + n19 * 35, 20, 20);
                                        // The icon column is kind*20; the row offset is special
                                        // shifted left by 4, i.e. 16px per step.
                                        graphics.drawImage(this.gemIcon, n17 + 5 - this.sprites[0].minions[n19].kind * 20, n18 + 35 - (this.sprites[0].minions[n19].special << 4) + n19 * 35, 0);
                                        graphics.setColor(3355443);
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        this.messageBuffer.append(this.sprites[0].minions[n19].name);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 35, n18 + 35 + n19 * 35, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                        this.messageBuffer.append("x" + 1);
                                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 170, n18 + 35 + n19 * 35, 0);
                                        this.messageBuffer.delete(0, this.messageBuffer.length());
                                    }
                                }
                                break;
                            }
                            break;
                        case 2:
                            int n20 = 0;
                            graphics.setColor(3355443);
                            // With two enemies the gold shown is the sum of both damage values.
                            this.messageBuffer.append("\u83b7\u5f97" + (this.sprites[0].damage + this.sprites[1].damage) + "\u4e2a\u91d1\u5e01");
                            this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                            graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 5, n18 + 2, 0);
                            this.messageBuffer.delete(0, this.messageBuffer.length());
                            if (this.sprites[0].minions != null) {
                                for (int n21 = 0; n21 < this.sprites[0].minions.length; ++n21) {
                                    graphics.setClip(n17 + 5, n18 + 35 + n21 * 35, 20, 20);
                                    graphics.drawImage(this.gemIcon, n17 + 5 - this.sprites[0].minions[n21].kind * 20, n18 + 35 - (this.sprites[0].minions[n21].special << 4) + n21 * 35, 0);
                                    graphics.setColor(3355443);
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append(this.sprites[0].minions[n21].name);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 35, n18 + 35 + n21 * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append("x" + 1);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 170, n18 + 35 + n21 * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                }
                                // The second enemy's drops are pushed down 24px for each entry of
                                // the first list. With no first list they start on the same rows
                                // as the first enemy's would.
                                n20 = this.sprites[0].minions.length * 24;
                            }
                            if (this.sprites[1].minions != null) {
                                for (int n22 = 0; n22 < this.sprites[1].minions.length; ++n22) {
                                    graphics.setClip(n17 + 5, n20 + n18 + 35 + n22 * 35, 20, 20);
                                    graphics.drawImage(this.gemIcon, n17 + 5 - this.sprites[1].minions[n22].kind * 20, n20 + n18 + 35 - (this.sprites[1].minions[n22].special << 4) + n22 * 35, 0);
                                    graphics.setColor(3355443);
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append(this.sprites[1].minions[n22].name);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 35, n20 + n18 + 35 + n22 * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                                    this.messageBuffer.append("x" + 1);
                                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n17 + 170, n20 + n18 + 35 + n22 * 35, 0);
                                    this.messageBuffer.delete(0, this.messageBuffer.length());
                                }
                                // The break inside the if and the one after it both leave the
                                // length switch, so either path ends the loot panel.
                                break;
                            }
                            break;
                    }
                    break;
                case 5:
                    // End screen: black fill, four title glyphs in a 2x2 block at centre ±20 on y
                    // 30 and 60, then three options centred on baselines 100, 140 and 180.
                    // comboCount 0-2 picks the option, and the cursor top sits 15px above each
                    // baseline (85, 125, 165).
                    final int n23 = this.screenWidth / 2;
                    graphics.setColor(0);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(16711680);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.messageBuffer.append("\u6e38");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n23 - 20, 30, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u620f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n23 + 20, 30, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u7ed3");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n23 - 20, 60, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u675f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n23 + 20, 60, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    graphics.setColor(16711935);
                    this.messageBuffer.append("\u8bfb\u53d6\u8bb0\u5f55");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n23, 100, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u91cd\u65b0\u6e38\u620f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n23, 140, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    this.messageBuffer.append("\u9000\u51fa\u6e38\u620f");
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), n23, 180, 65);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    graphics.setClip(n23 - 70, 85 + this.comboCount * 40, 24, 13);
                    graphics.drawImage(this.cursorImage, n23 - 70, 85 + this.comboCount * 40, 0);
                    graphics.setClip(0, this.screenHeight - 18, 32, 18);
                    graphics.drawImage(this.cornerImage, 0, this.screenHeight - 36, 0);
                    graphics.setClip(1, this.screenHeight - 15, 27, 12);
                    graphics.drawImage(this.cornerIcon, 1, this.screenHeight - 39, 0);
                    break;
            }
        } else if (this.inBattle && !this.animating) {
            graphics.setClip(0, 0, this.screenWidth, 252);
            graphics.drawImage(this.bkImage, 0, 0, 0);
            graphics.setClip(0, this.bkImage.getHeight(), this.screenWidth, 68);
            graphics.drawImage(this.bottomBackground, 0, this.bkImage.getHeight(), 0);
            graphics.setClip(this.screenWidth - 90, 0, 90, 20);
            graphics.drawImage(this.hudFrame, this.screenWidth - 90, 0, 0);
            graphics.setClip(this.screenWidth - 87, 5, GameLogic.player.hp * 63 / GameLogic.player.maxHp, 4);
            graphics.drawImage(this.barFill, this.screenWidth - 87, 5, 0);
            graphics.setClip(this.screenWidth - 87, 12, GameLogic.player.mp * 63 / GameLogic.player.maxMp, 4);
            graphics.drawImage(this.barFill, this.screenWidth - 87, 8, 0);
            // Once firstRound is cleared this branch paints the round. While firstRound is still
            // set, introPending picks between the intro effect and the turn view with key prompts
            // further down.
            if (!this.firstRound) {
                // Flash effect in the fight, three frames. This path advances animFrame2 itself,
                // once per paint. On the third frame it resets animFrame2 to 0 and clears
                // flashing, so the effect lasts exactly three repaints and its speed follows the
                // repaint rate.
                if (this.flashing) {
                    switch (this.animFrame2) {
                        case 0:
                            graphics.setClip(this.anchorX, this.anchorY - 6, 37, 40);
                            graphics.drawImage(this.effectImage, this.anchorX, this.anchorY - 70, 0);
                            ++this.animFrame2;
                            break;
                        case 1:
                            // Each frame moves the 37x40 clip 10px right and shifts effectImage so
                            // a new part lands in it. Frame 0 shows image columns 0-36, frame 1
                            // columns 37-73, frame 2 columns 77-113. The y shift of 70 against a
                            // clip 6 above anchorY shows image rows 64-103.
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
                    // While attacking, comboStep is drawn as "-N" in red, 20px right of and 20px
                    // above the player anchor.
                    if (this.attacking) {
                        graphics.setColor(16711680);
                        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                        this.messageBuffer.append("-" + this.comboStep);
                        this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                        graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.anchorX + 20, this.anchorY - 20, 0);
                        this.messageBuffer.delete(0, this.messageBuffer.length());
                    }
                    // comboDone hides the player sprite; otherwise the sprite comes from the same
                    // two-column grid as outside battle.
                    if (!this.comboDone) {
                        graphics.setClip(this.anchorX, this.anchorY, 57, 32);
                        graphics.drawImage(this.spriteSheet, this.anchorX - this.animFrame2 / 2 % 2 * 57, this.anchorY - (this.animFrame2 / 4 << 5), 0);
                    }
                }
                // attackRequested draws only sprites[0], whatever the length of the array.
                if (this.attackRequested) {
                    sprites[0].drawState(sprites[0].type, graphics);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setColor(16777215);
                    this.messageBuffer.append(this.sprites[0].name);
                    this.messageBuffer.getChars(0, this.messageBuffer.length(), this.charBuffer, 0);
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), 10, 255, 0);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                    graphics.setClip(140, 260, 65, 7);
                    graphics.drawImage(this.barFrame, 140, 260, 0);
                    graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                    graphics.drawImage(this.barFill, 141, 262, 0);
                } else {
                    // Unlike the neighbouring branches, this one leaves talking and hidden as they
                    // are, so each enemy is drawn in whatever state was last set.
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
                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                            graphics.drawImage(this.barFill, 141, 262, 0);
                            break;
                        case 2:
                            int n24;
                            for (n24 = 0; n24 < this.sprites.length; ++n24) {
                                if (!this.sprites[n24].active) {
                                    switch (n24) {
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
                                            graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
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
                                            graphics.setClip(141, 282, this.sprites[1].maxHp * 63 / this.sprites[1].hp, 4);
                                            graphics.drawImage(this.barFill, 141, 282, 0);
                                            break;
                                    }
                                }
                            }
                            break;
                    }
                }
            } else if (this.introPending) {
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
                        graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                        graphics.drawImage(this.barFill, 141, 262, 0);
                        break;
                    case 2:
                        int n25;
                        for (n25 = 0; n25 < this.sprites.length; ++n25) {
                            if (!this.sprites[n25].active) {
                                this.sprites[n25].talking = false;
                                this.sprites[n25].hidden = false;
                                switch (n25) {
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
                                        graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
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
                                        graphics.setClip(141, 282, this.sprites[1].maxHp * 63 / this.sprites[1].hp, 4);
                                        graphics.drawImage(this.barFill, 141, 282, 0);
                                        break;
                                }
                            }
                        }
                        break;
                }
                // Intro frames 0 and 1 are the 63x32 cells at image rows 0 and 32 of column 0.
                // Frame 2 shows the cell starting at column 63 at the anchor, plus a second cell
                // at the fixed point (145,150). Drawing from (82,118) there shows image columns
                // 63-119, rows 32-63. Any other animFrame2 draws no effect.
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
                        graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
                        graphics.drawImage(this.barFill, 141, 262, 0);
                        break;
                    case 2:
                        int n26;
                        for (n26 = 0; n26 < this.sprites.length; ++n26) {
                            if (!this.sprites[n26].active) {
                                this.sprites[n26].talking = false;
                                this.sprites[n26].hidden = false;
                                switch (n26) {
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
                                        graphics.setClip(141, 262, this.sprites[0].maxHp * 63 / this.sprites[0].hp, 4);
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
                                        graphics.setClip(141, 282, this.sprites[1].maxHp * 63 / this.sprites[1].hp, 4);
                                        graphics.drawImage(this.barFill, 141, 282, 0);
                                        break;
                                }
                            }
                        }
                        break;
                }
                // Same three flash frames as in the round path above, but here animFrame2 is only
                // read, never advanced or reset. The player sprite is left to paint2 only when not
                // flashing.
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
                // The key prompt is drawn only while guessing with bonusKeyOk set; otherwise paint
                // ends here.
                if (!this.attacking) {
                    if (!this.guessing || !this.bonusKeyOk) {
                        return;
                    }
                    // mode 0 asks for two keys and mode 1 for four. Each 25px icon comes from
                    // column expectedKeys[i] of game.cursorImage, so expectedKeys needs at least 2
                    // or 4 entries. The row is centred horizontally: four keys span 100px drawn
                    // from (w-100)/2, 80px below the vertical centre.
                    switch (this.mode) {
                        case 0:
                            for (int n27 = 0; n27 < 2; ++n27) {
                                graphics.setClip((this.screenWidth - 50) / 2 + n27 * 25, (this.screenHeight - 25) / 2 + 80, 25, 25);
                                graphics.drawImage(this.game.cursorImage, (this.screenWidth - 50) / 2 + n27 * 25 - this.expectedKeys[n27] * 25, (this.screenHeight - 25) / 2 + 80, 0);
                            }
                            return;
                        case 1:
                            for (int n28 = 0; n28 < 4; ++n28) {
                                graphics.setClip((this.screenWidth - 100) / 2 + n28 * 25, (this.screenHeight - 25) / 2 + 80, 25, 25);
                                graphics.drawImage(this.game.cursorImage, (this.screenWidth - 100) / 2 + n28 * 25 - this.expectedKeys[n28] * 25, (this.screenHeight - 25) / 2 + 80, 0);
                            }
                            return;
                        case 2:
                            graphics.setClip((this.screenWidth - 25) / 2, (this.screenHeight - 25) / 2 + 80, 25, 25);
                            // mode 2 shows a face cell that changes every two animFrame values;
                            // animFrame 5 picks column 2, 50px into the image.
                            graphics.drawImage(this.faceImage, (this.screenWidth - 25) / 2 - this.animFrame / 2 * 25, (this.screenHeight - 25) / 2 + 80, 0);
                            return;
                        default:
                            return;
                    }
                } else {
                    // Area damage: mode 1 with skillLevel 1 or 2 draws one number near x w/2-30, y
                    // 160. Every other attack puts the number above the targeted enemy, so
                    // activeSlot must be a valid index into sprites here.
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
                    graphics.drawChars(this.charBuffer, 0, this.messageBuffer.length(), this.sprites[this.activeSlot].posX + 2, this.sprites[this.activeSlot].posY - 10, 0);
                    this.messageBuffer.delete(0, this.messageBuffer.length());
                }
            }
        } else if (this.animating) {
            // Cutscenes use actionType 0-2, each with its own row in animationTable. The dialog
            // strip is the bottom 65px, drawn from game.numberImage. Any other actionType value
            // paints nothing.
            switch (this.actionType) {
                case 0:
                    graphics.setClip(0, 0, this.screenWidth, 252);
                    graphics.drawImage(this.bkImage, 0, 0, 0);
                    graphics.setClip(0, this.screenHeight - 68, this.screenWidth, 65);
                    graphics.drawImage(this.game.numberImage, 0, this.screenHeight - 68, 0);
                    this.sprites[0].drawState(sprites[0].type, graphics);
                    this.paint2(graphics);
                    if (this.bonusKeyOk) {
                        for (int n29 = 0; n29 < 2; ++n29) {
                            graphics.setClip((this.screenWidth - 50) / 2 + n29 * 25, (this.screenHeight - 25) / 2 + 80, 25, 25);
                            // The shift n29*25 - n29*25 is 0, so both icons show the first cell of
                            // game.cursorImage.
                            graphics.drawImage(this.game.cursorImage, (this.screenWidth - 50) / 2 + n29 * 25 - n29 * 25, (this.screenHeight - 25) / 2 + 80, 0);
                        }
                    }
                    graphics.setClip(0, this.screenHeight - 65, this.screenWidth, 65);
                    graphics.setColor(0);
                    // The line shown is entry game.textIndex of this scene's row. Once textIndex
                    // reaches the row's length no line is drawn, but the continue prompt still is.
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
                    // Scene 1 starts from a black screen instead of the background.
                    graphics.setColor(0);
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    graphics.setClip(0, this.screenHeight - 68, this.screenWidth, 65);
                    graphics.drawImage(this.game.numberImage, 0, this.screenHeight - 68, 0);
                    this.sprites[0].drawState(sprites[0].type, graphics);
                    graphics.setClip(this.anchorX + 8, this.anchorY - 8, 40, 40);
                    // auxEffectImage: the 40x40 clip at (anchorX+8, anchorY-8) with the image
                    // drawn 32 left of the anchor shows its columns 40-79, rows 0-39.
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
                case 2:
                    graphics.setClip(0, 0, this.screenWidth, 252);
                    graphics.drawImage(this.bkImage, 0, 0, 0);
                    graphics.setClip(0, this.screenHeight - 68, this.screenWidth, 65);
                    graphics.drawImage(this.game.numberImage, 0, this.screenHeight - 68, 0);
                    this.sprites[0].drawState(sprites[0].type, graphics);
                    // Scene 2: frame 0 shows the player's first sprite cell, and frames 1-3 the
                    // same flash cells used in the fight. Other values show no player.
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
                    // With no shift, the first cell of faceImage shows.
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
}
