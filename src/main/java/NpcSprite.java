/*
 * Builds and draws one game character: map characters (types 100 to 300), battle enemies (400 to
 * 408), bosses (500 to 502) and type 600, which hands its talking drawing to a BossRenderer. The
 * constructor fixes stats, dialogue and image by type. drawAt paints map characters relative to a
 * scroll offset, and drawState paints battle characters in one of three modes chosen by the hidden
 * and talking flags. Every mode draws by clipping to one cell and shifting the whole sheet left or
 * up, so only that cell shows. Only the idle mode advances the shared frame counter; the other two
 * read it as it was set elsewhere.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcSprite {

	/**
	 * Key the constructor switched on; the drawing methods take their own type argument and never
	 * read this field.
	 */
	public int type = 0;
	/**
	 * World coordinates in drawAt, where the scroll offset is subtracted, but direct screen
	 * coordinates in drawState.
	 */
	public int posX = 0;
	public int posY = 0;
	public int hp = 0;
	public int maxHp = 0;
	/**
	 * Reward value set by the constructor's per-type formulas; bosses get 0.
	 */
	public int points = 0;
	/**
	 * Animation counter shared by every drawing mode; the idle battle mode wraps it to 0 to 7
	 * through nextFrame.
	 */
	public int frame = 0;
	/**
	 * Sheet selector for map drawing: types 100 and 101 use it as a row index (vertical shift),
	 * types 200 and 300 as a column index (horizontal shift).
	 */
	public int row = 0;
	public int damage = 0;
	/**
	 * Together with talking this picks the drawState mode; when both are true the hidden branch
	 * wins, because it is tested first.
	 */
	public boolean hidden = false;
	public boolean talking = false;
	public boolean defeated = false;
	/**
	 * Stays null when loading fails, since each catch only prints a message, and type 600 never
	 * assigns it.
	 */
	public Image sprite = null;
	/**
	 * Null unless an enemy type's low-level branch fills it, with one or two items.
	 */
	public ShopItem [] drops = null;
	/**
	 * Assigned only by the type 600 branch; drawState's talking case 600 depends on it.
	 */
	public BossRenderer bossRenderer = null;

	public String name = null;

    //for dnpc
	public String [] dialogLines = null;

	/**
	 * Sets fixed stats, dialogue and sprite for type t; level only affects enemy points and drops
	 * for types 400 to 408. Unknown types leave every field at its default and sprite null.
	 */
	public NpcSprite(int t, int level) {
		type = t;
		switch(type) {
			case 100: {
				name = "小丫";
				posX = 0;
				posY = 0;
				row = 0;
				// A missing resource is reported on standard output and construction continues, so
				// the object is still usable but has no image.
				try {
					sprite = Image.createImage("/npc/npc_pogirl.png");
				} catch(IOException e) {
					System.out.println("npc_pogirl picture error");
				}
			}break;
			case 101: {
				name = "小破孩";
				posX = 0;
				posY = 0;
				row = 0;
				try {
					sprite = Image.createImage("/npc/npc_pobaby.png");
				} catch(IOException e) {
					System.out.println("npc_pobaby picture error");
				}
			}break;
			case 102: {
				name = "店小二";
				posX = 56;
				posY = 228;
				row = 1;
				// Seven lines in display order; the last one is the question the two soft-key
				// lines before it answer.
				dialogLines = new String [7];
				dialogLines[0] = "欢迎光临！";
				dialogLines[1] = "您的到来是本店的荣幸！";
				dialogLines[2] = "只需20元，您将能体会到";
				dialogLines[3] = "本店优质的服务。";
				dialogLines[4] = "左软键：确定";
				dialogLines[5] = "右软键：退出";
				dialogLines[6] = "您要住店吗？";
				// Type 102 loads the same sheet as type 300; drawAt tells them apart only by the
				// offsets it applies.
				try {
					sprite = Image.createImage("/npc/npc_mission.png");
				} catch(IOException e) {
					System.out.println("npc_outside picture error");
				}
			}break;
			case 200: {
				name = "商人";
				posX = 177;
				posY = 36;
				row = 0;
				dialogLines = new String [6];
				dialogLines[0] = "客官，欢迎光临本店！";
				dialogLines[1] = "本店产品可谓物美价廉。";
				dialogLines[2] = "左软键：";
				dialogLines[3] = "确定/购买/卖出一件物品。";
				dialogLines[4] = "右软键：";
				dialogLines[5] = "取消/退出。";
				try {
					sprite = Image.createImage("/npc/npc_shop.png");
				} catch(IOException e) {
					System.out.println("npc_shop picture error");
				}
			}break;
			case 300: {
				name = "任务人";
				posX = 265;
				posY = 235;
				row = 2;
				dialogLines = new String [4];
				dialogLines[0] = "快去夺回蓝色水晶！";
				dialogLines[1] = "快去夺回绿色水晶！";
				dialogLines[2] = "快去夺回金色水晶！";
				dialogLines[3] = "快去拯救小丫吧！";
				try {
					sprite = Image.createImage("/npc/npc_mission.png");
				} catch(IOException e) {
					System.out.println("npc_outside picture error");
				}
			}break;
			// Each enemy case follows the same pattern: fixed hp, maxHp and damage, then level
			// brackets deciding drops and points, then the sheet load.
			case 400: {
				name = "绿食人花";
				posX = 0;
				posY = 0;
				maxHp = 70;
				hp = 70;
				damage = 20;
				// Levels 1 to 20 get a drop and points 1 or 2 alternating by parity; levels 21 to
				// 50 get the same points without a drop; above 50 points is always 1. Level 7
				// gives 7 % 2 + 1 = 2.
				if(level <= 20) {
					drops = new ShopItem[1];
					drops[0] = new ShopItem(101);
					// For a negative level the remainder is negative, so points can fall to 0 or
					// below.
					points = (level%2 + 1);
				}
				else if(level > 20 && level <= 50) {
					points = (level%2 + 1);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/g_ogre.png");
				} catch(IOException e) {
					System.out.println("g_ogre picture error");
				}
			}break;
			// Points range 1 to 3 through level 50; level 20 gives 20 % 3 + 1 = 3.
			case 401: {
				name = "红食人花";
				posX = 0;
				posY = 0;
				hp = maxHp = 80;
				damage = 30;
				if(level <= 20) {
					drops = new ShopItem[1];
					drops[0] = new ShopItem(103);
					points = (level%3 + 1);
				}
				else if(level > 20 && level <= 50) {
					points = (level%3 + 1);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/r_ogre.png");
				} catch(IOException e) {
					System.out.println("r_ogre picture error");
				}
			}break;
			// Two drops through level 20; the points formula matches type 401.
			case 402: {
				name = "枯木人";
				posX = 0;
				posY = 0;
				hp = maxHp = 100;
				damage = 30;
				if(level <= 20) {
					drops = new ShopItem[2];
					drops[0] = new ShopItem(101);
					drops[1] = new ShopItem(103);
					points = (level%3 + 1);
				}
				else if(level > 20 && level <= 50) {
					points = (level%3 + 1);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/withered.png");
				} catch(IOException e) {
					System.out.println("withered picture error");
				}
			}break;
			case 403: {
				name = "石头人";
				posX = 0;
				posY = 0;
				hp = maxHp = 200;
				damage = 50;
				// Three brackets here: two drops through level 10, one drop for 11 to 20, none for
				// 21 to 50.
				if(level <= 10) {
					drops = new ShopItem[2];
					drops[0] = new ShopItem(101);
					drops[1] = new ShopItem(102);
					// Level 8 gives 8 % 3 + 2 = 4, so points stay within 2 to 4 below level 51.
					points = (level%3 + 2);
				}
				else if(level > 10 && level <= 20) {
					drops = new ShopItem[1];
					drops[0] = new ShopItem(101);
					points = (level%3 + 2);
				}
				else if(level > 20 && level <= 50) {
					points = (level%3 + 2);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/stone.png");
				} catch(IOException e) {
					System.out.println("stone picture error");
				}
			}break;
			case 404: {
				name = "火焰人";
				posX = 0;
				posY = 0;
				hp = maxHp = 160;
				damage = 60;
				// Drops stop after level 10, but the same points formula runs up to 50; level 9
				// gives 9 % 5 + 4 = 8, so points span 4 to 8.
				if(level <= 10) {
					drops = new ShopItem[2];
					drops[0] = new ShopItem(102);
					drops[1] = new ShopItem(104);
					points = (level%5 + 4);
				}
				else if(level > 10 && level <= 50) {
					points = (level%5 + 4);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/fireman.png");
				} catch(IOException e) {
					System.out.println("fireman picture error");
				}
			}break;
			case 405: {
				name = "蓝史莱姆";
				posX = 0;
				posY = 0;
				hp = maxHp = 120;
				damage = 50;
				// Points span 5 to 8; level 6 gives 6 % 4 + 5 = 7.
				if(level <= 20) {
					drops = new ShopItem[1];
					drops[0] = new ShopItem(103);
					points = (level%4 + 5);
				}
				else if(level > 20 && level <= 50) {
					points = (level%4 + 5);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/b_slm.png");
				} catch(IOException e) {
					System.out.println("b_slm picture error");
				}
			}break;
			case 406: {
				name = "红史莱姆";
				posX = 0;
				posY = 0;
				hp = maxHp = 200;
				damage = 80;
				// Points span 10 to 13; level 3 gives 3 % 4 + 10 = 13.
				if(level <= 20) {
					drops = new ShopItem[1];
					drops[0] = new ShopItem(104);
					points = (level%4 + 10);
				}
				else if(level > 20 && level <= 50) {
					points = (level%4 + 10);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/r_slm.png");
				} catch(IOException e) {
					System.out.println("r_slm picture error");
				}
			}break;
			case 407: {
				name = "暴龙";
				posX = 0;
				posY = 0;
				hp = maxHp = 300;
				damage = 100;
				if(level <= 5) {
					drops = new ShopItem[2];
					drops[0] = new ShopItem(102);
					drops[1] = new ShopItem(105);
					// Level 13 gives 13 % 7 + 10 = 16, so points stay within 10 to 16 below level
					// 51.
					points = (level%7+ 10);
				}
				else if(level > 5 && level <= 20) {
					drops = new ShopItem[1];
					drops[0] = new ShopItem(102);
					points = (level%7+ 10);
				}
				else if(level > 20 && level <= 50) {
					points = (level%7+ 10);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/centipede.png");
				} catch(IOException e) {
					System.out.println("centipede picture error");
				}
			}break;
			case 408: {
				name = "沙蝎";
				posX = 0;
				posY = 0;
				hp = maxHp = 300;
				damage = 120;
				// Points span 10 to 18 below level 51; level 17 gives 17 % 9 + 10 = 18.
				if(level <= 5) {
					drops = new ShopItem[2];
					drops[0] = new ShopItem(104);
					drops[1] = new ShopItem(105);
					points = (level%9+ 10);
				}
				else if(level > 5 && level <= 20) {
					drops = new ShopItem[1];
					drops[0] = new ShopItem(104);
					points = (level%9+ 10);
				}
				else if(level > 20 && level <= 50) {
					points = (level%9+ 10);
				}
				else {
					points = 1;
				}
				try {
					sprite = Image.createImage("/npc/scorpion.png");
				} catch(IOException e) {
					System.out.println("scorpion picture error");
				}
			}break;
			// Boss types reuse the sheets of ordinary enemies (types 404 and 408 for the first
			// two), and drawState gives them the same cell sizes as those enemies.
			case 500: {
				name = "火焰王";
				posX = 0;
				posY = 0;
				hp = maxHp = 480;
				damage = 60;
				// Boss types set points to 0 here, and level has no effect on them.
				points = 0;
				try {
					sprite = Image.createImage("/npc/fireman.png");
				} catch(IOException e) {
					System.out.println("fireman picture error");
				}
			}break;
			case 501: {
				name = "沙蝎王";
				posX = 0;
				posY = 0;
				hp = maxHp = 1200;
				damage = 120;
				points = 0;
				try {
					sprite = Image.createImage("/npc/scorpion.png");
				} catch(IOException e) {
					System.out.println("scorpion picture error");
				}
			}break;
			case 502: {
				name = "三戒";
				posX = 0;
				posY = 0;
				hp = maxHp = 2000;
				damage = 150;
				points = 0;
				try {
					sprite = Image.createImage("/npc/pig.png");
				} catch(IOException e) {
					System.out.println("pig picture error");
				}
			}break;
			case 600: {
				// The renderer receives this object while the rest of its fields are still at
				// their defaults, including a null name and sprite.
				bossRenderer = new BossRenderer(this);
			}
		}
	}
	/**
	 * Sets both coordinates; the meaning of the pair depends on whether drawAt or drawState reads
	 * it.
	 */
	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}
	/**
	 * Increments, then wraps. With total 8 and frame 7 the result is 8 % 8 = 0. A total of 0 would
	 * throw ArithmeticException on the modulo.
	 */
	public final void nextFrame(int total) {
		frame++;
		frame %= total;
	}
	/**
	 * Converts the world position to screen space and draws one cell for the five map types; any
	 * other type draws nothing. The frame counter is read here but never advanced.
	 */
	public final void drawAt(int type, int xOffSet, int yOffSet, Graphics g) { //draw on map
		// Example: posX 177 with xOffSet 100 gives a screen x of 77.
		final int blkx = posX - xOffSet;
		final int blky = posY - yOffSet;
		switch(type) {
			case 100: {
				final int PoGirlFrameWidth = 25;
				final int PoGirlFrameHeight = 32;
				g.setClip(blkx, blky, PoGirlFrameWidth, PoGirlFrameHeight);
				// Frame picks the column and row picks the row. Frame 2, row 1 shifts the sheet 50
				// left and 32 up, exposing the cell at (50, 32) inside the 25 by 32 clip.
				g.drawImage(sprite, blkx - frame*PoGirlFrameWidth, blky - row*PoGirlFrameHeight, 0);
			}break;
			case 101: {
				final int PoBabyFrameWidth = 19;
				final int PoBabyFrameHeight = 35;
				g.setClip(blkx, blky, PoBabyFrameWidth, PoBabyFrameHeight);
				// Halving frame holds each column for two frame values, so frames 0 and 1 both
				// show column 0.
				g.drawImage(sprite, blkx - (frame/2)*PoBabyFrameWidth, blky - row*PoBabyFrameHeight,0);
			}break;
			case 102: {
				final int DNPCINNFrameWidth = 24;
				final int DNPCINNFrameHeight = 34;
				g.setClip(blkx, blky, DNPCINNFrameWidth, DNPCINNFrameHeight);
				// Uses a fixed horizontal shift of 23 and one frame height upward, ignoring both
				// frame and row.
				g.drawImage(sprite, blkx - 23, blky - DNPCINNFrameHeight, 0);
			}break;
			case 200: {
				final int DNPCSHOPFrameWidth = 32;
				final int DNPCSHOPFrameHeight = 40;
				g.setClip(blkx, blky, DNPCSHOPFrameWidth, DNPCSHOPFrameHeight);
				// Here row moves the sheet horizontally, so row 1 shows the cell 32 pixels to the
				// right.
				g.drawImage(sprite, blkx - DNPCSHOPFrameWidth*row, blky, 0);
			}break;
			case 300: {
				final int DNPCMISSFrameWidth = 24;
				final int DNPCMISSFrameHeight = 34;
				g.setClip(blkx, blky, DNPCMISSFrameWidth, DNPCMISSFrameHeight);
				g.drawImage(sprite, blkx - DNPCMISSFrameWidth*row, blky, 0);
			}break;
		}
	}
	/**
	 * Draws at posX and posY unchanged, as screen coordinates. Idle mode runs when neither flag is
	 * set, hidden mode when hidden is set, talking mode only when talking alone is set. Types
	 * missing from the active branch draw nothing.
	 */
	public final void drawState(int type, Graphics g){ //draw on battle
		if(!hidden && !talking) {
			switch(type) {
				case 400: {
					final int OGREGFrameWidth = 57;
					final int OGREGFrameHeight = 50;
					g.setClip(posX, posY, OGREGFrameWidth, OGREGFrameHeight);
					// frame / 4 with an 8-frame cycle gives two cells, each held for four calls:
					// frames 0 to 3 show cell 0, frames 4 to 7 show cell 1.
					g.drawImage(sprite, posX - (frame/4)*OGREGFrameWidth, posY, 0);
					// The counter advances after drawing, so this call shows the cell for the
					// value frame had on entry.
					nextFrame(8);
				}break;
				case 401: {
					final int OGRERFrameWidth = 57;
					final int OGRERFrameHeight = 50;
					g.setClip(posX, posY, OGRERFrameWidth, OGRERFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*OGRERFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 402: {
					final int WITHERFrameWidth = 18;
					final int WITHERFrameHeight = 48;
					g.setClip(posX, posY, WITHERFrameWidth, WITHERFrameHeight);
					// Type 402 has a single idle cell and does not advance the counter in this
					// mode.
					g.drawImage(sprite, posX, posY, 0);
				}break;
				case 403: {
					final int STONEFrameWidth = 46;
					final int STONEFrameHeight = 38;
					g.setClip(posX, posY, STONEFrameWidth, STONEFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*STONEFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 404: {
					final int FIREMANFrameWidth = 50;
					final int FIREMANFrameHeight = 50;
					g.setClip(posX, posY, FIREMANFrameWidth, FIREMANFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*FIREMANFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 405: {
					final int SLMBFrameWidth = 21;
					final int SLMBFrameHeight = 30;
					g.setClip(posX, posY, SLMBFrameWidth, SLMBFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*SLMBFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 406: {
					final int SLMRFrameWidth = 21;
					final int SLMRFrameHeight = 30;
					g.setClip(posX, posY, SLMRFrameWidth, SLMRFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*SLMRFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 407: {
					final int CENFrameWidth = 48;
					final int CENFrameHeight = 36;
					g.setClip(posX, posY, CENFrameWidth, CENFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*CENFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 408: {
					final int SCOFrameWidth = 40;
					final int SCOFrameHeight = 32;
					g.setClip(posX, posY, SCOFrameWidth, SCOFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*SCOFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 500: {
					final int FIREBOSSFrameWidth = 50;
					final int FIREBOSSFrameHeight = 50;
					g.setClip(posX, posY, FIREBOSSFrameWidth, FIREBOSSFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*FIREBOSSFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 501: {
					final int SCOBOSSFrameWidth = 40;
					final int SCOBOSSFrameHeight = 32;
					g.setClip(posX, posY, SCOBOSSFrameWidth, SCOBOSSFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*SCOBOSSFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 502: {
					final int PIGBOSSFrameWidth = 69;
					final int PIGBOSSFrameHeight = 66;
					g.setClip(posX, posY, PIGBOSSFrameWidth, PIGBOSSFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*PIGBOSSFrameWidth, posY, 0);
					nextFrame(8);
				}break;
				case 600: {
					final int BOSSFrameWidth = 69;
					final int BOSSFrameHeight = 66;
					g.setClip(posX, posY, BOSSFrameWidth, BOSSFrameHeight);
					g.drawImage(sprite, posX - (frame/4)*BOSSFrameWidth, posY, 0);
					nextFrame(8);
				}break;
			}
		}
		else if(hidden) {
			// The hidden mode never advances frame, so the cell shown depends only on the value
			// frame already holds.
			switch(type) {
				case 405: {
					final int SLMBFrameWidth = 23;
					final int SLMBFrameHeight = 30;
					g.setClip(posX, posY, SLMBFrameWidth, SLMBFrameHeight);
					// Cells start 42 pixels into the sheet; frame 3 gives a shift of 42 + 23 * (3
					// / 2) = 65.
					g.drawImage(sprite, posX - 42 - SLMBFrameWidth*(frame/2), posY, 0);
				}break;
				case 406: {
					final int SLMRFrameWidth = 23;
					final int SLMRFrameHeight = 30;
					g.setClip(posX, posY, SLMRFrameWidth, SLMRFrameHeight);
					g.drawImage(sprite, posX - 42 - SLMRFrameWidth*(frame/2), posY, 0);
				}break;
				case 407: {
					final int CENFrameWidth = 48;
					final int CENFrameHeight = 36;
					g.setClip(posX, posY, CENFrameWidth, CENFrameHeight);
					// Skips the first two 48-wide cells, so frame 2 shifts by 96 + 48 = 144.
					g.drawImage(sprite, posX - CENFrameWidth*2 - CENFrameWidth*(frame/2), posY, 0);
				}break;
				case 408: {
					final int SCOFrameWidth = 40;
					final int SCOFrameHeight = 32;
					g.setClip(posX, posY, SCOFrameWidth, SCOFrameHeight);
					g.drawImage(sprite, posX - (frame/2)*SCOFrameWidth, posY, 0);
				}break;
				case 501: {
					final int SCOBOSSFrameWidth = 40;
					final int SCOBOSSFrameHeight = 32;
					g.setClip(posX, posY, SCOBOSSFrameWidth, SCOBOSSFrameHeight);
					g.drawImage(sprite, posX - (frame/2)*SCOBOSSFrameWidth, posY, 0);
				}break;
				case 502: {
					final int PIGBOSSFrameWidth = 69;
					final int PIGBOSSFrameHeight = 66;
					g.setClip(posX, posY, PIGBOSSFrameWidth, PIGBOSSFrameHeight);
					// Uses frame directly rather than halved; frame 1 shifts by 142 + 69 = 211.
					g.drawImage(sprite, posX - 142 - PIGBOSSFrameWidth*frame, posY, 0);
				}break;
				case 600: {
					final int BOSSFrameWidth = 69;
					final int BOSSFrameHeight = 66;
					g.setClip(posX, posY, BOSSFrameWidth, BOSSFrameHeight);
					g.drawImage(sprite, posX - 142 - BOSSFrameWidth*frame, posY, 0);
				}break;
			}
		}
		else if(talking) {
			// These two values are also reused below as plain pixel offsets: 110 for horizontal
			// shifts and 15 for vertical ones.
			final int dlgWidth = 110;
			final int dlgHeight = 15;
			switch(type) {
				case 400: {
					final int OGREGFrameWidth = 55;
					final int OGREGFrameHeight = 50;
					final int GOEffectWidth = 38;
					final int GOEffectHeight = 17;
					// Frames 0 and 1 use the first two cells of the sheet's second row, reached by
					// shifting up one frame height. Frames 2 to 6 use a wider 73-pixel cell at a
					// 110 shift, and from frame 3 an effect image is drawn first. Frames outside 0
					// to 6 draw nothing.
					switch(frame){
						case 0: {
							g.setClip(posX, posY, OGREGFrameWidth, OGREGFrameHeight);
							g.drawImage(sprite, posX, posY - OGREGFrameHeight, 0);
						}break;
						case 1: {
							g.setClip(posX, posY, OGREGFrameWidth, OGREGFrameHeight);
							g.drawImage(sprite, posX - OGREGFrameWidth, posY - OGREGFrameHeight, 0);
						}break;
						case 2: {
							g.setClip(posX, posY, 73, OGREGFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGREGFrameHeight, 0);
						}break;
						case 3: {
							g.setClip(posX + 50, posY + 15, GOEffectWidth, GOEffectHeight);
							// Clip and image start at the same x here, so the first 38 pixels of
							// the effect image show. In frame 4 the clip starts 38 pixels past the
							// image, and in frames 5 and 6 it starts 76 pixels past, so the effect
							// steps through its cells as it moves right.
							g.drawImage(BattleEngine.npcAttackImage, posX + 42 + 8, posY + 15, 0);
							g.setClip(posX, posY, 73, OGREGFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGREGFrameHeight, 0);
						}break;
						case 4: {
							g.setClip(posX + 80, posY + dlgHeight, GOEffectWidth, GOEffectHeight);
							g.drawImage(BattleEngine.npcAttackImage, posX + 42, posY + dlgHeight, 0);
							g.setClip(posX, posY, 73, OGREGFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGREGFrameHeight, 0);
						}break;
						case 5: {
							g.setClip(posX + dlgWidth, posY + dlgHeight, GOEffectWidth, GOEffectHeight);
							g.drawImage(BattleEngine.npcAttackImage, posX + 34, posY + dlgHeight, 0);
							g.setClip(posX, posY, 73, OGREGFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGREGFrameHeight, 0);
						}break;
						case 6: {
							g.setClip(posX + dlgWidth + 30, posY + dlgHeight, GOEffectWidth, GOEffectHeight);
							g.drawImage(BattleEngine.npcAttackImage, posX + 34 + 30, posY + dlgHeight, 0);
							g.setClip(posX, posY, 73, OGREGFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGREGFrameHeight, 0);
						}break;
					}
				}break;
				case 401: {
					final int OGRERFrameWidth = 55;
					final int OGRERFrameHeight = 50;
					final int GOEffectWidth = 38;
					final int GOEffectHeight = 17;
					switch(frame){
						case 0: {
							g.setClip(posX, posY, OGRERFrameWidth, OGRERFrameHeight);
							g.drawImage(sprite, posX, posY - OGRERFrameHeight, 0);
						}break;
						case 1: {
							g.setClip(posX, posY, OGRERFrameWidth, OGRERFrameHeight);
							g.drawImage(sprite, posX - OGRERFrameWidth, posY - OGRERFrameHeight, 0);
						}break;
						case 2: {
							g.setClip(posX, posY, 73, OGRERFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGRERFrameHeight, 0);
						}break;
						case 3: {
							g.setClip(posX + 50, posY + 15, GOEffectWidth, GOEffectHeight);
							// The image sits at posY - 2 while the clip starts at posY + 15, a gap
							// of 17 equal to the effect height. This type therefore shows the
							// effect sheet's second row, where type 400 shows its first.
							g.drawImage(BattleEngine.npcAttackImage, posX + 42 + 8, posY - 2, 0);
							g.setClip(posX, posY, 73, OGRERFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGRERFrameHeight, 0);
						}break;
						case 4: {
							g.setClip(posX + 80, posY + dlgHeight, GOEffectWidth, GOEffectHeight);
							g.drawImage(BattleEngine.npcAttackImage, posX + 42, posY - 2, 0);
							g.setClip(posX, posY, 73, OGRERFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGRERFrameHeight, 0);
						}break;
						case 5: {
							g.setClip(posX + dlgWidth, posY + dlgHeight, GOEffectWidth, GOEffectHeight);
							g.drawImage(BattleEngine.npcAttackImage, posX + 34, posY - 2, 0);
							g.setClip(posX, posY, 73, OGRERFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGRERFrameHeight, 0);
						}break;
						case 6: {
							g.setClip(posX + dlgWidth + 30, posY + dlgHeight, GOEffectWidth, GOEffectHeight);
							g.drawImage(BattleEngine.npcAttackImage, posX + 34 + 30, posY - 2, 0);
							g.setClip(posX, posY, 73, OGRERFrameHeight);
							g.drawImage(sprite, posX - dlgWidth, posY - OGRERFrameHeight, 0);
						}break;
					}
				}break;
				case 402: {
					final int WITHERFrameWidth = 18;
					final int WITHERFrameHeight = 48;
					// Four frames whose clip widens from 18 to 32 to 50 pixels. Frame 3 shifts the
					// sheet 100 to the left, exposing pixels 100 to 149 through the 50-wide clip.
					switch(frame){
						case 0: {
							g.setClip(posX, posY, WITHERFrameWidth, WITHERFrameHeight);
							g.drawImage(sprite, posX, posY - WITHERFrameHeight, 0);
						}break;
						case 1: {
							g.setClip(posX, posY, WITHERFrameWidth+ 14, WITHERFrameHeight);
							g.drawImage(sprite, posX - WITHERFrameWidth, posY - WITHERFrameHeight, 0);
						}break;
						case 2: {
							g.setClip(posX, posY, WITHERFrameWidth+ 32, WITHERFrameHeight);
							g.drawImage(sprite, posX - WITHERFrameWidth - 32, posY - WITHERFrameHeight, 0);
						}break;
						case 3: {
							g.setClip(posX, posY, WITHERFrameWidth+ 32, WITHERFrameHeight);
							g.drawImage(sprite, posX - 100, posY - WITHERFrameHeight, 0);
						}break;
					}
				}break;
				case 403: {
					final int STONEFrameWidth = 48;
					final int STONEFrameHeight = 41;
					switch(frame){
						case 0: {
							g.setClip(posX, posY, STONEFrameWidth, STONEFrameHeight);
							// The sheet is shifted up 38 although the clip is 41 tall, so three
							// extra rows below the upper cell also show.
							g.drawImage(sprite, posX, posY - 38, 0);
						}break;
						case 1: {
							g.setClip(posX, posY, STONEFrameWidth+ 4, STONEFrameHeight);
							g.drawImage(sprite, posX - STONEFrameWidth, posY - 38, 0);
						}break;
						case 2: {
							g.setClip(posX, posY, 20+STONEFrameWidth+ 5, STONEFrameHeight);
							g.drawImage(sprite, posX - 110, posY - 38, 0);
						}break;
					}
				}break;
				case 404: {
					final int FIREMANFrameWidth = 50;
					final int FIREMANFrameHeight = 50;
					// Four cells along the sheet's second row, one per frame value 0 to 3.
					switch(frame){
						case 0: {
							g.setClip(posX, posY, FIREMANFrameWidth, FIREMANFrameHeight);
							g.drawImage(sprite, posX, posY - FIREMANFrameHeight, 0);
						}break;
						case 1: {
							g.setClip(posX, posY, FIREMANFrameWidth, FIREMANFrameHeight);
							g.drawImage(sprite, posX - FIREMANFrameWidth, posY - FIREMANFrameHeight, 0);
						}break;
						case 2: {
							g.setClip(posX, posY, FIREMANFrameWidth, FIREMANFrameHeight);
							g.drawImage(sprite, posX - FIREMANFrameWidth*2, posY - FIREMANFrameHeight, 0);
						}break;
						case 3: {
							g.setClip(posX, posY, FIREMANFrameWidth, FIREMANFrameHeight);
							g.drawImage(sprite, posX - FIREMANFrameWidth*3, posY - FIREMANFrameHeight, 0);
						}break;
					}
				}break;
				case 405: {
					final int SLMBFrameWidth = 23;
					final int SLMBFrameHeight = 30;
					// Halving frame gives three poses, each held for two frame values, so frames 0
					// to 5 are covered.
					switch(frame/2){
						case 0: {
							g.setClip(posX, posY + 6, SLMBFrameWidth*2 + 4, SLMBFrameHeight - 6);
							g.drawImage(sprite, posX, posY - 26, 0);
						}break;
						case 1: {
							// The hit marker is drawn only while BattleEngine.buttonPressed is
							// false; both of these values are static state kept in that class.
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + SLMBFrameWidth + 2, posY, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + SLMBFrameWidth + 2, posY, 0);
							}
							g.setClip(posX, posY + 6, SLMBFrameWidth + 10, SLMBFrameHeight - 6);
							g.drawImage(sprite, posX - 50, posY - 26, 0);
						}break;
						case 2: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX - 5, posY, 16, 16);
								// The clip starts 16 pixels right of the image, so the hit image's
								// second 16-pixel cell shows, whereas frame value 1 shows its
								// first cell.
								g.drawImage(BattleEngine.hitImage, posX - 21, posY, 0);
							}
							g.setClip(posX, posY + 6, SLMBFrameWidth + 7, SLMBFrameHeight - 6);
							g.drawImage(sprite, posX - SLMBFrameWidth*3 - 14, posY - 26, 0);
						}break;
					}
				}
				case 406: {
					final int SLMRFrameWidth = 23;
					final int SLMRFrameHeight = 30;
					switch(frame/2){
						case 0: {
							g.setClip(posX, posY + 6, SLMRFrameWidth*2 + 4, SLMRFrameHeight - 6);
							g.drawImage(sprite, posX, posY - 26, 0);
						}break;
						case 1: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + SLMRFrameWidth + 2, posY, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + SLMRFrameWidth + 2, posY, 0);
							}
							g.setClip(posX, posY + 6, SLMRFrameWidth + 10, SLMRFrameHeight - 6);
							g.drawImage(sprite, posX - 50, posY - 26, 0);
						}break;
						case 2: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX - 5, posY, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX - 21, posY, 0);
							}
							g.setClip(posX, posY + 6, SLMRFrameWidth + 7, SLMRFrameHeight - 6);
							g.drawImage(sprite, posX - SLMRFrameWidth*3 - 14, posY - 26, 0);
						}break;
					}
				}break;
				case 407: {
					final int CENFrameWidth = 48;
					final int CENFrameHeight = 36;
					// The hit marker appears only in frames 2 and 3. Frame 3 draws the image 16
					// pixels left of the clip, so it shows the marker's second cell.
					switch(frame){
						case 0: {
							g.setClip(posX, posY, CENFrameWidth, CENFrameHeight);
							g.drawImage(sprite, posX, posY - CENFrameHeight - 1, 0);
						}break;
						case 1: {
							g.setClip(posX, posY, CENFrameWidth, CENFrameHeight);
							g.drawImage(sprite, posX - CENFrameWidth, posY - CENFrameHeight - 1, 0);
						}break;
						case 2: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + 30, posY + 5, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + 30, posY + 5, 0);
							}
							g.setClip(posX, posY, CENFrameWidth, CENFrameHeight);
							g.drawImage(sprite, posX - CENFrameWidth*2, posY - CENFrameHeight - 1, 0);
						}break;
						case 3: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + 30, posY + 5, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + 14, posY + 5, 0);
							}
							g.setClip(posX, posY, CENFrameWidth, CENFrameHeight);
							g.drawImage(sprite, posX - CENFrameWidth*3, posY - CENFrameHeight - 1, 0);
						}break;
					}
					
				}break;
				case 408: {
					final int SCOFrameWidth = 40;
					final int SCOFrameHeight = 32;
					// Talking cells are 40 tall instead of 32, so the clip starts 8 pixels above
					// posY and the sprite grows upward. Cells are 43 wide, and shifting up 40
					// selects the sheet's second row.
					final int SCORealHeight = 40;
					switch(frame/2){
						case 0: {
							g.setClip(posX, posY - (SCORealHeight - SCOFrameHeight), SCOFrameWidth + 3, SCORealHeight);
							g.drawImage(sprite, posX, posY - SCORealHeight, 0);
						}break;
						case 1: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + 30, posY + 5, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + 30, posY + 5, 0);
							}
							g.setClip(posX, posY - (SCORealHeight - SCOFrameHeight), SCOFrameWidth + 3, SCORealHeight);
							g.drawImage(sprite, posX - (SCOFrameWidth + 3), posY - SCORealHeight, 0);
						}break;
						case 2: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + 30, posY + 5, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + 14, posY + 5, 0);
							}
							g.setClip(posX, posY - (SCORealHeight - SCOFrameHeight), SCOFrameWidth + 3, SCORealHeight);
							g.drawImage(sprite, posX - (SCOFrameWidth + 3)*2, posY - SCORealHeight, 0);
						}break;
					}
					
				}break; 
				case 500: {
					final int FIREBOSSFrameWidth = 50;
					final int FIREBOSSFrameHeight = 50;
					switch(frame){
						case 0: {
							g.setClip(posX, posY, FIREBOSSFrameWidth, FIREBOSSFrameHeight);
							g.drawImage(sprite, posX, posY - FIREBOSSFrameHeight, 0);
						}break;
						case 1: {
							g.setClip(posX, posY, FIREBOSSFrameWidth, FIREBOSSFrameHeight);
							g.drawImage(sprite, posX - FIREBOSSFrameWidth, posY - FIREBOSSFrameHeight, 0);
						}break;
						case 2: {
							g.setClip(posX, posY, FIREBOSSFrameWidth, FIREBOSSFrameHeight);
							g.drawImage(sprite, posX - FIREBOSSFrameWidth*2, posY - FIREBOSSFrameHeight, 0);
						}break;
						case 3: {
							g.setClip(posX, posY, FIREBOSSFrameWidth, FIREBOSSFrameHeight);
							g.drawImage(sprite, posX - FIREBOSSFrameWidth*3, posY - FIREBOSSFrameHeight, 0);
						}break;
					}
				}break;
				case 501: {
					final int SCOBOSSFrameWidth = 40;
					final int SCOBOSSFrameHeight = 32;
					final int SCOBOSSRealHeight = 40;
					// Same 43-wide, 40-tall talking cells and hit-marker timing as type 408.
					switch(frame/2){
						case 0: {
							g.setClip(posX, posY - (SCOBOSSRealHeight - SCOBOSSFrameHeight), SCOBOSSFrameWidth + 3, SCOBOSSRealHeight);
							g.drawImage(sprite, posX, posY - SCOBOSSRealHeight, 0);
						}break;
						case 1: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + 30, posY + 5, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + 30, posY + 5, 0);
							}
							g.setClip(posX, posY - (SCOBOSSRealHeight - SCOBOSSFrameHeight), SCOBOSSFrameWidth + 3, SCOBOSSRealHeight);
							g.drawImage(sprite, posX - (SCOBOSSFrameWidth + 3), posY - SCOBOSSRealHeight, 0);
						}break;
						case 2: {
							if(!BattleEngine.buttonPressed) {
								g.setClip(posX + 30, posY + 5, 16, 16);
								g.drawImage(BattleEngine.hitImage, posX + 14, posY + 5, 0);
							}
							g.setClip(posX, posY - (SCOBOSSRealHeight - SCOBOSSFrameHeight), SCOBOSSFrameWidth + 3, SCOBOSSRealHeight);
							g.drawImage(sprite, posX - (SCOBOSSFrameWidth + 3)*2, posY - SCOBOSSRealHeight, 0);
						}break;
					}
				}break;
				case 502: {
					final int PIGBOSSFrameWidth = 69;
					// The clip starts 20 pixels left of and above the position, 139 by 89. Frame 1
					// shifts to 159 = 20 + 139, the next cell to the right, and frame 2 moves 90
					// pixels further down the sheet.
					switch(frame){
						case 0: {
							g.setClip(posX -20, posY -20, PIGBOSSFrameWidth+ 70, 89);
							g.drawImage(sprite, posX - 20, posY - 260, 0);
						}break;
						case 1: {
							g.setClip(posX-20, posY -20, PIGBOSSFrameWidth+ 68, 89);
							g.drawImage(sprite, posX - 159, posY - 260, 0);
						}break;
						case 2: {
							g.setClip(posX-20, posY -20, PIGBOSSFrameWidth+ 70, 89);
							g.drawImage(sprite, posX - 20, posY - 350, 0);
						}break;
					}
				}break;
				case 600: {
					// Type 600 delegates its talking drawing to the object built in the
					// constructor; only type 600 creates it, so bossRenderer is null for every other type.
					bossRenderer.paint(g);
				}break;
			}
		}
	}
	
}
