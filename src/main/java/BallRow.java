/*
 * Steers the falling group of three balls and, once all three rest in the grid, runs the board
 * through its match-and-clear cycle. startRound places the group and fills the spawning and
 * preview colours; update is the per-tick driver. Each tick it handles the flip key, moves the
 * group through updateShift, asks getTarget and aimBall where each ball lands and which way it
 * rolls, writes settled balls into board.balls, and tells the other balls how to follow the first
 * one to land. The cell array is shared with PuzzleBoard: besides ball types, this class writes
 * the 0x64 marker into it to reserve a landing cell. shiftRow and flipOrientation reposition the
 * group between ticks, keeping the layout tied to rightCol and orientation.
 */
import javax.microedition.lcdui.Graphics;

public class BallRow {
    GameScreen game = null;
    /**
     * rightCol is the column of the group's right ball. columns is twice board.cols, the column
     * scale used to index board.balls; the side checks in shiftRow and flipOrientation look two
     * columns away on the same row.
     */
    byte rightCol, phase, columns = 0;
    /**
     * pendingShift carries a stopped ball's overshoot to the balls still falling, within one
     * updateShift call.
     */
    short elapsed = 0, pendingShift = 0, lastStep, startY, speed = 0;
    /**
     * Orientation 1 is the spawn shape: balls 0 and 2 low on the outer columns, ball 1 one pitch
     * higher between them. flipOrientation toggles between 1 and 0.
     */
    byte orientation = 1;
    /**
     * Stays true only while all three balls are falling; updateShift clears it as soon as any one
     * stops.
     */
    boolean moving = true;
    short hitIndex = -1;
    byte ballCount = 3;
    Ball[] balls = new Ball[ballCount];
    /**
     * pendingColors are the types the balls get at the coming spawn, and colors is the preview for
     * the round after. startRound moves the preview into pendingColors before drawing a new one.
     */
    byte[] pendingColors = {4, 5, 6};
    byte[] colors = {0, 0, 0};
    /**
     * Latches once the remaining balls have been given their follow-up moves, or once any ball is
     * written into the grid, so later ticks of the round skip the reaction block.
     */
    boolean reactionsSet = false;
    PuzzleBoard board = null;

    public BallRow(GameScreen ctx, PuzzleBoard model) {
        game = ctx;
        board = model;
        columns = (byte) (board.cols * 2);
        for (byte i = 0; i < ballCount; i++) {
            balls[i] = new Ball(board);
        }
    }

    public void startRound(short speed) {
        rightCol = 8;
        // The spawn y (posY, the bottom edge of balls 0 and 2) lies rows - 3 pitches above the
        // floor, less half a ball and one tick's fall. The pitch is diameter minus gap, so
        // adjacent cells overlap by the gap.
        startY = (short) (board.offsetY - (board.balls[0].length - 3) * (Ball.diameter - Ball.gap) - Ball.diameter / 2 - speed);
        // Ball 1 and the later aim calls use this speed and startY, so both must be set before the
        // spawn loop below.
        this.speed = speed;
        moving = true;
        hitIndex = -1;
        elapsed = 0;
        // Every fourth level (level % 4 == 3) uses fixed colours from the presetColors table
        // instead of random ones.
        if (game.level % 4 == 3) {
            // On these levels, a preview slot holding TYPE_RANDOM_ALL makes all three spawning
            // balls draw independent types from those still on the board. If the board holds none,
            // pendingColors keeps the previous round's values.
            if (colors[0] == Ball.TYPE_RANDOM_ALL || colors[1] == Ball.TYPE_RANDOM_ALL || colors[2] == Ball.TYPE_RANDOM_ALL) {
                int[] types = board.presentTypes();
                if (types.length > 0) {
                    // nextInt() % n lies in -(n-1)..n-1, so its absolute value is a valid index
                    // 0..n-1.
                    pendingColors[0] = (byte) types[Math.abs(GameMIDlet.random.nextInt() % types.length)];
                    pendingColors[1] = (byte) types[Math.abs(GameMIDlet.random.nextInt() % types.length)];
                    pendingColors[2] = (byte) types[Math.abs(GameMIDlet.random.nextInt() % types.length)];
                }
            } else {
                pendingColors[0] = colors[0];
                pendingColors[1] = colors[1];
                pendingColors[2] = colors[2];
            }
        } else {
            pendingColors[0] = colors[0];
            pendingColors[1] = colors[1];
            pendingColors[2] = colors[2];
        }
        // On these levels the next preview is set to TYPE_RANDOM_ALL as long as the board holds
        // any type, and the block above resolves it at the next spawn.
        if (game.level % 4 == 3) {
            if (board.presentTypes().length > 0) {
                colors[0] = Ball.TYPE_RANDOM_ALL;
                colors[1] = Ball.TYPE_RANDOM_ALL;
                colors[2] = Ball.TYPE_RANDOM_ALL;
            }
        } else {
            boolean isBomb = false;
            // While a win is pending, the preview may seed one special ball per round. It goes
            // only into the first reward slot whose quota (game.helpTable) is not yet met. The
            // break stops after that first behind-schedule slot, whether or not the 90% roll
            // succeeded.
            if (game.pendingWin) {
                // Scans reward slots in order and considers only a slot whose quota for this level
                // is not yet reached.
                for (int k = 0; k < hitCounts.length; k++) {
                    if (game.helpTable[game.level][k] > hitCounts[k]) {
                        // Example: targetScores 300 with a quota of 2 gives target 100. After 250
                        // spawned balls, need is 2, so the slot is behind schedule while
                        // hitCounts[k] is 0 or 1.
                        int target = game.targetScores[game.level] / (game.helpTable[game.level][k] + 1);
                        int need = shotCount / target;
                        if (need > hitCounts[k]) {
                            if (Math.abs(GameMIDlet.random.nextInt() % 100) < 90) {
                                hitCounts[k]++;
                                // Special types are numbered right after the plain colours, so
                                // slot k becomes type Ball.colors.length + k. A seeded special
                                // always goes into preview slot 0.
                                colors[0] = (byte) (k + Ball.colors.length);
                                isBomb = true;
                            }
                            break;
                        }
                    }
                }
            }
            if (!isBomb) {
                // Without a seeded special, each preview slot gets a plain colour in
                // 0..colorCount[level]-1.
                colors[0] = (byte) Math.abs(GameMIDlet.random.nextInt() % game.colorCount[game.level]);
            }
            colors[1] = (byte) Math.abs(GameMIDlet.random.nextInt() % game.colorCount[game.level]);
            colors[2] = (byte) Math.abs(GameMIDlet.random.nextInt() % game.colorCount[game.level]);
        }
        // A pending usedBomb flag replaces all three spawning balls with type 10 for this round
        // only. The flag is cleared here, after the preview has already been drawn.
        if (game.usedBomb) {
            pendingColors[0] = 10;
            pendingColors[1] = 10;
            pendingColors[2] = 10;
            game.usedBomb = false;
        }
        reactionsSet = false;
        // The group always spawns in orientation 1, whatever shape the previous round ended in.
        orientation = 1;
        // Ball 0 and ball 2 share startY, and ball 1 sits one pitch above them. In orientation 1
        // this makes balls 0-1-2 occupy columns rightCol-2, rightCol-1, rightCol.
        for (byte i = 0; i < ballCount; i++) {
            if (i == 0) {
                balls[i].reset(pendingColors[i], speed, (byte) (rightCol - 2), startY);
            }
            if (i == 1) {
                balls[i].reset(pendingColors[i], speed, (byte) (rightCol - 1), (short) (startY - Ball.diameter + Ball.gap));
            }
            if (i == 2) {
                balls[i].reset(pendingColors[i], speed, rightCol, startY);
            }
            // Each fresh ball goes through aimBall at spawn, so its landing height is taken from
            // the stacks in its three neighbouring columns.
            aimBall(balls[i]);
        }
        // shotCount counts spawned balls, three per round; the reward seeding compares it with the
        // per-slot targets.
        shotCount += 3;
    }

    /**
     * allPlaced starts true, so the first update calls game.newRound. ready, launched, waitTicks
     * and animTicks drive the clearing countdown in update.
     */
    boolean allPlaced = true;
    boolean ready = true, launched = false;
    int waitTicks = 3, animTicks = 0;
    int shotCount = 0;
    /**
     * One counter per reward slot of game.helpTable: how many specials that slot has seeded since
     * the last restart.
     */
    int[] hitCounts = {0, 0, 0, 0, 0};
    /**
     * restart reads three entries starting at index level / 4 on levels where level % 4 == 3.
     * Level 3 gives 0,1,2; level 7 gives 1,2,0; level 11 gives 2,0,1.
     */
    int[] presetColors = {0, 1, 2, 0, 1, 3, 0, 2, 3, 0, 1, 3};
    int[] levelSizes = {3, 4, 4, 5};
    /**
     * One flag per special-type hint, indexed like the setTip argument.
     */
    boolean[] tipShown = {false, false, false, false};

    /**
     * Prepares a fresh level. It resets the clearing state and the reward counters, zeroes
     * shotCount and fills the preview. With allPlaced true, the next settled update begins a round
     * at once.
     */
    public void restart() {
        allPlaced = true;
        ready = true;
        launched = false;
        waitTicks = 3;
        animTicks = 0;
        game.newRound();
        shotCount = 0;
        if (game.level % 4 == 3) {
            // Fixed-colour levels take three consecutive presetColors entries instead of random
            // ones.
            colors[0] = (byte) presetColors[game.level / 4];
            colors[1] = (byte) presetColors[game.level / 4 + 1];
            colors[2] = (byte) presetColors[game.level / 4 + 2];
        } else {
            colors[0] = (byte) Math.abs(GameMIDlet.random.nextInt() % game.colorCount[game.level]);
            colors[1] = (byte) Math.abs(GameMIDlet.random.nextInt() % game.colorCount[game.level]);
            colors[2] = (byte) Math.abs(GameMIDlet.random.nextInt() % game.colorCount[game.level]);
        }
        for (int i = 0; i < hitCounts.length; i++) {
            hitCounts[i] = 0;
        }
    }

    public void flipOrientation() {
        // Only the flip back to orientation 1 is checked. Ball 0 sits at rightCol-1 in orientation
        // 0, so the test covers columns rightCol-3, rightCol-2, rightCol and rightCol+1 on ball
        // 0's row. Any cell board.isBall reports there cancels the flip.
        if (orientation == 0) {
            int r = rowOf(balls[0]);
            byte c = balls[0].col;
            if (board.isBall(c - 2, r) || board.isBall(c - 1, r) || board.isBall(c + 1, r) || board.isBall(c + 2, r)) {
                return;
            }
        }
        orientation = (byte) (1 - orientation);
        if (orientation == 1) {
            // Flipping to orientation 1 drops ball 2 back to ball 0's height. Types are not
            // rotated on this path.
            balls[0].col = (byte) (this.rightCol - 2);
            balls[1].col = (byte) (this.rightCol - 1);
            balls[2].col = this.rightCol;
            balls[2].posY = balls[0].posY;
        } else if (orientation == 0) {
            balls[0].col = (byte) (this.rightCol - 1);
            balls[1].col = (byte) (this.rightCol - 2);
            balls[2].col = this.rightCol;
            // Ball 2 rises to ball 1's height, so balls 1 and 2 sit high on the outer columns and
            // ball 0 low in the middle.
            balls[2].posY = balls[1].posY;
            // Types rotate with the reshaping. With types A, B, C on balls 0, 1, 2, after this
            // flip ball 0 holds C, ball 1 holds A and ball 2 holds B.
            byte temp = balls[0].type;
            balls[0].type = balls[2].type;
            balls[2].type = balls[1].type;
            balls[1].type = temp;
        }
    }

    public int rowOf(Ball b) {
        // Counts rows up from the floor at board.offsetY, one pitch per row. Integer division
        // truncates, so every y within one pitch maps to the same row.
        return (board.offsetY - b.posY) / (Ball.diameter - Ball.gap);
    }

    public int positionOf(int r) {
        // Gives the y at which a ball rests on top of one in row r. With the gap smaller than the
        // pitch, rowOf of this value is ((r+1)*pitch + gap)/pitch = r + 1, the row above.
        return board.offsetY - (r + 1) * (Ball.diameter - Ball.gap) - Ball.gap;
    }

    public void updateShift() {
        if (!moving) {
            return;
        }
        // settled starts true and any ball that has stopped clears it, so the group keeps falling
        // as a unit only while all three balls move.
        boolean settled = true;
        for (byte i = 0; i < ballCount; i++) {
            balls[i].move();
            if (!balls[i].moving) {
                if (balls[i].overshoot != 0) {
                    // If several balls stop in the same tick, the last one's overshoot is used.
                    // Zeroing it here applies it only once.
                    pendingShift = balls[i].overshoot;
                    balls[i].overshoot = 0;
                }
                settled = false;
            }
        }
        moving = settled;
        if (pendingShift != 0) {
            for (byte i = 0; i < ballCount; i++) {
                if (balls[i].moving) {
                    // Lifting the still-falling balls by the overshoot keeps their spacing to the
                    // ball that stopped, so the shape is preserved.
                    balls[i].posY -= pendingShift;
                }
            }
        }
        pendingShift = 0;
        if (moving) {
            return;
        }
        // Once any ball has stopped, the rest are halted too. This ends the group fall; each ball
        // then continues under its own animation in update.
        for (byte i = 0; i < ballCount; i++) {
            if (balls[i].moving) {
                balls[i].setMoving(false);
            }
        }
    }

    public void shiftRow(byte dir) {
        // Sideways moves are only accepted while the board reports settled, which is also the
        // condition that gates update().
        if (!board.settled) {
            return;
        }
        try {
            // A cell blocks a move when its value is 0..0x63. Negative cells are empty, and 0x64
            // reservations left by aimBall do not block. For each leading ball, the test looks two
            // columns over, in the ball's own row and the row below it.
            if (orientation == 0) {
                if (dir < 0) {
                    // Near the edges (rightCol under 4 going left, over columns-4 going right) no
                    // blocking test is made, and the clamp below limits the move.
                    if (rightCol >= 4) {
                        int r = rowOf(balls[0]) - 1;
                        // Going left in orientation 0, the leading balls are ball 1 on the far
                        // left and ball 0 low in the middle.
                        int c = balls[0].col - 2;
                        if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                            return;
                        }
                        r = rowOf(balls[1]) - 1;
                        c = balls[1].col - 2;
                        if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                            return;
                        }
                    }
                } else if (rightCol <= columns - 4) {
                    // Going right in orientation 0, the leading balls are ball 2 on the far right
                    // and ball 0 low in the middle.
                    int r = rowOf(balls[2]) - 1;
                    int c = balls[2].col + 2;
                    if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                        return;
                    }
                    r = rowOf(balls[0]) - 1;
                    c = balls[0].col + 2;
                    if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                        return;
                    }
                }
            }
            if (orientation == 1) {
                if (dir < 0) {
                    if (rightCol >= 4) {
                        // Going left in orientation 1, the leading balls are ball 0 on the far
                        // left and the raised ball 1.
                        int r = rowOf(balls[0]) - 1;
                        int c = balls[0].col - 2;
                        if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                            return;
                        }
                        r = rowOf(balls[1]) - 1;
                        c = balls[1].col - 2;
                        if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                            return;
                        }
                    }
                } else if (rightCol <= columns - 4) {
                    // Going right in orientation 1, the leading balls are ball 2 on the far right
                    // and the raised ball 1.
                    int r = rowOf(balls[2]) - 1;
                    int c = balls[2].col + 2;
                    if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                        return;
                    }
                    r = rowOf(balls[1]) - 1;
                    c = balls[1].col + 2;
                    if ((board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) || (board.balls[c][r + 1][0] >= 0 && board.balls[c][r + 1][0] < 0x64)) {
                        return;
                    }
                }
            }
        } catch (RuntimeException re) {
            // An index outside the array during the tests is only printed, and the move then goes
            // ahead as if nothing blocked it.
            re.printStackTrace();
        }
        rightCol += dir;
        // rightCol is kept within 2..columns-2 to leave room for the two balls at rightCol-2 and
        // rightCol-1.
        if (rightCol < 2) {
            rightCol = 2;
        }
        // Example with columns 10: a move right from 8 gives 9, which is clamped back to 8.
        if (rightCol >= columns - 2) {
            rightCol = (byte) (columns - 2);
        }
        // Columns are rebuilt from rightCol in the same layout flipOrientation uses; y positions
        // stay unchanged.
        for (byte i = 0; i < ballCount; i++) {
            if (orientation == 0) {
                if (i == 0) {
                    balls[i].col = (byte) (rightCol - 1);
                }
                if (i == 1) {
                    balls[i].col = (byte) (rightCol - 2);
                }
                if (i == 2) {
                    balls[i].col = rightCol;
                }
            } else if (orientation == 1) {
                if (i == 0) {
                    balls[i].col = (byte) (rightCol - 2);
                }
                if (i == 1) {
                    balls[i].col = (byte) (rightCol - 1);
                }
                if (i == 2) {
                    balls[i].col = rightCol;
                }
            }
        }
    }

    /**
     * Works out where a falling ball will land and which way it should roll. kind is the animation
     * queued for it: KIND_SLIDE when it rests on the centre column, KIND_SLIDE_DOWN when wedged
     * between side columns, KIND_WAIT when stuck, and -1 for no decision yet. dir is the roll
     * direction, with -2 meaning unset.
     */
    public void aimBall(Ball b) {
        // Acts only on a falling ball or on one with no animation running (step < 0).
        if (b.moving || b.step < 0) {
            try {
                int minCol = b.col - 1;
                int maxCol = b.col + 1;
                int[] tops = {board.offsetY, board.offsetY, board.offsetY};
                int dir = -2;
                int kind = -1;
                for (int c = minCol; c <= maxCol; c++) {
                    // Columns below 0 or past (board.cols-1)*2 are off the board and keep the
                    // floor height.
                    if (c >= 0 && c <= (board.cols - 1) * 2) {
                        // Scanning from the top row down, the first cell holding 0..0x63 is the
                        // highest ball in that column; reserved 0x64 cells are skipped. tops[]
                        // keeps the y at which to rest on that ball.
                        for (int r = board.rows - 1; r >= 0; r--) {
                            if (board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) {
                                tops[c - b.col + 1] = positionOf(r);
                                break;
                            }
                        }
                    }
                }
                // Smaller y is higher, so min is the highest surface of the three columns.
                int min = Math.min(tops[1], Math.min(tops[0], tops[2]));
                int target;
                // When the centre column is highest (or tied), the ball lands on its own column
                // and then picks a side to roll to.
                if (min == tops[1]) {
                    kind = Ball.KIND_SLIDE;
                    target = tops[1];
                    // At the left wall the ball can only roll right, and only into an empty
                    // (negative) cell at col+1 in its current row; otherwise it waits.
                    if (minCol < 0) {
                        byte col = (byte) (b.col + 1);
                        byte row = (byte) rowOf(b);
                        if (board.balls[col][row][0] < 0) {
                            dir = 1;
                        } else {
                            kind = Ball.KIND_WAIT;
                        }
                    } else if (maxCol > (board.cols - 1) * 2) {
                        byte col = (byte) (b.col - 1);
                        byte row = (byte) rowOf(b);
                        if (board.balls[col][row][0] < 0) {
                            dir = -1;
                        } else {
                            kind = Ball.KIND_WAIT;
                        }
                    } else {
                        int row = rowOf(b);
                        if (row >= 0 && row < board.rows) {
                            // Here any non-negative value counts as occupied, the 0x64 reservation
                            // included, so a side another ball has reserved blocks rolling that
                            // way.
                            if (board.balls[minCol][row][0] >= 0 && board.balls[maxCol][row][0] >= 0) {
                                kind = Ball.KIND_WAIT;
                            } else if (board.balls[minCol][row][0] >= 0) {
                                dir = 1;
                            } else if (board.balls[maxCol][row][0] >= 0) {
                                dir = -1;
                            } else {
                                // nextInt() % 100 lies in -99..99 and only 1..99 pass, so a ball
                                // with both sides free rolls right about half the time.
                                if (GameMIDlet.random.nextInt() % 100 > 0) {
                                    dir = 1;
                                } else {
                                    dir = -1;
                                }
                                // Within four columns of the right edge, the roll is forced left.
                                if (b.col >= columns - 4) {
                                    dir = -1;
                                }
                            }
                        }
                    }
                } else {
                    // A side column is higher than the centre. When the two sides differ and both
                    // are on the board, the ball slides down away from the higher one; otherwise
                    // kind stays -1.
                    if (tops[0] != tops[2] && minCol >= 0 && maxCol <= (board.cols - 1) * 2) {
                        kind = Ball.KIND_SLIDE_DOWN;
                        // tops[0] < tops[2] means the left side is higher, so the ball heads
                        // right, unless the cell at col+1 one row down is taken, in which case it
                        // waits.
                        if (tops[0] < tops[2]) {
                            byte col = (byte) (b.col + 1);
                            byte row = (byte) rowOf(b);
                            if (board.balls[col][row - 1][0] >= 0) {
                                kind = Ball.KIND_WAIT;
                            } else {
                                dir = 1;
                            }
                        } else {
                            byte col = (byte) (b.col - 1);
                            byte row = (byte) rowOf(b);
                            if (board.balls[col][row - 1][0] >= 0) {
                                kind = Ball.KIND_WAIT;
                            } else {
                                dir = -1;
                            }
                        }
                    }
                    // The ball rests gap pixels below the higher side's surface. Example: a side
                    // top at positionOf(r) gives offsetY - (r+1)*pitch, which rowOf maps to row r
                    // + 1.
                    target = Math.min(tops[0], tops[2]) + Ball.gap;
                }
                b.targetY = (short) target;
                // The plan is stored only for an idle ball; update starts it later and marks it
                // consumed.
                if (!b.moving && b.step < 0) {
                    b.nextKind = kind;
                    b.nextDirection = dir;
                }
                // A stopped ball within one diameter of its target reserves the cell it will end
                // in by writing 0x64. Top scans and shiftRow ignore that value, but the side
                // checks above treat it as taken.
                if (!b.moving && b.targetY - b.posY < Ball.diameter) {
                    // Kinds 0 and 1 (compared to KIND_SLIDE and KIND_SLIDE_DOWN) reserve the cell
                    // one column over in direction dir: the same row for a slide, one row down for
                    // a slide-down. Kind -1 reserves the ball's own cell, and any other kind
                    // reserves nothing.
                    if (kind >= 0 && kind < 2) {
                        byte col = b.col;
                        byte row = (byte) rowOf(b);
                        if (kind == Ball.KIND_SLIDE) {
                            b.reservedCol = (byte) (col + dir);
                            b.reservedRow = row;
                        } else if (kind == Ball.KIND_SLIDE_DOWN) {
                            b.reservedCol = (byte) (col + dir);
                            b.reservedRow = (byte) (row - 1);
                        }
                        // mark the landing cell as taken
                        if (b.reservedCol >= 0 && b.reservedCol < columns && b.reservedRow >= 0 && b.reservedRow < board.rows) {
                            board.balls[b.reservedCol][b.reservedRow][0] = (byte) 0x64;
                        }
                    } else if (kind == -1) {
                        byte col = b.col;
                        byte row = (byte) rowOf(b);
                        b.reservedCol = col;
                        b.reservedRow = row;
                        if (b.reservedCol >= 0 && b.reservedCol < columns && b.reservedRow >= 0 && b.reservedRow < board.rows) {
                            board.balls[b.reservedCol][b.reservedRow][0] = (byte) 0x64;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception leaves the ball's earlier target and plan in place and is only
                // printed.
                System.out.println("set ball target Error " + e);
            }
        }
    }

    /**
     * A side-effect-free version of aimBall that returns {targetY, kind, dir}. kind is only ever
     * KIND_SLIDE or -1 and dir always stays -2. On error it falls back to the floor.
     */
    public int[] getTarget(Ball b) {
        try {
            // res is laid out as {targetY, kind, dir}.
            int[] res = {board.offsetY, -1, 0};
            int minCol = b.col - 1;
            int maxCol = b.col + 1;
            int[] tops = {board.offsetY, board.offsetY, board.offsetY};
            int dir = -2;
            int kind = -1;
            for (int c = minCol; c <= maxCol; c++) {
                if (c >= 0 && c <= (board.cols - 1) * 2) {
                    for (int r = board.rows - 1; r >= 0; r--) {
                        if (board.balls[c][r][0] >= 0 && board.balls[c][r][0] < 0x64) {
                            tops[c - b.col + 1] = positionOf(r);
                            break;
                        }
                    }
                }
            }
            int min = Math.min(tops[1], Math.min(tops[0], tops[2]));
            int target;
            // Uses the same landing rule as aimBall: the centre column's top when it is highest,
            // else the higher side plus the gap.
            if (min == tops[1]) {
                kind = Ball.KIND_SLIDE;
                target = tops[1];
            } else {
                target = Math.min(tops[0], tops[2]) + Ball.gap;
            }
            res[0] = target;
            res[1] = kind;
            res[2] = dir;
            return res;
        } catch (Exception e) {
            System.out.println("Error " + e);
            // On an exception the floor y is returned, so the ball falls to the bottom.
            int[] res = {board.offsetY, -1, 0};
            return res;
        }
    }

    public void update() {
        // Nothing advances while the board is still settling from an earlier clear.
        if (!board.settled) {
            return;
        }
        // allPlaced at entry means the previous group has been written and cleared, or restart
        // just ran. newRound is then called once and gray balls are removed before play continues.
        if (allPlaced) {
            this.game.newRound();
            allPlaced = false;
            board.rmvGrayBall();
        }
        // A press of the centre key (keyStates[4] == 1) requests a flip, which is only honoured while the row is still falling.
        if (GameMIDlet.keyStates[4] == 1) {
            if (moving) {
                flipOrientation();
            }
        }
        // Targets are refreshed before the move, so updateShift stops each ball against the
        // current stacks.
        for (byte i = 0; i < ballCount; i++) {
            balls[i].setTargetY((short) (getTarget(balls[i])[0]));
        }
        updateShift();
        // A one-time hint for each special type, shown when ball 0 reaches row 11. The tipShown[]
        // flags are never reset in this class, so each hint shows once per BallRow.
        if (balls[0].type >= Ball.colors.length) {
            if (rowOf(balls[0]) == 11) {
                if (balls[0].type == Ball.TYPE_FIRST_SPECIAL) {
                    if (!tipShown[0]) {
                        this.game.setTip(0);
                        tipShown[0] = true;
                    }
                }
                if (balls[0].type == Ball.TYPE_DETONATOR) {
                    if (!tipShown[1]) {
                        this.game.setTip(1);
                        tipShown[1] = true;
                    }
                }
                if (balls[0].type == Ball.TYPE_RANDOM_ALL) {
                    if (!tipShown[2]) {
                        this.game.setTip(2);
                        tipShown[2] = true;
                    }
                }
                if (balls[0].type == Ball.TYPE_SHINING) {
                    if (!tipShown[3]) {
                        this.game.setTip(3);
                        tipShown[3] = true;
                    }
                }
            }
        }
        // After animate the target is refreshed again, and landed latches true once a ball reaches
        // or passes it.
        for (byte i = 0; i < ballCount; i++) {
            balls[i].animate();
            balls[i].setTargetY((short) (getTarget(balls[i])[0]));
            if (balls[i].posY >= balls[i].targetY) {
                balls[i].landed = true;
            }
        }
        try {
            for (byte i = 0; i < ballCount; i++) {
                // Only idle balls are tested for settling: not removed, not moving, and with no
                // animation step running.
                if (balls[i].removed || balls[i].moving || balls[i].step >= 0) {
                    continue;
                }
                boolean blocked = false;
                byte col = balls[i].col;
                int r = rowOf(balls[i]);
                // A ball in row 0 rests on the floor.
                if (r <= 0) {
                    blocked = true;
                } else {
                    // Otherwise the ball settles only when both cells diagonally below it, at
                    // col-1 and col+1 in row r-1, hold 0..0x63. A right side past the edge counts
                    // as filled, and at the left edge only the right cell is checked. If the left
                    // cell is empty, the ball stays loose whatever is on the right.
                    int c1 = col - 1;
                    int c2 = col + 1;
                    boolean l = false;
                    boolean l2 = false;
                    if (c1 >= 0) {
                        if (board.balls[c1][r - 1][0] >= 0 && board.balls[c1][r - 1][0] < 0x64) {
                            l = true;
                            if (c2 <= (board.cols - 1) * 2) {
                                if (board.balls[c2][r - 1][0] >= 0 && board.balls[c2][r - 1][0] < 0x64) {
                                    l2 = true;
                                }
                            } else {
                                l2 = true;
                            }
                        }
                    } else if (board.balls[c2][r - 1][0] >= 0 && board.balls[c2][r - 1][0] < 0x64) {
                        l = true;
                        l2 = true;
                    }
                    if (l && l2) {
                        blocked = true;
                    }
                }
                if (blocked) {
                    if (balls[i].type == Ball.TYPE_RANDOM_ALL) {
                        // A TYPE_RANDOM_ALL ball becomes a plain colour: GameMIDlet.colorSeed
                        // modulo the level's colour count.
                        board.balls[col][r][0] = (byte) (GameMIDlet.colorSeed % this.game.colorCount[this.game.level]);
                        board.setState(col, r, (byte) 0);
                    } else {
                        board.balls[col][r][0] = balls[i].type;
                        board.setState(col, r, (byte) 0);
                    }
                    // removed hands the ball over to the board, so every later loop skips it.
                    balls[i].removed = true;
                    if (balls[i].type == Ball.TYPE_DETONATOR) {
                        board.setSelection(col, r);
                    }
                    if (balls[i].type == Ball.TYPE_SHINING) {
                        board.setShiningPos(col, r);
                    }
                    // Writing any ball into the grid latches reactionsSet, so the group reactions
                    // below do not run afterwards.
                    reactionsSet = true;
                }
            }
        } catch (Exception e) {
            System.out.println("right pos Error");
        }
        // Idle balls that did not settle are re-aimed to get a fresh plan from the current grid.
        for (byte i = 0; i < ballCount; i++) {
            if (balls[i].removed || balls[i].moving || balls[i].step >= 0) {
                continue;
            }
            aimBall(balls[i]);
        }
        // Ball-to-ball reactions run at most once per round: reactionsSet latches once the
        // remaining balls have been told how to follow the first to land.
        if (!reactionsSet) {
            // In orientation 0, ball 0 is low in the middle and balls 1 and 2 are high on either
            // side.
            if (orientation == 0) {
                if (balls[0].landed && !balls[1].landed && !balls[2].landed) {
                    if (balls[0].nextKind == Ball.KIND_SLIDE) {
                        balls[1].launch(Ball.KIND_WAIT, 0);
                        balls[2].launch(Ball.KIND_WAIT, 0);
                    } else if (balls[0].nextKind == Ball.KIND_SLIDE_DOWN) {
                        balls[1].launch(Ball.KIND_WAIT, 0);
                        balls[2].launch(Ball.KIND_WAIT, 0);
                    }
                    reactionsSet = true;
                } else if (balls[0].landed && balls[1].landed && !balls[2].landed) {
                    // With balls 0 and 1 down, the group is pushed right. Only when ball 2 is
                    // against the right wall does it wait and latch; otherwise the slide order is
                    // given again on each tick this pattern holds.
                    balls[0].launch(Ball.KIND_SLIDE_DOWN, 1);
                    balls[1].launch(Ball.KIND_SLIDE_DOWN, 1);
                    if (balls[2].col < (columns - 2)) {
                        balls[2].launch(Ball.KIND_SLIDE_DOWN, 1);
                    } else {
                        balls[2].launch(Ball.KIND_WAIT, 0);
                        reactionsSet = true;
                    }
                } else if (balls[0].landed && !balls[1].landed && balls[2].landed) {
                    // Mirror case: with balls 0 and 2 down, everything moves left, and ball 1
                    // waits and latches only at column 0.
                    balls[0].launch(Ball.KIND_SLIDE_DOWN, -1);
                    balls[2].launch(Ball.KIND_SLIDE_DOWN, -1);
                    if (balls[1].col > 0) {
                        balls[1].launch(Ball.KIND_SLIDE_DOWN, -1);
                    } else {
                        balls[1].launch(Ball.KIND_WAIT, 0);
                        reactionsSet = true;
                    }
                } else if (balls[0].landed && balls[1].landed && balls[2].landed) {
                    reactionsSet = true;
                }
            }
            // In orientation 1, the outer balls 0 and 2 are low and ball 1 sits above between
            // them.
            if (orientation == 1) {
                if (balls[0].landed) {
                    if (balls[2].landed) {
                        // Both outer balls down with the same plan: at a wall both roll away from
                        // it and ball 1 waits. In open space ball 1 waits if both planned the same
                        // direction, and drops between them otherwise.
                        if (balls[0].nextKind == balls[2].nextKind) {
                            if (balls[0].col == 0) {
                                balls[0].launch(Ball.KIND_SLIDE, 1);
                                balls[1].launch(Ball.KIND_WAIT, 0);
                                balls[2].launch(Ball.KIND_SLIDE, 1);
                            } else if (balls[2].col >= (columns - 2)) {
                                balls[0].launch(Ball.KIND_SLIDE, -1);
                                balls[1].launch(Ball.KIND_WAIT, 0);
                                balls[2].launch(Ball.KIND_SLIDE, -1);
                            } else {
                                if (balls[0].nextDirection == balls[2].nextDirection) {
                                    balls[1].launch(Ball.KIND_WAIT, 0);
                                } else {
                                    balls[1].launch(Ball.KIND_DROP, 0);
                                }
                            }
                        } else {
                            // When the outer balls planned different moves, ball 1 slides down to
                            // the left.
                            balls[1].launch(Ball.KIND_SLIDE_DOWN, -1);
                        }
                        reactionsSet = true;
                    } else {
                        // Only ball 0 is down. A slide sends ball 1 to wait facing right and lets
                        // ball 2 drop.
                        if (balls[0].nextKind == Ball.KIND_SLIDE) {
                            balls[1].launch(Ball.KIND_WAIT, 1);
                            balls[2].launch(Ball.KIND_DROP, 0);
                            reactionsSet = true;
                        } else if (balls[0].nextKind == Ball.KIND_SLIDE_DOWN) {
                            if (balls[2].col < (columns - 2)) {
                                balls[0].launch(Ball.KIND_SLIDE_DOWN, 1);
                                balls[1].launch(Ball.KIND_SLIDE_DOWN, 1);
                                balls[2].launch(Ball.KIND_SLIDE_DOWN, 1);
                            } else {
                                balls[0].launch(Ball.KIND_SLIDE_DOWN, 1);
                                balls[1].launch(Ball.KIND_SLIDE_DOWN, -1);
                                int rr = rowOf(balls[2]);
                                // At the right wall, ball 2 waits if the cell two rows below it in
                                // column columns-2 holds a ball, and bounces otherwise.
                                if (rr - 2 >= 0 && (board.balls[columns - 2][rr - 2][0] >= 0 && board.balls[columns - 2][rr - 2][0] < 0x64)) {
                                    balls[2].launch(Ball.KIND_WAIT, 0);
                                } else {
                                    balls[2].launch(Ball.KIND_BOUNCE, 0);
                                }
                                reactionsSet = true;
                            }
                        }
                    }
                } else if (balls[2].landed) {
                    // Only ball 2 is down. This mirrors the case above, with the left wall at
                    // column 0; there ball 0 bounces when the cell two rows below is empty.
                    if (balls[2].nextKind == Ball.KIND_SLIDE) {
                        balls[2].launch(Ball.KIND_SLIDE, -1);
                        balls[1].launch(Ball.KIND_WAIT, 0);
                        balls[0].launch(Ball.KIND_DROP, 0);
                        reactionsSet = true;
                    } else if (balls[2].nextKind == Ball.KIND_SLIDE_DOWN || balls[2].nextKind == Ball.KIND_WAIT) {
                        if (balls[0].col > 0) {
                            balls[1].launch(Ball.KIND_SLIDE_DOWN, -1);
                            balls[0].launch(Ball.KIND_SLIDE_DOWN, -1);
                            balls[2].launch(Ball.KIND_SLIDE_DOWN, -1);
                        } else {
                            balls[2].launch(Ball.KIND_SLIDE_DOWN, -1);
                            balls[1].launch(Ball.KIND_SLIDE_DOWN, 1);
                            int rr = rowOf(balls[0]);
                            if (rr - 2 >= 0 && board.balls[0][rr - 2][0] < 0) {
                                balls[0].launch(Ball.KIND_BOUNCE, 0);
                            } else {
                                balls[0].launch(Ball.KIND_WAIT, 0);
                            }
                            reactionsSet = true;
                        }
                    }
                }
            }
        }
        for (byte i = 0; i < ballCount; i++) {
            // Planned moves from aimBall start here, and nextKind -1 marks the plan as consumed.
            if (!balls[i].removed && !balls[i].moving && balls[i].nextKind >= 0 && balls[i].step <= 0) {
                balls[i].direction = balls[i].nextDirection;
                balls[i].animKind = balls[i].nextKind;
                balls[i].step = 0;
                balls[i].nextDirection = 0;
                balls[i].nextKind = -1;
            }
        }
        // allPlaced ends true only when all three balls have been written into the grid; then the
        // clearing cycle runs.
        allPlaced = true;
        for (byte i = 0; i < ballCount; i++) {
            if (!balls[i].removed) {
                allPlaced = false;
                break;
            }
        }
        if (allPlaced) {
            // count down, settle the board, then clear matches in turn
            if (!board.moveShining()) {
                if (ready) {
                    // Trace from waitTicks 3 and animTicks 0: three ticks take waitTicks to 2, 1
                    // and 0. On the third, turnDown runs; if it returns true, animTicks becomes 5
                    // and the launched block below takes it to 4 in the same tick.
                    if (animTicks == 0) {
                        waitTicks--;
                        if (waitTicks <= 0) {
                            waitTicks = 0;
                        }
                    }
                    if (waitTicks == 0 && animTicks == 0) {
                        // While turnDown returns false, launched stays false and it is retried on
                        // each tick.
                        launched = board.turnDown();
                        if (launched) {
                            animTicks = 5;
                        }
                    }
                }
                if (launched) {
                    if (waitTicks == 0) {
                        animTicks--;
                        if (animTicks <= 0) {
                            animTicks = 0;
                        }
                    }
                    if (animTicks == 3 && waitTicks == 0) {
                        // match runs two ticks after turnDown, when animTicks reaches 3;
                        // removeBalls runs when it reaches 0.
                        board.match();
                    }
                    if (animTicks == 0 && waitTicks == 0) {
                        // removeBalls returning true counts as one more combo step, and the 3-tick
                        // countdown starts again for the next pass.
                        ready = board.removeBalls();
                        waitTicks = 3;
                        if (ready) {
                            this.game.combo++;
                        }
                    }
                }
            }
            // The cycle ends when removeBalls returns false: the counters are reset, and allPlaced
            // stays true so the next settled update starts a new round. In every other case
            // allPlaced is cleared; the next tick recomputes it from the removed flags and resumes
            // the countdown.
            if (!ready && launched) {
                ready = true;
                launched = false;
                waitTicks = 3;
                animTicks = 0;
            } else {
                allPlaced = false;
            }
        }
    }

    public void paint(Graphics g) {
        // Each ball paints itself; removed balls are drawn too, if Ball.paint does not skip them.
        for (byte i = 0; i < ballCount; i++) {
            if (balls[i] != null) {
                balls[i].paint(g);
            }
        }
    }
}
