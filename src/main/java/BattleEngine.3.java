import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds battle animation state and images; paint2 renders one frame of it.
 */
public final class BattleEngine {
    private int selType = 0;
    private int phase = 0;
    private byte paint = 0;
    /**
     * At -1 no skillMode case matches, so paint 1 draws nothing until a mode is set.
     */
    private byte skillMode = -1;
    private int itemEffect = 0;
    private int p_state = 0;
    private NpcSprite[] monster = null;
    /**
     * SCW and SCH bound the clear. They start at 0, which clears nothing.
     */
    private int SCW = 0;
    private int SCH = 0;
    /**
     * left and top are the base position for the relative offsets. Skill background cells ignore
     * them and use fixed coordinates.
     */
    private int left = 145;
    private int top = 150;
    private int k_state = 0;
    private Image monsterBg = null;
    private Image healEff = null;
    private Image skillArt = null;
    private Image monster_All = null;
    private Image[] magicImages = null;
    /**
     * charBg is static, so every instance draws the same image.
     */
    public static Image charBg = null;
    public static Image charBgAlt = null;
    /**
     * 16777215 is 0xFFFFFF, white. It is the fill used for every full-screen clear.
     */
    private int BGcolor = 16777215;

    // Draws the current animation frame; k_state picks the cell inside each strip image.
    private void paint2(Graphics g) {
        // Each frame works the same way: setClip opens a window the size of one cell, then
        // drawImage shifts the whole strip image so that only the chosen cell falls inside that
        // window. The cell's offset in the strip is the clip origin minus the image origin. Anchor
        // 0 is treated by MIDP as TOP|LEFT. Values of paint, p_state, skillMode, itemEffect or
        // k_state that no case covers draw nothing. The clip is never restored, so after return it
        // is whatever the last setClip left.
        switch (this.paint) {
            case 0:
                // paint 0 also does not clear first. Each frame draws over the previous content,
                // and p_state selects the row of monsterBg while k_state selects the column.
                switch (this.p_state) {
                    case 0:
                        switch (this.k_state) {
                            case 0:
                                g.setClip(this.left, this.top - 10, 46, 42);
                                g.drawImage(this.monsterBg, this.left, this.top - 10, 0);
                                break;
                            case 1:
                                g.setClip(this.left - 30, this.top + 8, 16, 16);
                                g.drawImage(charBg, this.left - 30, this.top + 8, 0);
                                g.setClip(this.left - 25, this.top - 10, 74, 42);
                                // The clip starts at left - 25 and the image at left - 71, so the
                                // strip is read from x offset 46: the second cell, 74 wide. The
                                // first cell is 0..46 and this one is 46..120.
                                g.drawImage(this.monsterBg, this.left - 71, this.top - 10, 0);
                                break;
                            case 2:
                                g.setClip(this.left - 30, this.top + 8, 16, 16);
                                // charBg is a strip of 16x16 cells. Drawing it at left - 46 with
                                // the clip at left - 30 shows its second cell, at offset 16.
                                g.drawImage(charBg, this.left - 46, this.top + 8, 0);
                                g.setClip(this.left - 25, this.top - 10, 75, 42);
                                // The image is shifted by 145 against a clip at left - 25, giving
                                // x offset 120, the third cell (75 wide, 120..195).
                                g.drawImage(this.monsterBg, this.left - 145, this.top - 10, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (this.k_state) {
                            case 0:
                                g.setClip(this.left, this.top - 10, 46, 42);
                                // p_state chooses the row of monsterBg. The clip stays at top - 10
                                // and the image moves to top - 55, so rows are read from y offset
                                // 45, height 42. Row 0 is at offset 0.
                                g.drawImage(this.monsterBg, this.left, this.top - 55, 0);
                                break;
                            case 1:
                                g.setClip(this.left - 30, this.top + 8, 16, 16);
                                g.drawImage(charBg, this.left - 30, this.top + 8, 0);
                                g.setClip(this.left - 25, this.top - 10, 74, 42);
                                g.drawImage(this.monsterBg, this.left - 71, this.top - 55, 0);
                                break;
                            case 2:
                                g.setClip(this.left - 30, this.top + 8, 16, 16);
                                g.drawImage(charBg, this.left - 46, this.top + 8, 0);
                                g.setClip(this.left - 25, this.top - 10, 75, 42);
                                g.drawImage(this.monsterBg, this.left - 145, this.top - 55, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.k_state) {
                            case 0:
                                g.setClip(this.left, this.top - 3, 46, 36);
                                // The row is at y offset 87 (clip top - 3 minus image top - 90)
                                // and is only 36 high, so the clip here is shorter than in the
                                // other rows.
                                g.drawImage(this.monsterBg, this.left, this.top - 90, 0);
                                break;
                            case 1:
                                g.setClip(this.left - 30, this.top + 8, 16, 16);
                                g.drawImage(charBg, this.left - 30, this.top + 8, 0);
                                g.setClip(this.left - 25, this.top - 3, 74, 36);
                                g.drawImage(this.monsterBg, this.left - 71, this.top - 90, 0);
                                break;
                            case 2:
                                g.setClip(this.left - 30, this.top + 8, 16, 16);
                                g.drawImage(charBg, this.left - 46, this.top + 8, 0);
                                g.setClip(this.left - 25, this.top - 3, 75, 36);
                                g.drawImage(this.monsterBg, this.left - 145, this.top - 90, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        switch (this.k_state) {
                            case 0:
                                g.setClip(this.left, this.top - 8, 46, 40);
                                // Row 3 is at y offset 123 (top - 8 minus top - 131) and is 40
                                // high.
                                g.drawImage(this.monsterBg, this.left, this.top - 131, 0);
                                break;
                            case 1:
                                // In row 3 two charBg sprites are drawn at different spots. This
                                // one shows cell 1 (clip left - 25, image left - 41) and the next
                                // one shows cell 0. Frame 2 swaps the cells between the two spots.
                                g.setClip(this.left - 25, this.top + 2, 16, 16);
                                g.drawImage(charBg, this.left - 41, this.top + 2, 0);
                                g.setClip(this.left - 32, this.top + 10, 16, 16);
                                g.drawImage(charBg, this.left - 32, this.top + 10, 0);
                                g.setClip(this.left - 25, this.top - 8, 74, 40);
                                g.drawImage(this.monsterBg, this.left - 71, this.top - 131, 0);
                                break;
                            case 2:
                                g.setClip(this.left - 32, this.top + 2, 16, 16);
                                g.drawImage(charBg, this.left - 32, this.top + 2, 0);
                                g.setClip(this.left - 25, this.top + 10, 16, 16);
                                g.drawImage(charBg, this.left - 41, this.top + 10, 0);
                                g.setClip(this.left - 25, this.top - 8, 75, 40);
                                g.drawImage(this.monsterBg, this.left - 146, this.top - 131, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (this.skillMode) {
                    case 0:
                        switch (this.k_state) {
                            case 0:
                                // Skill and item frames repaint from scratch. The screen is
                                // cleared, then the background cell, then the monsters, then the
                                // effect on top, so each later layer covers the earlier ones.
                                g.setColor(this.BGcolor);
                                // The clip must be widened to the whole screen before the fill, or
                                // fillRect would only clear the window left from the previous
                                // frame. If SCW or SCH is still 0 the clip is empty and nothing is
                                // cleared.
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(145, 147, 46, 36);
                                // Skill frames use fixed coordinates rather than left/top. Clip y
                                // 147 minus image y 60 gives row offset 87 and height 36, the same
                                // row p_state 2 uses.
                                g.drawImage(this.monsterBg, 145, 60, 0);
                                // selType must be a valid index into monster, and that entry must
                                // be non-null. The clip still active at this call is the
                                // background cell window.
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(145, 140, 46, 42);
                                // Clip y 140 minus image y 95 gives row offset 45, height 42.
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left, this.top, 64, 80);
                                // skillArt is a strip of 64x80 cells. Offsets 0, 64 and 128 show
                                // cells 0, 1 and 2 over frames 1 to 3.
                                g.drawImage(this.skillArt, this.left, this.top, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                // The image is drawn at x 0 under a clip at x 120, which selects
                                // the column at offset 120 (width 75).
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left, this.top, 64, 80);
                                g.drawImage(this.skillArt, this.left - 64, this.top, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left, this.top, 64, 80);
                                g.drawImage(this.skillArt, this.left - 128, this.top, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        switch (this.k_state) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(145, 147, 46, 36);
                                g.drawImage(this.monsterBg, 145, 60, 0);
                                // Only entries whose active flag is false are drawn here. Every
                                // entry must be non-null or the loop throws NullPointerException.
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(145, 140, 46, 42);
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(this.left, this.top, 82, 86);
                                // monster_All is a strip of 82x86 cells, and this frame shows cell
                                // 0.
                                g.drawImage(this.monster_All, this.left, this.top, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(this.left - 10, this.top + 10, 82, 86);
                                // The clip moves 10 left and 10 down. The image sits 92 left of
                                // the original position, so the cell offset is 82, which is cell
                                // 1.
                                g.drawImage(this.monster_All, this.left - 92, this.top + 10, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(this.left - 20, this.top + 20, 82, 86);
                                // Offset 184 - 20 = 164 gives cell 2. Each frame the effect drifts
                                // another 10 pixels left and down.
                                g.drawImage(this.monster_All, this.left - 184, this.top + 20, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (this.k_state) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(145, 147, 46, 36);
                                g.drawImage(this.monsterBg, 145, 60, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(145, 140, 46, 42);
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(145, 140, 46, 42);
                                g.drawImage(this.monsterBg, 145, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 73, 176, 47);
                                // magicImages[0] is shown in three bands over frames 2 to 4. This
                                // band is rows 0..47, drawn unshifted at y 73.
                                g.drawImage(this.magicImages[0], 30, 73, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 32);
                                // The clip at y 80 with the image at y 33 reads rows 47..79
                                // (height 32) of magicImages[0].
                                g.drawImage(this.magicImages[0], 30, 33, 0);
                                break;
                            case 4:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 98, 176, 4);
                                // The clip at y 98 with the image at y 19 reads rows 79..83: a
                                // 4-pixel strip, the last band.
                                g.drawImage(this.magicImages[0], 30, 19, 0);
                                break;
                            case 5:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                // From frame 5 on, magicImages[k_state - 4] is drawn whole inside
                                // a 176x148 window at (30, 80). Frames 5 to 12 therefore need
                                // magicImages to hold at least 9 entries, and none of them may be
                                // null.
                                g.drawImage(this.magicImages[1], 30, 80, 0);
                                break;
                            case 6:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.magicImages[2], 30, 80, 0);
                                break;
                            case 7:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.magicImages[3], 30, 80, 0);
                                break;
                            case 8:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.magicImages[4], 30, 80, 0);
                                break;
                            case 9:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.magicImages[5], 30, 80, 0);
                                break;
                            case 10:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.magicImages[6], 30, 80, 0);
                                break;
                            case 11:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.magicImages[7], 30, 80, 0);
                                break;
                            case 12:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                g.setClip(30, 80, 176, 148);
                                g.drawImage(this.magicImages[8], 30, 80, 0);
                                break;
                            case 13:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                g.setClip(120, 140, 75, 42);
                                g.drawImage(this.monsterBg, 0, 95, 0);
                                for (int i = 0; i < this.monster.length; i++) {
                                    if (!this.monster[i].active) {
                                        this.monster[i].drawState(this.monster[i].type, g);
                                    }
                                }
                                // The last frame of this skill redraws only the background and
                                // monsters, which leaves no effect on screen.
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
                // Codes 201 and 202 draw identical frames. No monsterBg is drawn here, so the
                // monster appears on the plain background colour.
                switch (this.itemEffect) {
                    case 201:
                        switch (this.k_state) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                // healEff is a 2x2 grid of 40x40 cells. Frame 0 shows (0,0), frame
                                // 1 shifts x by 40, frame 2 shifts y by 40, and frame 3 shifts
                                // both.
                                g.drawImage(this.healEff, this.left + 8, this.top - 8, 0);
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                g.drawImage(this.healEff, this.left - 32, this.top - 8, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                g.drawImage(this.healEff, this.left + 8, this.top - 48, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                g.drawImage(this.healEff, this.left - 32, this.top - 48, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 202:
                        switch (this.k_state) {
                            case 0:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                g.drawImage(this.healEff, this.left + 8, this.top - 8, 0);
                                break;
                            case 1:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                g.drawImage(this.healEff, this.left - 32, this.top - 8, 0);
                                break;
                            case 2:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                g.drawImage(this.healEff, this.left + 8, this.top - 48, 0);
                                break;
                            case 3:
                                g.setColor(this.BGcolor);
                                g.setClip(0, 0, this.SCW, this.SCH);
                                g.fillRect(0, 0, this.SCW, this.SCH);
                                this.monster[this.selType].drawState(this.monster[this.selType].type, g);
                                g.setClip(this.left + 8, this.top - 8, 40, 40);
                                g.drawImage(this.healEff, this.left - 32, this.top - 48, 0);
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
                // paint 3 does not clear the screen. It draws only the top-row healEff cells (0
                // then 1) over whatever is already there.
                switch (this.k_state) {
                    case 0:
                        g.setClip(this.left + 8, this.top - 8, 40, 40);
                        g.drawImage(this.healEff, this.left + 8, this.top - 8, 0);
                        break;
                    case 1:
                        g.setClip(this.left + 8, this.top - 8, 40, 40);
                        g.drawImage(this.healEff, this.left - 32, this.top - 8, 0);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
