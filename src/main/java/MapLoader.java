/*
 * Loads a level's tile grid from a binary resource and draws the part of it that is on screen. The
 * constructor loads three tile sheets. loadMap then fills tiles with big-endian shorts in
 * row-major order, and sets mapLevel. paint uses mapLevel to choose a sheet and tiles to choose
 * the pictures, so it draws nothing until loadMap has run for a level from 2 to 7. getMapWidth and
 * getMapHeight give the same sizes that loadMap allocates.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapLoader{

	/**
	 * reset zeroes only the first four of these; extraCounter, spawnCount and scoreValue keep
	 * their values.
	 */
	public int cursorX,cursorY,stepCount,turnCount,
	              extraCounter,spawnCount,scoreValue;
	/** 数据流 */
	private InputStream mapStream = null;
	private DataInputStream mapReader = null;
	/** 地图数据 */
	public short[][] tiles;
	/**
	 * Selects both the file that loadMap reads and the sheet that paint uses.
	 */
	public int mapLevel;
	/** 地图图片 */
	public Image mapImageMain,mapImagePart,mapImageFinal;

	/** 地图对象 */
	public MapLoader(){
		cursorX=cursorY=stepCount=turnCount=0;
		extraCounter=spawnCount=scoreValue=0;
		mapStream=null;
		mapReader=null;
		tiles=null;
		mapLevel=0;
		mapImageMain=null;
		mapImagePart=null;
		mapImageFinal=null;
		// All three loads share one try, so if one image fails, the images after it stay null.
		try {
			mapImageMain=Image.createImage("/mapmain.png");
			mapImagePart=Image.createImage("/mappart.png");
			mapImageFinal=Image.createImage("/mapfinal.png");
		} catch (IOException e) {
			System.out.println("map picture error");
		}
	}

	public final void loadMap(int level){
		mapLevel=level;
		// Cleared first, so a level outside 2 to 7 leaves tiles null and paint returns at once.
		tiles=null;
		switch(mapLevel){
			case 2:
				mapStream=getClass().getResourceAsStream("/map_hotel.map");
				mapReader=new DataInputStream(mapStream);
				// Each case reads rows times columns shorts, first index the row. A short that
				// fails to read is logged, its cell stays 0, and the loop goes on.
				tiles=new short[20][20];
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 20; j++) {
						try {
							tiles[i][j]=mapReader.readShort();
						} catch (IOException e) {
							System.out.println("data error");
						}					
					}	
				}
				try {
					mapReader.close();
				} catch (IOException e) {
					System.out.println("dis stream error");
				}
				// Nulled so that no closed stream is kept between loads.
				mapReader=null;
				mapStream=null;
				break;
			case 3:
				mapStream=getClass().getResourceAsStream("/map_swamp.map");
				mapReader=new DataInputStream(mapStream);
				tiles=new short[36][36];
				for (int i = 0; i < 36; i++) {
					for (int j = 0; j < 36; j++) {
						try {
							tiles[i][j]=mapReader.readShort();
						} catch (IOException e) {
							System.out.println("data error");
						}					
					}	
				}
				try {
					mapReader.close();
				} catch (IOException e) {
					System.out.println("dis stream error");
				}
				mapReader=null;
				mapStream=null;
				break;
			case 4:
				mapStream=getClass().getResourceAsStream("/map_desert.map");
				mapReader=new DataInputStream(mapStream);
				// 39 rows of 44 columns, 1716 shorts or 3432 bytes, as given by getMapHeight(4)
				// and getMapWidth(4).
				tiles=new short[39][44];
				for (int i = 0; i < 39; i++) {
					for (int j = 0; j < 44; j++) {
						try {
							tiles[i][j]=mapReader.readShort();
						} catch (IOException e) {
							System.out.println("data error");
						}					
					}	
				}
				try {
					mapReader.close();
				} catch (IOException e) {
					System.out.println("dis stream error");
				}
				mapReader=null;
				mapStream=null;
				break;
			case 5:
				mapStream=getClass().getResourceAsStream("/map_lake.map");
				mapReader=new DataInputStream(mapStream);
				tiles=new short[20][20];
				for (int i = 0; i < 20; i++) {
					for (int j = 0; j < 20; j++) {
						try {
							tiles[i][j]=mapReader.readShort();
						} catch (IOException e) {
							System.out.println("data error");
						}					
					}	
				}
				try {
					mapReader.close();
				} catch (IOException e) {
					System.out.println("dis stream error");
				}
				mapReader=null;
				mapStream=null;
				break;
			case 6:
				mapStream=getClass().getResourceAsStream("/map_forest.map");
				mapReader=new DataInputStream(mapStream);
				tiles=new short[36][36];
				for (int i = 0; i < 36; i++) {
					for (int j = 0; j < 36; j++) {
						try {
							tiles[i][j]=mapReader.readShort();
						} catch (IOException e) {
							System.out.println("data error");
						}					
					}	
				}
				try {
					mapReader.close();
				} catch (IOException e) {
					System.out.println("dis stream error");
				}
				mapReader=null;
				mapStream=null;
				break;
			case 7:
				mapStream=getClass().getResourceAsStream("/map_main.map");
				mapReader=new DataInputStream(mapStream);
				tiles=new short[35][35];
				for (int i = 0; i < 35; i++) {
					for (int j = 0; j < 35; j++) {
						try {
							tiles[i][j]=mapReader.readShort();
						} catch (IOException e) {
							System.out.println("data error");
						}					
					}	
				}
				try {
					mapReader.close();
				} catch (IOException e) {
					System.out.println("dis stream error");
				}
				mapReader=null;
				mapStream=null;
				break;
		}
		// Requests a collection now that the previous grid is no longer referenced.
		System.gc();
		GameLogic.sleep(80);
	}

	/**
	 * Draws the tiles that fall on the 240x320 screen, less the camera offset. The low byte of a
	 * tile picks its 16x16 picture in a one-row sheet: the town uses mapmain.png, the lake of the
	 * final fight mapfinal.png, and the other levels mappart.png.
	 */
	public final void paint(int screenX,int screenY,Graphics g){
		if(tiles==null) return;
		Image sheet=mapImagePart;
		switch(mapLevel){
			case 5: sheet=mapImageFinal; break;
			case 7: sheet=mapImageMain; break;
		}
		// The row under the bottom screen pixel, clamped to the map. For example, screenY=100
		// gives rows 6 to 26, cut to 19 on a 20-row map.
		int lastRow=Math.min(tiles.length-1,(screenY+319)>>4);
		int lastCol=Math.min(tiles[0].length-1,(screenX+239)>>4);
		for (int i = Math.max(0,screenY>>4); i <= lastRow; i++) {
			for (int j = Math.max(0,screenX>>4); j <= lastCol; j++) {
				// The clip limits drawing to this cell, and the sheet is shifted left by the
				// picture index times 16. For example, low byte 3 draws the sheet at x-48. The
				// high byte of the tile is ignored.
				int x=(j<<4)-screenX;
				int y=(i<<4)-screenY;
				g.setClip(x,y,16,16);
				g.drawImage(sheet,x-((tiles[i][j]&0xff)<<4),y,0);
			}
		}
	}

	/**
	 * Column count for a level, or -1 for any level that loadMap does not load.
	 */
	public static final int getMapWidth(int level){
		switch (level) {
		case 2: return 20;
		case 3: return 36;
		case 4: return 44;
		case 5: return 20;
		case 6: return 36;
		case 7: return 35;
		}
		
		return -1;
	}
	/**
	 * Row count for a level, or -1 for any level that loadMap does not load.
	 */
	public static final int getMapHeight(int level){
		switch (level) {
		case 2: return 20;
		case 3: return 36;
		case 4: return 39;
		case 5: return 20;
		case 6: return 36;
		case 7: return 35;
		}
		
		return -1;
	}

	/**
	 * mapLevel and the images are kept, so paint draws nothing until the next loadMap.
	 */
	public final void reset(){
		cursorX=cursorY=stepCount=turnCount=0;
		tiles=null;
		
	}

}
