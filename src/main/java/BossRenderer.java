/*
 * Sets up an NpcSprite as a boss with fixed stats and its sprite sheet, picks an attack phase and
 * damage from a value, and draws the boss frame for the current phase. The constructor writes
 * name, position, hp and points into the shared boss object and loads the boss sheet plus a second
 * image for a thrown ball. updatePhase sets the public phase field that paint reads, so it must
 * run before paint for the drawing to match the damage. paint shows one cell by clipping to a
 * rectangle and drawing the whole sheet shifted so that only that cell falls inside the clip;
 * boss.frame, posX and posY are advanced by whoever drives the boss.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossRenderer
{
	/**
	 * Stays null if loading fails, including when the boss sheet load throws first, since both
	 * loads share one try block.
	 */
	private Image pinballImage = null;
	
	/**
	 * Read by paint to pick the sheet region; 0, 1 and 2 are the only values with drawing code.
	 */
	public byte phase = 0;
	
	/**
	 * Shared with the caller: the constructor overwrites its stats, updatePhase sets its damage
	 * and paint reads its frame, position and sprite.
	 */
	private final NpcSprite boss;
	
	public BossRenderer(NpcSprite boss)
	{
		this.boss = boss;
		
		boss.name = "三戒";
		boss.posX = 0;
		boss.posY = 0;
		boss.row = 0;
		boss.hp = 5000;
		boss.maxHp = 5000;
		boss.points = 0;
		
		try
		{
			// If this load throws, pinballImage is never attempted and boss.sprite is not assigned
			// here.
			boss.sprite = Image.createImage("/npc/pig.png");
			pinballImage = Image.createImage("/npc/pinball.png");
		}
		catch(IOException e)
		{
			System.out.println("boss picture error");
		}
	}
	
	/**
	 * Sets phase from value: 20 or less is phase 2, 21 to 30 is phase 1, and above 30 is phase 0.
	 * A higher phase gives more damage, so a value of 25 gives phase 1 and damage 70.
	 */
	public final void updatePhase(int value)
	{
		if(value<=20)
		{
			phase = 2;
		}
		else if(value>20&&value<=30)
		{
			phase = 1;
		}
		else
		{
			phase = 0;
		}
		
		// The branch above can only yield phases 0 to 2, so every path sets damage.
		switch(phase)
		{
		case 0:
			boss.damage = 40;
		break;
		case 1:
			boss.damage = 70;
		break;
		case 2:
			boss.damage = 120;
		break;
		}
	}
	
	/**
	 * Each case leaves the clip at its last rectangle, so later drawing must set its own clip.
	 * Frames with no case draw nothing, so phase 0 uses frames 0 to 2, phase 1 frames 0 to 21 and
	 * phase 2 frames 0 to 6.
	 */
	public final void paint(Graphics g)
	{
		switch(phase)
		{
		case 0:
			switch(boss.frame)
			{
			// The sheet cell shown is clip corner minus image corner: here x 0, y 240 (posY-20
			// minus posY-260), size 139x89; frame 1 takes x 139 and frame 2 y 330.
			case 0:
				g.setClip(boss.posX-20,boss.posY-20,139,89);
				g.drawImage(boss.sprite,boss.posX-20,boss.posY-260,0);
			break;
			case 1:
				g.setClip(boss.posX-20,boss.posY-20,137,89);
				g.drawImage(boss.sprite,boss.posX-159,boss.posY-260,0);
			break;
			case 2:
				g.setClip(boss.posX-20,boss.posY-20,139,89);
				g.drawImage(boss.sprite,boss.posX-20,boss.posY-350,0);
			break;
			}
		break;
		case 1:
			switch(boss.frame)
			{
			// Phase 1 cells are 92x87 from sheet y 66: frame 0 at x 0, frame 1 at x 92, and from
			// frame 2 on the boss holds x 184 while the ball flies.
			case 0:
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX,boss.posY-86,0);
			break;
			case 1:
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-92,boss.posY-86,0);
			break;
			case 2:
				// The ball is drawn before the boss, so the boss sprite covers it where they
				// overlap.
				g.setClip(boss.posX+50,boss.posY,62,62);
				g.drawImage(pinballImage,boss.posX+50,boss.posY,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 3:
				// From frame 3 the ball clip moves 5 px right per frame while its y steps by 20 up
				// to -60, down to +100 and up again. Odd frames draw the image 62 px left of the
				// clip, showing its second 62x62 cell (clip posX+55 minus image posX-7 is 62);
				// even frames show the cell at 0.
				g.setClip(boss.posX+(50+5),boss.posY-16-4,62,62);
				g.drawImage(pinballImage,boss.posX-7,boss.posY-20,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 4:
				g.setClip(boss.posX+(50+5*2),boss.posY-20*2,62,62);
				g.drawImage(pinballImage,boss.posX+60,boss.posY-40,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 5:
				g.setClip(boss.posX+(50+5*3),boss.posY-20*3,62,62);
				g.drawImage(pinballImage,boss.posX+3,boss.posY-60,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 6:
				g.setClip(boss.posX+(50+5*4),boss.posY-20*2,62,62);
				g.drawImage(pinballImage,boss.posX+70,boss.posY-40,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 7:
				g.setClip(boss.posX+(50+5*5),boss.posY-16-4,62,62);
				g.drawImage(pinballImage,boss.posX+13,boss.posY-20,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 8:
				g.setClip(boss.posX+(50+5*6),boss.posY,62,62);
				g.drawImage(pinballImage,boss.posX+80,boss.posY,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 9:
				g.setClip(boss.posX+(50+5*7),boss.posY+20,62,62);
				g.drawImage(pinballImage,boss.posX+23,boss.posY+20,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 10:
				g.setClip(boss.posX+(50+5*8),boss.posY+20*2,62,62);
				g.drawImage(pinballImage,boss.posX+90,boss.posY+40,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 11:
				g.setClip(boss.posX+(50+5*9),boss.posY+20*3,62,62);
				g.drawImage(pinballImage,boss.posX+33,boss.posY+60,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 12:
				g.setClip(boss.posX+(50+5*10),boss.posY+20*4,62,62);
				g.drawImage(pinballImage,boss.posX+100,boss.posY+80,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 13:
				g.setClip(boss.posX+(50+5*11),boss.posY+20*5,62,62);
				g.drawImage(pinballImage,boss.posX+43,boss.posY+100,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 14:
				g.setClip(boss.posX+(50+5*12),boss.posY+20*4,62,62);
				g.drawImage(pinballImage,boss.posX+110,boss.posY+80,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 15:
				g.setClip(boss.posX+(50+5*13),boss.posY+20*3,62,62);
				g.drawImage(pinballImage,boss.posX+53,boss.posY+60,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 16:
				g.setClip(boss.posX+(50+5*14),boss.posY+20*2,62,62);
				g.drawImage(pinballImage,boss.posX+120,boss.posY+40,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 17:
				g.setClip(boss.posX+(50+5*15),boss.posY+20,62,62);
				g.drawImage(pinballImage,boss.posX+63,boss.posY+20,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 18:
				g.setClip(boss.posX+(50+5*16),boss.posY,62,62);
				g.drawImage(pinballImage,boss.posX+130,boss.posY,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 19:
				g.setClip(boss.posX+(50+5*17),boss.posY-20,62,62);
				g.drawImage(pinballImage,boss.posX+73,boss.posY-20,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 20:
				g.setClip(boss.posX+(50+5*18),boss.posY-20*2,62,62);
				g.drawImage(pinballImage,boss.posX+140,boss.posY-40,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			case 21:
				g.setClip(boss.posX+(50+5*19),boss.posY-20*3,62,62);
				g.drawImage(pinballImage,boss.posX+83,boss.posY-60,0);
				g.setClip(boss.posX,boss.posY-20,92,87);
				g.drawImage(boss.sprite,boss.posX-184,boss.posY-86,0);
			break;
			}
		break;
		case 2:
			// Frames 2 to 6 show a 38x17 slice of BattleEngine.npcAttackImage whose clip moves 20
			// px right per frame. From frame 1 on, the sprite clip sits 14 to 16 px right of posX.
			switch(boss.frame)
			{
			// Boss cells sit at sheet y 153 (posY-17 minus posY-170): x 0 for frame 0, 92 for
			// frame 1 and 184 from frame 2.
			case 0:
				g.setClip(boss.posX,boss.posY-17,92,87);
				g.drawImage(boss.sprite,boss.posX,boss.posY-170,0);
			break;
			case 1:
				g.setClip(boss.posX+14,boss.posY-16,92,87);
				g.drawImage(boss.sprite,boss.posX-78,boss.posY-169,0);
			break;
			case 2:
				// The attack slice comes from sheet y 17 and cycles through three 38-px cells:
				// frame 2 at x 0, frame 3 at x 38 (clip posX+100 minus image posX+62), frame 4 at
				// x 76, then frames 5 and 6 repeat 0 and 38.
				g.setClip(boss.posX+16+64,boss.posY+15,38,17);
				g.drawImage(BattleEngine.npcAttackImage,boss.posX+80,boss.posY-2,0);
				g.setClip(boss.posX+16,boss.posY-16,92,87);
				g.drawImage(boss.sprite,boss.posX-168,boss.posY-169,0);
			break;
			case 3:
				g.setClip(boss.posX+16+64+20,boss.posY+15,38,17);
				g.drawImage(BattleEngine.npcAttackImage,boss.posX+62,boss.posY-2,0);
				g.setClip(boss.posX+16,boss.posY-16,92,87);
				g.drawImage(boss.sprite,boss.posX-168,boss.posY-169,0);
			break;
			case 4:
				g.setClip(boss.posX+16+64+40,boss.posY+15,38,17);
				g.drawImage(BattleEngine.npcAttackImage,boss.posX+44,boss.posY-2,0);
				g.setClip(boss.posX+16,boss.posY-16,92,87);
				g.drawImage(boss.sprite,boss.posX-168,boss.posY-169,0);
			break;
			case 5:
				g.setClip(boss.posX+16+64+60,boss.posY+15,38,17);
				g.drawImage(BattleEngine.npcAttackImage,boss.posX+140,boss.posY-2,0);
				g.setClip(boss.posX+16,boss.posY-16,92,87);
				g.drawImage(boss.sprite,boss.posX-168,boss.posY-169,0);
			break;
			case 6:
				g.setClip(boss.posX+16+64+80,boss.posY+15,38,17);
				g.drawImage(BattleEngine.npcAttackImage,boss.posX+122,boss.posY-2,0);
				g.setClip(boss.posX+16,boss.posY-16,92,87);
				g.drawImage(boss.sprite,boss.posX-168,boss.posY-169,0);
			break;
			}
		}
	}
}
