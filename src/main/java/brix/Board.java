package brix;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Board {

    /**
     * Block colours of the 6 columns by 10 rows of the board.
     * 0 is an empty cell, -1 marks a cell waiting to be cleared.
     */
    private int[][] cells = new int[6][10];
    private int[] queue = new int[6];
    private boolean gameOver = false;
    private boolean paused = false;
    private int score = 0;
    private int moves = 0;
    private int level = 1;
    private int bonusThreshold = 0;
    private boolean bonusReady = false;
    private boolean bonusUsed= false;

    private int[] scoreTable = {0,1,1,4,8,16,32,64,128,256,512,1024,2048};

    private SoundPlayer effects = new SoundPlayer();
    
    public Board() {

        // populate the queue
        for (int i=0; i<6; i++) {
            queue[i] = Resources.randomBelow(5)+1;
        }
    }

    /** Constructor with a bonus threshold */
    public Board(int bonusThreshold) {
        this();
        this.bonusThreshold = bonusThreshold;
    }

    /** Constructor from saved file */
    public Board(int bonusThreshold, DataInputStream dis) {
        // This constructor does not call this(), so the queue comes only from the stream. If
        // reading fails partway, the fields not yet read keep their defaults.
        this.bonusThreshold = bonusThreshold;

        try {
            // read board
            for (int i=0; i<6; i++) {
                for (int j=0; j<10; j++) {
                    // The read order must match save() exactly: 60 cell ints column by column, 6
                    // queue ints, paused, bonusReady, bonusUsed, score, moves, level. The gameOver
                    // flag is not stored.
                    this.cells[i][j] = dis.readInt();
                }
            }

            // read queue
            for (int i=0; i<6; i++) {
                this.queue[i] = dis.readInt();
            }

            this.paused = dis.readBoolean();
            this.bonusReady = dis.readBoolean();
            this.bonusUsed = dis.readBoolean();

            // read other attributes
            this.score = dis.readInt();
            this.moves = dis.readInt();
            this.level = dis.readInt();

        } catch (IOException e) { e.printStackTrace(); }
    }

    /** Saves this game... */
    public final void save(DataOutputStream dos) {
        try {
            // write board
            for (int i=0; i<6; i++) {
                for (int j=0; j<10; j++) {
                    // Columns are written outer and rows inner, matching the loading constructor.
                    dos.writeInt(cells[i][j]);
                }
            }

            // write queue
            for (int i=0; i<6; i++) {
                dos.writeInt(queue[i]);
            }

            // write state
            dos.writeBoolean(this.paused);
            dos.writeBoolean(this.bonusReady);
            dos.writeBoolean(this.bonusUsed);

            // write other ints
            dos.writeInt(score);
            dos.writeInt(moves);
            dos.writeInt(level);

        } catch (IOException e) { e.printStackTrace(); }
    }
    
    /** Just draw out the game board at it's current state. */ 
    public final void draw(Graphics g, DirectGraphics dg) {
        // set clip to the board region, then draw the background
        g.setClip(8, 18, 122, 208);
        dg.drawImage(Resources.background, 0, 0, Graphics.TOP|Graphics.LEFT, 0);
        g.setClip(0, 0, 176, 208);

        // draw a small green marker
        g.setColor(0, 255, 0);
        for (int i=0; i<5; i++) {
            g.drawLine(1+i, 196+i, 10-i, 196+i);
        }
        
        // draw the queue and the game board
        for (int i=0; i<6; i++) {

            // draw the queue
            dg.drawImage(Resources.blockImages[queue[i]], 8+i*19, -9, Graphics.TOP|Graphics.LEFT, 0);
            
            for (int j=0; j<10; j++) {

                if (cells[i][j]!=0) {
                    // draw the actual blocks of the game board
                    dg.drawImage(Resources.blockImages[cells[i][j]], 8+i*19,  
                        18 + (j * 19), Graphics.TOP|Graphics.LEFT, 0);
                }

            }
        }
    }
    
    /** Advance the game board by folding blocks into it. */ 
    public final void advance() {

        Resources.log("genetajtink");
        moves++;

        // shift every column by one row
        for (int i=0; i<6; i++) {
            // Rows shift toward higher indices, so row 0 is freed for the queue and row 9's
            // previous contents are dropped.
            for (int j=10-1; j>0; j--) {
                cells[i][j] = cells[i][j-1];
            }
        }
        // add the queue to row 0
        for (int i=0; i<6; i++) {
            cells[i][0] = queue[i];
        }

        // refill the queue, making sure blocks don't repeat too much!
        int col;
        // Each new queue colour differs from the old colour at its own slot and from both
        // neighbours. The left neighbour already holds its new colour at this point, and the right
        // one still holds its old colour.
        col=Resources.randomBetween(1,6); while(col == queue[0]) col = Resources.randomBetween(1,6);
        queue[0] = col;
        for (int i=1; i<6-1; i++) {
            col=Resources.randomBetween(1,6); while(col == queue[i] || col == queue[i+1] || col == queue[i-1]) col = Resources.randomBetween(1,6);
            queue[i] = col;
        }
        col=Resources.randomBetween(1,6); while(col == queue[6-1] || col == queue[6-2]) col = Resources.randomBetween(1,6);
        queue[6-1] = col;

        // test for popping groups along row 0
        int size = 0;
        int[][] temp;
        int minx, maxx;
        
        for (int i=0; i<6; i++) {

            // test if a group of blocks exists in row 0. And if so.. burst it
            temp = new int[6][10];
            if (cells[i][0] != 0 && (size=countGroup(i, 0, cells[i][0], temp)) >= 3) {

                // we have a match! get the score for that...
                addScore(size);

                // get bounding size of region to remove, then remove it!
                minx = (i-2<0) ? ((i-1<0) ? 0:i-1) : i-2;
                maxx = (i+2>=6) ? ((i+1>=6) ? 6-1:i+1) : i+2;

                for (int x=minx; x<=maxx; x++) {
                    // Only rows 0..2 inside this box are cleared, so y+1 is at most 3 and stays in
                    // bounds.
                    for (int y=0; y<=2; y++) {
                        if (temp[x][y] == 1) {
                            cells[x][y] = 0;
                            if (cells[x][y+1] != 0) {
                                // If there is a block next to it, clear the rest of the column
                                for (int y0=y+1; y0<10; y0++) {
                                    cells[x][y0] = 0;
                                }
                            }
                        }//if
                    }//for y
                }//for x
            }//if block exists && group is size 3+
        }//for i

        // test for game over
        for (int i=0; i<6; i++) {
            // Any block reaching the last row after the shift ends the game.
            if (cells[i][10-1] != 0) {
                this.gameOver = true;
                break;
            }
        }
    }

    /** Sets a particular cell to `empty' and clears every related pixel */
    public final void clearCell(int x, int y, Graphics g, DirectGraphics dg) {
        cells[x][y] = 0;
        // This redraws only this cell's 19 by 19 square of background, then restores the
        // full-screen clip.
        g.setClip(8 + x*19, 18 + y*19, 19, 19);
        dg.drawImage(Resources.background, 0, 0, Graphics.TOP|Graphics.LEFT, 0);
        g.setClip(0, 0, 176, 208);
    }

    /** Sets all cells marked for removal to `empty' and clears every related pixel */
    public final void clearMarked(Graphics g, DirectGraphics dg) {
        for (int x=0; x<6; x++) {
            for (int y=0; y<10; y++) {
                if (cells[x][y] == -1) {
                    clearCell(x, y, g, dg);
                    cells[x][y] = 0;
                }
            }
        }
    }

    /** Returns whether a cell on the board is occupied */
    public final boolean isOccupied(int x, int y) {
        // Positions above the board count as occupied. The x value is not range-checked.
        if (y<0 || cells[x][y]!=0) return true;
        return false;
    }
    
    /** Places a piece down on the game board and returns the size of its group */
    public final int placePiece(int x, int y, int piece) {

        // Placing into the last row ends the game without storing the piece.
        if (y==10-1) {
            this.gameOver = true;
            return 0;
        }

        int[][] temp = new int[6][10];
        cells[x][y] = piece;
        int size = 0;

        // A piece of 0 only empties the cell and scores nothing.
        if (piece != 0) {
            size = countGroup(x, y, piece, temp);

            // every placed piece scores by the size of its group
            addScore(size);

            if (size >= 3) {
                // we have a match!
                effects.playEffect();

                // get bounding size of region to remove, then mark it for removal
                int minx = (x-2<0) ? ((x-1<0) ? 0:x-1) : x-2;
                int maxx = (x+2>=6) ? ((x+1>=6) ? 6-1:x+1) : x+2;
                int miny = (y-2<0) ? ((y-1<0) ? 0:y-1) : y-2;
                int maxy = (y+2>=10) ? ((y+1>=10) ? 10-1:y+1) : y+2;

                for (int x0=minx; x0<=maxx; x0++) {
                    for (int y0=miny; y0<=maxy; y0++) {
                        if (temp[x0][y0] == 1) {
                            // Cells marked -1 stay on the board until clearMarked() empties and
                            // redraws them.
                            cells[x0][y0] = -1;
                            if (cells[x0][y0+1] != 0) {
                                // If there is a block next to it, mark the rest of the column
                                for (int y1=y0+1; y1<10; y1++) {
                                    cells[x0][y1] = -1;
                                }
                            }
                        }//if
                    }//for y
                }//for x
            }//if group is size 3+
        }//if block exists

        return size;
    }
    
    /** Helper method to return the size of the cluster of matching blocks. Pass it a new int[6][10] to build up a cluster map */
    private int countGroup(int ax, int ay, int target, int[][] map) {
        int size = 1;
        map[ax][ay] = 1;
        
        if (ax-1>=0 && cells[ax-1][ay]==target && map[ax-1][ay]!=1) {
            size += countGroup(ax-1, ay, target, map);
        }
        if (ax+1<6 && cells[ax+1][ay]==target && map[ax+1][ay]!=1) {
            size += countGroup(ax+1, ay, target, map);
        }
        
        if (ay-1>=0 && cells[ax][ay-1]==target && map[ax][ay-1]!=1) {
            size += countGroup(ax, ay-1, target, map);
        }
        if (ay+1<10 && cells[ax][ay+1]==target && map[ax][ay+1]!=1) {
            size += countGroup(ax, ay+1, target, map);
        }

        return size;
    }

    /** Are we ready to perform a bonus? */
    public final boolean canUseBonus() { 
        if (bonusReady && !bonusUsed) return true;
        return false;
    }

    /** Uses up your bonus credits. */
    public final void markBonusUsed() { bonusUsed = true; }

    /** Sets whether the bonus is available. */
    public final void setBonusReady(boolean ready) { bonusReady = ready; }

    /** Returns the game level */
    public final int getLevel() { return level; }
    
    /** Returns the total number of moves so far */
    public final int getMoves() { return moves; }
    
    /** Returns the total score so far */
    public final int getScore() { return score; }
    
    /** Returns true if game is over */
    public final boolean isGameOver() { return gameOver; }
    
    /** Adds the points for a group of the given size to the score. */
    public final void addScore(int v) {
        // The value v indexes scoreTable, so it must lie in 0..12. For example, a group of 4 adds
        // 4 points.
        score += scoreTable[v];
        int newval;
        // The level is score/250+1 and only ever rises. For example, a score of 500 gives level 3.
        if ((newval=(score/250)+1) > level) {
            level = newval;
            effects.playMusic();
        }

        // add to the bonus meter
        if (score>bonusThreshold && !bonusUsed) {
            bonusReady = true;
        }
    }

    /** Clears the three columns around x, from row y-1 to the last row */
    public final void bonusBlast(int ax, int ay, Graphics g, DirectGraphics dg) {
        Resources.log("doing bonux");
        for (int x=ax-1; x<=ax+1; x++) {
            for (int y=ay-1; y<10; y++) {
                // Off-board positions in the 3-column span are skipped.
                if (x>=0 && x<6 && y>=0 && y<10) {
                    clearCell(x, y, g, dg);
                }
            }
        }
    }
}
