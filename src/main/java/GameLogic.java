/*
 * Runs the game's walking mode as a set of shared flags. update() reads loading, inBattle,
 * menuOpen, textVisible and scenePending to choose what one call does: advance the loading wipe,
 * tick the battle engine, move the leader over the tile grid, play a whole scripted chapter scene,
 * or type out a dialog. keyPressed and keyReleased mostly set hold flags, menuOpen, textIndex and
 * textDone, which the blocking loops in update() poll while they sleep in repaintAndSleep. paint()
 * reads the same fields to draw the map, each level's objects, the leader, the dialog box with a
 * typewriter prefix of textBuffer, and the loading or saving screen. changeStage swaps the area,
 * and saveGame, loadGame and restoreGame share one record layout that must stay in step.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * update() runs scripted loops that block for seconds while paint() and the key handlers read and
 * write the same fields without locking; that sharing is how a key press moves a running scene on.
 */
public final class GameLogic {
 
    /**
     * Source of game actions for key codes, and the target of repaint() and serviceRepaints();
     * every blocking loop in update() paces itself through it.
     */
    public MenuCanvas  canvas           = null;
    
    /**
     * Static, so it belongs to the class, and the constructor replaces it with a new SkillMenu. It
     * carries the leader's map position, facing (0 down, 1 up, 2 left, 3 right, as the arrow keys
     * set it), walking speed, energy and stamina with their maxima, points, skill titles and item
     * list.
     */
    public static SkillMenu     player  = null;
    /**
     * Static tile map. mapLevel picks the area that paint() and update() handle: 2, 3, 4, 5, 6 or
     * 7. tiles is indexed [row][column] on a 16 px grid, and the tile kind sits above the low 8
     * bits, so every test shifts right by 8. Kind 0 blocks walking.
     */
    public static MapLoader   map    = null;    
    
    /**
     * Battle engine, created when the first loading wipe ends or by restoreGame, so it is null
     * before then. While inBattle is set, update() hands each tick to it and paint() draws only
     * it. bossBattle and animating are set before each setupBattle call to pick the kind of fight.
     */
    public BattleEngine         scene       = null;
    /**
     * Menu overlay drawn on top of the map. keyPressed sends arrow and soft keys to it while
     * menuOpen is set. Its screen field selects the page: 0 from the -6 key and 6 after the shop
     * lines. It is released and set to null just before encounters and boss battles.
     */
    public MenuScreen            dialog      = null;   
    /**
     * Created together with scene and handed to it. The walking code uses it to pick the encounter
     * type, 1 or 2, and the item found in a gold box.
     */
    private Random              random      = null;
    /**
     * NpcSprite list for level 2, filled by changeStage(2) and emptied by every other stage. Code
     * reads fixed indices 0 to 4, so the list must hold at least five sprites whenever level 2 is
     * drawn or scripted.
     */
    public Vector               sprites     = null;
    /**
     * Scratch text shared with the menu and the battle engine, which receive it in their
     * constructors. Each user appends, copies out and deletes again, so the buffer is expected to
     * be empty between uses. The typing loops refill it with the current line on every pass.
     */
    private StringBuffer       textBuffer  = null;
    /**
     * Twenty-character array that drawChars reads from. Every getChars call copies into it from
     * index 0, so any one piece of text drawn at a time has to fit in twenty characters.
     */
    private char[]              charBuffer  = null;
    
 
    /**
     * Screen size in pixels, which the constructor fixes at 240 by 320. The dialog layout is
     * measured from these: the box covers the bottom 65 rows (y 255 to 320) and the portrait cell
     * covers the 50 rows above it (y 205 to 255).
     */
    private int                 screenWidth    = 0;
    private int                 screenHeight    = 0; 
    /**
     * Top-left corner of the view in map pixels. Every world position is drawn at its coordinate
     * minus the camera, so raising cameraX by 8 moves the whole scene 8 px left on screen.
     */
    private int                 cameraX          = 0;
    private int                 cameraY          = 0;
    /**
     * Story step. Chapters 0 to 3 are scripted. Chapters 4, 6, 8 and 10 are free play with a boss
     * waiting in one area. The odd value reached after each boss selects a reward scene at the
     * quest NPC, and 11 to 14 are the ending. It is saved and it gates the exits out of level 7.
     */
    private int                 chapter      = 0;
    /**
     * Index of the line being shown in whichever line array the running loop types. keyPressed
     * raises it by one on FIRE once textDone is set, and a loop ends when it reaches that loop's
     * line count.
     */
    public int                 textIndex   = 0;
    /**
     * How many leading characters of textBuffer paint() draws. The typing loops add one every 30
     * ms up to the line length, and keyPressed sets it back to 0 when moving to the next line. For
     * an 8-character line, paint shows 1, 2 and so on up to 8 characters over about 240 ms.
     */
    private int                 charsShown   = 0;
    /**
     * Progress of the loading wipe. update() adds 4 per 10 ms tick while loading and ends the wipe
     * once the value passes 240, which takes 61 ticks (61 × 4 = 244). paint() also uses it as the
     * width of the black bars.
     */
    private int                 transitionTimer   = 0;
    /**
     * Animation counter for level 7. update() steps it from 0 to 8 and wraps it. paint() divides
     * it by 3, so each of the three 30 px cells of stockImage stays up for three ticks.
     */
    private int                 animFrame   = 0;
    /**
     * Portrait frame for each dialog line: 1, 2 or 3 picks a 50 px cell of roleImage, and 0 draws
     * no portrait. It is indexed by textIndex, so it needs at least one more entry than the lines
     * it goes with. Until a scene sets it, as after Continue, it holds one entry with no portrait
     * for the first frame of a boss's words.
     */
    private byte[]              spriteKinds = {0};
    /**
     * Lines of the running scripted scene or boss dialog. Each scene replaces the array before
     * typing it, and the portrait table in spriteKinds is indexed with the same textIndex.
     */
    private String[]            lines   = null;
    /**
     * Twelve gold-box flags, 0 closed and 1 opened, saved with the game. Level 3 uses slots 0 to
     * 3, level 4 slots 4 to 6 and level 6 slots 7 to 11. paint() multiplies a flag by 20 to shift
     * goldBoxImage to its opened cell.
     */
    private byte[]              counts       = null;
    /**
     * Tile kind of the gold box next to the leader, 20 to 24, or 0 when there is none. FIRE turns
     * it into a slot in counts by subtracting a per-level offset: 20 on level 3, 16 on level 4 and
     * 13 on level 6. For example, kind 22 on level 4 is slot 6.
     */
    private byte                pendingType     = 0;
    /**
     * Number of reward scenes played so far. Chapters 5, 7 and 9 raise it, and it is saved. The
     * quest NPC shows its dialogLines entry at this index, so its line changes after each reward.
     */
    private byte                progress       = 0;
    /**
     * Walking counter for random encounters on levels 3, 4 and 6. paint() raises it on each frame
     * drawn while moving, not update(), and update() starts a fight when it reaches 40.
     * changeStage and each encounter or boss start set it back to 0.
     */
    private byte                waitTimer   = 0;
    /**
     * Sprite row handed to the shopkeeper or quest NPC when FIRE starts a talk. update() picks it
     * from the side the leader arrives from: 0 when walking up, 1 when walking down, 3 when
     * walking left and 2 when walking right.
     */
    private byte                dialogKind  = 0;    
      
    /**
     * One hold flag per arrow key: keyPressed sets the flag of the key held and keyReleased
     * clears it. At most one of them is true at a time.
     */
    private boolean             holdUp   = false;
    private boolean             holdDown    = false;
    private boolean             holdLeft    = false;
    private boolean             holdRight      = false;    
    /**
     * Set when the leader stands next to the shopkeeper on level 2. update() sets and clears it
     * from the tiles. Once FIRE shows the box, update() types the shopkeeper's lines and then
     * opens the menu on screen 6.
     */
    private boolean             nearShop        = false;
    /**
     * Static battle mode flag. When it is set, update() only ticks scene and paint() only draws
     * it. While loading is also set, the wipe shows the battle hint instead of the loading text.
     */
    public static boolean              inBattle    = false;
    /**
     * Static menu flag. While it is set, walking is frozen and arrows and soft keys go to dialog.
     * The -6 key on the map sets it.
     */
    public static boolean               menuOpen    = false;
    /**
     * Starts true so the wipe runs first, and the end of that first wipe builds the game. Walking
     * exits, scenes and battle starts set it before calling changeStage or setupBattle, so the
     * wipe hides the switch.
     */
    public boolean              loading =   true;
    /**
     * Set while the dialog box is on screen. Walking stops, and FIRE advances text instead of
     * starting talks. The walking code also starts a boss dialog by setting it.
     */
    private boolean             textVisible     = false;
    /**
     * Starts true so the chapter 0 scene plays first. While it is set, update() runs the scene for
     * the current chapter instead of walking. paint() on levels 2, 5 and 7 draws the scene layers.
     */
    private boolean             scenePending = true;
    /**
     * Set when the leader is beside the quest NPC on level 2. The reply depends on chapter: in
     * reward chapters it sets scenePending, and otherwise one line is shown.
     */
    private boolean             nearQuest    = false;
    /**
     * Set when the leader is beside the inn clerk on level 2. After the clerk's lines, update()
     * waits on a choice that the soft keys resolve.
     */
    private boolean             nearInn   = false;
    /**
     * Set when the leader is next to a gold box; pendingType says which one.
     */
    private boolean             nearBox  = false;
    /**
     * Set by a held arrow and cleared by its release or by a blocked step. paint() chooses
     * player.drawLeader while it is set and drawAnimatedLeader otherwise. The encounter counter
     * grows only while it is set.
     */
    private boolean             moving  = false;
    /**
     * Set when the leader stands on a sign tile (kind 16) in level 7. FIRE opens the sign text and
     * the next FIRE closes it.
     */
    private boolean             nearSign = false;
    /**
     * Set once the current line is fully typed. paint() shows the prompt icon, and FIRE moves to
     * the next line only while it is set.
     */
    private boolean             textDone     = false;
    /**
     * Makes the loading screen show the save message instead of the loading one. It is cleared
     * together with loading when the wipe ends.
     */
    public boolean              saving  =   false;
    /**
     * True until the first loading wipe finishes. At that point update() starts the music, builds
     * scene, dialog, random and sprites, and opens level 2. restoreGame clears it after building
     * the same objects itself.
     */
    private boolean             firstRun    =   true;
    /**
     * Set when the leader reaches the boss tile of the current chapter. update() then types that
     * boss's lines and starts the boss battle.
     */
    private boolean             nearBoss = false;
    
    /**
     * Area images. changeStage loads the ones the new level draws and nulls the rest so memory can
     * be reclaimed: hotel and stock on level 7, gold box and boss on 3, 4 and 6, and pig home,
     * boss, xiaoya and pig dead on 5.
     */
    private Image               hotelImage      = null;
    private Image               pigHomeImage    = null;
    private Image               xiaoyaImage     = null;
    private Image               pigDeadImage    = null;
    private Image               bossImage    = null;
    private Image               stockImage   = null;    
    /**
     * Sheet of 25 px cells. Every use clips a 25 by 25 window and draws the sheet 125 px to its
     * left, so the cell at x 125 shows. It serves as the prompt icon in the box and over signs.
     */
    public  Image               numberImage      = null;
    /**
     * Background of the dialog box, drawn into the bottom 65 rows.
     */
    public  Image               dialogBgImage   = null;
    /**
     * Portrait strip of 50 px cells, chosen by spriteKinds.
     */
    public  Image               roleImage    = null;
    private Image               goldBoxImage = null;
    /**
     * Background music from bk.mid. The constructor loads it, and it plays once the first wipe
     * ends or a save is restored if MenuCanvas.musicOn is set. It is paused before each battle.
     */
    public MusicPlayer         bgMusic  =   null;	
	
    /**
     * Collision scratch reused by the walking code. row and col are tile indices, colHead and
     * colFoot are the two columns sampled for vertical moves, and tileHead and tileFoot hold the
     * kinds found there. The values only matter within the current tick.
     */
    private int                 row     = 0;
    private int                 col     = 0;
    private int                 colHead     = 0;
    private int                 colFoot     = 0;
    private int                 tileHead    = 0;
    private int                 tileFoot    = 0;
    

    /**
     * Ignores the size arguments and fixes the screen at 240 by 320. Only player, map, the buffers
     * and the music are built here. scene, dialog, random and sprites stay null until the first
     * wipe ends or restoreGame runs, and loading starts true so the first ticks only run the wipe.
     */
    public GameLogic(int screenWidth, int screenHeight, MenuCanvas canvas) {
        
        this.canvas = canvas;
        this.screenWidth = 240;
        this.screenHeight = 320;
        textBuffer      =   new StringBuffer();        
        charBuffer          =   new char[20];
        counts            =   new byte[12];
        // opened state of the gold boxes
        for (int i = 0; i < counts.length; ++i) {
            counts[i] = 0;
        }
        
        // Replaces the static leader and map, so building another GameLogic discards the previous
        // instance's ones.
        player          =   new SkillMenu();
        map         =   new MapLoader();
        bgMusic	    =	new MusicPlayer("bk.mid");
		// Loads the track now; play() waits for the end of the first wipe or for restoreGame.
		bgMusic.load();
    }

    

    // ============================================================================
    protected final void paint(Graphics g) {
 
        // Full-screen clip first, since the previous frame may have left a small one set.
        g.setColor(0x00ffffff);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
 
      
        if (!loading) {
            
                
            if (!inBattle) {
                
                //   Background
                g.setColor(0x00000000);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // Tiles are drawn before any object, so every object sits on top.
                map.paint(cameraX, cameraY, g);

                //   Map objects, characters and dialogs
                switch (map.mapLevel) {
                    
                    // Level 2, the area with the five NPC sprites: either normal play or a
                    // scripted scene.
                    case 2:                {
                        
                         // Drawing order matters here: sprites 0 and 2, then the leader, then
                         // sprite 1 over the leader, then the menu, then the box.
                         if(!scenePending) {
                          
                         ((NpcSprite)sprites.elementAt(0)).drawAt(
                                 ((NpcSprite)sprites.elementAt(0)).type, cameraX, cameraY, g);
                        ((NpcSprite)sprites.elementAt(2)).drawAt(
                                 ((NpcSprite)sprites.elementAt(2)).type, cameraX, cameraY, g);
                        
                         
                       if(moving) player.drawLeader(cameraX, cameraY, g);
                       else player.drawAnimatedLeader(cameraX, cameraY, g);
                        
                        ((NpcSprite)sprites.elementAt(1)).drawAt(
                                 ((NpcSprite)sprites.elementAt(1)).type, cameraX, cameraY, g);
                        
                        // The menu layer is drawn every frame on this level, and MenuScreen.paint
                        // is passed the chapter.
                        dialog.paint(g, chapter);
                        
                        // The box text depends on which NPC is near; with none of the three flags
                        // set, only the empty box shows.
                        if(textVisible) {
                        
                        // Clip and draw the box into the bottom 65 rows: y 255 to 320 on a 320-row
                        // screen.
                        g.setClip(0, screenHeight - 65, screenWidth, 65);
                        g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                        if(nearShop) {
                        
                        g.setColor(0x00000000);
                        // Typewriter effect: the first charsShown characters are copied out and
                        // drawn at y 270. With charsShown 3 and a ten-character buffer, only the
                        // first three characters appear this frame.
                        textBuffer.getChars(0, charsShown, charBuffer, 0);
                        g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                            if(textDone) {
                                // Prompt icon centred under the text. (240 - 25) / 2 = 107, and
                                // drawing the sheet at 107 - 125 = -18 shows its cell at x 125
                                // through the 25 px clip.
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        else if(nearQuest) {
                            
                         g.setColor(0x00000000);
                        textBuffer.getChars(0, charsShown, charBuffer, 0);
                        g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                         if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        else if(nearInn) {
                            
                            // Below the clerk's line count, the line being typed shows. At the
                            // count, the buffer holds the two-choice prompt built by update().
                            if(textIndex < ((NpcSprite)sprites.elementAt(2)).dialogLines.length) {
                                
                             g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                
                             if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                                 
                             }   
                            }
                            else {
                            
                            g.setColor(0x00000000);
                            // Choice layout: sixteen characters split 6, 5 and 5 into a top row
                            // and two answers at the bottom left and right. The ten characters
                            // that update() appends split five and five, so dialogLines[6] has to
                            // be six characters long for the split to fall on them.
                            textBuffer.getChars(0, 16, charBuffer, 0);
                            g.drawChars(charBuffer, 0, 6, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                            g.drawChars(charBuffer, 6, 5, 10, screenHeight - 25, Graphics.TOP | Graphics.LEFT); 
                            g.drawChars(charBuffer, 11, 5, screenWidth -90, screenHeight - 25, Graphics.TOP | Graphics.LEFT);                          
                                
                            }
                        }
                        }
                       
                         }
                         
                         else {
                              
                      // Scripted branch. Before chapter 14 the three town NPCs are drawn, and the
                      // chapter picks the extra actors.
                      if(chapter < 14) {
                       ((NpcSprite)sprites.elementAt(0)).drawAt(
                                 ((NpcSprite)sprites.elementAt(0)).type, cameraX, cameraY, g);
                        ((NpcSprite)sprites.elementAt(1)).drawAt(
                                 ((NpcSprite)sprites.elementAt(1)).type, cameraX, cameraY, g);
                        ((NpcSprite)sprites.elementAt(2)).drawAt(
                                 ((NpcSprite)sprites.elementAt(2)).type, cameraX, cameraY, g);
                      // Chapter 0 adds sprite 3 and hides the leader. Chapter 12 adds sprites 3
                      // and 4, chapter 13 adds only sprite 4, and other chapters show the leader.
                      switch(chapter) {
                          
                          case 0:
                              ((NpcSprite)sprites.elementAt(3)).drawAt(
                                 ((NpcSprite)sprites.elementAt(3)).type, cameraX, cameraY, g);
                          break;
                              
                          case 12:
                            ((NpcSprite)sprites.elementAt(3)).drawAt(
                                 ((NpcSprite)sprites.elementAt(3)).type, cameraX, cameraY, g);  
                            ((NpcSprite)sprites.elementAt(4)).drawAt(
                                 ((NpcSprite)sprites.elementAt(4)).type, cameraX, cameraY, g);
                              break;
                              
                          case 13:
                             ((NpcSprite)sprites.elementAt(4)).drawAt(
                                 ((NpcSprite)sprites.elementAt(4)).type, cameraX, cameraY, g);
                              break;
                          
                          default:
                               if(moving) player.drawLeader(cameraX, cameraY, g);
                                else player.drawAnimatedLeader(cameraX, cameraY, g);
                                break;
                      } 
                      
                          if(textVisible) {
                               g.setClip(0, screenHeight - 65, screenWidth, 65);
                               g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                               g.setClip(0, screenHeight - 115, 50, 50);
                                // Portraits are drawn only in chapters 0, 1, 12 and 13, the scenes
                                // that set spriteKinds; other scenes here draw the text alone.
                                if(chapter == 0 || chapter == 1 || chapter == 12 || chapter == 13) {
                              switch(spriteKinds[textIndex]) {
                           
                              // Cell n of the strip is drawn at x -(n - 1) × 50 under a 50 px
                              // clip. Case 3 places the strip at -100, so its columns 100 to 149
                              // show.
                              case 1:
                               g.drawImage(roleImage, 0, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                               break;
                           
                               case 2:
                               g.drawImage(roleImage, -50, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                               break;
                           
                               case 3:
                               g.drawImage(roleImage, -100, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                               break; 
                       
                              default:
                               break;
                              }
                             }
                               // The clip moves back down to the box, because the portrait clip
                               // sits above it and would hide the text.
                               g.setColor(0x00000000);
                               g.setClip(0, screenHeight - 65, screenWidth, 65);
                               textBuffer.getChars(0, charsShown, charBuffer, 0);
                               g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                                  if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                                 
                             }
                           }
                           
                      }
                      else {
                          
                          // Chapter 14: the end screen replaces the map. Four single characters go
                          // in red on a two-by-two grid 20 px either side of the centre, at y 40
                          // and 80. Two magenta lines follow at y 120 and 140.
                          g.setColor(0x00000000);
                          g.setClip(0, 0, screenWidth, screenHeight);
                          g.fillRect(0, 0, screenWidth, screenHeight);
                          int middle = screenWidth/2;
                     
                          g.setColor(0x00ff0000);
                          g.setClip(0, 0, screenWidth, screenHeight);
                          // Each piece is appended, copied, drawn and deleted, so textBuffer is
                          // left empty for update().
                          textBuffer.append("\u6e38");
                          textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                          g.drawChars(charBuffer, 0, textBuffer.length(), middle - 20, 40, Graphics.HCENTER | Graphics.BASELINE );
                          textBuffer.delete(0, textBuffer.length());
                          
                          textBuffer.append("\u620f");
                          textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                          g.drawChars(charBuffer, 0, textBuffer.length(), middle + 20, 40, Graphics.HCENTER | Graphics.BASELINE );
                          textBuffer.delete(0, textBuffer.length());
                          textBuffer.append("\u7ed3");
                          textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                          g.drawChars(charBuffer, 0, textBuffer.length(), middle - 20 , 80, Graphics.HCENTER | Graphics.BASELINE );
                          textBuffer.delete(0, textBuffer.length());
                          textBuffer.append("\u675f");
                          textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                          g.drawChars(charBuffer, 0, textBuffer.length(), middle + 20, 80, Graphics.HCENTER | Graphics.BASELINE );
                          textBuffer.delete(0, textBuffer.length());
                          g.setColor(0x00ff00ff);
                          textBuffer.append("\u611f\u8c22\u5bf9\u6e38\u620f\u7684\u652f\u6301\uff01");
                          textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                          g.drawChars(charBuffer, 0, textBuffer.length(), middle, 120, Graphics.HCENTER | Graphics.BASELINE );
                          textBuffer.delete(0, textBuffer.length());
                          textBuffer.append("\u5de6\u8f6f\u952e\uff1a\u9000\u51fa\u6e38\u620f");
                          textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);
                          g.drawChars(charBuffer, 0, textBuffer.length(), middle, 140, Graphics.HCENTER | Graphics.BASELINE );
                          textBuffer.delete(0, textBuffer.length());             
                      }
                       }                              
                     break;
                 }
                
                    // Level 3: four gold boxes at fixed map positions, using counts slots 0 to 3.
                    // Each clip is 20 px, and an opened flag shifts the sheet 20 px left. Box 0
                    // with the camera at (0, 0) and counts[0] set to 1 draws the sheet at x 74, so
                    // the clip at 94 shows the sheet's columns 20 to 39.
                    case 3: {
                        
                          g.setClip(94 - cameraX, 78 - cameraY, 20, 20);
                           g.drawImage(goldBoxImage, 94 - cameraX - counts[0] * 20 , 78 - cameraY, Graphics.TOP | Graphics.LEFT); 
                           
                           g.setClip(174 - cameraX, 380 - cameraY,   20, 20);
                          g.drawImage(goldBoxImage, 174 - cameraX - counts[1] * 20, 380 -  cameraY, Graphics.TOP | Graphics.LEFT);
                          
                           g.setClip(270 - cameraX, 125 - cameraY, 20, 20);
                            g.drawImage(goldBoxImage, 270 - cameraX - counts[2] * 20, 125 -  cameraY, Graphics.TOP | Graphics.LEFT); 
                            
                           g.setClip(301 - cameraX, 270 - cameraY, 20, 20);
                            g.drawImage(goldBoxImage, 301 - cameraX - counts[3] * 20, 270 -  cameraY, Graphics.TOP | Graphics.LEFT); 
                            
                            // Chapter 4 puts this level's boss on screen. The sheet is drawn 32 px
                            // left of and above the 32 px clip, so its second cell on both axes
                            // shows.
                            if(chapter == 4) {
                            
                               g.setClip(16 - cameraX, 60 - cameraY, 32, 32);
                               g.drawImage(bossImage, -16 - cameraX, 28 - cameraY, Graphics.TOP | Graphics.LEFT);
                              
                               // Counting frames here ties the encounter pace to how often the
                               // screen is repainted while walking.
                               if(moving) {
                                player.drawLeader(cameraX, cameraY, g);
                                waitTimer++;
                            }
                            else {
                             player.drawAnimatedLeader(cameraX, cameraY, g);  
                            }
                            if(textVisible) {
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                              // Boss lines and box messages share the same text layout; the flags
                              // decide which of them the box is showing.
                              if(nearBoss) {
                            
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            } 
                        }
                          else if(nearBox) {
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25,25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            } 
                        }
                        
                            }  
                        }
                            
                            else {
                        
                        // Outside chapter 4 no boss is drawn, and the box can only hold a gold-box
                        // message.
                        if(moving) {
                               player.drawLeader(cameraX, cameraY, g);
                                waitTimer++;
                            }
                            else {
                        player.drawAnimatedLeader(cameraX, cameraY, g);
                            }
                            
                        if(nearBox) {
                            
                            if(textVisible) {
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25,  Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        }
                        }                                
                        
                        // Checked for null because dialog is dropped when an encounter or boss
                        // battle starts.
                        if(dialog != null) dialog.paint(g, chapter);
                        break;
                         
                    }
                    
                    // Level 4: three gold boxes in counts slots 6, 5 and 4, drawn the same way as
                    // level 3's.
                    case 4: {
                        
                        g.setClip(660 - cameraX, 58 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 660 - cameraX - counts[6] * 20, 58 - cameraY, Graphics.TOP | Graphics.LEFT);
                          
                          g.setClip(446 - cameraX, 188 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 446 - cameraX - counts[5] * 20, 188 - cameraY, Graphics.TOP | Graphics.LEFT); 
                           
                          g.setClip(142 - cameraX, 394 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 142 - cameraX - counts[4] * 20, 394 - cameraY, Graphics.TOP | Graphics.LEFT);
                          
                          // Chapter 8 puts this level's boss on screen, drawn from the sheet's
                          // first cell at (656, 573).
                          if(chapter == 8) {
                              
                           g.setClip(656 - cameraX, 573 - cameraY, 32, 32);
                           g.drawImage(bossImage, 656 - cameraX, 573 - cameraY, Graphics.TOP | Graphics.LEFT);
                           
                           if(moving) {
                              player.drawLeader(cameraX, cameraY, g);
                                waitTimer++;
                            }
                            else {
                            player.drawAnimatedLeader(cameraX, cameraY, g);
                            }
                            if(textVisible) {
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                if(nearBoss) {
                     
                     // Boss lines on this level come with a portrait from spriteKinds, which the
                     // boss dialog sets to {3, 3, 1, 0}.
                     g.setClip(0, screenHeight - 115, 50, 50);
                     switch(spriteKinds[textIndex]) {
                         
                         case 1:
                             g.drawImage(roleImage, 0, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                             break;
                             
                         case 2:
                             g.drawImage(roleImage, -50, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                             break;
                             
                         case 3:
                             g.drawImage(roleImage, -100, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                             break;
                             
                     }
                            g.setColor(0x00000000);
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            } 
                        
                        }
                          else if(nearBox) {
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            } 
                        }
                            }
                          }
                          else {
                              // No boss: the leader plus any box message.
                              if(moving) {
                              player.drawLeader(cameraX, cameraY, g);
                                waitTimer++;
                            }
                            else {
                            player.drawAnimatedLeader(cameraX, cameraY, g);
                            }
                              
                              if(nearBox && textVisible) {
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25,  Graphics.TOP | Graphics.LEFT);
                            }
                        }
                              }
                          
                          if(dialog != null) dialog.paint(g, chapter);
                           break;
                         
                    }
                    
                    // Level 5: the pig home building at (50, 170), followed by the boss and
                    // xiaoya, the end scene, or just the leader.
                    case 5: {
                        
                         g.setClip(50- cameraX, 170 - cameraY, 112, 112);
                         g.drawImage(pigHomeImage, 50 - cameraX, 170 - cameraY, Graphics.TOP | Graphics.LEFT);
                                                
                         // Chapter 10 is the final boss scene. scenePending is false while the player
                         // can still walk up to the boss.
                         if(chapter == 10 && !scenePending) {
                             
                             // Boss from the sheet's second 32 px column (clip at 137, sheet at
                             // 105), next to xiaoyaImage at (120, 270).
                             g.setClip(137 - cameraX, 265 - cameraY, 32, 32);
                             g.drawImage(bossImage, 105 - cameraX, 265 - cameraY, Graphics.TOP | Graphics.LEFT);
                             g.setClip(120 - cameraX, 270 - cameraY, 24, 22);
                             g.drawImage(xiaoyaImage, 120 - cameraX, 270 - cameraY, Graphics.TOP | Graphics.LEFT);
                             
                                if(moving) {
                              player.drawLeader(cameraX, cameraY, g);
                            }
                            else {
                            player.drawAnimatedLeader(cameraX, cameraY, g);
                            }
                             
                             if(textVisible) {
                               g.setClip(0, screenHeight - 65, screenWidth, 65);
                               g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                               g.setClip(0, screenHeight - 115, 50, 50);
                              // spriteKinds on this level comes from this level's boss dialog, {3,
                              // 3, 1, 0}.
                              switch(spriteKinds[textIndex]) {
                           
                                  case 1:
                                  g.drawImage(roleImage, 0, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                                  break;
                           
                                  case 2:
                                 g.drawImage(roleImage, -50, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                                break;
                           
                                case 3:
                                g.drawImage(roleImage, -100, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                                  break; 
                       
                                    default:
                               break;
                          }
                               g.setColor(0x00000000);
                               g.setClip(0, screenHeight - 65, screenWidth, 65);
                               textBuffer.getChars(0, charsShown, charBuffer, 0);
                               g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                           
                                if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            } 
                      }
                         }
                         else if(scenePending) {
                             
                             // After the final battle (chapter 11 with scenePending set),
                             // pigDeadImage takes the boss's place, and the box is drawn whether
                             // or not textVisible is set.
                             g.setClip(137 - cameraX, 280 - cameraY, 32, 15);
                             g.drawImage(pigDeadImage, 137 - cameraX, 280 - cameraY, Graphics.TOP | Graphics.LEFT);
                             
                             if(moving) {
                              player.drawLeader(cameraX, cameraY, g);
                            }
                            else {
                            player.drawAnimatedLeader(cameraX, cameraY, g);
                            }
                             g.setClip(0, screenHeight - 65, screenWidth, 65);
                              g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x00000000);
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                            if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            }
                         }
                         else {
                              // Any other chapter draws only the leader.
                              if(moving) {
                               player.drawLeader(cameraX, cameraY, g);
                            }
                            else {
                            player.drawAnimatedLeader(cameraX, cameraY, g);
                            }
                         }
                         
                         if(dialog != null) dialog.paint(g, chapter);
                         break; 
                    
                    }
                    
                    // Level 6: five gold boxes in counts slots 7 to 11.
                    case 6: { 
                        
                        g.setClip(110 - cameraX, 285 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 110 - cameraX - counts[7] * 20 , 285 - cameraY, Graphics.TOP | Graphics.LEFT);
                        
                        g.setClip(192 - cameraX, 190 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 192 - cameraX - counts[8] * 20, 190 - cameraY, Graphics.TOP | Graphics.LEFT);
                          
                        g.setClip(315 - cameraX, 302 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 315 - cameraX - counts[9] * 20, 302 - cameraY, Graphics.TOP | Graphics.LEFT);
                          
                        g.setClip(348 - cameraX, 428 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 348 - cameraX - counts[10] * 20, 428 - cameraY, Graphics.TOP | Graphics.LEFT); 
                          
                        g.setClip(475 - cameraX, 282 - cameraY, 20, 20);
                          g.drawImage(goldBoxImage, 475 - cameraX - counts[11] * 20 , 282 - cameraY, Graphics.TOP | Graphics.LEFT);
                          
                        // Chapter 6 puts this level's boss on screen. The sheet sits 32 px above
                        // its clip, so the cell in the first column, second row shows.
                        if(chapter == 6) {
                            
                            g.setClip(525 - cameraX, 50 - cameraY, 32, 32);
                            g.drawImage(bossImage, 525 - cameraX, 18 - cameraY, Graphics.TOP | Graphics.LEFT);
                            if(moving) {
                                player.drawLeader(cameraX, cameraY, g);
                                waitTimer++;
                            }
                            else {
                             player.drawAnimatedLeader(cameraX, cameraY, g);     
                            }
                            
                            if(textVisible) {
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);                       
                        
                            if(nearBoss) {
                            
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            } 
                        }
                          else if(nearBox) {
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            } 
                        }
                            }
                            }
                            else {
                            if(moving) {
                                player.drawLeader(cameraX, cameraY, g);
                                waitTimer++;
                            }
                            else {
                             player.drawAnimatedLeader(cameraX, cameraY, g);     
                            }
                        if(nearBox && textVisible) {
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                            g.setColor(0x00000000);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                            }
                        if(dialog != null) dialog.paint(g, chapter);
                         break;
                    
                    }
                    
                    // Level 7, the town with the hotel, a stock animation and four signs.
                    case 7: {
                        
                        // The hotel covers 128 by 104 px at map (176, 128) and is drawn under the
                        // leader.
                        g.setClip(120 + 56 - cameraX, 56 + 72 - cameraY, 128, 104);
                        
                        g.drawImage(hotelImage, 120 + 56 - cameraX, 56 + 72 - cameraY, Graphics.TOP | Graphics.LEFT);
                        
                        if(moving) player.drawLeader(cameraX, cameraY, g);
                       else player.drawAnimatedLeader(cameraX, cameraY, g);
                        
                        // front part of the hotel drawn again over the leader
                        g.setClip(120 + 56 - cameraX, 56 + 72 - cameraY, 128, 70);
                        g.drawImage(hotelImage, 176 - cameraX, 128 - cameraY, Graphics.TOP | Graphics.LEFT);                 
                        
                        // Stock animation through a 30 px clip with an offset of animFrame / 3 ×
                        // 30: frames 0 to 2 show the first cell, 3 to 5 the second and 6 to 8 the
                        // third.
                        g.setClip(320 - cameraX, 160 - cameraY, 30, 118);
                          g.drawImage(stockImage, 320 - cameraX - (animFrame/3)  * 30 , 160 - cameraY, Graphics.TOP | Graphics.LEFT);                        
                         dialog.paint(g, chapter);
                        
                        // Which sign the leader means is picked from player.posX: above 0 and
                        // below 70, 110 to 180, 240 to 310, or 465 to 535. When the box is closed,
                        // a prompt icon is drawn at that sign instead.
                        if(nearSign) {
                            
                            if(player.posX > 0 && player.posX < 62 + 8) {
                            g.setColor(0x00000000);
                            
                            if(textVisible) {
                                g.setClip(0, screenHeight - 65, screenWidth, 65);
                                g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                // Sign text is built here in paint, drawn as 6 and then 8
                                // characters on two rows, and deleted before paint returns.
                                textBuffer.append("\u897f\u65b9\uff1a\u6cbc\u6cfd\u533a\u602a\u7269\u51f6\u731b\u8bf7\u5c0f\u5fc3!");
                                textBuffer.getChars(0, 6, charBuffer, 0);
                                g.drawChars(charBuffer, 0, 6, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                textBuffer.getChars(6, 14, charBuffer, 0);
                                g.drawChars(charBuffer, 0, 8, 10, screenHeight - 30, Graphics.TOP | Graphics.LEFT); 
                                textBuffer.delete(0, textBuffer.length());
                
                            }
                            else {
                               // Prompt over the sign, in map coordinates. The sheet is drawn 125
                               // px left of the clip, like the box prompt.
                               g.setClip(35 - cameraX, 280 - cameraY, 25, 25);
                                g.drawImage(numberImage, -90 - cameraX, 280 - cameraY, Graphics.TOP | Graphics.LEFT); 
                            }
                            
                         }
                            
                         else if(player.posX > 110 && player.posX < 180) {
                             
                             // Chapter 6 and later is when update() opens the exit on tile kind 6,
                             // so the sign text changes with it.
                             if(textVisible && chapter >= 6) {
                                  g.setClip(0, screenHeight - 65, screenWidth, 65);
                                 g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.append("\u5317\u65b9\uff1a\u68ee\u6797\u533a\u602a\u7269\u51f6\u731b\u8bf7\u5c0f\u5fc3!");
                                 textBuffer.getChars(0, 6, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 6, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.getChars(6, 14, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 8, 10, screenHeight - 30, Graphics.TOP | Graphics.LEFT);                                
                                 textBuffer.delete(0, textBuffer.length());
                             }
                             
                             else if(textVisible) {
                                 g.setClip(0, screenHeight - 65, screenWidth, 65);
                                 g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                 // Before that chapter the other text shows, with its second row
                                 // in red.
                                 textBuffer.append("\u5317\u65b9\uff1a\u68ee\u6797\u533a\u60a8\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165!");
                                 textBuffer.getChars(0, 6, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 6, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.getChars(6, 14, charBuffer, 0);
                                 g.setColor(0x00ff0000);
                                 g.drawChars(charBuffer, 0, 8, 10, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.delete(0, textBuffer.length());
                             
                             }
                             
                             else {
                                 g.setClip(145 - cameraX, 40 - cameraY, 25, 25);
                                 g.drawImage(numberImage, 20- cameraX, 40 - cameraY, Graphics.TOP | Graphics.LEFT);
                             }
                         }
                            
                            else if(player.posX > 240 && player.posX < 310) {
                                
                                // Chapter 10 gate, matching the exit on tile kind 5. This text
                                // splits 7 and 8.
                                if(textVisible && chapter >= 10) {
                                  g.setClip(0, screenHeight - 65, screenWidth, 65);
                                 g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.append("\u5357\u65b9\uff1a\u4e09\u6212\u8001\u7a9d\u602a\u7269\u51f6\u731b\u8bf7\u5c0f\u5fc3!");
                                 textBuffer.getChars(0, 7, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 7, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.getChars(7, 15, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 8, 10, screenHeight - 30, Graphics.TOP | Graphics.LEFT);                
                                 textBuffer.delete(0, textBuffer.length());                                                                                                                 
                                }
                                
                                else if(textVisible) {
                                  g.setClip(0, screenHeight - 65, screenWidth, 65);
                                  g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                  textBuffer.append("\u5357\u65b9\uff1a\u4e09\u6212\u8001\u7a9d\u60a8\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165!");
                                  textBuffer.getChars(0, 7, charBuffer, 0);
                                  g.drawChars(charBuffer, 0, 7, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                  textBuffer.getChars(7, 15, charBuffer, 0);
                                  g.setColor(0x00ff0000);
                                  g.drawChars(charBuffer, 0, 8, 10, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
                                  textBuffer.delete(0, textBuffer.length());
                                }
                                else {
                                    g.setClip(275 - cameraX, 475 - cameraY, 25, 25);
                                    g.drawImage(numberImage, 150 - cameraX, 475 - cameraY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            
                            else if(player.posX > 465 && player.posX < 535) {
                                
                                // Chapter 8 gate, matching the exit on tile kind 4.
                                if(textVisible && chapter >= 8) {
                                  g.setClip(0, screenHeight - 65, screenWidth, 65);
                                 g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.append("\u4e1c\u65b9\uff1a\u6c99\u6f20\u533a\u602a\u7269\u51f6\u731b\u8bf7\u5c0f\u5fc3!");
                                 textBuffer.getChars(0, 6, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 6, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.getChars(6, 14, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 8, 10, screenHeight - 30, Graphics.TOP | Graphics.LEFT);                                
                                 textBuffer.delete(0, textBuffer.length());                                                                                            
                                }
                                
                                else if(textVisible) {
                                  g.setClip(0, screenHeight - 65, screenWidth, 65);
                                 g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.append("\u4e1c\u65b9\uff1a\u6c99\u6f20\u533a\u60a8\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165!");
                                 textBuffer.getChars(0, 6, charBuffer, 0);
                                 g.drawChars(charBuffer, 0, 6, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.getChars(6, 14, charBuffer, 0);
                                 g.setColor(0x00ff0000);
                                 g.drawChars(charBuffer, 0, 8, 10, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
                                 textBuffer.delete(0, textBuffer.length());                                
                                }
                                
                                 else {
                                    g.setClip(500 - cameraX, 295 - cameraY, 25, 25);
                                    g.drawImage(numberImage, 375 - cameraX, 295 - cameraY, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                         }
                    
                        else if(scenePending) {
                           // Scripted scene on this level, which is chapter 1 after the intro
                           // moves here; the portraits come from spriteKinds {1, 1, 0}.
                           if(textVisible) {
                               
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            g.drawImage(dialogBgImage, 0, screenHeight - 65, Graphics.TOP | Graphics.LEFT);
                     
                     g.setClip(0, screenHeight - 115, 50, 50);
                     switch(spriteKinds[textIndex]) {
                         
                         case 1:
                             g.drawImage(roleImage, 0, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                             break;
                             
                         case 2:
                             g.drawImage(roleImage, -50, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                             break;
                             
                         case 3:
                             g.drawImage(roleImage, -100, screenHeight - 115, Graphics.TOP | Graphics.LEFT);
                             break;
                             
                     }
                            g.setColor(0x00000000);
                            g.setClip(0, screenHeight - 65, screenWidth, 65);
                            textBuffer.getChars(0, charsShown, charBuffer, 0);
                            g.drawChars(charBuffer, 0, charsShown, 10, screenHeight - 50, Graphics.TOP | Graphics.LEFT); 
                          
                          if(textDone) {
                                g.setClip((screenWidth - 25)/2, screenHeight - 25, 25, 25);
                                g.drawImage(numberImage, (screenWidth - 25)/2 - 125, screenHeight - 25, Graphics.TOP | Graphics.LEFT);
                            }
                       }
                            
                    }        
                                                                           
                     break;  
                  }
                }
                
            }
            else {
                
              // Battle mode: the engine draws the whole screen.
              scene.paint(g);
            }
        }
        else {  
           
            // Loading wipe: eight black bars 30 px apart, with bar i as wide as transitionTimer /
            // (i + 1). At a timer of 120, bar 0 is 120 px wide, bar 3 is 30 px and bar 7 is 15 px.
            // The left side darkens first, and the bars overlap as they widen.
            g.setColor(0x00000000);
            for (int i = 0; i < 8; ++i) {
            g.setClip(i * 30, 0, this.transitionTimer/(i + 1),  screenHeight);
            g.fillRect(i * 30, 0, this.transitionTimer/(i + 1),  screenHeight);
            }
            // The message is drawn in yellow, in three rows 40 px apart around the centre (120,
            // 160).
            g.setColor(0x00ffff00); 
            g.setClip(0, 0, screenWidth, screenHeight);
            int middleX = screenWidth/2;
            int middleY = screenHeight/2;
            
            // Battle hint: 21 characters in three rows of seven.
            if(inBattle) {
                
                textBuffer.append("\u8fdb\u5165\u6218\u6597\u8bf7\u7a0d\u5019\u6218\u6597\u4e2d5\u952e\u8eb2\u907f\u6309\u63d0\u793a\u8fde\u7eed\u653b\u51fb");
                textBuffer.getChars(0, 7, charBuffer, 0);
                g.drawChars(charBuffer, 0, 7, middleX, middleY - 40 , Graphics.HCENTER | Graphics.BASELINE ); 
                textBuffer.getChars(7, 14, charBuffer, 0);
                g.drawChars(charBuffer, 0, 7, middleX, middleY , Graphics.HCENTER | Graphics.BASELINE ); 
                textBuffer.getChars(14, 21, charBuffer, 0);
                g.drawChars(charBuffer, 0, 7, middleX, middleY + 40 , Graphics.HCENTER | Graphics.BASELINE ); 

                textBuffer.delete(0, textBuffer.length());
            }
                else 
                {
                // Save message: ten characters split 4, 3 and 3.
                if(saving) {
                    
                    textBuffer.append("\u5b58\u50a8\u6e38\u620f\u8bf7\u7b49\u5019...");
                    textBuffer.getChars(0, 4, charBuffer, 0);
                    g.drawChars(charBuffer, 0, 4, middleX, middleY - 40 , Graphics.HCENTER | Graphics.BASELINE ); 
                    textBuffer.getChars(4, 7, charBuffer, 0);
                    g.drawChars(charBuffer, 0, 3, middleX, middleY , Graphics.HCENTER | Graphics.BASELINE ); 
                    textBuffer.getChars(7, 10, charBuffer, 0);
                    g.drawChars(charBuffer, 0, 3, middleX, middleY + 40 , Graphics.HCENTER | Graphics.BASELINE ); 

                    textBuffer.delete(0, textBuffer.length()); 
                   
                }
                else {
                    
                    // Loading message: nine characters split 3, 3 and 3.
                    textBuffer.append("\u8bf7\u7a0d\u5019\u52a0\u8f7d\u4e2d...");
                    textBuffer.getChars(0, 3, charBuffer, 0);
                    g.drawChars(charBuffer, 0, 3, middleX, middleY - 40 , Graphics.HCENTER | Graphics.BASELINE ); 
                    textBuffer.getChars(3, 6, charBuffer, 0);
                    g.drawChars(charBuffer, 0, 3, middleX, middleY , Graphics.HCENTER | Graphics.BASELINE ); 
                    textBuffer.getChars(6, 9, charBuffer, 0);
                    g.drawChars(charBuffer, 0, 3, middleX, middleY + 40 , Graphics.HCENTER | Graphics.BASELINE ); 

                    textBuffer.delete(0, textBuffer.length()); 
                    
                }
                     
            }  
            
        }
    }

    // ============================================================================
    protected final void keyPressed(int keyCode) {
        
        if (!loading) {
            
            if (!inBattle) {
                
                // Walking mode: no menu, no box and no scene.
                if(menuOpen == false && textVisible == false && scenePending == false) {

                switch (canvas.getGameAction(keyCode))
                {
                    case Canvas.LEFT:
                        // An arrow counts only when no arrow is held, so the first arrow pressed
                        // decides the direction until it is released.
                        if(!holdUp && !holdDown && !holdLeft && !holdRight) {
                        player.direction = 2;
                        holdLeft   = true;
                        moving = true;
                        } 
                        break;

                    case Canvas.UP:
                        if(!holdUp && !holdDown && !holdLeft && !holdRight) {
                        player.direction = 1;
                        holdUp   = true;
                        moving = true;
                        } 
                        break;

                    case Canvas.RIGHT:
                        if(!holdUp && !holdDown && !holdLeft && !holdRight) {
                        player.direction = 3;
                        holdRight  = true;
                        moving = true;
                        } 
                        break;

                    case Canvas.DOWN:
                        if(!holdUp && !holdDown && !holdLeft && !holdRight) {
                        player.direction = 0;
                        holdDown    = true;
                        moving = true;
                        } 
                        break;

                    // FIRE starts an interaction that the walking code has found. Setting
                    // textVisible hands the rest to update(), which types the matching text.
                    case Canvas.FIRE:
                    {
                        switch(map.mapLevel) {

                            case 2:

                                // Shop and quest talks set the sprite's row from dialogKind, the
                                // row chosen by the side the leader came from. update() resets the
                                // rows once the leader leaves.
                                if(nearShop) {
                        
                                    textVisible = true;
                                    ((NpcSprite)sprites.elementAt(0)).row = dialogKind;
                                }
                                else if(nearQuest) {
                        
                                    textVisible = true;
                                    ((NpcSprite)sprites.elementAt(1)).row = dialogKind;
                                }
                                else if(nearInn){
                                    textVisible = true;                        
                                }                            
                      
                                break;

                            case 3:

                                // A box opens only once: its flag is set here, before any text, so
                                // another FIRE on an opened box does nothing. Kind 21 on level 3
                                // becomes slot 1.
                                if(nearBox) {
                             
                                   if(counts[pendingType - 20] == 0) {
                                   textVisible = true; 
                                   counts[pendingType - 20] = 1;
                                } 
                               }
                                
                                break;

                            case 4:

                                if(nearBox) {
                             
                                   // Level 4 uses offset 16: kinds 20 to 22 map to slots 4 to 6.
                                   if(counts[pendingType - 16] == 0) {
                                   textVisible = true; 
                                   counts[pendingType - 16] = 1;
                               }
                               }
                               break;

                            case 5:

                                // Level 5 has nothing to open; its boss starts when the leader
                                // walks onto the boss tile.
                                break;

                            case 6:

                                if(nearBox) {
                                  
                                // Level 6 uses offset 13: kinds 20 to 24 map to slots 7 to 11.
                                if(counts[pendingType - 13] == 0) {
                                  textVisible = true; 
                                  counts[pendingType - 13] = 1;
                                }         
                            }                                

                                break;

                            case 7:

                                if(nearSign) {
                        
                                   // paint() draws the sign text itself, and update() just idles
                                   // until the next FIRE closes it.
                                   textVisible = true;                               
                        } 
                            
                                break;
                        }                    
                      
                        break;
                    }

                    default:                

                        // Keys with no game action: -6 opens the menu on screen 0.
                        switch (keyCode) {

                            case -6: {
                                
                                if (!menuOpen) {

                                    menuOpen    =   true;
                                    dialog.screen = 0;
                                }
                                break;
                            }
                        }

                        break;
                    }
                }
                else {
                    
                    // Menu mode: up and down move the selection, -6 confirms (the menu is passed
                    // this object) and -7 goes back.
                    if(menuOpen) {
                        
                        switch(canvas.getGameAction(keyCode)) {
                            
                            case Canvas.UP:
                                
                                dialog.moveUp();
                                break;
                                
                            case Canvas.DOWN:
                                
                                dialog.moveDown();
                                break;
                                
                            default:
                                
                                switch (keyCode) {
                                    
                                    case -6: {
                                
                                dialog.confirm(this);
                                break;
                            }

                            case -7: {
                                
                                dialog.back();
                                break;
                                
                            }
                        }
                            
                            break;
                        }
                        
                    }
                    else if(textVisible) {
                        
                        // Dialog mode: FIRE moves to the next line only once textDone is set, so a
                        // line cannot be skipped while it is still typing. Clearing charsShown and
                        // textDone lets the waiting loop in update() type the next line.
                        switch(canvas.getGameAction(keyCode)) {
                            
                            case Canvas.FIRE:
                                
                                switch(map.mapLevel) {
                                    
                                    // Level 2 covers the shop, inn and quest talks and the
                                    // scripted scenes.
                                    case 2:
                                        
                                        if(nearShop && textDone) {
                                            
                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                            
                                        }
                                        else if(nearInn && textDone) {
                                            
                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                                            
                                        }
                                        else if(nearQuest && textDone) {
                                            
                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                            
                                        }
                                        else if(scenePending && textDone) {
                                            
                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                            
                                        }
                                        break;
                                        
                                    // Level 5: the final boss lines and the ending scene.
                                    case 5:
                                        
                                        if(nearBoss && textDone) {
                                            
                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                            
                                        }
                                        else if(scenePending && textDone) {
                                            
                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                              
                                        }
                                        break;
                                        
                                    case 7:
                                        
                                        // A sign closes at once, since no typing loop stands
                                        // behind it.
                                        if(nearSign) {
                                            
                                            textVisible = false;
                            
                                        }
                                        else if(scenePending && textDone) {
                                            
                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                            
                                        }
                                        break;
                                        
                                  // Levels 3, 4 and 6: boss lines and gold-box messages.
                                  default: 
                                        
                                        if(nearBoss && textDone) {
                                            
                                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                                        }
                                        else if(nearBox && textDone) {
                                            
                                            textIndex++;
                            charsShown = 0;
                            textDone = false;
                                        }
                                        
                                        break;                  
                                }
                                
                                break;
                                
                            default: 

                                switch(keyCode) {
                                    
                            case -6: {
                                
                                // The inn choice appears only after every line of the inn clerk has
                                // been read (textIndex equals the line count). Left soft accepts.
                                // Clearing textVisible ends the waiting loop in update().
                                if(nearInn && textIndex == ((NpcSprite)sprites.elementAt(2)).dialogLines.length) {
                                
                                nearInn = false;
                                textVisible = false;
                                textIndex = 0;
                                // The box closes and the buffer that held the choice is emptied
                                // for the next talk.
                                textBuffer.delete(0, textBuffer.length());
                                // Staying costs 20 points and restores energy and stamina to their
                                // maxima, and setting loading replays the wipe. With fewer points
                                // the choice still closes and nothing else changes.
                                if(player.points >= 20) {
                                
                                loading = true;
                                player.points -= 20;
                                player.energy = player.maxEnergy;
                                player.stamina = player.maxStamina;                                
                              
                                }
                                
                            }  
                                
                                else if(scenePending && chapter == 14) {
                                    
                                    MainMidlet.midlet.notifyDestroyed();
                                }
                                
                           break;
                        
                            }
                            case -7:   {
                                
                            // -7 declines: the box closes and nothing is charged.
                            if(nearInn && textIndex == ((NpcSprite)sprites.elementAt(2)).dialogLines.length) {
                            nearInn = false;
                            textVisible = false;
                            textIndex = 0;
                            textBuffer.delete(0, textBuffer.length());
                                
                            }
                            
                            break;
                            
                            }
                            
                                }
                            
                            break;
                        }
                        
                    }           
             
                 }
            }
            else {
                
                // Battle mode. While the engine animates, only FIRE counts and it moves the
                // engine's text on. Otherwise -6, -7, -1 and -2 go to the engine's confirm, back,
                // moveDown and moveUp, and any other code goes to its own keyPressed.
                if(scene.animating) {
                    
                    switch(canvas.getGameAction(keyCode)) {
                        
                        case Canvas.FIRE:
                            
                            scene.nextText();
                            break;
                        
                       default:
                            
                            break;
                    }
                }
                else {
                
                    switch (keyCode) {
                
                        case -6: {

                                scene.confirm();
                                break;
                            }

                        case -7: {

                            scene.back();
                            break;
                        }

                        case -2: {

                            scene.moveDown();
                            break;
                        }

                        case -1: {

                            scene.moveUp();

                            break;
                        }

                    default: 
                    {

                        scene.keyPressed(keyCode);
                        break;
                    }
                        
                    }
                }
                
            }

        }
    }
 
    // ============================================================================
    protected final void keyReleased(int keyCode) {

        switch (canvas.getGameAction(keyCode)) {

           case Canvas.LEFT:
                if(holdUp == false && holdDown == false && holdLeft == true && holdRight == false) {
                holdLeft    =   false;
                moving = false;
                } 
                break;

            case Canvas.UP:
                if(holdUp == true && holdDown == false && holdLeft == false && holdRight == false) {
                holdUp   = false;
                moving = false;
                } 
                break;

            case Canvas.RIGHT:
                if(holdUp == false && holdDown == false && holdLeft == false && holdRight == true) {
                holdRight  = false;
                moving = false;
                }
                break;

            case Canvas.DOWN:
                if(holdUp == false && holdDown == true && holdLeft == false && holdRight == false) {
                holdDown    = false;
                moving = false;
                } 
                break;
            
        }
     
    }
    
    /**
     * Camera follow for scripted walks, in 4 px steps. It scrolls when the target comes within 48
     * px of the top or left edge or 80 px of the bottom or right edge. It stops short of the map
     * edges, whose pixel size is the tile count times 16 (<< 4).
     */
    private void moveCamera(int aimX, int aimY)
    {
        
        if (aimY <= cameraY + 48 && cameraY > 4) {
            
            cameraY -= 4;
            
        } else if (aimY >= cameraY + screenHeight - 80 && cameraY < (MapLoader.getMapHeight(map.mapLevel) << 4) - screenHeight - 4) {
            
            cameraY += 4;
            
        }

        if (aimX <= cameraX + 48 && cameraX > 4) {
            
            cameraX -= 4;
            
        } else if (aimX >= cameraX + screenWidth - 80 && cameraX < (MapLoader.getMapWidth(map.mapLevel) << 4) - screenWidth - 12) {
            
            cameraX += 4;
        }

    }

    // ============================================================================
    public final void update() {

        if (!loading) {
            
            if (inBattle) {
               
                scene.tick();
                
            }
            else {
                
                switch(map.mapLevel) {
                    
                    case 7:  
                            
                        // Only level 7 animates anything here: the stock cell counter.
                        animFrame += 1;
                        animFrame %= 9;
                            
                        break;
                        
                    default:
                        
                        break;
                        
                }                
            
            // Walking mode. Only one direction branch runs per tick; after it, the camera follows
            // and the level's rules such as encounters apply.
            if(menuOpen == false && textVisible == false && scenePending == false) {
                
                // Moving up. The tile row is taken at posY+16, the head of the 16 px sprite, and
                // two columns sample its left and right edges.
                if(holdUp) {
                   
                    row = (player.posY + 16)/16 ;
                    colHead = (player.posX + 8)/16;
                    colFoot = (player.posX + 12)/16;
                    tileHead = map.tiles[row][colHead]>>8;
                    tileFoot = map.tiles[row][colFoot]>>8;
                    // A step needs both sampled tiles walkable (kind not 0) and the leader more
                    // than 8 px below the top. For posX 100 the columns are 108 / 16 = 6 and 112 /
                    // 16 = 7.
                    if(tileHead != 0 && tileFoot != 0 && player.posY > 8) player.move();
                    else moving = false;                    
                   // These level rules run even when the step was blocked, so standing against an
                   // object still finds it.
                   switch(map.mapLevel) {
                    
                        case 2: {
                                 
                            if(row + 1 < map.tiles.length) {
                    
                                // The shop is found when the row below the sampled one is row 5
                                // and holds kind 18 under either column; otherwise all three level
                                // 2 talk flags clear.
                                if((map.tiles[row + 1][colHead]>>8 == 18 || map.tiles[row + 1][colFoot]>>8 == 18) && (row + 1) == 5) {
                        
                                    nearShop = true;
                                 dialogKind = 0;           
                                }
                                else {
                                 nearShop = false;
                                 nearQuest = false;
                                 nearInn = false;
                                }
                             }
                            break;
                    }   
                
                        case 3: 
                              // Walking onto kind 32 in chapter 4 starts the boss at once:
                              // textVisible freezes walking, and update() sees nearBoss on the
                              // next tick.
                              if((tileHead == 32 || tileFoot == 32)&& chapter == 4) {
                                  
                                  nearBoss = true;
                                  textVisible = true;                            
                        
                    }
                            else if(row + 1 < map.tiles.length
                                && ((map.tiles[row + 1][colHead]>>8 == 20 || map.tiles[row + 1][colFoot]>>8 == 20)
                                ||(map.tiles[row + 1][colHead]>>8 == 21 || map.tiles[row + 1][colFoot]>>8 == 21)
                                ||(map.tiles[row + 1][colHead]>>8 == 22 || map.tiles[row + 1][colFoot]>>8 == 22)
                                ||(map.tiles[row + 1][colHead]>>8 == 23 || map.tiles[row + 1][colFoot]>>8 == 23))) {
                        
                        // Either column may hold the box. The head column's kind is used when it
                        // is 20 or more, and the foot column's kind otherwise.
                        if(map.tiles[row + 1][colHead]>>8 >= 20) pendingType = (byte)(map.tiles[row + 1][colHead]>>8);
                         else pendingType = (byte)(map.tiles[row + 1][colFoot]>>8);
                        nearBox = true; 
                        
                        }
                        
                           else {
                            
                            // Away from boxes, pendingType returns to 0 and the flags clear.
                            pendingType = 0;
                            nearBox  = false;
                            nearBoss = false;
                            
                        }
                            break;
                     
                        case 4:
                            
                          if(row + 1 < map.tiles.length
                                && ((map.tiles[row + 1][colHead]>>8 == 20 || map.tiles[row + 1][colFoot]>>8 == 20)
                                ||(map.tiles[row + 1][colHead]>>8 == 21 || map.tiles[row + 1][colFoot]>>8 == 21)
                                ||(map.tiles[row + 1][colHead]>>8 == 22 || map.tiles[row + 1][colFoot]>>8 == 22))) {
                        
                        if(map.tiles[row + 1][colHead]>>8 >= 20) pendingType = (byte)(map.tiles[row + 1][colHead]>>8);
                         else pendingType = (byte)(map.tiles[row + 1][colFoot]>>8);
                        nearBox = true; 
                        
                        }
                        
                           else {
                            
                            pendingType = 0;
                            nearBox  = false;
                            
                        }
                            break;
                     
                        case 5: {
                            
                            // Kind 7 is the exit to the town. serviceRepaints first finishes any
                            // queued paint, and loading is raised before the stage changes so the
                            // following frames show the wipe.
                            if(tileHead == 7 || tileFoot == 7) {
                                
                                canvas.serviceRepaints();
                          loading = true;
                          changeStage(7);
                            }
                            
                            break;
                        }
                            
                        case 6:
                            
                            if((tileHead == 31 || tileFoot == 31)&& chapter == 6) {
                                  
                                  nearBoss = true;
                                  textVisible = true;                            
                        
                    }
                            else if(row + 1 < map.tiles.length
                                && ((map.tiles[row + 1][colHead]>>8 == 20 || map.tiles[row + 1][colFoot]>>8 == 20)
                                ||(map.tiles[row + 1][colHead]>>8 == 21 || map.tiles[row + 1][colFoot]>>8 == 21)
                                ||(map.tiles[row + 1][colHead]>>8 == 22 || map.tiles[row + 1][colFoot]>>8 == 22)
                                ||(map.tiles[row + 1][colHead]>>8 == 23 || map.tiles[row + 1][colFoot]>>8 == 23)
                                ||(map.tiles[row + 1][colHead]>>8 == 24 || map.tiles[row + 1][colFoot]>>8 == 24))) {
                        
                        if(map.tiles[row + 1][colHead]>>8 >= 20) pendingType = (byte)(map.tiles[row + 1][colHead]>>8);
                         else pendingType = (byte)(map.tiles[row + 1][colFoot]>>8);
                        nearBox = true; 
                        
                        }
                        
                           else {
                            
                            pendingType = 0;
                            nearBox  = false;
                            nearBoss = false;                           
                        }
                            break;
                            
                        case 7: {
                            
                            // Town exits going up: kind 2 leads to level 2, and kind 6 leads to
                            // level 6 from chapter 6 on. Kind 16 is a sign.
                            if(tileHead == 2  || tileFoot == 2) {
                            
                                canvas.serviceRepaints();
                          loading = true;
                          changeStage(2);
                            
                            }
                            else if((tileHead == 6  || tileFoot == 6) && chapter >=6) {
                                
                                canvas.serviceRepaints();
                          loading = true;
                          changeStage(6);
                            }
                            else if(tileHead == 16 || tileFoot == 16) {
                                nearSign = true;
                            }
                            else nearSign = false;
                        break;
                        }
                   }
               
                }
                else if(holdDown) {
                     
                    // Moving down. The row is taken at posY+32, below the sprite's feet.
                    row = (player.posY + 32)/16 ;
                    colHead = (player.posX + 8)/16;
                    colFoot = (player.posX + 12)/16;
                    tileHead = map.tiles[row][colHead]>>8;
                    tileFoot = map.tiles[row][colFoot]>>8;
                    // Downward steps stop 40 px above the map's bottom edge.
                    if(tileHead != 0 && tileFoot != 0 && player.posY < (MapLoader.getMapHeight(map.mapLevel) << 4) - 40) player.move();
                    else moving = false; 
                    
                    switch(map.mapLevel) {
                    
                        case 2: 
                             // Kind 7 is the exit to the town. Kind 19 one row up, in row 14, is
                             // the quest NPC.
                             if(tileHead == 7 || tileFoot == 7) {
                            
                           canvas.serviceRepaints();
                          loading = true;
                            changeStage(7);
                        }
                        else if((row - 1) == 14 && (map.tiles[row - 1][colHead]>>8 == 19 || map.tiles[row - 1][colFoot]>>8 == 19)) {
                        
                            nearQuest = true;
                            dialogKind = 1;
                        }    
                        
                        else {
                            nearQuest = false;
                            nearShop = false;
                            nearInn = false;
                        }
                        break;
                        
                        case 3: {
                            
                           // Moving down, the box is looked for one row above the sampled row.
                           if((row - 1)  > 0 && ((map.tiles[row - 1][colHead]>>8 == 20 || map.tiles[row - 1][colFoot]>>8 == 20)
                                ||(map.tiles[row - 1][colHead]>>8 == 21 || map.tiles[row - 1][colFoot]>>8 == 21)
                                ||(map.tiles[row - 1][colHead]>>8 == 22 || map.tiles[row - 1][colFoot]>>8 == 22)
                                ||(map.tiles[row - 1][colHead]>>8 == 23 || map.tiles[row - 1][colFoot]>>8 == 23))) {
                        
                            if(map.tiles[row - 1][colHead]>>8 >= 20) pendingType = (byte)(map.tiles[row - 1][colHead]>>8);
                            else pendingType = (byte)(map.tiles[row - 1][colFoot]>>8);
                            nearBox = true; 
                        
                        }
                        else {
                            
                            pendingType = 0;
                            nearBox  = false;
                        }
                        break;
                    }
                    
                        case 4:
                            
                            // Kind 30 in chapter 8 is this level's boss.
                            if((tileHead == 30 || tileFoot == 30)&& chapter == 8) {
                              nearBoss = true;
                             textVisible = true;
                          }
                            
                            else if((row - 1)  > 0 && ((map.tiles[row - 1][colHead]>>8 == 20 || map.tiles[row - 1][colFoot]>>8 == 20)
                                ||(map.tiles[row - 1][colHead]>>8 == 21 || map.tiles[row - 1][colFoot]>>8 == 21)
                                ||(map.tiles[row - 1][colHead]>>8 == 22 || map.tiles[row - 1][colFoot]>>8 == 22))) {
                        
                            if(map.tiles[row - 1][colHead]>>8 >= 20) pendingType = (byte)(map.tiles[row - 1][colHead]>>8);
                            else pendingType = (byte)(map.tiles[row - 1][colFoot]>>8);
                            nearBox = true; 
                        
                        }
                        else {
                            
                            pendingType = 0;
                            nearBox  = false;
                            nearBoss = false;
                        }
                        break;
                        
                        case 5:
                            
                            // Kind 33 in chapter 10 is the final boss.
                            if((tileHead == 33 || tileFoot == 33) && chapter == 10) {
                               nearBoss = true;
                              textVisible = true;
                            }
                            else {
                              nearBoss = false;
                            } 
                        break;
                            
                        case 6: 
                             if(tileHead == 7 || tileFoot == 7) {
                            
                           canvas.serviceRepaints();
                          loading = true;
                            changeStage(7);
                        }
                        
                        else if((row - 1)  > 0 && ((map.tiles[row - 1][colHead]>>8 == 20 || map.tiles[row - 1][colFoot]>>8 == 20)
                                ||(map.tiles[row - 1][colHead]>>8 == 21 || map.tiles[row - 1][colFoot]>>8 == 21)
                                ||(map.tiles[row - 1][colHead]>>8 == 22 || map.tiles[row - 1][colFoot]>>8 == 22)
                                ||(map.tiles[row - 1][colHead]>>8 == 23 || map.tiles[row - 1][colFoot]>>8 == 23)
                                ||(map.tiles[row - 1][colHead]>>8 == 24 || map.tiles[row - 1][colFoot]>>8 == 24))) {
                        
                            if(map.tiles[row - 1][colHead]>>8 >= 20) pendingType = (byte)(map.tiles[row - 1][colHead]>>8);
                            else pendingType = (byte)(map.tiles[row - 1][colFoot]>>8);
                            nearBox = true; 
                        
                        }
                        else {
                            
                            pendingType = 0;
                            nearBox  = false;
                        }
                        break;
                        
                        case 7: 
                             // Kind 5 leads to level 5 from chapter 10 on; kind 16 is a sign.
                             if((tileHead == 5 || tileFoot == 5) && chapter >= 10) {
                            
                           canvas.serviceRepaints();
                          loading = true;
                            changeStage(5);
                        }
                        
                        else if(map.tiles[row][colHead]>>8 == 16 || tileFoot == 16) {
                                nearSign = true;
                        }
                        
                        else nearSign = false;
                        break;
                        
                    }
                    
                }
            else if(holdLeft) {
                    
                    // Moving left. A single column at posX+4 is sampled. Boxes and NPCs are looked
                    // for one column further on.
                    row = (player.posY + 30)/16 ;
                    col = (player.posX + 4)/16;
                    // Sideways moves test a single column.
                    tileHead = map.tiles[row][col]>>8;                        
                    // Left steps stop at posX 8.
                    if(tileHead != 0 && player.posX > 8) player.move(); 
                    else moving = false;                    
                   switch(map.mapLevel) {
                    
                        case 2: 
                            
                            // Column 13 with kind 18 is the first NPC from its other side. Column
                            // 6 with kind 15 is the inn clerk.
                            if((col + 1) == 13  && map.tiles[row][col + 1]>>8 == 18) {
                        
                            nearShop = true;
                                dialogKind = 3;
                        
                    }
                            else if(((col + 1) == 6) && map.tiles[row][col + 1]>>8 == 15) {
                                nearInn = true;
                            }
                                else {                                    
                                    
                                 nearShop = false;
                                 nearQuest = false;
                                 nearInn = false;        
                    }                            
                            
                            break;
                    
                        case 3:
                            
                            // Kind 32 in chapter 4 starts the boss from this side too.
                            if(tileHead == 32 && chapter == 4){
                                
                                nearBoss = true;
                                textVisible = true;
                            }
                            else if(col + 1 < map.tiles[0].length
                                 && ((map.tiles[row][col + 1]>>8 == 20) || (map.tiles[row][col + 1]>>8 == 21)
                                 || (map.tiles[row][col + 1]>>8 == 22) || (map.tiles[row][col + 1]>>8 == 23))) {
                        
                            pendingType = (byte)(map.tiles[row][col + 1]>>8);
                            nearBox = true; 
                        
                        }
                        else {                            
                            pendingType = 0;
                            nearBox  = false;
                             nearBoss = false;
                        }       
                            
                            break;
                        
                        case 4: 
                            
                            // Kind 7 is the exit to the town.
                            if(tileHead == 7) {
                                
                                 canvas.serviceRepaints();
                          loading = true;
                            changeStage(7);
                    }
                            
                            else if(col + 1 < map.tiles[0].length
                                 && ((map.tiles[row][col + 1]>>8 == 20) || (map.tiles[row][col + 1]>>8 == 21)
                                 || (map.tiles[row][col + 1]>>8 == 22))) {
                        
                            pendingType = (byte)(map.tiles[row][col + 1]>>8);
                            nearBox = true; 
                        
                        }
                        else {                           
                            
                            pendingType = 0;
                            nearBox  = false;
                        }        
                            
                            break;
                            
                            case 5:
                                
                                 // Kind 33 in chapter 10 starts the final boss from this side.
                                 if(tileHead == 33 && chapter == 10){
                                
                                nearBoss = true;
                                textVisible = true;
                            }
                            else {
                           
                               nearBoss = false;
                        
                    }
                            
                                break;
                            
                            case 6:
                                
                            if(col + 1 < map.tiles[0].length
                                 && ((map.tiles[row][col + 1]>>8 == 20) || (map.tiles[row][col + 1]>>8 == 21)
                                 || (map.tiles[row][col + 1]>>8 == 22)|| (map.tiles[row][col + 1]>>8 == 23)
                                 || (map.tiles[row][col + 1]>>8 == 24))) {
                        
                            pendingType = (byte)(map.tiles[row][col + 1]>>8);
                            nearBox = true; 
                        
                        }
                        else {                           
                            
                            pendingType = 0;
                            nearBox  = false;
                        }        
                            
                            break;
                            
                            case 7:
                                
                                // Kind 3 leads to level 3, with no chapter gate.
                                if(tileHead == 3) {
                                
                           canvas.serviceRepaints();
                          loading = true;
                            changeStage(3);
                        }
                        
                        else if(tileHead == 16) {
                        
                            nearSign = true;
                        }
                        else {                        
                            nearSign = false;
                         }
                               
                                break;
                            
                  }   
                    
                }
                else if(holdRight) {
                    
                    // Moving right. The column is sampled at posX+20, past the sprite's right edge.
                    row = (player.posY + 30)/16 ;
                    col = (player.posX + 20)/16;
                    
                    tileHead = map.tiles[row][col]>>8;
                    // Right steps stop 44 px before the map's right edge.
                    if(tileHead != 0 && player.posX < (MapLoader.getMapWidth(map.mapLevel) << 4) - 44)player.move();
                    else moving = false;
                    
                    // Moving right, boxes and NPCs are looked for one column back, at col - 1.
                    switch(map.mapLevel) {
                    
                        case 2: 
                            
                            // The shop from its left side (column 10) and the quest NPC (column
                            // 15) both get dialogKind 2.
                            if((col - 1) == 10  && map.tiles[row][col - 1]>>8 == 18) {
                        
                            nearShop = true;
                                dialogKind = 2;
                        
                    }
                            else if(( col - 1) == 15 && map.tiles[row][col - 1]>>8 == 19) {
                            
                        nearQuest = true;
                            dialogKind = 2;
                        
                    }
                    else {
                     
                                 nearShop = false;
                                 nearQuest = false;
                                 nearInn = false;        
                    }
                            
                            break;
                    
                        case 3:
                            
                            // Kind 7 is the exit to the town.
                            if(tileHead == 7) {
                                
                                canvas.serviceRepaints();
                          loading = true;
                            changeStage(7);
                    }
                            
                            else if(col - 1 > 0 && ((map.tiles[row][col - 1]>>8 == 20) || (map.tiles[row][col - 1]>>8 == 21)
                                 || (map.tiles[row][col - 1]>>8 == 22) || (map.tiles[row][col - 1]>>8 == 23))) {
                        
                            pendingType = (byte)(map.tiles[row][col - 1]>>8);
                            nearBox = true; 
                        
                        }
                        else {                           
                            
                            pendingType = 0;
                            nearBox  = false;
                        }                       
                            
                            break;
                        
                        case 4: 
                            
                            // Kind 30 in chapter 8 starts this level's boss from this side.
                            if(tileHead == 30 && chapter == 8) {                                
                                
                                nearBoss = true;
                                textVisible = true;
                            }
                            
                            else if(col - 1 > 0 && ((map.tiles[row][col - 1]>>8 == 20) || (map.tiles[row][col - 1]>>8 == 21)
                                 || (map.tiles[row][col - 1]>>8 == 22))) {
                        
                            pendingType = (byte)(map.tiles[row][col - 1]>>8);
                            nearBox = true; 
                        
                        }
                        else {                           
                            
                            pendingType = 0;
                            nearBox  = false;
                            nearBoss = false;
                        }                       
                            
                            break;
                            
                            case 6: 
                            
                            // Kind 31 in chapter 6 is this level's boss.
                            if(tileHead == 31 && chapter == 6) {                                
                                
                                nearBoss = true;
                                textVisible = true;
                            }
                            
                            else if(col - 1 > 0 && ((map.tiles[row][col - 1]>>8 == 20) || (map.tiles[row][col - 1]>>8 == 21)
                                 || (map.tiles[row][col - 1]>>8 == 22) || (map.tiles[row][col - 1]>>8 == 23)
                                 || (map.tiles[row][col - 1]>>8 == 24))) {
                        
                            pendingType = (byte)(map.tiles[row][col - 1]>>8);
                            nearBox = true; 
                        
                        }
                        else {                           
                            
                            pendingType = 0;
                            nearBox  = false;
                            nearBoss = false;
                        }                       
                            
                            break;
                            
                        case 7:
                            
                            // Kind 4 leads to level 4 from chapter 8 on.
                            if(tileHead == 4 && chapter >= 8) {
                                
                                canvas.serviceRepaints();
                          loading = true;
                            changeStage(4);
                            }
                        
                        else if(tileHead == 16) {
                        
                            nearSign = true;
                        }
                        else {                        
                            nearSign = false;
                         }
                                
                                break;
                    }    
                    
                }
                
                // Camera follow for walking, in 8 px steps with the same 48 px and 80 px margins
                // as moveCamera. With cameraY 100 and posY 345, 345 >= 100 + 320 - 80 = 340, so
                // the view moves down to 108.
                if (player.posY <= cameraY + 48 && cameraY > 8) {
                    
                    cameraY -= 8;
                    
                } else if (player.posY >= cameraY + screenHeight - 80 && cameraY < (MapLoader.getMapHeight(map.mapLevel) << 4) - screenHeight - 4) {
                    
                    cameraY += 8;
                    
                }

                if (player.posX <= cameraX + 48 && cameraX > 8) {
                    
                    cameraX -= 8;
                    
                } else if (player.posX >= cameraX + screenWidth - 80 && cameraX < (MapLoader.getMapWidth(map.mapLevel) << 4) - screenWidth - 12) {
                    
                    cameraX += 8;
                }
                switch(map.mapLevel) {             
                    
                    case 2:
                      
                     // Level 2 NPCs go back to their idle rows once the leader is no longer beside
                     // them.
                     if(nearShop == false) ((NpcSprite)sprites.elementAt(0)).row = 0;
                     if(nearQuest == false) ((NpcSprite)sprites.elementAt(1)).row = 2;
                        break;
                        
                    case 3:
                        
                        // A random encounter starts once 40 walking frames have been painted. The
                        // order matters: flush the frame, free the menu images, pause the music,
                        // collect memory, then set up an ordinary fight of type 1 or 2 (|nextInt %
                        // 2| is 0 or 1, plus 1).
                        if(waitTimer >= 40) {
                               waitTimer = 0;
                               canvas.serviceRepaints();
                               dialog.releaseImages();
                               dialog = null;
                               bgMusic.pause();
                               System.gc(); 
                                // bossBattle false and animating false mark an ordinary
                                // encounter, unlike the boss setup below.
                                scene.bossBattle = false;
                                scene.animating = false;                                
                                loading = true;
                                inBattle = true;
                                scene.setupBattle(Math.abs(random.nextInt() % 2) + 1, charBuffer, textBuffer);                                
                         }  
                    break;
                    
                    case 4:
                        
                        // The same encounter rule on level 4.
                        if(waitTimer >= 40) {
                               waitTimer = 0;
                               canvas.serviceRepaints();
                               dialog.releaseImages();
                               
                               dialog = null;
                               bgMusic.pause();
                               System.gc(); 
                                scene.bossBattle = false;
                                scene.animating = false;                                
                                loading = true;
                                inBattle = true;
                                scene.setupBattle(Math.abs(random.nextInt() % 2) + 1, charBuffer, textBuffer);
                         }
                        
                        break;
                    
                    case 6:
                        
                        // The same encounter rule on level 6.
                        if(waitTimer >= 40) {
                               waitTimer = 0;
                               canvas.serviceRepaints();
                               dialog.releaseImages();
                               
                               dialog = null;
                               bgMusic.pause();
                               System.gc();
                               scene.bossBattle = false;
                               scene.animating = false;                                
                               loading = true;
                               inBattle = true;
                               scene.setupBattle(Math.abs(random.nextInt() % 2) + 1, charBuffer, textBuffer);
                         }
                        
                        break;
                    
                    default:
                        break;
                    
                }
                
                // One walking frame every 50 ms.
                repaintAndSleep(50);
                }
                else if(scenePending) {
                         
                         // Scripted scenes, one per chapter. Each one moves sprites with fixed
                         // step counts, types its lines, then moves the chapter on. The even
                         // chapters that stop at a fight leave scenePending false, so play returns to
                         // walking.
                         switch(chapter) {
                             
                             // Intro: sprite 3 walks a fixed path while the camera follows, and
                             // stops for four talks.
                             case 0:
                                 
                                 spriteKinds = null;
                                 // Thirty-three portrait entries for 31 lines: cell 3 for the
                                 // first four lines and none after.
                                 spriteKinds = new byte[]{3, 3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                 0, 0, 0, 0, 0, 0};
                                 
                                 lines = null;
                                 // Thirty-two slots with indices 0 to 30 filled; the last talk
                                 // loop stops at 31.
                                 lines  = new String[32];
                                 lines[0] = "\u5c0f\u4e2b\u5df2\u7ecf\u88ab\u6211\u7ed1\u67b6\u4e86";
                                 lines[1] = "\u60f3\u8981\u6551\u56de\u5c0f\u4e2b\u7684\u8bdd";
                                 lines[2] = "\u7528\u7eb9\u94f6\u4e94\u4e07\u4e24\u6765\u8d4e\u4eba";
                                 lines[3] = "\u4e0d\u7136\u5c31\u7b49\u7740\u6536\u5c38\u5427\uff01";
                                 lines[4] = "\u5f88\u9057\u61be\u5c0f\u4e2b\u88ab\u52ab\u8d70\u4e86";
                                 lines[5] = "\u4e0d\u8fc7\u6211\u4eec\u4e5f\u65e0\u80fd\u4e3a\u529b";
                                 lines[6] = "\u770b\u6765\u53ea\u80fd\u8ba9\u4f20\u8bf4\u4e2d\u7684";
                                 lines[7] = "\u5927\u82f1\u96c4\u4f50\u7f57\u6765\u6551\u5979\u4e86";
                                 lines[8] = "\u54e6\uff0c\u5bf9\u4e86\uff01";
                                 lines[9] = "\u6211\u8fd9\u91cc\u8d29\u5356\u5404\u79cd\u4e1c\u897f";
                                 lines[10] = "\u6709\u9700\u8981\u5c31\u8fc7\u6765\u770b\u770b\uff01";
                                 lines[11] = "\u6211\u662f\u5c0f\u4e2b\u7684\u4e8c\u5927\u7237\u7684";
                                 lines[12] = "\u5916\u7525\u7684\u8205\u8205\u7684\u8868\u54e5";
                                 lines[13] = "\u5c0f\u4e2b\u73b0\u5728\u4e0d\u5728";
                                 lines[14] = "\u6211\u6765\u66ff\u5979\u7ba1\u7406\u65c5\u5e97";
                                 lines[15] = "\u5c0f\u7834\u5b69\uff1a......!";
                                 lines[16] = "\u6211\u4eec\u5468\u56f4\u67094\u4e2a\u5730\u533a";
                                 lines[17] = "\u897f\u8fb9\u7684\u6cbc\u6cfd\u533a";
                                 lines[18] = "\u5317\u8fb9\u7684\u68ee\u6797\u533a";
                                 lines[19] = "\u4e1c\u8fb9\u7684\u6c99\u6f20\u533a";                                 
                                 lines[20] = "\u5357\u8fb9\u4e09\u6212\u7684\u8001\u7a9d";
                                 lines[21] = "\u5982\u679c\u4f50\u7f57\u6765\u4e86";
                                 lines[22] = "\u9ebb\u70e6\u4f60\u544a\u8bc9\u4ed6";
                                 lines[23] = "\u4ed6\u73b0\u5728\u7684\u529f\u529b\u8fd8\u4e0d\u8db3";
                                 lines[24] = "\u4e0d\u80fd\u53bb\u4e09\u6212\u8001\u7a9d\u6551\u5979";
                                 lines[25] = "\u6309\u7167\uff1a\u6cbc\u6cfd\u3001\u68ee\u6797";                                                               
                                 lines[26] = "\u6c99\u6f20\u7684\u987a\u5e8f\u953b\u70bc\u4e00\u4e0b";
                                 lines[27] = "\u51fb\u8d25\u533a\u57df\u4e2d\u7684boss";
                                 lines[28] = "\u5e76\u593a\u5f97\u4ed6\u4eec\u7684\u6c34\u6676";
                                 lines[29] = "\u62ff\u6765\u7ed9\u6211\u5c31\u80fd\u5e2e\u4ed6";
                                 lines[30] = "\u63d0\u5347\u529f\u529b\uff01";
                                 
                                 ((NpcSprite)sprites.elementAt(3)).posX = 256;
                                 
                                 ((NpcSprite)sprites.elementAt(3)).posY = 4;
                                 
                                 ((NpcSprite)sprites.elementAt(3)).row = 0;
                                 
                                 // The camera starts at x 80, at the top of the map.
                                 cameraX = 4*20;
                                 cameraY = 0;
                                 
                                 // Sprite 3 starts at (256, 4). It walks 30 steps of 4 px down to
                                 // y 124, then 31 steps left to x 132, then 24 steps up to y 28,
                                 // one step per 50 ms.
                                 for(int i = 0; i < 30; ++i) {
                                     
                                     ((NpcSprite)sprites.elementAt(3)).posY += 4;
                                     ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                     
                                     moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                     
                                    repaintAndSleep(50);
                                     
                                     }
                                 
                                 ((NpcSprite)sprites.elementAt(3)).row = 2;
                                 
                                 for(int i = 0; i < 31; ++i) {
                                     
                                     ((NpcSprite)sprites.elementAt(3)).posX -= 4;
                                     ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                    
                                      moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                     
                                      repaintAndSleep(50);
                                 }
                                   
                                    ((NpcSprite)sprites.elementAt(3)).row = 1;
                                    for(int i = 0; i < 24; ++i) {
                                     
                                        ((NpcSprite)sprites.elementAt(3)).posY -= 4;
                                        ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                       
                                        moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                     
                                        repaintAndSleep(50);
                                     }
                                      
                                    ((NpcSprite)sprites.elementAt(3)).frame = 0;
                                    // Typing loop used by every scene. Each pass appends the
                                    // current line, types it at one character per 30 ms if it is
                                    // not done yet, waits 30 ms and deletes it again. After
                                    // textDone it keeps spinning every 30 ms until FIRE raises
                                    // textIndex.
                                    textVisible = true;
                                    textIndex = 0;
                                    // textIndex is advanced by the key handler
                                    while(textIndex < 4) {
                    
                                        textBuffer.append(lines[textIndex]);
                                        
                                        // This test also stops a finished line from being typed
                                        // again while the loop spins.
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                                
                            }
                            textDone = true;
                            
                        }
                                        
                                        // Keeps the line in the buffer for paint between key
                                        // presses; the deletion that follows empties the buffer
                                        // for the next pass.
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                    
                                    textVisible = false;
                                    ((NpcSprite)sprites.elementAt(3)).row = 3;
                                    // Seven steps right, 28 px, to the next NPC.
                                    for(int i = 0; i < 7; ++i) {
                                     
                                        ((NpcSprite)sprites.elementAt(3)).posX += 4;
                                        ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                        
                                        moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                     
                                        repaintAndSleep(50);
                                    }
                                    
                                   ((NpcSprite)sprites.elementAt(0)).row = 2;
                                   ((NpcSprite)sprites.elementAt(3)).frame = 0;
                                   textVisible = true;
                                    textIndex = 4;
                                    while(textIndex < 11) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                    textVisible = false;
                                    ((NpcSprite)sprites.elementAt(0)).row = 0;
                                    ((NpcSprite)sprites.elementAt(3)).row = 0;
                                    // Fifty steps down (200 px), then 14 steps left (56 px).
                                    for(int i = 0; i < 50; ++i) {
                                     
                                        ((NpcSprite)sprites.elementAt(3)).posY += 4;
                                        ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                       
                                        moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                        
                                        repaintAndSleep(50);
                                    }
                                    
                                    ((NpcSprite)sprites.elementAt(3)).row = 2;
                                    for(int i = 0; i < 14; ++i) {
                                     
                                        ((NpcSprite)sprites.elementAt(3)).posX -= 4;
                                        ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                       
                                        moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                     
                                        repaintAndSleep(50);
                                    }
                                    
                                   ((NpcSprite)sprites.elementAt(3)).frame = 0;
                                   textVisible = true;
                                    textIndex = 11;
                                    while(textIndex < 16) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                    textVisible = false;
                                   ((NpcSprite)sprites.elementAt(3)).row = 3;
                                    // Thirty-four steps right, 136 px.
                                    for(int i = 0; i < 34; ++i) {
                                     
                                        ((NpcSprite)sprites.elementAt(3)).posX += 4;
                                        ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                       
                                        moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                     
                                        repaintAndSleep(50);
                                    }
                                  ((NpcSprite)sprites.elementAt(3)).frame = 0;
                                  textVisible = true;
                                    textIndex = 16;
                                    while(textIndex < 31) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                    textVisible = false;
                                    // The intro ends, and chapter 1 plays on the town map.
                                    textIndex = 0;
                                    ((NpcSprite)sprites.elementAt(3)).row = 0;
                                    chapter = 1;
                                    loading = true;
                                    changeStage(7);
                                    
                                 break;
                                 
                             // Two lines with portrait 1, then the leader faces up and the story
                             // returns to level 2 for chapter 2.
                             case 1:
                                 
                                 spriteKinds = null;                             
                                 spriteKinds = new byte[]{1, 1, 0};
                                 
                                 lines = null;
                                 lines = new String[2];
                                 lines[0] = "\u5c0f\u4e2b\uff01";
                                 lines[1] = "\u6211\u4e00\u5b9a\u6551\u4f60\u56de\u6765\uff01";
                                 
                                 textVisible = true;
                                 textIndex = 0;
                                 
                                 while(textIndex < lines.length) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                                
                            }
                            textDone = true;
                            
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                 
                                 textVisible = false;
                                 textIndex = 0;
                                 player.direction = 1;
                                  
                              repaintAndSleep(50);
                              
                              // Flushes the last frame before the map changes.
                              canvas.serviceRepaints();
                              
                                chapter = 2;
                                loading = true;
                                changeStage(2);
                                
                                 break;
                                 
                             // The leader walks 6 steps up and 28 steps right at speed 4, with
                             // moving set so paint uses drawLeader; speed then returns to 8.
                             case 2:
                                 
                                 lines = null;
                                 lines = new String[4];
                                 lines[0] = "\u554a\uff01\u4f60\u53ef\u6765\u4e86\uff01";
                                 lines[1] = "\u8981\u6551\u51fa\u5c0f\u4e2b,\u5c31\u8981\u719f\u7ec3";
                                 lines[2] = "\u638c\u63e1\u6218\u6597\u6280\u5de7\u3002";
                                 lines[3] = "\u8ba9\u8001\u673d\u6765\u6f14\u793a\u4f60\u770b\u5427\uff01";
                                 
                                 player.direction = 1;
                                 moving = true;
                                 player.speed = 4;
                                 for(int i = 0; i < 6; ++i) {
                                     
                                     player.move();
                                     
                                     moveCamera(player.posX, player.posY);
                                     
                                      repaintAndSleep(50);
                                     
                                 }
                                 player.direction = 3;
                                 for(int i = 0; i < 28; ++i) {
                                     
                                     player.move();
                                    
                                     moveCamera(player.posX, player.posY);
                                     
                                      repaintAndSleep(50);
                                     
                                 }
                                 player.speed = 8;
                                 moving = false;
                                 
                                 textVisible = true;
                                 textIndex = 0;
                                 while(textIndex < 4) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                                
                            }
                            textDone = true;
                            
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                 
                                 textVisible = false;
                                 textIndex = 0;
                                 
                                // Chapter 3 continues after a guided battle. animating is true
                                // here, unlike ordinary and boss fights, and scenePending stays
                                // set so chapter 3's lines run when the battle ends.
                                chapter = 3;
                                loading = true;
                                inBattle = true;                                
                                map.mapLevel = 2; 
                                textIndex = 0;                           
                                scene.bossBattle = false;
                                scene.animating = true;
                                
                                bgMusic.pause();
                                
                                scene.setupBattle(1, charBuffer, textBuffer);
                                
                                break;
                                 
                             // Seven lines, then free play starts in the town and the game is
                             // saved.
                             case 3:
                                 
                                 lines = null;
                                 lines= new String[7];
                                 lines[0] = "\u4e0d\u9519\uff0c\u5b66\u5f97\u5f88\u5feb\u561b\uff01";
                                 lines[1] = "\u6211\u5efa\u8bae\u4f60\u5148\u53bb\u6cbc\u6cfd";
                                 lines[2] = "\u953b\u70bc\u4e00\u4e0b\uff0c\u5f53\u4f60\u6740\u6389";
                                 lines[3] = "\u533a\u57df\u4e2d\u7684Boss\u65f6";
                                 lines[4] = "\u4f1a\u5f97\u5230\u4ed6\u4eec\u7684\u6c34\u6676";
                                 lines[5] = "\u62ff\u6765\u7ed9\u6211\uff0c\u5e2e\u4f60\u63d0\u5347";
                                 lines[6] = "\u529f\u529b\u3002\u52a0\u6cb9\u5427\uff01";
                                 
                                 textVisible = true;
                                 textIndex = 0;
                                 while(textIndex < 7) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                                
                            }
                            textDone = true;
                            
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                 
                                 textVisible = false;
                                 textIndex = 0;                                 
                               
                                // changeStage runs before saveGame, so the saved position and
                                // camera are the town entry values it sets, together with chapter
                                // 4 and no pending scene.
                                chapter = 4;                                                         
                                scenePending = false;
                                loading = true;
                                saving = true;
                                changeStage(7);
                                saveGame();
                              
                                break;
                                
                             // Reward after the first boss: seven lines, then chapter 6, one more
                             // progress, energy and stamina set to 600 and 100 with matching
                             // maxima, and skill title slot 1.
                             case 5:                                 
                                 
                                 lines = null;
                                 lines = new String[7];
                                 lines[0] = "\u6069,\u5e72\u7684\u4e0d\u9519!";
                                 lines[1] = "\u8fd9\u662f\u63d0\u5347\u529f\u529b\u7684\u836f\u6c34";
                                 lines[2] = "\u559d\u4e0b\u5b83,\u7ee7\u7eed\u52aa\u529b!";
                                 lines[3] = "\u5c0f\u7834\u5b69\u559d\u4e0b\u4e86\u836f\u6c34";
                                 lines[4] = "\u611f\u89c9\u529f\u529b\u5927\u589e\uff01";
                                 lines[5] = "\u5b66\u4f1a\u6280\u80fd\uff1a";
                                 lines[6] = "\u6781\u901f\u65a9";
                                 
                                 textVisible = true;
                                 textIndex = 0;
                                 while(textIndex < 7) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                 
                                 textVisible = false;
                                 textIndex = 0;
                                 chapter = 6;
                                 ++progress;
                                 player.energy = 600;
                                 player.maxEnergy = 600;
                                 
                                 player.stamina = 100;
                                 player.maxStamina = 100;
                                 scenePending =  false;
                                 
                                 player.titles[1] = "\u6781\u901f\u65a9";
                                 
                                 break;
                                
                             // Second reward: chapter 8, energy and stamina set to 800 and 150,
                             // and title slot 2.
                             case 7:                                 
                                 
                                 lines = null;
                                 lines = new String[7];
                                 lines[0] = "\u6069,\u76f8\u5f53\u4e0d\u9519!";
                                 lines[1] = "\u8fd9\u662f\u63d0\u5347\u529f\u529b\u7684\u836f\u6c34";
                                 lines[2] = "\u559d\u4e0b\u5b83,\u518d\u63a5\u518d\u5389!";
                                 lines[3] = "\u5c0f\u7834\u5b69\u559d\u4e0b\u4e86\u836f\u6c34";
                                 lines[4] = "\u611f\u89c9\u529f\u529b\u5927\u589e\uff01";
                                 lines[5] = "\u5b66\u4f1a\u6280\u80fd\uff1a";
                                 lines[6] = "\u4f50\u7f57\u593a\u547d\u65a9";                                 
                                                                  
                                 textVisible = true;
                                 textIndex = 0;
                                 while(textIndex < 7) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                                
                            }
                            textDone = true;
                            
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                                 
                                 textVisible = false;
                                 scenePending = false;
                                 textIndex = 0;
                                 chapter = 8;
                                 ++progress;
                                 player.energy = 800;
                                 player.maxEnergy = 800;
                                 
                                 player.stamina = 150;
                                 player.maxStamina = 150;
                                 
                                 player.titles[2] = "\u4f50\u7f57\u593a\u547d\u65a9";
                                
                                 break;
                                 
                           // Third reward: chapter 10, energy and stamina set to 1000 and 200, and
                           // no new title.
                           case 9: 
                               
                               lines = null;
                               lines = new String[5];                               
                                 lines[0] = "\u4f60\u5df2\u7ecf\u76f8\u5f53\u5389\u5bb3\u4e86\uff01" ;
                                 lines[1] = "\u559d\u4e0b\u63d0\u5347\u529f\u529b\u7684\u836f\u6c34";
                                 lines[2] = "\u51fb\u8d25\u4e09\u6212!\u62ef\u6551\u5c0f\u4e2b\uff01";
                                 lines[3] = "\u5c0f\u7834\u5b69\u559d\u4e0b\u4e86\u836f\u6c34";
                                 lines[4] = "\u611f\u89c9\u529f\u529b\u500d\u589e\uff01";
                                 
                                 textVisible = true;
                                 textIndex = 0;
                                 while(textIndex < 5) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }   
                               
                               textVisible = false;
                               scenePending = false;
                               textIndex = 0;
                               chapter = 10;
                               ++progress;
                               player.energy = 1000;
                               player.maxEnergy = 1000;
                               
                               player.stamina = 200;
                               player.maxStamina = 200;
                               
                               break;
                             
                           // Ending on level 5: the leader is placed at (176, 264) facing left
                           // with the camera at (56, 65). Three lines play, then chapter 12 moves
                           // the story to level 2.
                           case 11:
                               
                               lines = null;
                               lines = new String[3];
                               lines[0] = "\u4f50\u7f57\u7ec8\u4e8e\u6551\u56de\u4e86\u5c0f\u4e2b\uff01";
                               lines[1] = "\u5b8c\u6210\u4e86\u4ed6\u7684\u4f7f\u547d\uff01";
                               lines[2] = "\u53ef\u751f\u6d3b\u8fd8\u662f\u8981\u7ee7\u7eed...";
                               
                               cameraX = 176  - 120;
                               cameraY = 65;
                               player.posX = 176;
                               player.posY = 264;
                               player.direction = 2;
                               textVisible = true;
                               textIndex = 0;
                               while(textIndex < 3) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }
                               
                                textVisible = false;
                                textIndex = 0;
                               chapter = 12; 
                               
                               loading = true;
                               changeStage(2);
                               
                               break;
                               
                          // Epilogue on level 2: sprites 3 and 4 are placed at (190, 125) and
                          // (160, 128), and four lines play with portraits {2, 0, 2, 2, 0}. Sprite
                          // 3 then walks 64 px right and 108 px up to y 17.
                          case 12: 
                              
                              spriteKinds = null;                             
                                 spriteKinds = new byte[]{2, 0, 2, 2, 0};
                              
                              lines = null;
                               lines = new String[4];
                               lines[0] = "\u54fc\uff01\u8fd8\u4e0d\u5feb\u53bb\u5e72\u6d3b\uff01";
                               lines[1] = "\u54e6\uff01";
                               lines[2] = "\u771f\u78e8\u8e6d\uff01";
                               lines[3] = "\u5e72\u4ec0\u4e48\u90fd\u5e72\u4e0d\u597d\uff01";                               
                               
                               ((NpcSprite)sprites.elementAt(3)).posX =120 + 70;
                               ((NpcSprite)sprites.elementAt(3)).posY = 384 + 125 - 384;
                               ((NpcSprite)sprites.elementAt(3)).row = 2;
                               
                               ((NpcSprite)sprites.elementAt(4)).posX =120 + 40;
                               ((NpcSprite)sprites.elementAt(4)).posY = 384 + 128 - 384;
                               ((NpcSprite)sprites.elementAt(4)).row = 3;
                               
                               cameraX = 120 - 50;
                               cameraY = 0;
                               
                               textVisible = true;
                               textIndex = 0;
                               while(textIndex < 4) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }
                          
                               textVisible = false;
                                textIndex = 0;
                               ((NpcSprite)sprites.elementAt(3)).row = 3;
                               
                               for(int i = 0; i < 16; ++i) {
                                   
                                   ((NpcSprite)sprites.elementAt(3)).posX += 4;
                                   ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                   
                                   moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                   
                                   repaintAndSleep(50);
                               }
                               
                               ((NpcSprite)sprites.elementAt(3)).row = 1;                               
                               
                               for(int i = 0; i < 27; ++i) {
                                   
                                   ((NpcSprite)sprites.elementAt(3)).posY -= 4;
                                   ((NpcSprite)sprites.elementAt(3)).nextFrame(6);
                                   
                                   moveCamera(((NpcSprite)sprites.elementAt(3)).posX, ((NpcSprite)sprites.elementAt(3)).posY);
                                   
                                   repaintAndSleep(50);
                               }
                               ((NpcSprite)sprites.elementAt(3)).frame = 0;
                              // Chapter 13 comes next, and from then on paint no longer draws
                              // sprite 3.
                              chapter = 13;
                              
                              break;
                              
                          // Three lines with portrait 2 while sprite 4 shows row 0, then chapter
                          // 14.
                          case 13:
                              
                               spriteKinds = null;                             
                               spriteKinds = new byte[]{2, 2, 2, 0};
                              
                              lines = null;
                               lines = new String[3];
                               lines[0] = "\u554a\uff01\u4f50\u7f57\uff01";
                               lines[1] = "\u4f60\u5728\u54ea\u91cc\uff1f";
                               lines[2] = "\u4f60\u597d\u5e05\u554a\uff01";
                              
                              ((NpcSprite)sprites.elementAt(4)).posX =120 + 40;
                               ((NpcSprite)sprites.elementAt(4)).posY = 384 + 128 - 384;
                               ((NpcSprite)sprites.elementAt(4)).row = 0;
                              cameraX = 120 - 80;
                               cameraY = 0;
                               
                               textVisible = true;
                               textIndex = 0;
                               while(textIndex < 3) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }
                          
                               textVisible = false;
                                textIndex = 0;
                                ((NpcSprite)sprites.elementAt(3)).frame = 0;
                                chapter = 14;
                                
                                break;
                             
                              // End screen: textVisible keeps walking off and routes -6 to the
                              // exit in keyPressed. Each call just repaints.
                              case 14:
                              
                               textVisible = true;
                               repaintAndSleep(50);
                                
                                break;
                                
                             default:
                                 break;
                             } 
                    // Frees what the finished scene dropped.
                    System.gc();
                    
                  }
                else if(!textVisible) {
                    
                    // Nothing to type, so this just repaints, for example while the menu is open.
                    repaintAndSleep(50);
                }
                else if(nearShop) {
                    
                    // Shop talk: each shopkeeper line is typed, with a wait for FIRE between
                    // lines.
                    textIndex = 0;
                    while(textIndex < ((NpcSprite)sprites.elementAt(0)).dialogLines.length) {
                        
                        textBuffer.append(((NpcSprite)sprites.elementAt(0)).dialogLines[textIndex]);
                        
                        if(!textDone && (charsShown < ((NpcSprite)sprites.elementAt(0)).dialogLines[textIndex].length())) {
                            
                            for(int j = 0; j < ((NpcSprite)sprites.elementAt(0)).dialogLines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                        
                        repaintAndSleep(30);
                        textBuffer.delete(0, textBuffer.length());
                    }
                    // The menu opens on screen 6, and menuOpen keeps walking frozen after the box
                    // closes.
                    menuOpen = true;
                    nearShop = false;
                    textVisible = false;
                    textIndex = 0;
                    dialog.screen = 6;
                }
                else if(nearBoss) {
                    
                    textIndex = 0;
                    // Boss dialogs: each one types its lines and then starts the boss battle with
                    // bossBattle true. chapter is bumped to the odd value that selects the
                    // reward scene at the second NPC.
                    switch(map.mapLevel) {
                        
                        case 3:
                            
                            lines = null;
                            lines = new String[2];
                            lines[0] = "\u4f60\u662f\u8c01\uff1f";
                            lines[1] = "\u60f3\u627e\u6b7b\u5417\uff1f";
                            while(textIndex < lines.length) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }
                            // Boss battle setup: the same order as an encounter, but with
                            // bossBattle true and battle type 1.
                            waitTimer = 0;
                            dialog.releaseImages();
                            dialog = null;
                            bgMusic.pause();
                            System.gc();
                            scene.bossBattle = true;
                            scene.animating = false;
                            loading = true;
                            inBattle = true;
                            scene.setupBattle(1, charBuffer, textBuffer);
                            nearBoss = false;
                            textVisible = false;
                            textIndex = 0;
                            // chapter moves to the odd reward value, and the reward scene waits
                            // for the quest NPC.
                            chapter++;
                            break;
                            
                        case 4:
                            
                            spriteKinds = null;
                            // Portrait table for this level's three lines plus one spare entry.
                            spriteKinds = new byte[]{3, 3, 1, 0};
                            lines = null;
                            lines = new String[3];
                            lines[0] = "\u4f60\u633a\u80fd\u8010\u7684\u5417\uff1f";
                            lines[1] = "\u5230\u6b64\u4e3a\u6b62\u5427\uff01";
                            lines[2] = "\u6211\u4f1a\u51fb\u8d25\u4f60\u7684\uff01";
                            while(textIndex < lines.length) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }
                            waitTimer = 0;
                            dialog.releaseImages();
                            dialog = null;
                            bgMusic.pause();
                            System.gc();
                            scene.bossBattle = true;
                            scene.animating = false;
                            loading = true;
                            inBattle = true;
                            scene.setupBattle(1, charBuffer, textBuffer);
                            nearBoss = false;
                            textVisible = false;
                            textIndex = 0;
                            chapter++;
                            break;
                            
                        case 5:
                            
                            spriteKinds = null;
                            spriteKinds = new byte[]{3, 3, 1, 0};
                            lines = null;
                            lines = new String[3];
                            lines[0] = "\u60f3\u6551\u5c0f\u4e2b?";
                            lines[1] = "\u54c8\u54c8,\u4f60\u8fd8\u5ae9\u70b9.";
                            lines[2] = "\u4e3a\u5c0f\u4e2b\u6211\u5fc5\u987b\u6253\u5012\u4f60\uff01";
                            while(textIndex < lines.length) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }
                            waitTimer = 0;
                            dialog.releaseImages();
                            dialog = null;
                            bgMusic.pause();
                            System.gc();
                            scene.bossBattle = true;
                            scene.animating = false;
                            loading = true;
                            inBattle = true;
                            scene.setupBattle(1, charBuffer, textBuffer);
                            nearBoss = false;
                            textVisible = false;
                            textIndex = 0;
                            chapter++;
                            // After the final boss, scenePending is set so chapter 11's ending scene
                            // runs on the next tick.
                            scenePending = true;
                            break;
                            
                        case 6:
                            
                            lines = null;
                            lines = new String[2];
                            lines[0] = "\u4f60\u5c31\u662f\u4f50\u7f57\uff01";
                            lines[1] = "\u6765\u53d7\u6b7b\u5427\uff01";
                            while(textIndex < lines.length) {
                        
                                        textBuffer.append(lines[textIndex]);
                                        
                                        if(!textDone && (charsShown < lines[textIndex].length())) {
                                            
                            for(int j = 0; j < lines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                                        
                                        repaintAndSleep(30);
                                        textBuffer.delete(0, textBuffer.length());
                                    }
                            waitTimer = 0;
                            dialog.releaseImages();
                            dialog = null;
                            bgMusic.pause();
                            System.gc();
                            scene.bossBattle = true;
                            scene.animating = false;
                            loading = true;
                            inBattle = true;
                            scene.setupBattle(1, charBuffer, textBuffer);
                            nearBoss = false;
                            textVisible = false;
                            textIndex = 0;
                            chapter++;
                            break;
                            
                        default:
                            break;
                    }
                }
                else if(!nearInn) {
                    
                    if(nearBox) {
                        
                        // gold box: a random item from 101 to 105
                        int type = 101 + Math.abs(random.nextInt()) % 5;
                        // ShopItem supplies the name used in the message.
                        ShopItem item = new ShopItem(type);
                        textIndex = 0;
                        while(textIndex < 1) {
                            
                            // A single message, so the loop runs until FIRE raises textIndex to 1.
                            // The message is rebuilt on every pass, and the typing length is the
                            // whole message.
                            textBuffer.append("\u83b7\u5f97" + item.name + "1\u4e2a");
                            
                            if(!textDone && (charsShown < textBuffer.length())) {
                                
                                for(int j = 0; j < textBuffer.length(); ++j) {
                                    
                                     repaintAndSleep(30);
                                      ++charsShown;
                                }
                                textDone = true;
                            }
                            
                            repaintAndSleep(30);
                            textBuffer.delete(0, textBuffer.length());
                        }
                        textIndex = 0;
                        // The item goes into the leader's list after the message closes.
                        player.addEffect(item);
                        nearBox = false;
                        textVisible = false;
                    }
                    else if(nearQuest) {
                        
                        // In chapters 5, 7, 9 and 11 the NPC starts the reward scene, because
                        // scenePending makes the next update() run it. In other chapters it says
                        // its line for the current progress.
                        if(chapter != 5 && chapter != 7 && chapter != 9 && chapter != 11) {
                            
                            textIndex = 0;
                            while(textIndex < 1) {
                                
                                textBuffer.append(((NpcSprite)sprites.elementAt(1)).dialogLines[progress]);
                                
                                if(!textDone && (charsShown < textBuffer.length())) {
                                    
                                    for(int j = 0; j < textBuffer.length(); ++j) {
                                        
                                         repaintAndSleep(30);
                                          ++charsShown;
                                    }
                                    textDone = true;
                                }
                                
                                repaintAndSleep(30);
                                textBuffer.delete(0, textBuffer.length());
                            }
                            textIndex = 0;
                            textVisible = false;
                            nearQuest = false;
                        }
                        else {
                            
                            textIndex = 0;
                            textVisible = false;
                            nearQuest = false;
                            scenePending = true;
                        }
                    }
                    else {
                        
                        repaintAndSleep(50);
                    }
                }
                else {
                    
                    // Inn talk: all of the clerk's lines are typed first.
                    textIndex = 0;
                    while(textIndex < ((NpcSprite)sprites.elementAt(2)).dialogLines.length) {
                        
                        textBuffer.append(((NpcSprite)sprites.elementAt(2)).dialogLines[textIndex]);
                        
                        if(!textDone && (charsShown < ((NpcSprite)sprites.elementAt(2)).dialogLines[textIndex].length())) {
                            
                            for(int j = 0; j < ((NpcSprite)sprites.elementAt(2)).dialogLines[textIndex].length(); ++j) {
                                
                                 repaintAndSleep(30);
                                  ++charsShown;
                            }
                            textDone = true;
                        }
                        
                        repaintAndSleep(30);
                        textBuffer.delete(0, textBuffer.length());
                    }
                    // This buffer content is what paint() draws as the choice once textIndex
                    // equals the line count.
                    textBuffer.append(((NpcSprite)sprites.elementAt(2)).dialogLines[6]
                            + "\u6211\u8981\u4f4f\u5e97\uff01\u6211\u4e0d\u4f4f\u5e97\uff01");
                    // wait until a soft key closes the choice
                    while(textVisible) {
                        
                        repaintAndSleep(50);
                    }
                }
            }
        }
            
        else {
          
            // Wipe done: both loading and saving clear.
            if(transitionTimer > 240){
             transitionTimer = 0;
            loading = false;
            saving = false;
            
            // The first end of a wipe builds the rest of the game. sprites must exist before
            // changeStage(2), which adds the NPCs to it, and the box images are loaded afterwards.
            if(firstRun) {
             
             if(MenuCanvas.musicOn) bgMusic.play();
             firstRun = false;
             random = new Random();
             scene = new BattleEngine(this, screenWidth, screenHeight, random);
             dialog = new MenuScreen(screenWidth, screenHeight, charBuffer, textBuffer);
             sprites = new Vector();
              changeStage(2);
              
              try{
                  
                  numberImage = Image.createImage("/number.png");
                  dialogBgImage = Image.createImage("/dlog_bk.png");            
                  roleImage =  Image.createImage("/dlog_role.png");
              }
              catch(IOException e) { System.out.println("number error!");}
              
              sleep(50);   
              
            }
         
          }
          else {
          // Adds 4 per 10 ms tick.
          transitionTimer += 4;
		  repaintAndSleep(10);
          }
        }
    }
    
    
    /**
     * Switches to an area. It loads the area's map, places the leader and camera, and clears the
     * hold flags and moving so a key held on the old map does not keep walking. It also fills or
     * empties sprites, loads the images the area draws and drops the rest.
     */
    public final void changeStage(int mapLevel) {
        
        switch(mapLevel) 
        {
            case 2: 
                
                map.loadMap(2);
                // Level 2 start: leader at (120, 256) facing up, camera at (12, 0).
                player.setPosition(8 + 112, 256);
                player.direction = 1;
                waitTimer = 0;
                cameraX = 12;
                cameraY = 0;
                
                // Only level 2 fills the sprite list, in the fixed order the code uses: 0 the
                // shopkeeper, 1 the quest NPC, 2 the inn clerk, 3 the boy, 4 the girl. The list is
                // not cleared first, so any earlier elements stay ahead of these at the low indices.
                sprites.addElement(new NpcSprite(200, 0));
                sprites.addElement(new NpcSprite(300, 0));
                sprites.addElement(new NpcSprite(102, 0));
                sprites.addElement(new NpcSprite(101, 0));
                sprites.addElement(new NpcSprite(100, 0));
                holdUp = false;
                holdDown = false;
                holdLeft = false;
                holdRight = false;
                moving = false;
                
                bossImage = null;                
                hotelImage = null;               
                stockImage = null; 
               
                goldBoxImage = null;
                pigHomeImage = null;
                xiaoyaImage = null;
                pigDeadImage = null;
                
                break;
                
            case 3: 
                map.loadMap(3);
                // Level 3 entry at (520, 136) facing left.
                player.setPosition(8 + 512, 56 + 80);
                player.direction = 2;
                waitTimer = 0;
                cameraX = 336;
                cameraY = 0;
                
                // Other areas have no NPC sprites.
                sprites.removeAllElements();
                
                holdUp = false;
                holdDown = false;
                holdLeft = false;
                holdRight = false;
                moving = false;
                try {
                    
                    goldBoxImage = Image.createImage("/goldbox.png");
                    bossImage = Image.createImage("/boss.png"); 
                }
                catch(IOException e) {System.out.println("goldbox error!");}
                
                hotelImage = null;              
                stockImage = null;                
                pigHomeImage = null;
                xiaoyaImage = null;
                pigDeadImage = null;
                
                break; 
                
            case 4: 
                map.loadMap(4);
                // Level 4 entry at (40, 144) facing right.
                player.setPosition(24 + 16, 112+ 32);
                player.direction = 3;
                waitTimer = 0;
                cameraX = 4;
                cameraY = 0;
                
                sprites.removeAllElements();
                
                holdUp = false;
                holdDown = false;
                holdLeft = false;
                holdRight = false;
                moving = false;
                
                try {
                    
                    goldBoxImage = Image.createImage("/goldbox.png");
                    bossImage = Image.createImage("/boss.png"); 
                }
                catch(IOException e) {System.out.println("goldbox error!");}
                
                hotelImage = null;               
                stockImage = null;                
                pigHomeImage = null;
                xiaoyaImage = null;
                pigDeadImage = null;
                
                break; 
                
            case 5: 
                
                map.loadMap(5);
                // Level 5 entry at (232, 24) facing down.
                player.setPosition(56 + 176, 8 + 16);
                player.direction = 0;
                waitTimer = 0;
                cameraX = 80;
                cameraY = 0;
                
                sprites.removeAllElements();
                
                holdUp = false;
                holdDown = false;
                holdLeft = false;
                holdRight = false;
                moving = false;                
                try{
                    
                    pigHomeImage = Image.createImage("/pighome.png");
                    bossImage = Image.createImage("/boss.png"); 
                    xiaoyaImage = Image.createImage("/xiaoya.png");
                    pigDeadImage = Image.createImage("/pigdead.png");
                }
                catch(IOException e) { System.out.println("pighome error!");}
                hotelImage = null;                
                stockImage = null; 
                goldBoxImage = null;                
                break;
                
             case 6: 
                
                map.loadMap(6);
                // Level 6 entry at (120, 504) facing up, with the camera starting 256 px down.
                player.setPosition(8 + 112, 480 + 24);
                player.direction = 1;
                waitTimer = 0;
                cameraX = 12;
                cameraY = 256;
                
                sprites.removeAllElements();
                
                holdUp = false;
                holdDown = false;
                holdLeft = false;
                holdRight = false;
                moving = false;                   
               
                try{
                    
                   goldBoxImage = Image.createImage("/goldbox.png");
                   bossImage = Image.createImage("/boss.png"); 
                }
                catch(IOException e) {System.out.println("goldbox error!");}                
                
                hotelImage = null;                
                stockImage = null;                
                pigHomeImage = null;
                xiaoyaImage = null;
                pigDeadImage = null;
                
                break; 
                
            case 7: 
                
                // entry point in the town depends on the map being left
                switch(map.mapLevel) {
                    
                    // These cases read map.mapLevel before loadMap(7) runs, so it still names the
                    // area being left.
                    case 2:
                        
                         player.setPosition(232 + 16, 168 + 32);
                         player.direction = 0;
                         cameraX = 140;
                         cameraY = 56;
                        break;
                        
                    case 3:                        
                        
                         player.setPosition(8 + 24, 184 + 32);
                         player.direction = 3;
                         cameraX = 0;
                         cameraY = 92;
                         
                        break;
                        
                    case 4:
                        
                         player.setPosition(472 + 32, 296 + 32);
                         player.direction = 2;
                         cameraX = 320;
                         cameraY = 188;
                        break;
                        
                    case 5:
                        
                         player.setPosition(192 + 32, 456 + 32);
                         player.direction = 1;
                         cameraX = 116;
                         cameraY = 240;
                         
                        break;
                        
                     case 6:
                        
                         player.setPosition(160 + 32, 8 + 32);
                         player.direction = 0;
                         
                         cameraX = 84;
                         cameraY = 0;
                        break;
                        
                    default:
                        
                        // Any other source uses the level 2 entry.
                        player.setPosition(232 + 16, 168 + 32);
                         player.direction = 0;
                         cameraX = 140;
                         cameraY = 56;
                        break;
                }                                
                
                map.loadMap(7);
                waitTimer = 0;
                
                holdUp = false;
                holdDown = false;
                holdLeft = false;
                holdRight = false;
                moving = false;
                
                try {
                    
                    hotelImage = Image.createImage("/hotel.png");              
                    stockImage = Image.createImage("/stock.png");                
                }
                catch(IOException e) {System.out.println("hotel/stock error!");}
                            
                sprites.removeAllElements();
                bossImage = null;
                goldBoxImage = null;
                pigHomeImage = null;
                xiaoyaImage = null;
                pigDeadImage = null;
                
                break;
        }
        
        // Collects the images and sprites released above.
        System.gc();        
    
    }
    
    
    
    /**
     * Clears the current state, then loads the saved record, reading fields in saveGame's order.
     * The map level is read before the position, so the saved position replaces changeStage's
     * default placement. Any failure starts a new game on level 2.
     */
    public final void loadGame() {
        
         hotelImage = null;                
         stockImage = null;     
         goldBoxImage = null;
         player.reset();
         map.reset();
         sprites.removeAllElements();
         System.gc();
        
      try
            
        {  
           
           // Opened without create, so a missing store throws and lands in the catch.
           RecordStore record = RecordStore.openRecordStore("save", false);
           byte data[] = record.getRecord(1);
           ByteArrayInputStream bais = new ByteArrayInputStream(data);
           DataInputStream dis = new DataInputStream(bais);
           
           progress =  dis.readByte();
           for(int i = 0; i < counts.length; ++i) {
               
              counts[i]  = dis.readByte();    
            
           }

           map.mapLevel = dis.readInt();
            // changeStage runs before the remaining reads. It places the leader and camera, and
            // the saved values read next replace those.
            changeStage(map.mapLevel);
               chapter = dis.readInt();
               cameraX = dis.readInt();
               cameraY = dis.readInt();
               
               player.posX = dis.readInt();
               player.posY = dis.readInt();
               player.direction = dis.readInt();
               player.energy = dis.readInt();
               player.maxEnergy = dis.readInt();
               player.stamina = dis.readInt();
               player.maxStamina = dis.readInt();
               player.points = dis.readInt();
               player.titleCount = dis.readInt();
               // Titles are rebuilt from the count: 1, 2 or 3 fill that many slots and null the
               // rest, and any other count leaves titles as they were.
               switch(player.titleCount) {
                   
                   case 1:
                       
                       player.titles[0] = "\u767e\u88c2\u65a9";
                       player.titles[1] = null;
                       player.titles[2] = null;
                       break;
                       
                    case 2:
                       
                       player.titles[0] = "\u767e\u88c2\u65a9";
                       player.titles[1] = "\u6781\u901f\u65a9";
                       player.titles[2] = null;
                       break;
                       
                   case 3:
                       
                       player.titles[0] = "\u767e\u88c2\u65a9";
                       player.titles[1] = "\u6781\u901f\u65a9";
                       player.titles[2] = "\u4f50\u7f57\u593a\u547d\u65a9";
                       break;
                       
               }
               // Items: a count, then an id int and a uses byte for each item. uses is set on
               // effects.elementAt(t), which is the item just added only when addEffect appends to
               // a list that started empty.
               int g = dis.readInt(); 
                for(int t = 0; t < g; ++t) {
               int type = dis.readInt();                        
                        
                        ShopItem item = new ShopItem(type);
                        player.addEffect(item);
                        ((ShopItem)player.effects.elementAt(t)).uses = dis.readByte();
                    }
           
          dis.close();
          bais.close();
          record.closeRecordStore();
          // As after Continue, the loaded game resumes in walking mode, with no scene pending.
          scenePending = false;
        
        }
        catch(Exception e) 
           
        {
            
           // Fallback new game: resetGame nulls the box images, so they are loaded again here
           // before level 2 opens.
           player.reset();
           map.reset();
           sprites.removeAllElements();
           
           resetGame();
          
           try{
                  
                  numberImage = Image.createImage("/number.png");
                  dialogBgImage = Image.createImage("/dlog_bk.png");            
                  roleImage =  Image.createImage("/dlog_role.png");
              }
              catch(IOException e1) { System.out.println("number error!");}
              
           map.mapLevel = 2;
           changeStage(2);                                             
        
        }
    
    }
    
    /**
     * Writes one record: a progress byte and the twelve box bytes, then fourteen ints (map level,
     * chapter, camera x and y, leader x, y and facing, energy, max energy, stamina, max stamina,
     * points, skill count, item count), then five bytes per item. With three items that is 1 + 12
     * + 56 + 15 = 84 bytes. Readers must follow this order exactly.
     */
    public final void saveGame() {
        
        try
            
        {  
           
           RecordStore record = RecordStore.openRecordStore("save", true);
          
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream dos = new DataOutputStream(baos);
           dos.writeByte(progress);
           for(int i = 0; i < counts.length; ++i) {
              dos.writeByte(counts[i]);       
            
           }
           
           dos.writeInt(map.mapLevel);           
           dos.writeInt(chapter);
           dos.writeInt(cameraX);
           dos.writeInt(cameraY);
           
           dos.writeInt(player.posX);
           dos.writeInt(player.posY);
           dos.writeInt(player.direction);
           dos.writeInt(player.energy);
           dos.writeInt(player.maxEnergy);
           dos.writeInt(player.stamina);
           dos.writeInt(player.maxStamina);
           dos.writeInt(player.points);
           // skillCount goes into the slot that the loaders read back as titleCount.
           dos.writeInt(player.skillCount());
           dos.writeInt(player.effects.size());
           for(int i = 0; i < player.effects.size(); ++i) {
              dos.writeInt(((ShopItem)player.effects.elementAt(i)).id);
               dos.writeByte(((ShopItem)player.effects.elementAt(i)).uses);
           }
           
          byte data[] = baos.toByteArray();
          
          // The first save adds the record, which a new store numbers 1; later saves overwrite
          // record 1.
          if(record.getNumRecords() == 0) record.addRecord(data, 0, data.length);          
          else record.setRecord(1, data, 0, data.length);
           
          dos.close();
          baos.close();
          record.closeRecordStore();
        
        } 
        catch(Exception e) 
           
        {
            // A failed save is only logged, and play goes on.
            e.printStackTrace();
            System.out.println("save store error");
        
        }
    
    }
    
    /**
     * Resumes a save when the game starts. It builds what the first wipe would build (music,
     * random, engine, menu, sprites and box images), reads the record in saveGame's order, and
     * clears firstRun so the wipe does not rebuild them. Any exception starts a new game instead.
     */
    public final void restoreGame(){
   
        try
      {
          
         RecordStore record = RecordStore.openRecordStore("save", false);
         // With no record, the method returns before building anything.
         if(record.getNumRecords() == 0) {
             
             record.closeRecordStore();
             return;
            
         }
         byte data[] = record.getRecord(1);
           ByteArrayInputStream bais = new ByteArrayInputStream(data);
           DataInputStream dis = new DataInputStream(bais);
           // The music starts before the record is read.
           if(MenuCanvas.musicOn) bgMusic.play();
           random = new Random();
           scene = new BattleEngine(this, screenWidth, screenHeight, random);
           dialog = new MenuScreen(screenWidth, screenHeight, charBuffer, textBuffer);
           sprites = new Vector();
           
           try{
                  
                  numberImage = Image.createImage("/number.png");
                  dialogBgImage = Image.createImage("/dlog_bk.png");            
                  roleImage =  Image.createImage("/dlog_role.png");
              }
              catch(IOException e) { System.out.println("number error!");}
          
              progress =  dis.readByte();
           for(int i = 0; i < counts.length; ++i) {
               
              counts[i]  = dis.readByte();    
            
           }

           map.mapLevel = dis.readInt();
            changeStage(map.mapLevel);
           chapter = dis.readInt();
           cameraX = dis.readInt();
           cameraY = dis.readInt();
               
           player.posX = dis.readInt();
           player.posY = dis.readInt();
           player.direction = dis.readInt();
           player.energy = dis.readInt();
           player.maxEnergy = dis.readInt();
           player.stamina = dis.readInt();
           player.maxStamina = dis.readInt();
           player.points = dis.readInt();
           player.titleCount = dis.readInt();
          
           switch(player.titleCount) {
                   
                   case 1:
                       
                       player.titles[0] = "\u767e\u88c2\u65a9";
                       player.titles[1] = null;
                       player.titles[2] = null;
                       break;
                       
                    case 2:
                       
                       player.titles[0] = "\u767e\u88c2\u65a9";
                       player.titles[1] = "\u6781\u901f\u65a9";
                       player.titles[2] = null;
                       break;
                       
                   case 3:
                       
                       player.titles[0] = "\u767e\u88c2\u65a9";
                       player.titles[1] = "\u6781\u901f\u65a9";
                       player.titles[2] = "\u4f50\u7f57\u593a\u547d\u65a9";
                       break;
                       
               }
          
          int g = dis.readInt(); 
                for(int t = 0; t < g; ++t) {
               int type = dis.readInt();                        
                        
                        ShopItem item = new ShopItem(type);
                        player.addEffect(item);
                        ((ShopItem)player.effects.elementAt(t)).uses = dis.readByte();
                    }
           
          dis.close();
          bais.close();
          record.closeRecordStore();
           // firstRun is cleared so the end of the wipe keeps this loaded state instead of opening
           // level 2.
           firstRun = false;
           scenePending = false;
           
      }
      catch(Exception e) 
           
        {
           // Values read before the failure are dropped with the rest of the new game's state.
           player.reset();
           resetGame();
        
        }
       
    }
    
    /**
     * State for a new game: chapter 0 with scenePending set and every gold box closed, so the intro
     * scene plays after the loading screen. Images are dropped so they are loaded again.
     */
    public final void resetGame() {
       
        hotelImage = null;                
        stockImage = null;     
        goldBoxImage = null;
        
        numberImage = null;
        dialogBgImage = null;
        roleImage = null;
        
        System.gc();
        
        nearShop = false;        
        menuOpen = false;
        loading = true; 
        textVisible = false;
        scenePending = true;
        // Battle mode is off, so the wipe shows the loading text.
        inBattle = false;
        
        progress = 0;
        chapter = 0;
        textIndex = 0;
        // No gold box is opened in a new game.
        for (int i = 0; i < counts.length; ++i) {
            counts[i] = 0;
        }
         
    }

    // ============================================================================
    private void repaintAndSleep(int time) {

        canvas.repaint();

        try {

            Thread.sleep(time);

        } catch (InterruptedException ie) {

            System.out.println("CGame sleep error");

        }

    }

    // ============================================================================
    public static void sleep(int time) {

        try {

            Thread.sleep(time);

        } catch (InterruptedException ie) {

            System.out.println("CGame sleep error");

        }

    }
 
}
