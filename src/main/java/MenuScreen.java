/*
 * Draws and drives an in-game menu for a Java ME game: the single `screen` code picks which page
 * `paint` renders and how `moveUp`, `moveDown`, `confirm` and `back` react. The input methods only
 * change cursors and `screen`. `paint` then reads them, together with player state held in
 * `GameLogic.player`, on the next repaint. Text is drawn by appending to a shared `StringBuffer`,
 * copying it into a shared char array, drawing, and emptying the buffer again. Many images are
 * strips, and a clip rectangle plus an offset draw position selects one frame. The shop pages use
 * a fixed catalogue of `ShopItem` objects built in the constructor, while the item, sell and skill
 * pages read the player's own collections.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    /**
     * Main-menu selection, 0 to 4; `moveUp` and `moveDown` wrap it at both ends, and `confirm`
     * maps each value to pages 1 to 5 in order.
     */
    private int menuCursor;
    /**
     * Selected row on page 2, kept between 0 and the last index of the player's effects by
     * `moveDown`, and set back to 0 after an item is applied.
     */
    private int itemCursor;
    /**
     * Selected entry of the system dialog on page 5, 0 to 2 with wrap-around; `confirm` sends 0, 1
     * and 2 to the save, load and quit prompts.
     */
    private int dialogCursor;
    /**
     * Selected skill slot on page 3, 0 to 2 with wrap-around; it indexes `GameLogic.player.titles`
     * directly, so that array needs at least three slots.
     */
    private int skillCursor;
    /**
     * Choice on the shop main page, 0 or 1, leading to page 7 or page 8 on confirm.
     */
    private int shopCursor;

    /**
     * Selected row on page 8. Unlike `itemCursor`, `back()` clears it when leaving the page, and
     * each sale sets it to 0.
     */
    private int itemListCursor;
    /**
     * Selected catalogue entry on page 7, from 0 to `items.size() - 1`; it is clamped at both
     * ends, never wrapped.
     */
    private int itemDetailCursor;

    /**
     * Current page: -1 is the closed state, 0 the main menu, 1 to 5 its sub-pages, 6 to 8 the shop
     * pages and 9 to 11 the yes/no prompts. Being public, other classes can set it directly, for
     * example to 0 or 6 to open the menu or the shop.
     */
    public byte screen;
    /**
     * Screen size in pixels; the corner labels and the main menu anchor to the bottom or right
     * edge through these, while most page contents use fixed coordinates.
     */
    private int width;
    private int height;

    /**
     * Shop catalogue listed on page 7; a purchase adds a new `ShopItem` built from an entry's id,
     * so these objects themselves are not placed in the player's effects.
     */
    private Vector items;
    /**
     * Scratch buffers supplied by the caller; every text block here leaves `textBuffer` empty
     * again, and `charBuffer` must be at least as long as the longest string drawn.
     */
    private StringBuffer textBuffer;
    private char[] charBuffer;

    /**
     * Menu artwork loaded once in the constructor; several of these images are strips whose frames
     * `paint` picks with a clip rectangle.
     */
    private Image menuBackImage;
    private Image menuFrameImage;
    private Image menuFocusImage;
    private Image selectImage;
    private Image smallFontImage;
    private Image menuSmallImage;
    private Image menuStateImage;
    private Image stateBloodImage;
    private Image menuItemImage;
    private Image itemImage;
    private Image itemUpDownImage;
    private Image menuTaskImage;
    private Image sysBackImage;
    private Image sysFrameImage;
    private Image sysFocusImage;
    private Image menuSkillImage;
    private Image skillSelectImage;
    private Image shopMainImage;
    private Image shopBuyBackImage;

    /**
     * Takes the screen size and the caller's text buffers, builds the shop catalogue and loads the
     * images. The resets at the top give every field a known value before the real ones are
     * assigned further down.
     */
    public MenuScreen(int width, int height, char[] charBuffer, StringBuffer textBuffer) {
        menuCursor = 0;
        itemCursor = 0;
        dialogCursor = 0;
        skillCursor = 0;
        shopCursor = 0;
        itemListCursor = 0;
        itemDetailCursor = 0;
        screen = -1;
        this.width = 0;
        this.height = 0;
        items = null;

        this.textBuffer = null;
        this.charBuffer = null;
        menuBackImage = null;
        menuFrameImage = null;
        menuFocusImage = null;
        selectImage = null;
        smallFontImage = null;
        menuSmallImage = null;

        menuStateImage = null;
        stateBloodImage = null;
        menuItemImage = null;
        itemImage = null;
        itemUpDownImage = null;
        menuTaskImage = null;

        sysBackImage = null;
        sysFrameImage = null;
        sysFocusImage = null;

        menuSkillImage = null;
        skillSelectImage = null;
        shopMainImage = null;
        shopBuyBackImage = null;
        // The real size is stored here, after the resets to 0 above, so those resets cannot
        // overwrite it.
        this.height = height;
        this.width = width;

        // Catalogue of eight entries in row order for page 7: ids 101 to 106 from the first loop,
        // then 201 and 202.
        items = new Vector();
        // Upper bound is exclusive, so this loop adds six entries, ids 101 through 106.
        for (int i = 101; i < 107; i++) {
            ShopItem item = new ShopItem(i);
            items.addElement(item);
        }
        // Two more entries, ids 201 and 202, placed after the first six at catalogue indices 6 and
        // 7.
        for (int i = 201; i < 203; i++) {
            ShopItem item = new ShopItem(i);
            items.addElement(item);
        }

        // A collection is requested before decoding twenty images, so memory released earlier can
        // be reclaimed before they are allocated.
        System.gc();

        // All loads share one try block, so the first resource that fails to load stops the
        // sequence and leaves that image and every later one null; the error is only printed and
        // construction continues.
        try {
            // Main-menu panel, its label strip and the strip of focused labels.
            menuBackImage = Image.createImage("/menu_bk.png");
            menuFrameImage = Image.createImage("/menu_fs.png");
            menuFocusImage = Image.createImage("/menu_fb.png");

            // Selection highlight shared by the main menu and the system dialog.
            selectImage = Image.createImage("/select.png");

            // Strip of 12-pixel rows used for the corner labels; each page picks a row by how far
            // above the clip it draws the strip.
            smallFontImage = Image.createImage("/smallfont.png");

            // Corner background with 18-pixel rows; the left corner shows its second row and the
            // right corner its first.
            menuSmallImage = Image.createImage("/menu_sml.png");
            menuStateImage = Image.createImage("/menu_state.png");
            menuTaskImage = Image.createImage("/menu_task.png");

            // Bar strip with 17-pixel bands: energy uses the first band, stamina the second.
            stateBloodImage = Image.createImage("/stateblood.png");
            Image.createImage("/itemblood.png");
            // Item icon sheet of 20x20 cells indexed by an item's `kind` and `special`, plus the
            // scroll arrow strip of 14-pixel frames.
            itemImage = Image.createImage("/item.png");
            itemUpDownImage = Image.createImage("/item_updown.png");
            menuItemImage = Image.createImage("/menu_item.png");

            // System dialog box, its label strip and its focused-label strip.
            sysBackImage = Image.createImage("/sys_bk.png");
            sysFrameImage = Image.createImage("/sys_fs.png");
            sysFocusImage = Image.createImage("/sys_fb.png");

            // Skill page background and the small marker that pages 2, 3, 6, 7 and 8 use as their
            // row selector.
            menuSkillImage = Image.createImage("/menu_skill.png");
            skillSelectImage = Image.createImage("/skillslt.png");
            shopMainImage = Image.createImage("/shop_main.png");
            shopBuyBackImage = Image.createImage("/shop_buybk.png");
        } catch (IOException e) {
            System.out.println("menu picture error");
        }
        // The buffers are stored by reference, so text drawn here and text drawn by the caller
        // share the same storage.
        this.textBuffer = textBuffer;
        this.charBuffer = charBuffer;
    }

    /**
     * Renders the page named by `screen`; `taskStage` only matters on page 4, where it picks the
     * quest text. Each draw is preceded by its own `setClip`, because the clip is what crops strip
     * images down to one frame. Most pages end with a bottom-left and a bottom-right corner label.
     */
    public final void paint(Graphics graphics, int taskStage) {
        switch (screen) {
            // Closed state draws only the bottom-left label. The clip is 32x18 but the strip is
            // drawn 36 pixels above the bottom, so its second 18-pixel row is the visible one. The
            // font strip drawn at the clip top shows its first 12-pixel row.
            case -1:
                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 15, 0);
                break;
            case 0:
                // Main-menu panel, a 112x144 area whose top is 162 pixels above the bottom edge.
                graphics.setClip(0, height - 162, 112, 144);
                graphics.drawImage(menuBackImage, 0, height - 162, 0);
                // Five entry labels. Clip row i starts at `height - 145 + 23i`, while the strip
                // starts at `height - 145 + 6i`, 17i pixels higher, so the 17-pixel clip shows
                // frame i. For i = 2 the clip starts at `height - 99` and the image at `height -
                // 133`, exposing image rows 34 to 50.
                for (int i = 0; i < 5; i++) {
                    graphics.setClip(35, height - 145 + i * 23, 41, 17);
                    graphics.drawImage(menuFrameImage, 35, height - 145 + i * 6, 0);
                }
                // The highlight moves 21 pixels per `menuCursor` step.
                graphics.setClip(13, height - 148 + 21 * menuCursor, 87, 35);
                graphics.drawImage(selectImage, 13, height - 148 + 21 * menuCursor, 0);
                // Focused label for the current entry. The clip is at `height - 142 + 21c` and the
                // image at `height - 142 - c`, 22c pixels higher, so the 22-pixel clip shows frame
                // c; with c = 3 the strip is shifted up 66 pixels.
                graphics.setClip(28, height - 142 + 21 * menuCursor, 56, 22);
                graphics.drawImage(menuFocusImage, 28, height - 142 - menuCursor, 0);
                // Bottom-left label with font row 2: the strip is drawn 24 pixels above its
                // 12-pixel clip.
                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);

                // Bottom-right label: the corner strip's first row, with font row 4 drawn 48
                // pixels above the clip. Pages 1, 3, 4, 5 and 6 close with the same pair, and the
                // remaining open pages use row 3 instead.
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 63, 0);
                break;
            case 1:
                // Status page: full-screen background, then the energy and stamina bars with their
                // numbers, then the points figure.
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(menuStateImage, 0, 0, 0);
                // Bar width is `energy * 100 / maxEnergy` pixels, so the clip exposes a
                // proportional part of a 100-pixel bar; energy 45 of 60 gives 75 pixels.
                // `maxEnergy` must be nonzero, and energy above the maximum widens the clip past
                // 100.
                graphics.setClip(61, 132, GameLogic.player.energy * 100 / GameLogic.player.maxEnergy, 17);
                graphics.drawImage(stateBloodImage, 61, 132, 0);
                graphics.setColor(0);
                graphics.setClip(85, 133, 100, 50);
                // Text pattern used throughout: build the string in `textBuffer`, copy it into
                // `charBuffer`, draw exactly that many chars, then empty `textBuffer` so the next
                // block starts from nothing.
                textBuffer.append(GameLogic.player.energy).append("/").append(GameLogic.player.maxEnergy);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 85, 133, 0);
                textBuffer.delete(0, textBuffer.length());

                // Stamina bar with the same scaling; the strip is drawn at y 175 against a clip at
                // 192, so its second 17-pixel band shows.
                graphics.setClip(61, 192, GameLogic.player.stamina * 100 / GameLogic.player.maxStamina, 17);
                graphics.drawImage(stateBloodImage, 61, 175, 0);
                graphics.setClip(85, 192, 100, 50);
                textBuffer.append(GameLogic.player.stamina).append("/").append(GameLogic.player.maxStamina);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 85, 192, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setClip(72, 255, 100, 50);
                // Points are drawn as a bare number, with no bar.
                textBuffer.append(GameLogic.player.points);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 72, 255, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 63, 0);
                break;
            case 2:
                // Item page: energy and stamina at the top, a window of up to three effects, and
                // the selected effect's description below.
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(menuItemImage, 0, 0, 0);
                graphics.setColor(0);
                graphics.setClip(0, 0, width, height);
                // Current value in black at x 105; the " /max" part follows in red at x 130, drawn
                // separately because each part has its own colour.
                textBuffer.append(GameLogic.player.energy);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 105, 28, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setColor(0xff0000);
                graphics.setClip(0, 0, width, height);
                textBuffer.append(" /").append(GameLogic.player.maxEnergy);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 130, 28, 0);
                textBuffer.delete(0, textBuffer.length());

                // Stamina pair on the second line, 23 pixels lower, with the same black/red split.
                graphics.setColor(0);
                graphics.setClip(0, 0, width, height);
                textBuffer.append(GameLogic.player.stamina);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 105, 51, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setColor(0xff0000);
                graphics.setClip(0, 0, width, height);
                textBuffer.append(" /").append(GameLogic.player.maxStamina);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 130, 51, 0);
                textBuffer.delete(0, textBuffer.length());

                // The list branch runs only for a non-empty effects vector, so the
                // `elementAt(itemCursor)` below is reached only when an element exists.
                // `itemCursor` must still be below `size()`, which the clamping in `moveDown` and
                // the reset after use keep.
                if (GameLogic.player.effects.size() > 0) {
                    // Lower arrow appears only when more than three effects exist and the
                    // selection is not on the last one.
                    if (GameLogic.player.effects.size() > 3 && itemCursor < GameLogic.player.effects.size() - 1) {
                        graphics.setClip(110, 195, 14, 7);
                        graphics.drawImage(itemUpDownImage, 110, 195, 0);
                    }
                    // With the cursor in the first three rows the window is fixed at entries 0 to
                    // 2 and the marker follows the cursor; past that the window slides with it.
                    if (itemCursor <= 2) {
                        // Stops after three rows, or earlier when the list is shorter.
                        for (int i = 0; i < GameLogic.player.effects.size() && i < 3; i++) {

                            // Each icon is a 20x20 cell of the item sheet. The sheet is shifted
                            // left by `kind * 20` and up by `special * 20`, so `kind` picks the
                            // column and `special` the row; kind 2 and special 1 expose the cell
                            // whose corner is at (40, 20) in the sheet.
                            graphics.setClip(25, 77 + i * 40, 20, 20);
                            graphics.drawImage(itemImage, 25 - ((ShopItem) GameLogic.player.effects.elementAt(i)).kind * 20, 77 - ((ShopItem) GameLogic.player.effects.elementAt(i)).special * 20 + i * 40, 0);
                            // The marker position does not depend on i, so each pass redraws it in
                            // the same spot, at `80 + 40 * itemCursor`.
                            graphics.setClip(1, 80 + itemCursor * 40, 24, 13);
                            graphics.drawImage(skillSelectImage, 1, 80 + itemCursor * 40, 0);
                            graphics.setColor(0x333333);
                            graphics.setClip(52, 80 + i * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).name);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 52, 80 + i * 40, 0);
                            textBuffer.delete(0, textBuffer.length());

                            // Right column: uses/rank of the entry, from x 200 on the same
                            // baseline as its name.
                            graphics.setClip(200, 80 + i * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).uses).append("/").append(((ShopItem) GameLogic.player.effects.elementAt(i)).rank);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 200, 80 + i * 40, 0);
                            textBuffer.delete(0, textBuffer.length());
                        }
                    } else {
                        // Sliding window: the up-arrow strip is drawn 14 pixels left of its
                        // 14-pixel clip, so its second frame shows.
                        graphics.setClip(110, 67, 14, 7);
                        graphics.drawImage(itemUpDownImage, 96, 67, 0);
                        // The window covers entries `itemCursor - 2` to `itemCursor`, placed at
                        // rows 0 to 2 through `i - itemCursor + 2`. With six effects and
                        // `itemCursor` at 4, entries 2, 3 and 4 fill the rows and entry 5 is
                        // hidden.
                        for (int i = itemCursor - 2; i < GameLogic.player.effects.size() && i <= itemCursor; i++) {
                            graphics.setClip(25, 77 + (i - itemCursor + 2) * 40, 20, 20);
                            graphics.drawImage(itemImage, 25 - ((ShopItem) GameLogic.player.effects.elementAt(i)).kind * 20, 77 - ((ShopItem) GameLogic.player.effects.elementAt(i)).special * 20 + (i - itemCursor + 2) * 40, 0);
                            // Here the selection is always the window's last row, so the marker
                            // stays at y 160, the third row (80 + 2 * 40).
                            graphics.setClip(1, 160, 24, 13);
                            graphics.drawImage(skillSelectImage, 1, 160, 0);
                            graphics.setColor(0x333333);
                            graphics.setClip(52, 80 + (i - itemCursor + 2) * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).name);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 52, 80 + (i - itemCursor + 2) * 40, 0);
                            textBuffer.delete(0, textBuffer.length());

                            graphics.setClip(200, 80 + (i - itemCursor + 2) * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).uses).append("/").append(((ShopItem) GameLogic.player.effects.elementAt(i)).rank);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 200, 80 + (i - itemCursor + 2) * 40, 0);
                            textBuffer.delete(0, textBuffer.length());
                        }
                    }
                    // Description of the selected entry, one line every 20 pixels from y 220, in
                    // black.
                    graphics.setColor(0);
                    for (int i = 0; i < ((ShopItem) GameLogic.player.effects.elementAt(itemCursor)).descriptionLines.length; i++) {
                        graphics.setClip(20, 220 + i * 20, width, height);
                        textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(itemCursor)).descriptionLines[i]);
                        textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, textBuffer.length(), 20, 220 + i * 20, 0);
                        textBuffer.delete(0, textBuffer.length());
                    }
                } else {
                    // An empty list shows a single "no items" line in place of the list and
                    // description.
                    graphics.setColor(0);
                    graphics.setClip(20, 220, width, height);
                    textBuffer.append("没有物品");
                    textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                    graphics.drawChars(charBuffer, 0, textBuffer.length(), 20, 220, 0);
                    textBuffer.delete(0, textBuffer.length());
                }
                // Corner labels for this page: font row 1 on the left and row 3 on the right.
                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 27, 0);

                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 51, 0);
                break;
            case 3:
                // Skill page: a marker on one of three slots 40 pixels apart, the selected slot's
                // description below, and the slot names.
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(menuSkillImage, 0, 0, 0);
                graphics.setClip(15, 50 + 40 * skillCursor, 24, 13);
                graphics.drawImage(skillSelectImage, 15, 50 + 40 * skillCursor, 0);
                // A non-null `titles` entry marks the slot as learned. `drawDescription` then
                // draws its text at (20, 200) through the shared buffers; otherwise a "not
                // learned" line is drawn there.
                if (GameLogic.player.titles[skillCursor] != null) {
                    GameLogic.player.drawDescription(skillCursor, 20, 200, graphics, textBuffer, charBuffer);
                } else {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, width, height);
                    textBuffer.append("没有习得");
                    textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                    graphics.drawChars(charBuffer, 0, textBuffer.length(), 20, 200, 0);
                    textBuffer.delete(0, textBuffer.length());
                }
                // Slot labels: learned slots get their fixed name in colour 0x36ff at y 48, 88 or
                // 128. Unlearned slots 1 and 2 get a red "???", while an unlearned slot 0 gets no
                // label, because the inner switch has no case 0.
                for (int i = 0; i < 3; i++) {
                    if (GameLogic.player.titles[i] != null) {
                        graphics.setColor(0x36ff);
                        switch (i) {
                            case 0:
                                graphics.setClip(77, 48, 200, 100);
                                textBuffer.append("百裂斩");
                                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                                graphics.drawChars(charBuffer, 0, textBuffer.length(), 77, 48, 0);
                                textBuffer.delete(0, textBuffer.length());
                                break;
                            case 1:
                                graphics.setClip(77, 88, 200, 100);
                                textBuffer.append("极速斩");
                                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                                graphics.drawChars(charBuffer, 0, textBuffer.length(), 77, 88, 0);
                                textBuffer.delete(0, textBuffer.length());
                                break;
                            case 2:
                                graphics.setClip(77, 128, 200, 100);
                                textBuffer.append("佐罗夺命斩");
                                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                                graphics.drawChars(charBuffer, 0, textBuffer.length(), 77, 128, 0);
                                textBuffer.delete(0, textBuffer.length());
                                break;
                        }
                    } else {
                        graphics.setColor(0xff0000);
                        switch (i) {
                            case 1:
                                graphics.setClip(77, 88, 200, 100);
                                textBuffer.append("???");
                                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                                graphics.drawChars(charBuffer, 0, textBuffer.length(), 77, 88, 0);
                                textBuffer.delete(0, textBuffer.length());
                                break;
                            case 2:
                                graphics.setClip(77, 128, 200, 100);
                                textBuffer.append("???");
                                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                                graphics.drawChars(charBuffer, 0, textBuffer.length(), 77, 128, 0);
                                textBuffer.delete(0, textBuffer.length());
                                break;
                        }
                    }
                }
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 63, 0);
                break;
            case 4:
                // Task page: `taskStage` 4, 6, 8 and 10 each have their own quest line, and any
                // other value uses the default line.
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(menuTaskImage, 0, 0, 0);
                switch (taskStage) {
                    case 4:
                        // Each quest string is cut at fixed char positions. Chars 0 to 9 form the
                        // black first line, chars 10 and 11 start the second line, and six chars
                        // from index 12 are drawn in red from x 65. The string must therefore be
                        // at least 18 chars long, so changing the text means changing these
                        // indices.
                        textBuffer.append("消灭西方沼泽的怪兽！夺回“蓝色水晶”");
                        graphics.setColor(0);
                        textBuffer.getChars(0, 10, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 10, 20, 50, 0);
                        textBuffer.getChars(10, 12, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 2, 20, 75, 0);
                        graphics.setColor(0xff0000);
                        textBuffer.getChars(12, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 6, 65, 75, 0);
                        textBuffer.delete(0, textBuffer.length());
                        break;
                    case 6:
                        textBuffer.append("消灭北方森林的怪兽！夺回“绿色水晶”");
                        graphics.setColor(0);
                        textBuffer.getChars(0, 10, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 10, 20, 50, 0);
                        textBuffer.getChars(10, 12, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 2, 20, 75, 0);
                        graphics.setColor(0xff0000);
                        textBuffer.getChars(12, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 6, 65, 75, 0);
                        textBuffer.delete(0, textBuffer.length());
                        break;
                    case 8:
                        textBuffer.append("消灭东方沙漠的怪兽！夺回“金色水晶”");
                        graphics.setColor(0);
                        textBuffer.getChars(0, 10, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 10, 20, 50, 0);
                        textBuffer.getChars(10, 12, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 2, 20, 75, 0);
                        graphics.setColor(0xff0000);
                        textBuffer.getChars(12, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 6, 65, 75, 0);
                        textBuffer.delete(0, textBuffer.length());
                        break;
                    case 10:
                        textBuffer.append("打倒可恶的敌人三戒！拯救“爱人小丫”");
                        graphics.setColor(0);
                        textBuffer.getChars(0, 10, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 10, 20, 50, 0);
                        textBuffer.getChars(10, 12, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 2, 20, 75, 0);
                        graphics.setColor(0xff0000);
                        textBuffer.getChars(12, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 6, 65, 75, 0);
                        textBuffer.delete(0, textBuffer.length());
                        break;
                    default:
                        // The default line is 15 chars: ten in black on the first line and the
                        // remaining five in red on the second.
                        textBuffer.append("回旅店找右侧的任务人提升功力！");
                        graphics.setColor(0);
                        textBuffer.getChars(0, 10, charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 10, 20, 50, 0);
                        graphics.setColor(0xff0000);
                        textBuffer.getChars(10, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, 5, 20, 75, 0);
                        textBuffer.delete(0, textBuffer.length());
                        break;
                }
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 63, 0);
                break;
            case 5:
                // System dialog centred on the screen from the background's own size; a 112-wide
                // box on a 240-wide screen starts at x 64. The clip is fixed at 112x100.
                graphics.setClip((width - sysBackImage.getWidth()) / 2, (height - sysBackImage.getHeight()) / 2, 112, 100);
                graphics.drawImage(sysBackImage, (width - sysBackImage.getWidth()) / 2, (height - sysBackImage.getHeight()) / 2, 0);
                // Three labels 24 pixels apart; the strip is drawn 12i pixels above each 12-pixel
                // clip, so label i shows frame i.
                for (int i = 0; i < 3; i++) {
                    graphics.setClip((width - sysBackImage.getWidth()) / 2 + 27, (height - sysBackImage.getHeight()) / 2 + 20 + i * 24, 55, 12);
                    graphics.drawImage(sysFrameImage, (width - sysBackImage.getWidth()) / 2 + 27, (height - sysBackImage.getHeight()) / 2 + 20 + i * 12, 0);
                }
                // The highlight moves 25 pixels per `dialogCursor` step.
                graphics.setClip((width - sysBackImage.getWidth()) / 2 + 12, (height - sysBackImage.getHeight()) / 2 + 6 + 25 * dialogCursor, 87, 35);
                graphics.drawImage(selectImage, (width - sysBackImage.getWidth()) / 2 + 12, (height - sysBackImage.getHeight()) / 2 + 6 + 25 * dialogCursor, 0);
                // Focused label: the clip moves 25 pixels per step but the strip only 9, a gap of
                // 16 per step, so the 16-pixel clip shows frame `dialogCursor`.
                graphics.setClip((width - sysBackImage.getWidth()) / 2 + 19, (height - sysBackImage.getHeight()) / 2 + 15 + 25 * dialogCursor, 73, 16);
                graphics.drawImage(sysFocusImage, (width - sysBackImage.getWidth()) / 2 + 19, (height - sysBackImage.getHeight()) / 2 + 15 + 9 * dialogCursor, 0);
                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);

                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 63, 0);
                break;
            case 6:
                // Shop main page: centred background and a marker at x 66 that moves 32 pixels per
                // `shopCursor` step.
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(shopMainImage, (width - shopMainImage.getWidth()) / 2, (height - shopMainImage.getHeight()) / 2, 0);

                graphics.setClip(66, (height - shopMainImage.getHeight()) / 2 + 15 + 32 * shopCursor, 24, 13);
                graphics.drawImage(skillSelectImage, 66, (height - shopMainImage.getHeight()) / 2 + 15 + 32 * shopCursor, 0);
                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 63, 0);
                break;
            case 7:
                // Buy page over the fixed catalogue: a four-row window 35 pixels apart, the
                // selected entry's description, and the player's points.
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(shopBuyBackImage, 0, 0, 0);
                // The lower arrow shows until the last catalogue entry is selected.
                if (itemDetailCursor < items.size() - 1) {
                    graphics.setClip(110, 170, 14, 7);
                    graphics.drawImage(itemUpDownImage, 110, 170, 0);
                }
                // With the cursor in rows 0 to 3, entries 0 to 3 are drawn without a size check,
                // which needs the catalogue to hold at least four entries; the constructor puts
                // eight in it.
                if (itemDetailCursor <= 3) {
                    for (int i = 0; i < 4; i++) {

                        graphics.setClip(27, 30 + i * 35, 20, 20);
                        graphics.drawImage(itemImage, 27 - ((ShopItem) items.elementAt(i)).kind * 20, 30 + i * 35 - ((ShopItem) items.elementAt(i)).special * 20, 0);
                        // The marker follows the cursor at `32 + 35 * itemDetailCursor` and is
                        // redrawn on every pass, as on the item page.
                        graphics.setClip(5, 32 + itemDetailCursor * 35, 24, 13);
                        graphics.drawImage(skillSelectImage, 5, 32 + itemDetailCursor * 35, 0);
                        graphics.setColor(0x333333);
                        graphics.setClip(52, 33 + i * 35, width, height);
                        textBuffer.append(((ShopItem) items.elementAt(i)).name);
                        textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, textBuffer.length(), 52, 33 + i * 35, 0);
                        textBuffer.delete(0, textBuffer.length());
                    }
                    // Only the selected row shows owned/rank, where owned is `countEffect` for
                    // that entry's id.
                    graphics.setClip(200, 33 + itemDetailCursor * 35, width, height);
                    textBuffer.append(GameLogic.player.countEffect(((ShopItem) items.elementAt(itemDetailCursor)).id)).append("/").append(((ShopItem) items.elementAt(itemDetailCursor)).rank);
                    textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                    graphics.drawChars(charBuffer, 0, textBuffer.length(), 200, 33 + itemDetailCursor * 35, 0);
                    textBuffer.delete(0, textBuffer.length());
                } else {
                    graphics.setClip(110, 20, 14, 7);
                    graphics.drawImage(itemUpDownImage, 96, 20, 0);
                    // The window is `itemDetailCursor - 3` to `itemDetailCursor`; with the cursor
                    // on entry 7, the last one, the rows show entries 4 to 7.
                    for (int i = itemDetailCursor - 3; i < items.size() && i <= itemDetailCursor; i++) {
                        graphics.setClip(27, 30 + (i - itemDetailCursor + 3) * 35, 20, 20);
                        graphics.drawImage(itemImage, 27 - ((ShopItem) items.elementAt(i)).kind * 20, 30 - ((ShopItem) items.elementAt(i)).special * 20 + (i - itemDetailCursor + 3) * 35, 0);
                        // The selection is pinned to the fourth row: 137 is 32 + 3 * 35, and the
                        // count at y 138 matches 33 + 3 * 35.
                        graphics.setClip(5, 137, 24, 13);
                        graphics.drawImage(skillSelectImage, 5, 137, 0);
                        graphics.setColor(0x333333);
                        graphics.setClip(52, 33 + (i - itemDetailCursor + 3) * 35, width, height);
                        textBuffer.append(((ShopItem) items.elementAt(i)).name);
                        textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, textBuffer.length(), 52, 33 + (i - itemDetailCursor + 3) * 35, 0);
                        textBuffer.delete(0, textBuffer.length());
                    }
                    graphics.setClip(200, 138, width, height);
                    textBuffer.append(GameLogic.player.countEffect(((ShopItem) items.elementAt(itemDetailCursor)).id)).append("/").append(((ShopItem) items.elementAt(itemDetailCursor)).rank);
                    textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                    graphics.drawChars(charBuffer, 0, textBuffer.length(), 200, 138, 0);
                    textBuffer.delete(0, textBuffer.length());
                }
                // Description lines of the selected entry, in black from y 195 and 20 pixels
                // apart.
                graphics.setColor(0);
                for (int i = 0; i < ((ShopItem) items.elementAt(itemDetailCursor)).descriptionLines.length; i++) {
                    graphics.setClip(20, 195 + i * 20, width, height);
                    textBuffer.append(((ShopItem) items.elementAt(itemDetailCursor)).descriptionLines[i]);
                    textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                    graphics.drawChars(charBuffer, 0, textBuffer.length(), 20, 195 + i * 20, 0);
                    textBuffer.delete(0, textBuffer.length());
                }
                graphics.setClip(0, 0, width, height);
                // Current points at (98, 272), read again on every paint, so a purchase shows on
                // the next frame.
                textBuffer.append(GameLogic.player.points);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 98, 272, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 51, 0);
                break;
            case 8:
                // Sell page: the same layout and numbers as the item page, but driven by
                // `itemListCursor`, and `confirm` sells here instead of applying.
                graphics.setClip(0, 0, width, height);
                graphics.drawImage(menuItemImage, 0, 0, 0);
                graphics.setColor(0);
                graphics.setClip(0, 0, width, height);
                textBuffer.append(GameLogic.player.energy);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 105, 28, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setColor(0xff0000);
                graphics.setClip(0, 0, width, height);
                textBuffer.append(" /").append(GameLogic.player.maxEnergy);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 130, 28, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setColor(0);
                graphics.setClip(0, 0, width, height);
                textBuffer.append(GameLogic.player.stamina);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 105, 51, 0);
                textBuffer.delete(0, textBuffer.length());

                graphics.setColor(0xff0000);
                graphics.setClip(0, 0, width, height);
                textBuffer.append(" /").append(GameLogic.player.maxStamina);
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), 130, 51, 0);
                textBuffer.delete(0, textBuffer.length());
                if (GameLogic.player.effects.size() > 0) {
                    // Same lower-arrow rule as on the item page, using `itemListCursor`.
                    if (GameLogic.player.effects.size() > 3 && itemListCursor < GameLogic.player.effects.size() - 1) {
                        graphics.setClip(110, 195, 14, 7);
                        graphics.drawImage(itemUpDownImage, 110, 195, 0);
                    }
                    if (itemListCursor <= 2) {
                        for (int i = 0; i < GameLogic.player.effects.size() && i < 3; i++) {
                            graphics.setClip(25, 77 + i * 40, 20, 20);
                            graphics.drawImage(itemImage, 25 - ((ShopItem) GameLogic.player.effects.elementAt(i)).kind * 20, 77 - ((ShopItem) GameLogic.player.effects.elementAt(i)).special * 20 + i * 40, 0);
                            graphics.setClip(1, 80 + itemListCursor * 40, 24, 13);
                            graphics.drawImage(skillSelectImage, 1, 80 + itemListCursor * 40, 0);
                            graphics.setColor(0x333333);
                            graphics.setClip(52, 80 + i * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).name);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 52, 80 + i * 40, 0);
                            textBuffer.delete(0, textBuffer.length());

                            graphics.setClip(200, 80 + i * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).uses).append("/").append(((ShopItem) GameLogic.player.effects.elementAt(i)).rank);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 200, 80 + i * 40, 0);
                            textBuffer.delete(0, textBuffer.length());
                        }
                    } else {
                        graphics.setClip(110, 67, 14, 7);
                        graphics.drawImage(itemUpDownImage, 96, 67, 0);
                        // Same sliding window as the item page: entries `itemListCursor - 2` to
                        // `itemListCursor` at rows 0 to 2, with the marker pinned at y 160.
                        for (int i = itemListCursor - 2; i < GameLogic.player.effects.size() && i <= itemListCursor; i++) {
                            graphics.setClip(25, 77 + (i - itemListCursor + 2) * 40, 20, 20);
                            graphics.drawImage(itemImage, 25 - ((ShopItem) GameLogic.player.effects.elementAt(i)).kind * 20, 77 - ((ShopItem) GameLogic.player.effects.elementAt(i)).special * 20 + (i - itemListCursor + 2) * 40, 0);
                            graphics.setClip(1, 160, 24, 13);
                            graphics.drawImage(skillSelectImage, 1, 160, 0);
                            graphics.setColor(0x333333);
                            graphics.setClip(52, 80 + (i - itemListCursor + 2) * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).name);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 52, 80 + (i - itemListCursor + 2) * 40, 0);
                            textBuffer.delete(0, textBuffer.length());

                            graphics.setClip(200, 80 + (i - itemListCursor + 2) * 40, width, height);
                            textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(i)).uses).append("/").append(((ShopItem) GameLogic.player.effects.elementAt(i)).rank);
                            textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                            graphics.drawChars(charBuffer, 0, textBuffer.length(), 200, 80 + (i - itemListCursor + 2) * 40, 0);
                            textBuffer.delete(0, textBuffer.length());
                        }
                    }
                    graphics.setColor(0);
                    // Description of the entry under `itemListCursor`; a sale resets that index to
                    // 0, which keeps it inside the list after a removal.
                    for (int i = 0; i < ((ShopItem) GameLogic.player.effects.elementAt(itemListCursor)).descriptionLines.length; i++) {
                        graphics.setClip(20, 220 + i * 20, width, height);
                        textBuffer.append(((ShopItem) GameLogic.player.effects.elementAt(itemListCursor)).descriptionLines[i]);
                        textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                        graphics.drawChars(charBuffer, 0, textBuffer.length(), 20, 220 + i * 20, 0);
                        textBuffer.delete(0, textBuffer.length());
                    }
                } else {
                    graphics.setColor(0);
                    graphics.setClip(20, 220, width, height);
                    textBuffer.append("没有物品");
                    textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                    graphics.drawChars(charBuffer, 0, textBuffer.length(), 20, 220, 0);
                    textBuffer.delete(0, textBuffer.length());
                }
                // The left label here uses font row 2, unlike row 1 on the item page.
                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);

                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 51, 0);
                break;
            case 9:
                // Save prompt: a blue question centred on the screen; `confirm` saves, and `back`
                // returns to page 5.
                graphics.setColor(0xff);
                graphics.setClip(0, 0, width, height);
                textBuffer.append("您确定要存储记录吗？");
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                // `BASELINE | HCENTER` puts the text's baseline at `height / 2` and centres it
                // horizontally on `width / 2`.
                graphics.drawChars(charBuffer, 0, textBuffer.length(), width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
                textBuffer.delete(0, textBuffer.length());

                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 51, 0);
                break;
            case 10:
                // Load prompt, with the same layout and corner labels as the save prompt.
                graphics.setColor(0xff);
                graphics.setClip(0, 0, width, height);
                textBuffer.append("您确定要读取记录吗？");
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
                textBuffer.delete(0, textBuffer.length());

                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 51, 0);
                break;
            case 11:
                // Quit prompt, with the same layout; `confirm` ends the MIDlet.
                graphics.setColor(0xff);
                graphics.setClip(0, 0, width, height);
                textBuffer.append("您确定要退出游戏吗？");
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                graphics.drawChars(charBuffer, 0, textBuffer.length(), width / 2, height / 2, Graphics.BASELINE | Graphics.HCENTER);
                textBuffer.delete(0, textBuffer.length());

                graphics.setClip(0, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, 0, height - 36, 0);
                graphics.setClip(1, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, 1, height - 39, 0);
                graphics.setClip(width - 32, height - 18, 32, 18);
                graphics.drawImage(menuSmallImage, width - 32, height - 18, 0);
                graphics.setClip(width - 29, height - 15, 27, 12);
                graphics.drawImage(smallFontImage, width - 29, height - 51, 0);
                break;
        }
    }

    /**
     * Moves the current page's cursor up one step. Fixed-size menus wrap from the top entry to the
     * bottom one, while lists stop at 0. Pages 1 and 4, the prompts and the closed state ignore
     * it.
     */
    public final void moveUp() {
        switch (screen) {
            case 0:
                // From the first of the five main entries, up wraps to entry 4.
                if (menuCursor <= 0) {
                    menuCursor = 4;
                } else {
                    menuCursor--;
                }
                break;
            case 2:
                // The item list only moves when it is not empty; otherwise `itemCursor` keeps its
                // value.
                if (GameLogic.player.effects.size() > 0)
                    if (itemCursor <= 0) {
                        itemCursor = 0;
                    } else {
                        itemCursor--;
                    }
                break;
            case 3:
                // Three skill slots, so up from 0 wraps to 2; the dialog below works the same way.
                if (skillCursor <= 0) {
                    skillCursor = 2;
                } else {
                    skillCursor--;
                }
                break;
            case 5:
                if (dialogCursor <= 0) {
                    dialogCursor = 2;
                } else {
                    dialogCursor--;
                }
                break;
            case 6:
                // The shop main page has two entries, so up from 0 wraps to 1.
                if (shopCursor <= 0) {
                    shopCursor = 1;
                } else {
                    shopCursor--;
                }
                break;
            case 7:
                // The catalogue cursor clamps at 0 rather than wrapping.
                if (itemDetailCursor <= 0) {
                    itemDetailCursor = 0;
                } else {
                    itemDetailCursor--;
                }
                break;
            case 8:
                if (GameLogic.player.effects.size() > 0) {
                    if (itemListCursor <= 0) {
                        itemListCursor = 0;
                    } else {
                        itemListCursor--;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of `moveUp`: menus wrap back to 0 past their last entry, and lists clamp at their
     * last index.
     */
    public final void moveDown() {
        switch (screen) {
            case 0:
                if (menuCursor >= 4) {
                    menuCursor = 0;
                } else {
                    menuCursor++;
                }
                break;
            case 2:
                if (GameLogic.player.effects.size() > 0) {
                    // Clamps to `size() - 1`; with four effects and the cursor on 3 it stays at 3.
                    // If the list has shrunk below the cursor, this also pulls the cursor back to
                    // the last index.
                    if (itemCursor >= GameLogic.player.effects.size() - 1) {
                        itemCursor = GameLogic.player.effects.size() - 1;
                    } else {
                        itemCursor++;
                    }
                }
                break;
            case 3:
                if (skillCursor >= 2) {
                    skillCursor = 0;
                } else {
                    skillCursor++;
                }
                break;
            case 5:
                if (dialogCursor >= 2) {
                    dialogCursor = 0;
                } else {
                    dialogCursor++;
                }
                break;
            case 6:
                if (shopCursor >= 1) {
                    shopCursor = 0;
                } else {
                    shopCursor++;
                }
                break;
            case 7:
                // The upper bound comes from the catalogue size; with eight entries the cursor
                // stops at 7.
                if (itemDetailCursor >= items.size() - 1) {
                    itemDetailCursor = items.size() - 1;
                } else {
                    itemDetailCursor++;
                }
                break;
            case 8:
                // Same guarded clamp as page 2, applied to `itemListCursor`.
                if (GameLogic.player.effects.size() > 0) {
                    if (itemListCursor >= GameLogic.player.effects.size() - 1) {
                        itemListCursor = GameLogic.player.effects.size() - 1;
                    } else {
                        itemListCursor++;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the current selection: navigation pages switch `screen`, the shop pages buy or sell,
     * and pages 9 to 11 save, load or quit. The `GameLogic` argument is used for the save, load
     * and quit calls. A garbage collection is requested after every call.
     */
    public final void confirm(GameLogic logic) {
        switch (screen) {
            case 0:
                // Main-menu entries 0 to 4 open pages 1 to 5 in the same order.
                switch (menuCursor) {
                    case 0:
                        screen = 1;
                        break;
                    case 1:
                        screen = 2;
                        break;
                    case 2:
                        screen = 3;
                        break;
                    case 3:
                        screen = 4;
                        break;
                    case 4:
                        screen = 5;
                        break;
                }
                break;
            case 5:
                // Dialog entries 0 to 2 open prompts 9, 10 and 11.
                switch (dialogCursor) {
                    case 0:
                        screen = 9;
                        break;
                    case 1:
                        screen = 10;
                        break;
                    case 2:
                        screen = 11;
                        break;
                }
                break;
            case 6:
                // Shop choice 0 opens the buy page and 1 the sell page.
                switch (shopCursor) {
                    case 0:
                        screen = 7;
                        break;
                    case 1:
                        screen = 8;
                        break;
                }
                break;
            case 7: {
                // A purchase only happens when points cover the price; otherwise nothing changes.
                ShopItem item = (ShopItem) items.elementAt(itemDetailCursor);
                if (GameLogic.player.points >= item.price) {
                    // costPending makes addEffect deduct the price; addEffect also clears the
                    // cached count.
                    GameLogic.player.costPending = true;
                    // A new `ShopItem` is built from the catalogue id, so the catalogue entry
                    // itself is not added to the player's effects.
                    GameLogic.player.addEffect(new ShopItem(item.id));
                }
                break;
            }
            case 8:
                // Selling needs at least one effect, and `itemListCursor` names the entry being
                // sold.
                if (GameLogic.player.effects.size() > 0) {
                    // sell one unit for half its price
                    GameLogic.player.points += ((ShopItem) GameLogic.player.effects.elementAt(itemListCursor)).price / 2;
                    ((ShopItem) GameLogic.player.effects.elementAt(itemListCursor)).decrementUses();
                    // Integer halving rounds down, so a price of 15 returns 7 points. One use is
                    // taken off per press, and the entry is removed only once its uses reach 0, so
                    // a stack of 3 takes three presses to sell.
                    if (((ShopItem) GameLogic.player.effects.elementAt(itemListCursor)).uses == 0) {
                        GameLogic.player.effects.removeElementAt(itemListCursor);
                    }
                    // `lastQueriedId` is reset to -1 after the effects change. The cursor returns
                    // to 0 so it cannot point past the end after a removal.
                    GameLogic.player.lastQueriedId = -1;
                    itemListCursor = 0;
                }
                break;
            case 9:
                // Save path: the saving flag is raised before `saveGame`, and the menu returns to
                // the closed state with its main cursors at 0. Setting loading and clearing
                // `GameLogic.menuOpen` hands control back to the game. `itemListCursor` and
                // `itemDetailCursor` are not touched here.
                logic.saving = true;
                logic.saveGame();
                screen = -1;
                menuCursor = 0;
                itemCursor = 0;
                dialogCursor = 0;
                skillCursor = 0;
                shopCursor = 0;

                logic.loading = true;
                GameLogic.menuOpen = false;
                break;
            case 10:
                // Load path: the same reset as for saving, without the saving flag.
                logic.loadGame();
                screen = -1;
                menuCursor = 0;
                itemCursor = 0;
                dialogCursor = 0;
                skillCursor = 0;
                shopCursor = 0;
                logic.loading = true;
                GameLogic.menuOpen = false;
                break;
            case 11:
                // Both music players are unloaded before `notifyDestroyed` ends the MIDlet.
                logic.scene.battleMusic.unload();
                logic.bgMusic.unload();
                MainMidlet.midlet.notifyDestroyed();
                break;
            case 2:
                // Applying needs a non-empty list; the cursor then returns to 0, keeping it inside
                // the list if applying shortened it.
                if (GameLogic.player.effects.size() > 0) {
                    GameLogic.player.applyEffect(itemCursor);
                    itemCursor = 0;
                }
                break;
            case 1:
            case 3:
            case 4:
            default:
                break;
        }
        // Runs after every branch, including navigation that changes nothing but the page.
        System.gc();
    }

    /**
     * Steps one level out. The main menu and the shop main page close the menu, pages 1 to 5
     * return to the main menu with their cursors kept, and pages 7 and 8 return to 6 with their
     * list cursors cleared. The prompts return to the dialog, and the closed state (-1) is left as
     * it is.
     */
    public final void back() {
        switch (screen) {
            case 0:
            case 6:
                // Closing resets the main, item, dialog, skill and shop cursors, so the next
                // opening starts at the top; `GameLogic.menuOpen` is cleared with them.
                screen = -1;
                menuCursor = 0;
                itemCursor = 0;
                dialogCursor = 0;
                skillCursor = 0;
                shopCursor = 0;
                GameLogic.menuOpen = false;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Sub-pages keep their own cursors, so reopening one shows the last selection.
                screen = 0;
                break;
            case 7:
            case 8:
                // Leaving either shop list clears both list cursors, so the next visit starts at
                // the first row.
                screen = 6;
                itemListCursor = 0;
                itemDetailCursor = 0;
                break;
            case 9:
            case 10:
            case 11:
                // Each prompt returns to the system dialog, whose `dialogCursor` still points at
                // the entry chosen.
                screen = 5;
                break;
        }
    }

    /**
     * Drops the catalogue and all nineteen image references so they can be reclaimed, then
     * requests a collection. After this call, `paint` must not run on this instance, since its
     * pages would draw null images and index a null catalogue.
     */
    public final void releaseImages() {
        items = null;
        menuBackImage = null;
        menuFrameImage = null;
        menuFocusImage = null;
        selectImage = null;
        smallFontImage = null;
        menuSmallImage = null;
        menuStateImage = null;
        menuTaskImage = null;
        stateBloodImage = null;
        itemImage = null;
        itemUpDownImage = null;
        menuItemImage = null;
        sysBackImage = null;
        sysFrameImage = null;
        sysFocusImage = null;
        menuSkillImage = null;
        skillSelectImage = null;
        shopMainImage = null;
        shopBuyBackImage = null;
        System.gc();
    }
}
