/*
 * Keeps the leader's map position, facing, energy, stamina and points, a list of owned ShopItem
 * effects, and three skill titles with description lines, and draws the leader and a skill
 * description. addEffect merges a bought item into effects by id and charges its price only when
 * costPending was set just before; applyEffect spends one use of an item by index and returns its
 * id for the caller to act on. countEffect keeps a one-entry cache keyed by lastQueriedId, which
 * addEffect, applyEffect and reset clear because they change counts. move and both draw methods
 * share direction and the animation counters.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillMenu
{
	public int posX = 0;
	public int posY = 0;
	public int direction = 0;
	public int speed = 8;
	public int energy = 400;
	public int stamina = 50;
	public int maxEnergy = 400;
	public int maxStamina = 50;
	public int points = 0;
	
	/**
	 * Walk frame 0 to 7, advanced by move; drawLeader halves it to pick one of four 40-px columns,
	 * so each column lasts two moves.
	 */
	private byte animFrame = 0;
	/**
	 * Runs 0 to 5 and advances only when drawAnimatedLeader draws facing 0 or 1; divided by 3 it
	 * shows each of two cells for three draws.
	 */
	private byte animTick = 0;
	
	private Image leaderImage = null;
	private Image shadeImage = null;
	
	public Vector effects = null;
	/**
	 * Null slots are skipped by skillCount, which counts the rest.
	 */
	public String[] titles = null;
	
	private String[][] descriptions = null;
	
	/**
	 * Set by the caller before addEffect when the item is being paid for; addEffect clears it on
	 * every path.
	 */
	public boolean costPending = false;
	public int lastQueriedId = -1;
	private int cachedCount = 0;
	
	public int titleCount = 1;
	
	/**
	 * If either image fails to load, the message is printed and that image stays null. Only the
	 * first of the three titles is set, so skillCount() starts at 1.
	 */
	public SkillMenu()
	{
		try
		{
			leaderImage = Image.createImage("/leader.png");
			shadeImage = Image.createImage("/shade.png");
		}
		catch(IOException e)
		{
			System.out.println("leader picture error");
		}
		
		titles = new String[3];
		titles[0] = "百裂斩";
		titles[1] = null;
		titles[2] = null;
		
		effects = new Vector();
		
		descriptions = new String[3][];
		
		descriptions[0] = new String[3];
		descriptions[0][0] = "对敌人单体造成";
		descriptions[0][1] = "100点伤害";
		descriptions[0][2] = "耗费20点技能点";
		
		descriptions[1] = new String[3];
		descriptions[1][0] = "对敌人全体伤害";
		descriptions[1][1] = "每个敌人150点伤害";
		descriptions[1][2] = "耗费50点技能点";
		
		descriptions[2] = new String[3];
		descriptions[2][0] = "对敌人全体伤害";
		descriptions[2][1] = "每个敌人250点伤害";
		descriptions[2][2] = "耗费100点技能点";
	}
	
	/**
	 * Rescans titles on each call and stores the result in titleCount; with only the first title
	 * set it returns 1.
	 */
	public final int skillCount()
	{
		titleCount = 0;
		for(int i=0;i<titles.length;i++)
		{
			if(titles[i]!=null)
			{
				titleCount += 1;
			}
		}
		
		return titleCount;
	}
	
	public final void addEffect(ShopItem effect)
	{
		int i;
		for(i=0;i<effects.size();i++)
		{
			if(((ShopItem)effects.elementAt(i)).id == effect.id)
			{
				break;
			}
		}
		
		if(i < effects.size())
		{
			// An owned item gains one use only while below its rank; at rank the call changes
			// nothing and charges nothing. The price subtracted is the argument's, not the stored
			// item's.
			if(((ShopItem)effects.elementAt(i)).uses < ((ShopItem)effects.elementAt(i)).rank)
			{
				((ShopItem)effects.elementAt(i)).uses += 1;
				
				if(costPending==true)
				{
					points -= effect.price;
				}
			}
		}
		else
		{
			// A new id stores the passed object itself, with whatever uses it already carries.
			effects.addElement(effect);
			
			if(costPending==true)
			{
				points -= effect.price;
			}
		}
		
		// Cleared on every path so that neither the cost flag nor a cached count carries over to
		// the next call.
		costPending = false;
		lastQueriedId = -1;
		
		System.gc();
	}
	
	/**
	 * index must be a valid position in effects. Removing an item whose uses reach zero shifts
	 * later items down one index. Ids outside categories 1 and 2 are returned with nothing
	 * changed.
	 */
	public final int applyEffect(int index)
	{
		int id = ((ShopItem)effects.elementAt(index)).id;
		lastQueriedId = -1;
		
		// the hundreds digit of the id selects the item category
		switch(id / 100)
		{
		// Example: id 105 gives 105/100 = 1, so its healHp and healMp are added, each is capped at
		// its maximum, and then one use is spent.
		case 1:
			energy += ((ShopItem)effects.elementAt(index)).healHp;
			stamina += ((ShopItem)effects.elementAt(index)).healMp;
			
			if(energy>maxEnergy)
			{
				energy = maxEnergy;
			}
			if(stamina>maxStamina)
			{
				stamina = maxStamina;
			}
			
			((ShopItem)effects.elementAt(index)).decrementUses();
			if(((ShopItem)effects.elementAt(index)).uses==0)
			{
				effects.removeElementAt(index);
			}
			
			break;
			
		case 2:
			// Outside battle a category 2 item is not consumed, though its id is still returned.
			if(GameLogic.inBattle==true)
			{
				((ShopItem)effects.elementAt(index)).decrementUses();
				if(((ShopItem)effects.elementAt(index)).uses==0)
				{
					effects.removeElementAt(index);
				}
			}
		}
		
		return id;
	}
	
	/**
	 * Remembers the last id asked for. A repeated query for that id returns the stored count
	 * without scanning effects, until addEffect, applyEffect, reset or a sale clears it. An id
	 * that is not owned caches 0.
	 */
	public final int countEffect(int id)
	{
		if(id==lastQueriedId&&lastQueriedId!=-1)
		{
			return cachedCount;
		}
		else
		{
		    for(int i=0;i<effects.size();i++)
		    {
		    	if(((ShopItem)effects.elementAt(i)).id == id)
		    	{
		    		lastQueriedId = id;
		    		cachedCount = ((ShopItem)effects.elementAt(i)).uses;
		    		
		    		return cachedCount;
		    	}
		    }
		}
		
		// Reached only when no item has this id, so the 0 is cached as well.
		lastQueriedId = id;
		cachedCount = 0;
		return cachedCount;
	}
	
	public final void setPosition(int x,int y)
	{
		posX = x;
		posY = y;
	}
	
	public final void move()
	{
		// Direction 0 moves down the screen (posY grows), 1 up, 2 left and 3 right; any other
		// value still advances the walk frame.
		switch(direction)
		{
		case 0:
			posY += speed;
			break;
		case 1:
			posY -= speed;
			break;
		case 2:
			posX -= speed;
			break;
		case 3:
			posX += speed;
		}
		
		animFrame += 1;
		animFrame %= 8;
	}
	
	private void advanceAnimTick()
	{
		animTick += 1;
		animTick %= 6;
	}
	
	public final void drawLeader(int screenX,int screenY,Graphics g)
	{
		int x = posX-screenX;
		int y = posY-screenY;
		
		// The sheet row is direction*32 (direction<<5) and the column (animFrame/2)*40; for
		// example direction 2 with animFrame 5 draws the sheet at x-80, y-64.
		switch(direction)
		{
		case 0:
			g.setClip(x+2,y+28,19,8);
			g.drawImage(shadeImage,x+2,y+28,0);
			g.setClip(x,y,40,32);
			g.drawImage(leaderImage,x-(animFrame/2)*40,y-(direction<<5),0);
			break;
			
		case 1:
			g.setClip(x+2,y+28,19,8);
			g.drawImage(shadeImage,x+2,y+28,0);
			// Clip and image both shift 14 px left, so the same cell is drawn 14 px further left.
			g.setClip(x-14,y,40,32);
			g.drawImage(leaderImage,x-(animFrame/2)*40-14,y-(direction<<5),0);
			break;
			
		case 2:
			g.setClip(x+2,y+28,19,8);
			g.drawImage(shadeImage,x+2,y+28,0);
			g.setClip(x,y,40,32);
			g.drawImage(leaderImage,x-(animFrame/2)*40,y-(direction<<5),0);
			break;
			
		case 3:
			g.setClip(x+18,y+28,19,8);
			g.drawImage(shadeImage,x+18,y+28,0);
			g.setClip(x,y,40,32);
			g.drawImage(leaderImage,x-(animFrame/2)*40,y-(direction<<5),0);
		}
	}
	
	public final void drawAnimatedLeader(int screenX,int screenY,Graphics g)
	{
		int x = posX-screenX;
		int y = posY-screenY;
		
		// All cells come from sheet row 4 (y offset 4<<5 = 128). Facing 0 alternates 24-px columns
		// 0 and 1 and facing 1 columns 2 and 3 (x 48 and 72); facing 2 and 3 show one fixed 26-px
		// cell at x 96 or 120 and leave animTick unchanged.
		switch(direction)
		{
		case 0:
			g.setClip(x+2,y+28,19,8);
			g.drawImage(shadeImage,x+2,y+28,0);
			g.setClip(x,y,24,32);
			g.drawImage(leaderImage,x-(animTick/3)*24,y-(4<<5),0);
			advanceAnimTick();
			break;
			
		case 1:
			g.setClip(x+2,y+28,19,8);
			g.drawImage(shadeImage,x+2,y+28,0);
			g.setClip(x,y,24,32);
			g.drawImage(leaderImage,x-(animTick/3+2)*24,y-(4<<5),0);
			advanceAnimTick();
			break;
			
		case 2:
			g.setClip(x+2,y+28,19,8);
			g.drawImage(shadeImage,x+2,y+28,0);
			g.setClip(x,y,26,32);
			g.drawImage(leaderImage,x-96,y-(4<<5),0);
			break;
			
		case 3:
			g.setClip(x+2,y+28,19,8);
			g.drawImage(shadeImage,x+2,y+28,0);
			g.setClip(x,y,26,32);
			g.drawImage(leaderImage,x-120,y-(4<<5),0);
			
		}
	}
	
	/**
	 * buffer should be empty on entry, since its whole content is drawn with each line, and
	 * stringBuffer must hold the longest line. Lines go at x 20, y 200, 220 and 240; an index
	 * outside 0 to 2 only sets the color.
	 */
	public final void drawDescription(int index,int stepX,int stepY,Graphics g,StringBuffer buffer,char[] stringBuffer)
	{
		int step = 0;
		g.setColor(0x00000000);
		
		switch(index)
		{
		case 0:
			for(int i=0;i<descriptions[0].length;i++)
			{
				g.setClip(20,200+step,200,100);
				buffer.append(descriptions[0][i]);
				buffer.getChars(0,buffer.length(),stringBuffer,0);
				g.drawChars(stringBuffer,0,buffer.length(),20,200+step,0);
				
				buffer.delete(0,buffer.length());
				
				step += 20;
			}
			
			break;
			
		case 1:
			for(int i=0;i<descriptions[1].length;i++)
			{
				g.setClip(20,200+step,200,100);
				buffer.append(descriptions[1][i]);
				buffer.getChars(0,buffer.length(),stringBuffer,0);
				g.drawChars(stringBuffer,0,buffer.length(),20,200+step,0);
				
				buffer.delete(0,buffer.length());
				
				step += 20;
			}
			
			break;
			
		case 2:
			for(int i=0;i<descriptions[2].length;i++)
			{
				g.setClip(20,200+step,200,100);
				buffer.append(descriptions[2][i]);
				buffer.getChars(0,buffer.length(),stringBuffer,0);
				g.drawChars(stringBuffer,0,buffer.length(),20,200+step,0);
				
				buffer.delete(0,buffer.length());
				
				step += 20;
			}
			
			break;
		}
	}
	
	/**
	 * Restores the fields' starting values and empties effects; titles and descriptions are left
	 * as they are, while titleCount goes back to 1 regardless of them.
	 */
	public final void reset()
	{	
		posX = 0;
		posY = 0;
		direction = 0;
		speed = 8;
		energy = 400;
		stamina = 50;
		maxEnergy = 400;
		maxStamina = 50;
		points = 0;
		animFrame = 0;
		animTick = 0;
		lastQueriedId = -1;
		cachedCount = 0;
		titleCount = 1;
		
		effects.removeAllElements();
	}
}
