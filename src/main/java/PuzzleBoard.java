/*
 * Holds a staggered ball-puzzle board and runs its per-frame logic: setting up the layout, the
 * drop-in animation and drawing, finding same-coloured groups, removing them, and letting balls
 * fall into gaps. Each cell of balls keeps a type, a state and a packed animation frame; only
 * cells whose column plus row is odd are playable, other cells hold -2, and row 0 holds 99 as a
 * floor that isBall rejects. match marks cells with state 3, removeBalls turns those cells into
 * burst entries and score, and turnDown fills one row of gaps per call. moveShining walks shining
 * balls recorded in shiningpos down one row per call and also adds bursts. match, removeBalls,
 * turnDown and moveShining do not call each other, so the caller sets their order.
 */
import javax.microedition.lcdui.Graphics;

public class PuzzleBoard {
    /**
     * The grid is cols * 2 columns wide because neighbouring columns sit half a ball apart;
     * originX is the left pixel edge used by draw.
     */
    int cols = 8, rows = 16, originX = 6;
    
    /**
     * Frames draw waits before each round of random frame effects.
     */
    final int resetTime = 30;
    final int minMatch = 5;
    /**
     * Pixel row where boardY comes to rest after the drop-in.
     */
    final int offsetY = GameMIDlet.screenHeight - 9 + (Ball.diameter - Ball.gap);

    int wobble = 0;
    /**
     * Indexed [column][row][field]. Field 0 is the type: -2 no cell, -1 empty, 0..98 a ball, 99
     * floor, and 100 is cleared by rmvGrayBall. Field 1 is the state: -1 resting, 0 just landed, 1
     * in the current fill, 2 checked but too small, 3 marked for removal. Field 2 packs the frame
     * sequence in the high nibble and the step in the low nibble.
     */
    byte balls[][][] = new byte[cols * 2][rows][3];
    int      settleTime = 0;
    
    /**
     * Number of balls drawn in the last draw; draw divides it by 5 to get effectsDue.
     */
    int countVisible = 0;
    /**
     * Holds up to 100 cells of the group found by one floodFill; a larger connected group would
     * overrun it.
     */
    int grouping[][] = new int[100][3];

    int effectsDue = 0;
    
    /**
     * Cell chosen for match's special removal; -1, -1 means none, which isBall rejects.
     */
    int selection[] = new int[]{-1, -1};
    /**
     * A pair holding -1 is free; setShiningPos fills a pair and moveShining frees it once the ball
     * reaches row 1.
     */
    int shiningpos[] = new int[]{-1, -1, -1, -1, -1, -1};//3 pairs of shining ball
    GameScreen game = null;

    public PuzzleBoard (GameScreen game) {
        this.game = game;
        clearGroup();
    }

    /**
     * Only types 0..98 count, so floor cells (99), empty cells (-1) and non-cells (-2) leave the
     * board empty.
     */
    public boolean isEmpty () {
        for (int i = 0 ; i < balls.length ; i++) {
            for (int k = 0 ; k < balls[0].length ; k++) {
                if (isBall(i, k)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Only the constructor calls this; match resets the entries it used after each group.
     */
    private void clearGroup () {
        for (int i = 0 ; i < grouping.length ; i++) {
            for (int k = 0 ; k < grouping[0].length ; k++) {
                grouping[i][k] = -1;
            }
        }
    }
    
    /**
     * Each row holds column, row and type; a column of -1 marks a free slot. moveShining,
     * markSpecial and removeBalls add entries here.
     */
    int bursts[][] = new int[100][3];
    public void clearBursts () {
        for (int i = 0 ; i < bursts.length ; i++) {
            for (int k = 0 ; k < bursts[0].length ; k++) {
                bursts[i][k] = -1;
            }
        }
    }

    /**
     * Fills the first free slot; when all 100 slots are taken the entry is silently dropped until
     * clearBursts runs.
     */
    public void addBurst (int col, int row, int type) {
        for (int i = 0 ; i < bursts.length ; i++) {
            if (bursts[i][0] < 0) {
                bursts[i][0] = col;
                bursts[i][1] = row;
                bursts[i][2] = type;
                break;
            }
        }
    }

    /**
     * Restarts a level: the drop-in animation (settled false, boardY 20), the score, the cell
     * grid, the base balls and the burst list.
     */
    public void init () {
        settleTime = 0;
        settled = false;
        boardY = 20;
        score = 0;
        for (int i = 0 ; i < cols * 2 ; i++) {
            for (int k = 0 ; k < rows ; k++) {
                for (int j = 0 ; j < balls[0][0].length ; j++) {// 3
                    // Example: (0,1) and (1,2) become -1 (empty, playable) and (1,1) becomes -2.
                    // Row 0 is checked first, so (15,0) gets 99 even though the rest of column 15
                    // is -2.
                    if (j == 0) {//type
                        if (k == 0) {
                            if (i % 2 == 1) {
                                balls[i][k][j] = 99;
                            } else {
                                balls[i][k][j] = -2;
                            }
                        } else {
                            if (i == cols * 2 - 1) {
                                balls[i][k][j] = -2;
                            } else {
                                if (i % 2 == 0) {
                                    if (k % 2 == 1) {
                                        balls[i][k][j] = -1;
                                    } else {
                                        balls[i][k][j] = -2;
                                    }
                                } else {
                                    if (k % 2 == 0) {
                                        balls[i][k][j] = -1;
                                    } else {
                                        balls[i][k][j] = -2;
                                    }
                                }
                            }
                        }
                    }
                    // Every state starts at -1, so base balls cannot start a group in match, which
                    // needs state 0; they can only join one through floodFill.
                    if (j == 1) {//state
                        balls[i][k][j] = -1;
                    }
                    if (j == 2) {//frame
                        balls[i][k][j] = 0;
                    }
                }
            }

        }
        // Only type bytes are written here, over the empty cells just prepared.
        addBaseBalls();
        clearBursts();
    }
    /**
     * Pixel y of the board's bottom edge; draw stacks rows upward from it.
     */
    int boardY = 20;

    /**
     * Counts every cell typed 0..98, including special types.
     */
    public int countBalls () {
        int cnt = 0;
        for (int c = balls[0].length - 1 ; c >= 0 ; c--) {
            for (int i = 0 ; i < balls.length ; i++) {
                if (isBall(i, c)) {
                    cnt++;
                }
            }
        }
        return cnt;
    }

    /**
     * Returns the distinct types in the order first seen, scanning from the top row down and left
     * to right; example: a top row of 2, 0, 2 gives {2, 0}. The result is trimmed to the number
     * found.
     */
    public int[] presentTypes () {
        int typesTmp[] = new int[Ball.colors.length];
        for (int i = 0 ; i < typesTmp.length ; i++) {
            typesTmp[i] = -1;
        }
        int cnt = 0, isIn = 0;
        outer:
        for (int c = balls[0].length - 1 ; c >= 0 ; c--) {
            for (int i = 0 ; i < balls.length ; i++) {
                if (isBall(i, c)) {
                    isIn = 0;
                    byte get = getType(i, c);
                    for (int h = 0 ; h < cnt ; h++) {
                        if (typesTmp[h] == get) {
                            isIn = 1;
                            break;
                        }
                    }
                    if (isIn == 1) {
                        continue;
                    } else {
                        typesTmp[cnt] = get;
                        cnt++;
                        // typesTmp has only colors.length slots, so the scan stops when it is
                        // full, for instance when special types raise the count.
                        if (cnt >= typesTmp.length) {
                            break outer;
                        }
                    }
                }
            }
        }
        int types[] = new int[cnt];
        System.arraycopy(typesTmp, 0, types, 0, cnt);
        return types;
    }
    
    private void addBaseBalls () {
        try {
            // Every fourth level (3, 7, 11, ...) uses a full presetLayouts entry with fixed
            // colours; other levels use the smaller baseBalls layout. Both pick the table with
            // level / 4, so level 16 or above indexes past the four tables and ends in the catch
            // below.
            if (game.level % 4 == 3) {
                int idx = game.level / 4;
                for (int i = 0 ; i < presetLayouts[idx].length ; i++) {
                    byte type = (byte) presetLayouts[idx][i][2];
                    balls[presetLayouts[idx][i][0]][presetLayouts[idx][i][1]][0] = type;
                }
            } else {
                int idx = game.level / 4;
                for (int i = 0 ; i < baseBalls[idx].length ; i++) {
                    // Rotates the layout colours by the seed; example: colorCount 4, seed 7,
                    // offset 2 gives (3 + 2) % 4 = 1.
                    byte type = (byte) ((GameMIDlet.colorSeed % game.colorCount[game.level] + baseBalls[idx][i][2]) % game.colorCount[game.level]);
                    balls[baseBalls[idx][i][0]][baseBalls[idx][i][1]][0] = type;
                }
            }
        } catch (Exception e) {
            System.out.println(" add base ball ERROR" + e);
            e.printStackTrace();
        }
    }
    boolean settled = false;

    /**
     * Each call draws one frame: it advances the drop-in, runs the effect timer, paints every ball
     * and steps each ball's animation frame.
     */
    public void draw (Graphics g) {
        // settleTime counts up to 15 frames of a settling wobble; once it reaches 15 the settled
        // flag is set and the drop-in stops moving.
        if (settleTime < 15) {//decide wave
            settleTime++;
        } else {
            settled = true;
        }
        if (settled == false) {
            // The board drops by a tenth of the screen height per frame until it hits offsetY, then
            // bounces around offsetY with an amplitude that shrinks as settleTime approaches 15.
            boardY += GameMIDlet.screenHeight / 10;
            if (boardY >= offsetY) {
                boardY = offsetY;
                int m = 1;
                if (settleTime % 2 == 0) {
                    m = -1;
                }
                // Example: settleTime 10 gives m = -1 and wobble = -5 / 2 = -2; settleTime 11
                // gives 4 / 2 = 2.
                wobble = m * (15 - settleTime) / 2;
                boardY += wobble;
            }
        }

        // When the countdown ends, the previous frame's count sets the number of effects; example:
        // 23 balls give 23 / 5 = 4.
        if (effectTimer > 0) {
            effectTimer--;
            if (effectTimer <= 0) {
                effectTimer = 0;
                effectsDue = countVisible / 5;
            }
        }
        // The 30-frame countdown restarts only after all pending effects have started, so effect
        // rounds never overlap.
        if (effectsDue == 0 && effectTimer == 0) {
            effectTimer = resetTime;
        }
        countVisible = 0;
        // Rows are painted from the top row down, so lower rows are drawn over higher ones.
        for (int c = balls[0].length - 1 ; c >= 0 ; c--) {
            for (int i = 0 ; i < balls.length ; i++) {         
                if (balls[i][c][0] >= 0 && balls[i][c][0] <= Ball.TYPE_SHINING) {
                    int i1, i2;
                    // Example: a frame byte of 0x42 unpacks to sequence 4, step 2.
                    i1 = balls[i][c][2] >> 4;
                    i2 = balls[i][c][2] & 0x0F;
                    // Colour balls take their image frame from frameTable; types from
                    // TYPE_DETONATOR through TYPE_SHINING always draw frame 0, though their
                    // counter still advances.
                    if (balls[i][c][0] < Ball.TYPE_DETONATOR) {
                        // x moves half a diameter per column; y rises one diameter minus the gap
                        // per row above boardY.
                        Ball.drawBall(g, balls[i][c][0], originX + i * (Ball.diameter / 2), 
                                boardY - (c + 1) * (Ball.diameter - Ball.gap) - Ball.gap, Ball.frameTable[i1][i2]);
                    } else {
                        if (balls[i][c][0] < Ball.TYPE_SHINING) {
                            Ball.drawBall(g, balls[i][c][0], originX + i * (Ball.diameter / 2), 
                                    boardY - (c + 1) * (Ball.diameter - Ball.gap) - Ball.gap, 0);             
                        } else {                       
                            Ball.drawBall(g, balls[i][c][0], originX + i * (Ball.diameter / 2), 
                                    boardY - (c + 1) * (Ball.diameter - Ball.gap) - Ball.gap, 0);
                        }
                    }
                    // After the last step of a sequence the whole byte resets to 0, so any
                    // sequence set by setFrame plays once and then returns to sequence 0.
                    i2 += 1;
                    if (i2 >= Ball.frameTable[i1].length) {
                        balls[i][c][2] = 0;
                    } else {
                        balls[i][c][2] = (byte) ((i1 << 4) | i2);
                    }

                    if (effectsDue > 0) {
                        // r is 0..99 and only 91..99 pass, so roughly one ball in eleven per frame
                        // starts an effect; r % 4 then picks sequence 0..3.
                        int r = Math.abs(GameMIDlet.random.nextInt() % 100);
                        if (r > 90) {
                            byte badtype = (byte) (r % 4);
                            setFrame(i, c, badtype);
                            effectsDue--;
                        }
                    }
                    countVisible++;
                }
            }
        }


    }

    /**
     * Type 100 is not a ball for isBall, so these cells are never matched or drawn; this clears
     * them to empty.
     */
    public void rmvGrayBall () {
        for (int c = balls[0].length - 1 ; c >= 0 ; c--) {
            for (int i = 0 ; i < balls.length ; i++) {
                if (balls[i][c][0] == 100) {
                    balls[i][c][0] = -1;
                }
            }
        }
    }

    /**
     * Only column and row are stored; group must stay below 100.
     */
    public void addGroup (int group, int i, int r) {
        grouping[group][0] = i;
        grouping[group][1] = r;
    }

    /**
     * Each call moves every active shining ball one row down and diagonally, emptying the cell it
     * leaves and adding a burst there.
     */
    public boolean moveShining() {
        boolean isMoving=false;
            for (int si = 0; si < shiningpos.length / 2; si++) {
                if (shiningpos[si * 2] != -1 && shiningpos[si * 2 + 1] != -1) {
                    // Row 1 is the lowest playable row, so the ball ends there: its cell is
                    // emptied, a burst is added and the slot is freed.
                    if (shiningpos[si * 2 + 1] == 1) {                       
                        setType(shiningpos[si * 2], shiningpos[si * 2 + 1], -1);
                        addBurst(shiningpos[si * 2], shiningpos[si * 2 + 1], Ball.TYPE_SHINING);
                        shiningpos[si * 2] = -1;
                        shiningpos[si * 2 + 1] = -1;
                    } else {
                        isMoving = true;
                        // The target one row down overwrites whatever type that cell held with
                        // TYPE_SHINING.
                        int positionx = shiningpos[si * 2], positiony = shiningpos[si * 2 + 1] - 1;
                        int posi = (Math.abs(GameMIDlet.random.nextInt() % 100) >= 50) ? (1) : (-1);
                        // Prefers the randomly chosen side; if no ball is there it takes the other
                        // side even when that cell is empty, but never a side off the board.
                        if (isBall(positionx + posi, positiony) == true || positionx - posi < 0 || positionx - posi > (cols - 1) * 2) {
                            setType(shiningpos[si * 2], shiningpos[si * 2 + 1], -1);
                            addBurst(shiningpos[si * 2], shiningpos[si * 2 + 1], Ball.TYPE_SHINING);
                            setType(positionx + posi, positiony, Ball.TYPE_SHINING);
                            shiningpos[si * 2]=positionx + posi;
                            shiningpos[si * 2 + 1]=positiony;
                        } else {
                            setType(shiningpos[si * 2], shiningpos[si * 2 + 1], -1);
                            addBurst(shiningpos[si * 2], shiningpos[si * 2 + 1], Ball.TYPE_SHINING);
                            setType(positionx - posi, positiony, Ball.TYPE_SHINING);
                            shiningpos[si * 2]=positionx - posi;
                            shiningpos[si * 2 + 1]=positiony;
                        }
                    }

                }
            }
      
        // True while any shining ball is still above row 1.
        return isMoving;
    }

    public void match () {
        // A selected ball skips colour matching for this call: it and every TYPE_FIRST_SPECIAL
        // ball are marked for removal, and the selection is cleared.
        if (isBall(selection[0], selection[1])) {
            setState(selection[0], selection[1], (byte) 3);
            markSpecial(selection[0], selection[1]);
            selection[0] = -1;
            selection[1] = -1;
            return;
        }
        // Seeds are taken only from rows 13 down to 1, but floodFill can still reach the top two
        // rows.
        for (int r = balls[0].length - 3; r >= 1; r--) {
            for (int i = 0; i < balls.length; i++) {
                grpCnt = 0;
                if (isBall(i, r)) {
                    // Only state 0 balls of a colour type start a group; in this class only
                    // turnDown sets state 0.
                    if (getState(i, r) == 0 && getType(i, r) < Ball.colors.length) {
                        setState(i, r, (byte) 1);
                        addGroup(grpCnt, i, r);
                        grpCnt++;
                        floodFill(i, r);
                        // Four or more linked balls of one colour are removed. Example: a seed
                        // with three same-coloured neighbours gives grpCnt 4, so all four get
                        // state 3 and frame sequence 4; with two neighbours, all three get state
                        // 2.
                        if (grpCnt >= 4) {
                            for (int gi = 0; gi < grpCnt; gi++) {
                                setState(grouping[gi][0], grouping[gi][1], (byte) 3);
                                setFrame(grouping[gi][0], grouping[gi][1], (byte) 4);
                                // The used entries are reset so the next seed starts from an empty
                                // grouping list.
                                grouping[gi][0] = -1;
                                grouping[gi][1] = -1;
                            }
                        } else {
                            for (int gi = 0; gi < grpCnt; gi++) {
                                // State 2 keeps these balls out of later fills in this pass, since
                                // floodFill only takes state 0 or below.
                                setState(grouping[gi][0], grouping[gi][1], (byte) 2);
                                grouping[gi][0] = -1;
                                grouping[gi][1] = -1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the lowest gap rows first and fills each gap from above; returns true only when
     * nothing moved.
     */
    public boolean turnDown () {
        boolean noturn = true;
        for (int r = 1 ; r < rows ; r++) {
            int bf = 0;
            // Picks the playable parity: even columns on odd rows, odd columns on even rows.
            if (r % 2 == 0) {
                bf = 1;
            }
            // Stops before column 15, which init leaves as non-cells below row 0.
            for (int i = bf ; i < cols * 2 - 1 ; i += 2) {
                if (balls[i][r][0] >= 0 && balls[i][r][0] < 99) {
                    continue;
                } else {
                    int x = 100, y = 100;
                    // Searches the same column and both neighbours for the nearest ball above; the
                    // lowest row wins, and ties go to the leftmost column because the comparison
                    // is strict. Example: a gap at (2,1), with a ball at (1,2) and one at (3,4),
                    // takes the ball from (1,2).
                    for (int rt = i - 1 ; rt < i + 2 ; rt++) {
                        int c = r + 1;
                        while (c < rows) {// c is the falling-ball
                            if (isBall(rt, c) == false) {
                                c++;
                                continue;
                            }
                            if (y > c) {
                                x = rt;
                                y = c;
                            }
                            break;
                        }
                    }
                    if (y < 100) {
                        // Only the type moves; the frame byte stays in the old cell. The new cell
                        // gets state 0 so the next match can start a group from it.
                        balls[i][r][0] = balls[x][y][0];
                        balls[x][y][0] = -1;
                        setState(i, r, (byte) 0);
                        setState(x, y, (byte) -1);
                        noturn = false;
                    }
                }
            }
            // Returns after the first row where anything fell, so one row of gaps is filled per
            // call.
            if (noturn == false) {
                return noturn;
            }
        }
        return noturn;
    }
    /**
     * Number of cells in the current group, which is also the next free grouping index.
     */
    int grpCnt = 0;

    /**
     * Checks the six neighbours in doubled-column coordinates: (x±1, y±1) and (x±2, y). Empty or
     * off-board cells report state -1 but type -1, which never equals a ball's type, so they are
     * never added. The recursion goes as deep as the group is large.
     */
    public void floodFill (int x1, int y1) {
        for (int k = -1 ; k < 2 ; k++) {
            for (int l = -1 ; l < 2 ; l += 2) {
                int m = 1;
                if (k == 0) {
                    m = 2;
                }
                if (getState(x1 + l * m, y1 + k) <= 0) {
                    if (getType(x1, y1) == getType(x1 + l * m, y1 + k)) {
                        setState(x1 + l * m, y1 + k, (byte) 1);
                        addGroup(grpCnt, x1 + l * m, y1 + k);
                        grpCnt++;
                        floodFill(x1 + l * m, y1 + k);
                    }
                }
            }
        }
    }

    /**
     * Marks every TYPE_FIRST_SPECIAL ball on the whole board with state 3 and adds a burst for
     * each; removeBalls then clears them.
     */
    private void markSpecial (int bomx, int bomy) {
        for (int c = balls[0].length - 1 ; c >= 0 ; c--) {
            for (int i = 0 ; i < balls.length ; i++) {
                if (getType(i, c) == Ball.TYPE_FIRST_SPECIAL) {
                    setState(i, c, (byte) 3);
                    addBurst(i, c, Ball.TYPE_FIRST_SPECIAL);
                }

            }

        }
    }

    /**
     * Each state 3 ball becomes a burst carrying its old type, its cell is emptied and the score
     * rises by one; returns whether anything was removed.
     */
    public boolean removeBalls () {
        boolean removed = false;
        for (int c = balls[0].length - 1 ; c >= 0 ; c--) {
            for (int i = 0 ; i < balls.length ; i++) {
                if (getState(i, c) == 3) {
                    setState(i, c, (byte) -1);
                    removed = true;

                    addBurst(i, c, balls[i][c][0]);
                    setType(i, c, -1);
                    score++;
                }
                // States 1 and 2 go back to -1, while state 0 balls keep their state.
                if (getState(i, c) != 0) {
                    setState(i, c, (byte) -1);
                }
            }

        }
        return removed;
    }
    int score = 0;

    public int getScore () {
        return score;
    }

    /**
     * The bounds check comes first, so edge probes from floodFill and turnDown return false
     * instead of indexing outside the grid.
     */
    public boolean isBall (int x, int y) {
        if (x < 0 || x >= cols * 2 || y < 0 || y >= rows) {
            return false;
        }

        if (balls[x][y][0] >= 0 && balls[x][y][0] < 99) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Non-ball cells report -1, which never equals a ball's type.
     */
    private byte getType (int x, int y) {
        if (isBall(x, y)) {
            return balls[x][y][0];
        }
        return -1;
    }

    /**
     * No bounds or ball check is made, so callers must pass cells that are on the board.
     */
    private void setType (int i, int r, int type) {
        balls[i][r][0] = (byte) type;
    }

    /**
     * Non-ball cells report -1, the same value as a resting ball.
     */
    private byte getState (int x, int y) {
        if (isBall(x, y)) {
            return balls[x][y][1];
        }
        return -1;
    }

    /**
     * The call is ignored on non-ball cells, including cells just emptied by setType.
     */
    public void setState (int x, int y, byte state) {
        if (isBall(x, y)) {
            balls[x][y][1] = state;
        }
    }

    /**
     * Starts sequence frame at step 0; example: 4 becomes 0x40.
     */
    private void setFrame (int x, int y, byte frame) {
        if (isBall(x, y)) {
            balls[x][y][2] = (byte) (frame << 4);
        }
    }

    /**
     * The stored cell is used and cleared by the next match.
     */
    public void setSelection (int x, int y) {
        selection[0] = x;
        selection[1] = y;
    }

    /**
     * Takes the first free pair; when all three pairs are in use the position is dropped.
     */
    public void setShiningPos (int x, int y) {
        System.out.println(" setShiningPos ");
        for (int si = 0; si < shiningpos.length / 2; si++) {
            if (shiningpos[si * 2] == -1 || shiningpos[si * 2 + 1] == -1) {
                shiningpos[si * 2] = x;
                shiningpos[si * 2 + 1] = y;
                break;
            }
        }
    }
    /**
     * Countdown in frames until draw computes the next round of effects.
     */
    int effectTimer = resetTime;
    
    /**
     * One layout per four levels, with entries of {column, row, type} and fixed types; every cell
     * obeys the odd column plus row rule.
     */
    int presetLayouts[][][] = new int[][][]{     
        {//easy1
            {0,1,2},{2,1,0},{4,1,2},{6,1,1},{8,1,0},{10,1,1},{12,1,0},{14,1,1},
            {1,2,1},{3,2,0},{5,2,2},{7,2,1},{9,2,0},{11,2,1},{13,2,0},
            {0,3,0},{2,3,2},{4,3,0},{6,3,2},{8,3,1},{10,3,0},{12,3,2},{14,3,1},
            {1,4,0},{3,4,2},{5,4,2},{7,4,2},{9,4,1},{11,4,0},{13,4,2},
            {2,5,0},{4,5,2},{6,5,0},{8,5,2},{10,5,1},{12,5,2},
            {3,6,0},{5,6,1},{7,6,0},{9,6,2},{11,6,1},
            {4,7,0},{6,7,2},{8,7,0},{10,7,2},
            {5,8,0},{7,8,2},{9,8,0},
            {6,9,0},{8,9,2},
            {7,10,0}},
       {//easy2        
            {0,1,3},{2,1,2},{4,1,1},{6,1,0},{8,1,0},{10,1,1},{12,1,2},{14,1,3},
            {1,2,3},{3,2,2},{5,2,1},{7,2,0},{9,2,1},{11,2,2},{13,2,3},
            {0,3,0},{2,3,3},{4,3,2},{6,3,1},{8,3,1},{10,3,2},{12,3,3},{14,3,0},
            {1,4,0},{3,4,3},{5,4,2},{7,4,1},{9,4,2},{11,4,3},{13,4,0},
            {0,5,0},{2,5,2},{4,5,0},{6,5,3},{8,5,3},{10,5,0},{12,5,2},{14,5,0},
            {1,6,2},{3,6,0},{5,6,3},{7,6,0},{9,6,3},{11,6,0},{13,6,2},
            {0,7,2},{2,7,0},{4,7,3},{6,7,1},{8,7,1},{10,7,3},{12,7,0},{14,7,2},
            {1,8,0},{3,8,3},{5,8,1},{9,8,1},{11,8,3},{13,8,0},
            {2,9,0},{4,9,1},{10,9,1},{12,9,0},
            {3,10,0},{11,10,0}},
       {//easy3        
            {0,1,2},{2,1,1},{4,1,3},{6,1,2},{8,1,2},{10,1,3},{12,1,1},{14,1,2},
            {1,2,1},{3,2,3},{5,2,1},{7,2,2},{9,2,1},{11,2,3},{13,2,1},
            {0,3,1},{2,3,3},{4,3,0},{6,3,1},{8,3,1},{10,3,0},{12,3,3},{14,3,1},
            {1,4,3},{3,4,2},{5,4,0},{7,4,1},{9,4,0},{11,4,2},{13,4,3},
            {0,5,1},{2,5,3},{4,5,2},{6,5,0},{8,5,0},{10,5,2},{12,5,3},{14,5,1},
            {1,6,1},{3,6,1},{5,6,2},{7,6,1},{9,6,2},{11,6,3},{13,6,2},
            {0,7,0},{2,7,1},{4,7,3},{6,7,2},{8,7,2},{10,7,3},{12,7,1},{14,7,0},
            {1,8,0},{3,8,1},{5,8,3},{7,8,2},{9,8,3},{11,8,1},{13,8,0},
            {2,9,0},{4,9,1},{6,9,3},{8,9,3},{10,9,1},{12,9,0},
            {3,10,0},{7,10,3},{11,10,0}},
       {//easy4        
            {0,1,1},{2,1,3},{4,1,4},{6,1,2},{8,1,2},{10,1,4},{12,1,3},{14,1,1},
            {1,2,3},{3,2,1},{5,2,4},{7,2,2},{9,2,4},{11,2,1},{13,2,3},
            {0,3,3},{2,3,1},{4,3,2},{6,3,4},{8,3,4},{10,3,2},{12,3,1},{14,3,3},
            {1,4,3},{3,4,3},{5,4,2},{7,4,1},{9,4,2},{11,4,3},{13,4,3},
            {0,5,1},{2,5,0},{4,5,3},{6,5,4},{8,5,4},{10,5,3},{12,5,0},{14,5,1},
            {1,6,0},{3,6,0},{5,6,4},{7,6,1},{9,6,4},{11,6,0},{13,6,0},
            {0,7,0},{2,7,1},{4,7,0},{6,7,1},{8,7,1},{10,7,0},{12,7,1},{14,7,0},
            {1,8,1},{3,8,4},{5,8,0},{7,8,4},{9,8,1},{11,8,4},{13,8,1},
            {0,9,1},{2,9,4},{4,9,1},{6,9,0},{8,9,0},{10,9,1},{12,9,4},{14,9,1},
            {1,10,4},{5,10,3},{9,10,3},{13,10,4}}
    };
    /**
     * The third value is a colour offset that addBaseBalls rotates by colorSeed and wraps at the
     * level's colour count.
     */
    int baseBalls[][][] = new int[][][]{
        {// easy1
            {4, 1, 0}, {6, 1, 0}, {8, 1, 0}, {10, 1, 0}, {5, 2, 3}, {7, 2, 2}, {9, 2, 1}
        },
        {// easy2
            {4, 1, 1}, {6, 1, 2}, {8, 1, 3}, {10, 1, 4}, {5, 2, 0}, {7, 2, 2}, {9, 2, 3}, {6, 3, 1}, {8, 3,3}
        },
        {// easy3
            {2, 1, 5}, {4, 1, 4}, {6, 1, 3}, {8, 1, 2}, {10, 1, 2}, {12, 1, 1}, 
            {3, 2, 3}, {5, 2, 0}, {7, 2, 2}, {9, 2, 3}, {11, 2, 4}, 
            {4, 3, 5}, {6, 3, 1}, {8, 3, 0}, {10, 3, 3}
        },
        {// easy4
            {2, 1, 4}, {4, 1, 5}, {6, 1, 3}, {8, 1,3},{10, 1, 1}, {12, 1, 2},
            {3, 2, 0}, {5, 2, 1}, {7, 2, 3}, {9, 2,4},{11, 2, 5}, 
            {4, 3, 0}, {6, 3, 3}, {8, 3, 2}, {10, 3, 1},
            {5, 4, 3}, {7, 4, 2},{9, 4, 4}
        }
    };

}
