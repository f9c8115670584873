/*
 * Models one ball on a PuzzleBoard and draws it. Each tick, update first runs move, which lowers
 * the ball by its speed until it reaches targetY, and then animate, which advances any queued
 * slide, wait, drop or bounce by changing col, shiftX and posY. paint reads the same fields: x is
 * the board origin plus col half-ball steps plus shiftX, and posY is the ball's bottom edge. The
 * sprite sheets, fixed-point trig tables and frame table are static and shared by every instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball {
	byte col;
	byte spareByte;
	/**
	 * reservedCol and reservedRow name a board cell that animate releases when an animation ends;
	 * -1 means no reservation.
	 */
	byte reservedCol;
	byte reservedRow;
	byte pad;
	byte columnCount; // grid cols (2x)
	/**
	 * Horizontal pixel offset during a slide, signed by direction and reset to 0 when the slide
	 * ends.
	 */
	short shiftX;
	short overshoot; // overshoot past targetY
	short spareShort;
	short posY;  // y pixel position
	short speed; // current step speed
	short fastSpeed;
	byte type; // ball color index
	/**
	 * move clears this when the ball reaches targetY, and after that move does nothing.
	 */
	boolean moving;
	/**
	 * -1 means idle, and animate does nothing until launch sets it to 0.
	 */
	int step; // current step index
	int direction; // +1 right, -1 left
	int animKind;
	int nextKind; // animKind queued by launch
	int nextDirection; // direction queued by launch
	boolean hidden;
	short targetY; // target pixel position
	/**
	 * Ball size in pixels; paint steps col by diameter / 2 = 7 px, so one col unit is half a ball.
	 */
	static short diameter;
	static short gap;
	boolean landed;
	boolean removed;
	static final int TYPE_FIRST_SPECIAL = 6;
	static final int TYPE_SECOND_SPECIAL = 7;
	static final int TYPE_DETONATOR = 8;
	static final int TYPE_RANDOM_ALL = 9;
	static final int TYPE_SHINING = 10;
	static final byte KIND_SLIDE = 0;
	static final byte KIND_SLIDE_DOWN = 1;
	static final byte KIND_WAIT = 2;
	static final byte KIND_DROP = 3;
	static final byte KIND_BOUNCE = 4;
	static final byte KIND_SPIN = 5;
	static int[][] frameTable;
	PuzzleBoard board;
	/**
	 * Fill colors used when the ball sheet is missing; its length, 6, is also the number of types
	 * drawn as plain colors.
	 */
	static int[] colors;
	static Image ballSheet;
	static Image otherBallSheet;
	/**
	 * Fixed-point quarter-wave tables for 0..90 degrees, scaled so 1.0 is 4096; sin and cos fold
	 * every other angle onto them.
	 */
	static short[] cosTable;
	static short[] sinTable;

	static {
		Ball.diameter = 14;
		Ball.gap = 2;
		// Rows are frame sequences indexed by animation; paint reads row 5 with step 0..3 for
		// KIND_SLIDE_DOWN.
		Ball.frameTable = new int[][] { { 0 }, { 0, 8, 8, 0, 8, 8, 0, 8, 8, 0 }, { 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0 },
			{ 0, 1, 2, 3, 5, 5, 4, 4, 5, 5, 6, 6, 0 }, { 0, 5, 7 }, { 2, 5, 5, 6, 0 } };
		// The sheets stay null until a Ball is constructed, and drawBall draws filled circles
		// while ballSheet is null.
		Ball.ballSheet = null;
		Ball.otherBallSheet = null;
		Ball.cosTable = new short[] { 4096, 4095, 4093, 4090, 4086, 4080, 4073, 4065, 4056, 4045, 4033, 4020, 4006, 3991, 3974,
			3956, 3937, 3917, 3895, 3872, 3848, 3823, 3797, 3770, 3741, 3712, 3681, 3649, 3616, 3582, 3547, 3510, 3473, 3435,
			3395, 3355, 3313, 3271, 3227, 3183, 3137, 3091, 3043, 2995, 2946, 2896, 2845, 2793, 2740, 2687, 2632, 2577, 2521,
			2465, 2407, 2349, 2290, 2230, 2170, 2109, 2048, 1985, 1922, 1859, 1795, 1731, 1665, 1600, 1534, 1467, 1400, 1333,
			1265, 1197, 1129, 1060, 990, 921, 851, 781, 711, 640, 570, 499, 428, 356, 285, 214, 142, 71, 0 };
		Ball.sinTable = new short[] {0, 71, 142, 214, 285, 356, 428, 499, 570, 640, 711, 781, 851, 921, 990, 1060, 1129, 1197,
			1265, 1333, 1400, 1467, 1534, 1600, 1665, 1731, 1795, 1859, 1922, 1985, 2047, 2109, 2170, 2230, 2290, 2349, 2407,
			2465, 2521, 2577, 2632, 2687, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355,
			3395, 3435, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3848, 3872, 3895, 3917, 3937,
			3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096 };
		Ball.colors = new int[] { 2732543, 7847426, 16751136, 16747693, 10445853, 16765729 };
	}

	/**
	 * board must be set before columnCount is derived from board.cols, so 8 columns give
	 * columnCount 16. Each construction reloads both shared sheets; a failure is only printed, and
	 * drawing then uses whatever the sheets hold.
	 */
	public Ball(final PuzzleBoard board) {
		this.reservedCol = -1;
		this.reservedRow = -1;
		this.pad = 0;
		this.columnCount = 0;
		this.shiftX = 0;
		this.overshoot = 0;
		this.speed = 0;
		this.fastSpeed = 10;
		this.type = 0;
		this.moving = true;
		this.step = -1;
		this.direction = 0;
		this.animKind = -1;
		this.nextKind = -1;
		this.nextDirection = 0;
		this.hidden = false;
		this.targetY = -1;
		this.landed = false;
		this.removed = false;
		this.board = null;
		this.board = board;
		this.columnCount = (byte) (this.board.cols * 2);
		try {
			Ball.ballSheet = Image.createImage("/ball.png");
			Ball.otherBallSheet = Image.createImage("/ball_other.png");
		} catch (Exception e) {
			System.out.println(" load ball image error");
		}
	}

	/**
	 * Reuses the ball for a new drop: targetY starts at the board's offsetY, while direction,
	 * nextDirection and hidden keep their earlier values.
	 */
	public void reset(final byte type, final short speed, final byte col, final short posY) {
		this.type = type;
		this.col = col;
		this.posY = posY;
		this.speed = speed;
		this.moving = true;
		this.targetY = (short) this.board.offsetY;
		this.step = -1;
		this.animKind = -1;
		this.nextKind = -1;
		this.shiftX = 0;
		this.landed = false;
		this.removed = false;
		this.reservedCol = -1;
		this.reservedRow = -1;
	}

	/**
	 * Folds any angle into 0..90 using sin's symmetries: 210 becomes 150 with sign -1, then 30,
	 * which gives -2047.
	 */
	public static int sin(int angle) {
		int sign = 1;
		while (angle < 0) {
			angle += 360;
		}
		while (angle >= 360) {
			angle -= 360;
		}
		if (angle >= 180) {
			sign = -1;
			angle = 360 - angle;
		}
		if (angle > 90) {
			angle = 180 - angle;
		}
		return sign * Ball.sinTable[angle];
	}

	/**
	 * Same folding with cos's signs: 120 is under 180 but above 90, so it becomes 60 with sign -1,
	 * which gives -2048.
	 */
	public static int cos(int angle) {
		int sign = 1;
		while (angle < 0) {
			angle += 360;
		}
		while (angle >= 360) {
			angle -= 360;
		}
		if (angle >= 180) {
			angle = 360 - angle;
		}
		if (angle > 90) {
			sign = -1;
			angle = 180 - angle;
		}
		return sign * Ball.cosTable[angle];
	}

	public void setTargetY(final short targetY) {
		this.targetY = targetY;
	}

	public void move() {
		if (this.removed) {
			return;
		}
		if (!this.moving) {
			return;
		}
		// A held down key (keyStates[3]) uses fastSpeed (10 px per tick) in place of the per-ball speed.
		if (GameMIDlet.keyStates[3] >= 1) {
			this.posY += this.fastSpeed;
		} else {
			this.posY += this.speed;
		}
		// On reaching or passing targetY the ball is clamped and stops: posY 100 with speed 6 and
		// targetY 104 becomes 106, so overshoot is 2 and posY is set to 104.
		if (this.posY >= this.targetY) {
			this.overshoot = (short) (this.posY - this.targetY);
			this.posY = this.targetY;
			this.landed = true;
			this.moving = false;
		}
	}

	public void setLanded(final boolean landed) {
		this.landed = landed;
	}

	public void setPosY(final short posY) {
		this.posY = posY;
	}

	public void setMoving(final boolean moving) {
		this.moving = moving;
	}

	/**
	 * Only queues the kind and direction, without changing animKind or direction. A ball past step
	 * 0 ignores the call, while an idle ball or one at step 0 has its queue overwritten and step
	 * set to 0.
	 */
	public void launch(final int kind, final int direction) {
		if (this.removed) {
			return;
		}
		if (this.step > 0) {
			return;
		}
		this.nextKind = kind;
		this.nextDirection = direction;
		this.step = 0;
		this.shiftX = 0;
	}

	/**
	 * Clamps col to 0..columnCount-2: with columnCount 16, col 14 plus 1 gives 15, which is reset
	 * to 14.
	 */
	public void shiftColumn(final byte delta) {
		this.col += delta;
		if (this.col < 0) {
			this.col = 0;
		}
		if (this.col >= this.columnCount - 1) {
			this.col = (byte) (this.columnCount - 2);
		}
	}

	public void animate() {
		if (this.removed) {
			return;
		}
		if (this.step < 0) {
			return;
		}
		// On the fourth tick step passes 3, so in the same call shiftX is cleared and col moves
		// one unit (7 px), which keeps x continuous after the 1, 3, 5, 7 px offsets.
		if (this.animKind == Ball.KIND_SLIDE) {
			switch (this.step) {
				case 0: {
					this.shiftX = 1;
					this.posY -= 0;
					break;
				}
				case 1: {
					this.shiftX = 3;
					this.posY += 0;
					break;
				}
				case 2: {
					this.shiftX = 5;
					++this.posY;
					break;
				}
				case 3: {
					this.shiftX = 7;
					++this.posY;
					break;
				}
				default: {
					break;
				}
			}
			// Applying direction last lets the cases hold magnitudes only; direction 0 keeps the
			// ball in place and in its column.
			this.shiftX = (short) (this.direction * this.shiftX);
			++this.step;
			if (this.step > 3) {
				this.step = -1;
				this.shiftX = 0;
				if (this.direction > 0) {
					this.shiftColumn((byte) 1);
				}
				if (this.direction < 0) {
					this.shiftColumn((byte) -1);
				}
			}
		} else if (this.animKind == Ball.KIND_SLIDE_DOWN) {
			switch (this.step) {
				case 0: {
					this.shiftX = 1;
					// Same sideways offsets as KIND_SLIDE, but y changes by -1, +2, +4, +7,
					// for a net drop of 12 px.
					--this.posY;
					break;
				}
				case 1: {
					this.shiftX = 3;
					this.posY += 2;
					break;
				}
				case 2: {
					this.shiftX = 5;
					this.posY += 4;
					break;
				}
				case 3: {
					this.shiftX = 7;
					this.posY += 7;
					break;
				}
				default: {
					break;
				}
			}
			this.shiftX = (short) (this.direction * this.shiftX);
			++this.step;
			if (this.step > 3) {
				this.step = -1;
				this.shiftX = 0;
				if (this.direction > 0) {
					this.shiftColumn((byte) 1);
				}
				if (this.direction < 0) {
					this.shiftColumn((byte) -1);
				}
			}
		} else if (this.animKind == Ball.KIND_WAIT) {
			++this.step;
			if (this.step > 3) {
				this.step = -1;
				// After four idle ticks the ball queues a drop, which BallRow.update starts.
				this.launch(Ball.KIND_DROP, 0);
			}
		} else if (this.animKind == Ball.KIND_DROP) {
			// step stays 0 while the ball falls 4 px per tick, and returns to -1 only on reaching
			// targetY.
			this.posY += 4;
			if (this.posY >= this.targetY) {
				this.posY = this.targetY;
				this.step = -1;
			}
		} else if (this.animKind == Ball.KIND_BOUNCE) {
			// Nine ticks pass (step 1 to 9) before the drop is queued.
			++this.step;
			if (this.step > 8) {
				this.step = -1;
				this.launch(Ball.KIND_DROP, 0);
			}
		} else {
			// Any other kind, including KIND_SPIN and -1, ends the animation at once.
			this.step = -1;
		}
		// Once idle, a reserved cell whose first entry still holds 100 is set to -1 and the
		// reservation is cleared; the bounds checks keep unset or out-of-range reservations from
		// indexing board.balls.
		if (this.step == -1 && this.reservedCol >= 0 && this.reservedCol < this.columnCount && this.reservedRow >= 0 && this.reservedRow < this.board.rows && this.board.balls[this.reservedCol][this.reservedRow][0] == 100) {
			this.board.balls[this.reservedCol][this.reservedRow][0] = -1;
			this.reservedCol = -1;
			this.reservedRow = -1;
		}
	}

	/**
	 * move runs before animate, so a ball that lands this tick is already at targetY when its
	 * animation steps.
	 */
	public void update() {
		this.move();
		this.animate();
	}

	/**
	 * Types 0..5 and TYPE_RANDOM_ALL use ballSheet as a grid of 9 frames by 6 colors; other types
	 * use the single-row otherBallSheet. The clip is set to one cell and not restored, and the
	 * sheet is drawn shifted so only that cell shows, with anchor 20 meaning TOP|LEFT.
	 */
	static void drawBall(final Graphics g, final int type, final int x, final int y, int frame) {
		if (type < Ball.colors.length || type == TYPE_RANDOM_ALL) {
			int colorIdx = type;
			if (type == TYPE_RANDOM_ALL) {
				// Cycles through the six colors, advancing one color per frame count.
				colorIdx = GameMIDlet.frameCount % Ball.colors.length;
			}
			if (Ball.ballSheet == null) {
				g.setColor(Ball.colors[colorIdx]);
				g.fillArc(x, y, Ball.diameter, Ball.diameter, 0, 360);
			} else {
				final int cellW = Ball.ballSheet.getWidth() / 9;
				final int cellH = Ball.ballSheet.getHeight() / 6;
				g.setClip(x - (Ball.diameter - cellW >> 1), y - (Ball.diameter - cellH >> 1), cellW, cellH);
				g.drawImage(Ball.ballSheet, x - (Ball.diameter - cellW >> 1) - frame * cellW, y - (Ball.diameter - cellH >> 1) - colorIdx * cellH, 20);
			}
		} else if (Ball.otherBallSheet == null) {
			System.out.println(" Don't define ball type color");
		} else {
			final int cellW = Ball.otherBallSheet.getWidth() / 9;
			final int cellH = Ball.otherBallSheet.getHeight();
			// These types choose their own frame: 6 and 7 use frames 0 and 1, the detonator cycles
			// 2..5 and TYPE_SHINING cycles 6..8. Other types keep the caller's frame.
			if (type == TYPE_FIRST_SPECIAL || type == TYPE_SECOND_SPECIAL) {
				frame = type - TYPE_FIRST_SPECIAL;
			}
			if (type == TYPE_DETONATOR) {
				frame = Math.abs(GameMIDlet.frameCount % 4) + 2;
			}
			if (type == TYPE_SHINING) {
				frame = Math.abs(GameMIDlet.frameCount % 3) + 6;
			}
			g.setClip(x - (Ball.diameter - cellW >> 1), y - (Ball.diameter - cellH >> 1), cellW, cellH);
			g.drawImage(Ball.otherBallSheet, x - (Ball.diameter - cellW >> 1) - frame * cellW, y - (Ball.diameter - cellH >> 1), 20);
		}
	}

	public void paint(final Graphics g) {
		if (this.removed) {
			return;
		}
		// y is posY - diameter because posY is the bottom edge; for x, originX 10 with col 3 and
		// shiftX -5 gives 10 + 21 - 5 = 26.
		final int ox = this.board.originX;
		if (this.type == TYPE_DETONATOR) {
			drawBall(g, this.type, ox + this.col * (Ball.diameter / 2) + this.shiftX, this.posY - Ball.diameter, GameMIDlet.frameCount % 4);
		} else if (this.type == TYPE_RANDOM_ALL) {
			drawBall(g, this.type, ox + this.col * (Ball.diameter / 2) + this.shiftX, this.posY - Ball.diameter, GameMIDlet.frameCount % Ball.colors.length);
		} else if (this.type == TYPE_FIRST_SPECIAL || this.type == TYPE_SHINING) {
			drawBall(g, this.type, ox + this.col * (Ball.diameter / 2) + this.shiftX, this.posY - Ball.diameter, 0);
		} else if (this.animKind == Ball.KIND_SLIDE_DOWN && this.step >= 0 && this.step < 4) {
			drawBall(g, this.type, ox + this.col * (Ball.diameter / 2) + this.shiftX, this.posY - Ball.diameter, Ball.frameTable[5][this.step]);
		} else {
			drawBall(g, this.type, ox + this.col * (Ball.diameter / 2) + this.shiftX, this.posY - Ball.diameter, 0);
		}
	}
}
