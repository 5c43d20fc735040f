/*
 * Drives the player character as a state machine stepped once per tick: update() first lets
 * updateState() turn key presses into a new state, speed and jump parameters (skipped while
 * gameState is 18), then runs the per-state movement and animation. That second stage can itself
 * change state when GameCanvas2.onGround changes. Both stages share posX/posY, facing, frame and
 * the step counters, and update() ends by folding poseId and frame into frameIndex. draw() uses
 * frameIndex to cut a region from one of the heroImages loaded by loadImages() and shifts it by a
 * per-facing pixel offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class HeroSprite {

	/** The game. */
	private GameCanvas2 game;

	/** The x. */
	public int posX;

	/** The y. */
	public int posY;

	/**
	 * Also places the hero on screen: when facing is 1, update() puts heroScreenX at half the
	 * screen width minus this width.
	 */
	public int width;

	public int height;

	/** The dir. */
	public byte facing;

	/**
	 * Frame within the current pose; update() adds it to poseFrameStart[poseId] to get frameIndex,
	 * so it must stay inside that pose's range. Jumps set it to -1 so the first rising step brings
	 * it to 0.
	 */
	public byte frame;

	/** The start dir. */
	public byte startFacing;

	private byte reserved;

	// animation tick
	public byte frameTick;

	// animation state
	public byte frameIndex;

	/**
	 * Horizontal pixels moved per tick in jump and fall states, multiplied by facing; e.g. a
	 * running jump sets 18 ((24 >> 1) + (24 >> 2)), so facing -1 moves posX by -18 each tick.
	 */
	public byte speed;

	public byte pad;

	// general counter
	public short idleTimer;

	public boolean enabled;

	/** The jump phase. */
	public int stepCount;

	/** The jump phase end. */
	public int stepLimit;

	/** The phase done. */
	public boolean atLimit;

	/**
	 * Index into poseFrameStart, kept apart from state even though both are set from the POSE_
	 * constants.
	 */
	public byte poseId;

	/**
	 * Set from outside this class to start a hit; update() then charges 12 health once and blinks
	 * the sprite for 16 ticks.
	 */
	public boolean damageFlash;

	private byte damageTimer;

	public boolean grounded;

	public boolean attacking;

	public byte moveMode;

	public boolean paused;

	private byte altFrame;

	public boolean holding;

	private boolean locked;

	/** The Constant POSE_0. */
	public static final byte POSE_0 = 0;

	/** The Constant POSE_1. */
	public static final byte POSE_1 = 1;

	/** The Constant POSE_2. */
	public static final byte POSE_2 = 2;

	/** The Constant POSE_3. */
	public static final byte POSE_3 = 3;

	/** The Constant POSE_4. */
	public static final byte POSE_4 = 4;

	/** The Constant POSE_5. */
	public static final byte POSE_5 = 5;

	/** The Constant POSE_6. */
	public static final byte POSE_6 = 6;

	/** The Constant POSE_7. */
	public static final byte POSE_7 = 7;

	/** The Constant POSE_8. */
	public static final byte POSE_8 = 8;

	/** The Constant POSE_9. */
	public static final byte POSE_9 = 9;

	public static final byte POSE_10 = 10;

	public static final byte POSE_11 = 11;

	public static final byte POSE_12 = 12;

	public static final byte POSE_16 = 16;

	public static final byte POSE_17 = 17;

	/**
	 * Slot in heroImages that draw() reads from; loadImages() fills slots 0 to 6.
	 */
	public byte imageIndex;

	/**
	 * Transform passed to drawRegion; set every tick from facing, then overwritten from frameMap
	 * in state 9.
	 */
	private byte flipFlag;

	/**
	 * Current behaviour state; updateState() and update() branch on it, using plain numbers and
	 * POSE_ constants interchangeably.
	 */
	public byte state = 0;

	/** The hero images. */
	public static Image[] heroImages;

	/** The frame map. */
	public byte[][] frameMap = { { 0, 6, 3, 5 }, { 2, 7, 1, 4 } };

	/** The mirror frame map. */
	private byte[][] mirrorFrameMap = { { 24, 20, 36, 40 },
			{ 20, 24, 40, 36 } };

	/** The frame rects. */
	public short frameRects[] = { 0, 2, 43, 33, 43, 0, 41, 35, 84, 8, 50, 27,
			134, 5, 52, 30, 186, 0, 60, 35, 246, 10, 60, 25, 306, 8, 56, 27,
			362, 8, 51, 27, 413, 0, 42, 47, 0, 31, 48, 37, 48, 5, 37, 63, 85, 6,
			36, 62, 121, 31, 50, 37, 171, 11, 47, 57, 218, 6, 43, 62, 261, 0,
			40, 68, 301, 16, 33, 52, 334, 36, 39, 32, 0, 26, 43, 54, 43, 21, 43,
			59, 86, 4, 30, 76, 116, 0, 29, 80, 145, 6, 32, 74, 177, 23, 38, 57,
			215, 33, 43, 47, 258, 46, 48, 34, 0, 0, 63, 41, 63, 0, 50, 58, 113,
			0, 40, 61, 0, 2, 52, 35, 52, 0, 34, 37, 86, 8, 33, 29, 119, 7, 28,
			30, 147, 6, 31, 31, 178, 7, 30, 30, 208, 5, 31, 32, 239, 5, 48, 32,
			0, 8, 52, 36, 52, 12, 51, 32, 103, 4, 58, 40, 161, 0, 63, 44, 224,
			6, 48, 38, 42, 4, 60, 43, 42, 4, 60, 43, 102, 11, 69, 36, 171, 18,
			76, 29, 0, 0, 60, 45, 60, 0, 43, 54, 103, 0, 43, 59, 146, 0, 49, 51,
			103, 0, 43, 59, 60, 0, 43, 54, 195, 0, 31, 31, 0, 8, 52, 36, 52, 12,
			51, 32, 103, 4, 58, 40, 161, 0, 63, 44, 103, 4, 58, 40, 52, 12, 51,
			32 };
	/** The offsets right. */
	private byte offsetsRight[] = { 0, 2, 2, 0, -1, 8, -1, 6, -7, 3, -10, 5,
			-9, 7, -5, 8, -8, 4, -3, -5, -1, -28, -2, -32, -5, -31, -2, -38, 0,
			-36, 5, -37, 2, -23, 2, -1, -19, -2, -5, -2, 2, -2, 4, -8, 3, -12,
			6, -10, 6, -24, 13, -27, -19, 0, -6, 0, -21, 0, 7, 0, 7, 0, 15, 0,
			11, 0, 16, 0, 0, 0, 0, 0, 0, 0, -10, -3, -9, -1, -4, -6, -3, -10,
			0, -5, 10, 4, 10, 4, 5, 14, 4, 26, -50, -20, -33, 0, -19, 0, -5, 0,
			-19, 0, -33, 0, 0, -14, -10, -3, -9, 2, -4, -4, -3, -8, -4, -4, -9,
			2 };
	/** The offsets left. */
	private byte offsetsLeft[] = { 0, 2, 0, 0, -6, 6, -4, 4, -9, 0, -8, 7, -6,
			10, -3, 6, 0, 0, -2, -5, 7, -28, 9, -32, -2, -31, -2, -38, 0, -36,
			-2, -37, 8, -23, 2, -1, -4, -2, -18, -2, -13, -2, -12, -8, -10, -12,
			-26, -10, -29, -24, -41, -27, -1, 1, -32, 1, -2, 1, 1, 0, -5, 0, -7,
			0, -15, 0, -7, 0, 0, 0, 0, 0, 0, 0, -10, -3, -9, -1, -4, -6, -3,
			-10, 0, -5, -25, 4, -25, 4, -33, 14, -34, 26, 8, -20, 8, 0, -6, 0,
			-26, 0, -6, 0, 8, 0, 0, -14, 1, 0, 1, 2, -11, -4, -18, -8, -11, -4,
			1, 1 };

	/**
	 * First frameIndex of each pose. frameRects holds four shorts (x, y, width, height) per
	 * frameIndex and each offsets array two bytes (dx, dy); e.g. poseId 2 at frame 3 gives
	 * frameIndex 12, the region 121,31,50,37, drawn facing 1 at posX - 5, posY - 31.
	 */
	public byte poseFrameStart[] = { 0, 2, 9, 18, 26, 29, 37, 42, 46, 53 };

	public HeroSprite(int x, int y, int width, int height, int direction, boolean b2,
			GameCanvas2 game) {
		facing = 1;
		startFacing = 1;
		poseId = 0;
		damageFlash = false;
		damageTimer = 0;
		grounded = false;
		attacking = false;
		moveMode = 0;
		state = 0;
		this.game = game;
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.facing = (byte) direction;

	}

	/**
	 * Must run before draw(). A failed load is caught and printed, leaving that slot and every
	 * later one null.
	 */
	public static void loadImages() {
		try {
			heroImages = new Image[8];
			heroImages[0] = Image
					.createImage(BundleManager.rewriteResource1("/h_st_run.png"));
			heroImages[1] = Image
					.createImage(BundleManager.rewriteResource1("/h_jump.png"));

			heroImages[2] = Image
					.createImage(BundleManager.rewriteResource1("/h_eg_hang.png"));
			heroImages[3] = Image
					.createImage(BundleManager.rewriteResource1("/h_die.png"));
			heroImages[4] = Image
					.createImage(BundleManager.rewriteResource1("/h_poleRoll.png"));

			heroImages[5] = Image
					.createImage(BundleManager.rewriteResource1("/h_crouch.png"));

			heroImages[6] = Image
					.createImage(BundleManager.rewriteResource1("/hero_roar.png"));

		} catch (Exception ex) {
			System.out.println("Error in Hero Image Creation :" + ex.toString());
		}
	}

	/**
	 * Handles input only; positions change here just for ledge snaps, drops and the 48-pixel hop
	 * out of state 7, while per-tick motion happens in update().
	 */
	void updateState() {
		try {
// From idle, key code 4 or 64 starts walking with facing 1 or -1; an action key checked afterwards
// can still override that with a jump, state 12 or the roar state.
if (state == 0) {
if (GameCanvas2.isKeyPressed(4) || GameCanvas2.isKeyHeld(4)) {
state = 1;
facing = 1;
} else if (GameCanvas2.isKeyPressed(64) || GameCanvas2.isKeyHeld(64)) {
state = 1;
facing = -1;
}

// moves for stationary/idle
if (GameCanvas2.isKeyPressed(1)) {
// Standing jump: speed 12 and five rising steps of 12 pixels, so the hero climbs 60 pixels before
// falling.
state = 2;
frame = -1;
stepLimit = 5;
stepCount = 0;
speed = 24 >> 1;
atLimit = false;
} else if (GameCanvas2.isKeyPressed(16)) {
state = 12;
frame = 0;
} else if (GameCanvas2.isKeyPressed(128)) {
state = 2;
frame = -1;
stepLimit = 5;
stepCount = 0;
atLimit = false;
facing = -1;
speed = (24 >> 1) + (24 >> 2);

} else if (GameCanvas2.isKeyPressed(2)) {
state = 2;
frame = -1;
stepLimit = 5;
stepCount = 0;
atLimit = false;
facing = 1;
speed = (24 >> 1) + (24 >> 2);

} else if (GameCanvas2.isKeyPressed(256)) {
state = POSE_10;
frame = 0;
} else if (GameCanvas2.isKeyPressed(2048)) {
}

} else if (state == 1) {
// Releasing either walk key drops back to idle, but a key still held below turns walking back on
// in the same tick.
if (GameCanvas2.isKeyReleased(4) || GameCanvas2.isKeyReleased(64)) {
state = 0;
frame = 0;
frameTick = 0;
}

if (GameCanvas2.isKeyHeld(4)) {
state = 1;
facing = 1;
} else if (GameCanvas2.isKeyHeld(64)) {
state = 1;
facing = -1;
}
// other states
if (GameCanvas2.isKeyPressed(1)) {
state = 2;
frame = -1;
stepLimit = 5;
stepCount = 0;
atLimit = false;
speed = 24 >> 1;
} else if (GameCanvas2.isKeyPressed(256)) {
state = POSE_10;
frame = 0;
}

} else if (state == 2) {
// Holding key 1 lengthens a short jump up to five steps; jumps that start with stepLimit 5 are
// unaffected.
if (GameCanvas2.isKeyHeld(1) && stepLimit < 5) {
stepLimit++;
}

} else if (state == 3) {
if (GameCanvas2.isKeyPressed(1)) {
// With a ledge in reach the hero snaps to the ledge point and climbs (state 16); otherwise state 4
// plays a pull-up that ends in a fall.
if (GameCanvas2.ledgeInReach) {
state = POSE_16;
posX = game.ledgeX;
posY = game.ledgeY;

} else {
state = 4;
frame = 0;
}
} else if (GameCanvas2.isKeyPressed(16)) {
state = 6;
posY += (24 >> 2);
} else {
// Pressing away from the facing direction jumps off, reversing facing, with only two rising steps.
if (facing > 0) {
if (GameCanvas2.isKeyPressed(64)
|| GameCanvas2.isKeyPressed(128)) {
state = 2;

facing = -1;
frame = -1;
stepLimit = 2;
stepCount = 0;
speed = 24 >> 1;
atLimit = false;

}
} else if (facing < 0) {
if (GameCanvas2.isKeyPressed(4)
|| GameCanvas2.isKeyPressed(2)) {
state = 2;

facing = 1;
frame = -1;
stepLimit = 2;
stepCount = 0;
speed = 24 >> 1;
atLimit = false;

}

}
}
}

else if (state == POSE_6) {
// While falling, horizontal drift is zero unless a direction key is held, which gives 6 pixels per
// tick and can grab a ledge in reach.
speed = 0;
if (GameCanvas2.isKeyHeld(4) || GameCanvas2.isKeyHeld(2)) {
if (GameCanvas2.ledgeInReach) {
state = POSE_3;
posX = game.ledgeX;
posY = game.ledgeY;
frame = -1;
}

facing = 1;
speed = 6;

} else if ((GameCanvas2.isKeyHeld(64) || GameCanvas2.isKeyHeld(128))) {
if (GameCanvas2.ledgeInReach) {
state = POSE_3;
posX = game.ledgeX;
posY = game.ledgeY;
frame = -1;
}

facing = -1;
speed = 6;
}

} else if (state == POSE_7) {
if (GameCanvas2.isKeyPressed(1) ||

GameCanvas2.isKeyPressed(4) || GameCanvas2.isKeyPressed(64)) {
speed = 5;
if (facing == 1) {
// Jumping out of state 7 first shifts posX 48 pixels in the facing direction, then rises two steps
// at speed 5.
posX += (24 << 1);
} else {
posX -= (24 << 1);
}
state = 2;
frame = 0;
stepLimit = 2;
stepCount = 0;
atLimit = false;
} else {
if (GameCanvas2.isKeyPressed(16)) {
state = POSE_6;
frame = 0;
speed = 0;

posY += (24 >> 2);
}
}
} else if (state == POSE_8) {
if (GameCanvas2.isKeyPressed(4) || GameCanvas2.isKeyPressed(64)) {
speed = 8;
state = POSE_9;
frame = -1;
stepLimit = 4;
stepCount = 0;
atLimit = false;
frameTick = 0;
}
} else if (state == POSE_11) {
// Whenever this runs, state 11 is reset to idle before update()'s switch sees it.
state = 0;
frame = 0;
frameTick = 0;
}
} catch (Exception ex) {
System.out.println("err in updateHero>>" + ex);
}
}

/**
 * One game tick: input, screen anchoring, per-state motion and animation, frameIndex, then damage.
 * Skipping updateState while gameState is 18 freezes input but keeps motion and animation running.
 */
void update() {
try {
if (game.gameState != 18) {
updateState();
}
if (facing == 1) {
flipFlag = Sprite.TRANS_NONE;
game.heroScreenX = (GameCanvas2.screenWidth >> 1) - width;
if (GameCanvas2.gameMode != 4) {
game.heroScreenY = (GameCanvas2.screenHeight >> 1);
}
} else {
flipFlag = Sprite.TRANS_MIRROR;
game.heroScreenX = (GameCanvas2.screenWidth >> 1);
if (GameCanvas2.gameMode != 4) {
game.heroScreenY = (GameCanvas2.screenHeight >> 1);
}
}
if (state != POSE_6) {
idleTimer = 0;
}
switch (state) {
case 0:
grounded = true;
speed = 0;
moveMode = 0;
poseId = POSE_0;
// Idle frames alternate 0 and 1, one step every four ticks.
frameTick++;
if (frameTick > 3) {
frame++;
frameTick = 0;
}
imageIndex = 0;

if (frame > 1) {
frame = 0;
}

// Losing ground here, while walking, or in states 11 and 12 switches to falling (state 6) with the
// jump image.
if (!GameCanvas2.onGround) {
imageIndex = 1;
frame = 3;
state = POSE_6;
poseId = POSE_2;

}
break;
case 1:
poseId = POSE_1;

frame++;
imageIndex = 0;
if (frame > 5) {
frame = 0;
}

// Walking moves 10 pixels per tick and cycles frames 0 to 5.
posX += facing * 10;
if (!GameCanvas2.onGround) {
imageIndex = 1;
frame = 3;
state = POSE_6;
poseId = POSE_2;

}
break;
case 2:
poseId = POSE_2;
imageIndex = 1;
posX += speed * facing;
idleTimer = 0;
// Once all rising steps are used, the next tick starts the fall and nudges posY down 6 pixels, on
// ground or not.
if (atLimit && !GameCanvas2.onGround) {
frame = 3;
state = POSE_6;

posY += (24 >> 2);
break;
}

if (atLimit && GameCanvas2.onGround) {
frame = 3;
state = POSE_6;

posY += (24 >> 2);
break;
}

// Each rising step lifts posY 12 pixels; the tick that reaches stepLimit sets atLimit, so the fall
// begins one tick later.
if (stepCount < stepLimit) {
if (frame < 1) {
frame++;
}

posY -= (24 >> 1);
stepCount++;
if (stepCount >= stepLimit) {
atLimit = true;
}

}

break;

case 3:
poseId = POSE_3;
imageIndex = 2;

break;
case 4:
poseId = POSE_3;
imageIndex = 2;
frame++;

// The pull-up lasts four ticks, then the hero falls from 48 pixels higher.
if (frame == 4) {
state = POSE_6;
posY -= (24 << 1);
}

break;
case 5:
imageIndex = 3;

poseId = POSE_7;

// Death frames advance every second tick; once past frame 3 on ground, it holds frame 3 and sets
// gameState 9 with a 48-tick delay.
if (frameTick < 1) {
frameTick++;
} else {
frame++;
frameTick = 0;
}

if (frame > 3 && GameCanvas2.onGround) {
frame = 3;
game.gameState = 9;
game.stateTimer = 0;
game.stateDelay = 24 * 2;
}
break;
case 6:

// holding drops the hero 12 pixels per tick in the death image and switches to state 5 on landing.
if (holding) {
imageIndex = 3;
poseId = POSE_7;
frame = 0;
posY += (24 >> 1);
if (GameCanvas2.onGround) {
state = 5;
}

} else {
poseId = POSE_2;

if (!GameCanvas2.onGround) {
posX += (speed * facing);
frameTick = 0;
poseId = POSE_2;
imageIndex = 1;
if (frame < 6) {
frame++;
} else {
frame = 6;
}

posY += (24 >> 1);

} else {

frameTick++;

// Landing takes three grounded ticks after an airborne one: the first forces frame 5 with
// frameTick 1, the next waits, and the tick where frameTick reaches 3 returns to idle.
if (frame == 5 && frameTick >= 3) {

atLimit = false;
speed = 0;
state = 0;
frame = 0;
poseId = POSE_0;
imageIndex = 0;
frameTick = 0;

} else {
imageIndex = 0;
poseId = POSE_1;
frame = 5;
System.out.println("in hereeee");

}

}
}

break;

case 7:
poseId = POSE_4;
imageIndex = 5;
break;

case 8:
poseId = POSE_8;
imageIndex = 4;
frame++;
if (frame > 5) {
frame = 0;
}
frameTick++;
break;

case 9:
poseId = POSE_8;
imageIndex = 4;
frame = 6;
// frameTick cycles 3, 2, 1, and frameMap[0] at that index replaces flipFlag, so the transform
// changes every tick; motion follows the jump stepping with the stepLimit 4 set on entry.
if (frameTick > 1) {
frameTick--;
} else {
frameTick = 3;
}

flipFlag = frameMap[0][frameTick];
posX += speed * facing;

if (atLimit && !GameCanvas2.onGround) {
state = POSE_6;
posY += (24 >> 2);
break;
}

if (stepCount < stepLimit) {
posY -= (24 >> 1);
stepCount++;
if (stepCount >= stepLimit) {
atLimit = true;
}

}

break;

case POSE_10:
imageIndex = 6;
poseId = POSE_9;
frame++;
// Entered with frame 0, the roar draws frames 1 to 4, and the fifth tick returns to idle.
if (frame >= 5) {
state = 0;
imageIndex = 0;
poseId = POSE_0;
frame = 0;
}
System.out.println("ROAR  frame         >>" + frame);
break;

case POSE_11:
imageIndex = 5;
poseId = POSE_5;
frame = 7;
if (!GameCanvas2.onGround) {
imageIndex = 1;
frame = 2;
state = POSE_6;
poseId = POSE_2;

}

break;
case POSE_12:
imageIndex = 5;
poseId = POSE_5;
frame++;
// Entered at frame 0, this moves 10 pixels per tick for six ticks, then switches to state 11.
if (frame >= 7) {
state = POSE_11;
frame = 0;
} else {
posX += facing * 10;
}
if (!GameCanvas2.onGround) {
imageIndex = 1;
frame = 2;
state = POSE_6;
poseId = POSE_2;

}

break;

case POSE_16:
poseId = POSE_3;
imageIndex = 2;
frame++;
// Once frame passes 6, the hero is lifted by height and stepped onto the ledge: 24 pixels right
// when facing 1, width pixels left otherwise.
if (frame > 6) {
state = 0;
frame = 0;
poseId = 0;
imageIndex = 0;
frameTick = 0;
this.posY -= height;
if (facing == 1) {
posX += (facing * 24);
} else {
posX += (facing * width);
System.out.println(posX + " " + frame + " " + posY);
}
}
break;

case POSE_17:
poseId = POSE_3;
imageIndex = 2;
posX = game.ledgeX;
posY = game.ledgeY;
// Counts frame down while pinned to the ledge point, returning to hanging once below 6.
frame--;
if (frame < 6) {
state = POSE_3;
}
break;

default:
break;

}
// E.g. walking (poseId 1, start 2) at frame 5 gives frameIndex 7.
frameIndex = (byte) (poseFrameStart[poseId] + frame);

if (damageFlash) {
// Health is charged only on the flash's first tick; the timer then runs to 16 before clearing, so
// one hit costs 12.
if (damageTimer == 0) {
game.health -= 12;
}
damageTimer++;
if (damageTimer > 15) {

damageFlash = false;
damageTimer = 0;
}

}
} catch (Exception ex) {
System.out.println("err in hero update>>" + state + " " + ex);
}

}

/**
 * Draws anchored top-left; odd damageTimer ticks are skipped so a hit blinks, but state 5 is drawn
 * every tick.
 */
public void draw(Graphics g) {
try {
if (damageTimer % 2 == 0 || state == 5) {
g.drawRegion(heroImages[imageIndex], frameRects[frameIndex * 4],
frameRects[frameIndex * 4 + 1],
frameRects[(frameIndex * 4) + 2],
frameRects[(frameIndex * 4) + 3], flipFlag, posX
+ (facing == 1 ? offsetsRight[frameIndex * 2]
: offsetsLeft[frameIndex * 2]), posY
+ (facing == 1 ? offsetsRight[frameIndex * 2 + 1]
: offsetsLeft[frameIndex * 2 + 1]), 0);
}

} catch (Exception ex) {
System.out.println("err in hero draw>>" + ex + "" + state);
}
}

}
