/*
 * Runs a tile-based platformer on a full-screen canvas whose tiles are 24 pixels square. The
 * constructor loads the images, builds the source rectangles for tiles, explosions and enemy
 * frames, and then loads the level. run() then loops: readKeys takes a snapshot of the key masks
 * that keyPressed and keyReleased fill on the event thread; update moves the hero, holds him
 * against the tile map, places the camera and spawns the map objects that come into view; draw
 * paints the tiles, the element, enemy and boss lists and the hero. Static flags such as onGround,
 * onPlatform, actionEnabled and stoneFalling are shared with the sprite classes, and draw clears
 * onPlatform before the elements are drawn, so holdHero in the next update reads what was set
 * during that draw.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameCanvas2 extends GameCanvas implements Runnable {

	// key bits, clockwise: 1 up, 2 up-right, 4 right, 16 down, 64 left, 128 up-left, 256 fire
	private static int keysHeld, keysPressed, keysReleased;
	/**
	 * Written on the event thread and copied once per tick by readKeys into the three masks above;
	 * all six are guarded by the lock on GameCanvas2.class.
	 */
	private static int keysDown, pressedSince, releasedSince;

	/**
	 * Shared by randomInt.
	 */
	private static Random random = new Random();

	/**
	 * Static, so it survives startLevel; update cycles it through 1 to 5.
	 */
	static int level = 1;
	static int gameMode;
	static int screenWidth, screenHeight, worldWidth;
	static boolean onGround, onPlatform, ledgeInReach, soundEnabled, stoneFalling, actionEnabled;

	// enemy frames: each sprite set (the enemy's type) is a row of 24x24 frames in its image
	static byte[] frameStart = { 0, 4, 10, 14, 21, 28, 31 };
	/**
	 * Four shorts (x, y, w, h) for each of the 31 frames, one for each index up to the last entry
	 * of frameStart; y stays 0.
	 */
	static short[] frameRects = new short[31 * 4];
	static short[] frameOffsets = new short[31 * 2];
	static short[] mirroredFrameOffsets = new short[31 * 2];

	// map letters of the enemy types 0 to 5, and the image each type uses
	private static final String ENEMY_TILES = "abcdes";
	/**
	 * Indexed by a type's position in ENEMY_TILES, so 'd' (type 3) uses image 3.
	 */
	private static final int[] ENEMY_IMAGES = { 2, 1, 0, 3, 4, 5 };

	// map letters of the tiles drawn from tileRegions: wall, crumbling floor, pole
	private static final String TILES = "#~|";

	HeroSprite hero;
	/**
	 * Set to 100 by startLevel; draw uses it directly as the width of the red bar in pixels.
	 */
	int health;
	/**
	 * update handles 9 (wait stateDelay ticks, then restart the level) and 10 (go to the next
	 * level); startLevel sets 0, and actionEnabled needs 0.
	 */
	int gameState;
	int stateTimer;
	int stateDelay;
	/**
	 * The camera's offset from the hero: cameraX is hero.posX minus heroScreenX, clamped to the
	 * world.
	 */
	int heroScreenX, heroScreenY;
	/**
	 * Set by holdHero whenever ledgeInReach is set: the hero's x flush against the ledge tile and
	 * the top of that tile.
	 */
	int ledgeX, ledgeY;

	/**
	 * One char per 24-pixel tile, one row per non-blank line of the level text; rows may differ in
	 * length, and spawn overwrites each spawned letter with '.'.
	 */
	char[][] tileMap;
	Image tilesImage;
	// x, y, w, h in tilesImage: 0 wall, 1 crumbling floor, 2 pole, 3-7 the floor falling away, 8 and 9 moving platforms
	short[] tileRegions = new short[10 * 4];
	int tileIndex;

	Image bulletImage;
	Image explosionImage;
	short[] explosionFrames = new short[6 * 6];

	private Vector elements = new Vector();
	private Vector enemies = new Vector();
	private Vector bosses = new Vector();
	private SoundManager sound;
	private int cameraX, cameraY;
	/**
	 * A level holding a 'B' or 'C' can't be won by reaching its right end.
	 */
	private boolean hasBoss;

	public GameCanvas2() {
		// false keeps key events flowing to keyPressed and keyReleased, which are the only input
		// path here.
		super(false);
		// Set before reading the size, so screenWidth and screenHeight are the full-screen size.
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		// If an image fails to load, its field stays null and construction goes on.
		try {
			tilesImage = Image.createImage(BundleManager.rewriteResource1("/tiles.png"));
			bulletImage = Image.createImage(BundleManager.rewriteResource1("/bullet.png"));
			explosionImage = Image.createImage(BundleManager.rewriteResource1("/explosion.png"));
		} catch (Exception ex) {
			System.out.println("err in GameCanvas2 images>>" + ex);
		}
		// Region i sits at x i*24 on a single strip, so the pole (region 2) is taken from x 48.
		for (int i = 0; i < 10; i++) {
			tileRegions[i * 4] = (short) (i * 24);
			tileRegions[i * 4 + 1] = 99;
			tileRegions[i * 4 + 2] = 24;
			tileRegions[i * 4 + 3] = 24;
		}
		for (int i = 0; i < 6; i++) {
			explosionFrames[i * 6] = (short) (i * 24);
			explosionFrames[i * 6 + 2] = 24;
			explosionFrames[i * 6 + 3] = 24;
		}
		// Each set's frames start at x 0 in that set's own image; set 1, for example, holds frames
		// 4 to 9 at x 0, 24, … 120.
		for (int set = 0; set < 6; set++) {
			for (int f = frameStart[set]; f < frameStart[set + 1]; f++) {
				frameRects[f * 4] = (short) ((f - frameStart[set]) * 24);
				frameRects[f * 4 + 2] = 24;
				frameRects[f * 4 + 3] = 24;
			}
		}
		// Must come before startLevel, which creates the HeroSprite.
		HeroSprite.loadImages();
		sound = new SoundManager(this);
		startLevel();
		playSound(0);
	}

	// reads the level's map and puts the hero at its 'H' with full health
	private void startLevel() {
		// Lines are split on '\n' and trimmed, which also removes a '\r', and blank lines are
		// dropped.
		String text = new String(loadData("/level" + level + ".txt"));
		Vector rows = new Vector();
		for (int start = 0, end; start < text.length(); start = end + 1) {
			end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String row = text.substring(start, end).trim();
			if (row.length() > 0) {
				rows.addElement(row);
			}
		}
		tileMap = new char[rows.size()][];
		hasBoss = false;
		for (int r = 0; r < tileMap.length; r++) {
			tileMap[r] = ((String) rows.elementAt(r)).toCharArray();
			for (int c = 0; c < tileMap[r].length; c++) {
				// The hero is 36 high and stands 12 pixels above his tile, so his feet rest on the
				// next row: an 'H' at row 7, column 1 gives posX 24, posY 156 and feet at 192. If
				// there are several, the last 'H' wins.
				if (tileMap[r][c] == 'H') {
					tileMap[r][c] = '.';
					hero = new HeroSprite(c * 24, r * 24 - 12, 24, 36, 1, false, this);
				}
				hasBoss |= tileMap[r][c] == 'B' || tileMap[r][c] == 'C';
			}
		}
		// Taken from the first row only.
		worldWidth = tileMap[0].length * 24;
		// The lists are emptied so nothing from the previous attempt or level stays on the map.
		elements.removeAllElements();
		enemies.removeAllElements();
		bosses.removeAllElements();
		stoneFalling = false;
		Enemy.loadImages();
		health = 100;
		gameState = 0;
	}

	public void run() {
		Graphics g = getGraphics();
		// Ends once MainMidlet.canvas points elsewhere; an exception inside a tick is printed and
		// the loop goes on.
		while (MainMidlet.canvas == this) {
			long start = System.currentTimeMillis();
			try {
				readKeys();
				update();
				draw(g);
				flushGraphics();
			} catch (Exception ex) {
				System.out.println("err in GameCanvas2 run>>" + ex);
			}
			// Aims at 80 ms per tick but sleeps at least 10 ms: a 30 ms tick sleeps 50 ms, a 75 ms
			// tick sleeps 10 ms.
			long wait = 80 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}

	private void update() {
		// Computed before any early return, so the other classes see fighting disabled while the
		// level waits or changes.
		actionEnabled = gameState == 0 && health > 0;
		if (gameState == 9) {
			// the hero lies dead: the level starts again after the delay
			if (++stateTimer > stateDelay) {
				startLevel();
			}
			return;
		}
		if (gameState == 10) {
			// 1→2, …, 4→5, 5→1.
			level = level % 5 + 1;
			playSound(1);
			startLevel();
			return;
		}
		// The holding flag keeps this from re-arming on later ticks while the dying animation
		// runs.
		if (health <= 0 && hero.state != 5 && !hero.holding) {
			// falls dead to the ground (state 6 holding), then lies there (state 5)
			hero.holding = true;
			hero.state = 6;
			hero.frame = 0;
		}
		hero.update();
		holdHero();
		// With worldWidth 960 and a 320-pixel screen, cameraX stays within 0 to 640.
		cameraX = Math.max(0, Math.min(hero.posX - heroScreenX, worldWidth - screenWidth));
		cameraY = Math.max(0, Math.min(hero.posY - heroScreenY, tileMap.length * 24 - screenHeight));
		spawn();
		// Winning means the hero's right edge is within one tile of the world's end.
		if (!hasBoss && hero.posX + hero.width >= worldWidth - 24) {
			gameState = 10;
		}
	}

	// keeps the hero in the world and out of walls, and finds his ground, ledges and poles
	private void holdHero() {
		int w = hero.width;
		int h = hero.height;
		hero.posX = Math.max(0, Math.min(hero.posX, worldWidth - w));
		// Checks only the rows beside his body down to 13 pixels above his feet, so the floor he
		// is stepping onto doesn't push him sideways.
		for (int row = hero.posY / 24; row <= (hero.posY + h - 13) / 24; row++) {
			if (isSolid(hero.posX / 24, row)) {
				hero.posX = (hero.posX / 24 + 1) * 24;
			}
			if (isSolid((hero.posX + w - 1) / 24, row)) {
				// Right edge 249 lies in wall column 10, so posX becomes 240 - 24 = 216.
				hero.posX = (hero.posX + w - 1) / 24 * 24 - w;
			}
		}
		// Hanging, climbing and pole states (3, 4, 8 and 16 and up) must not be snapped onto the
		// ground.
		boolean free = hero.state != 3 && hero.state != 4 && hero.state != 8 && hero.state < 16;
		int bottom = hero.posY + h;
		// Feet 1 to 12 pixels inside a solid row are lifted onto it: feet at 197 become 192.
		if (free && bottom % 24 != 0 && bottom % 24 <= 12 && solidUnder(hero.posX, bottom)) {
			hero.posY = bottom / 24 * 24 - h;
			bottom = hero.posY + h;
		}
		onGround = onPlatform || (bottom % 24 == 0 && solidUnder(hero.posX, bottom));
		if (onGround && !onPlatform) {
			// The same 4-pixel insets as solidUnder, so a crumbling tile gives way only when the
			// foot that stands on it is checked.
			crumble((hero.posX + 4) / 24, bottom / 24);
			crumble((hero.posX + w - 5) / 24, bottom / 24);
		}

		ledgeInReach = false;
		// Looks for a ledge only in airborne, hanging or swinging states, and only in the tile
		// just ahead of his facing and level with his head: a solid tile with open space above.
		if (hero.state == 2 || hero.state == 3 || hero.state == 6 || hero.state == 9) {
			int col = hero.facing > 0 ? (hero.posX + w) / 24 : (hero.posX - 1) / 24;
			int row = (hero.posY + 12) / 24;
			if (isSolid(col, row) && !isSolid(col, row - 1)) {
				ledgeInReach = true;
				ledgeX = hero.facing > 0 ? col * 24 - w : col * 24 + 24;
				ledgeY = row * 24;
			}
		}
		// Catches the pole only while jumping or falling; his middle is snapped to the pole's
		// column, so a middle at x 444 gives posX 432.
		if ((hero.state == 2 || hero.state == 6) && tileAt((hero.posX + w / 2) / 24, hero.posY / 24) == '|') {
			hero.state = 8;
			hero.frame = 0;
			hero.posX = (hero.posX + w / 2) / 24 * 24;
		}
	}

	private char tileAt(int col, int row) {
		// Anything outside the map reads as open, so the map's edges are not walls or floor.
		if (row < 0 || row >= tileMap.length || col < 0 || col >= tileMap[row].length) {
			return '.';
		}
		return tileMap[row][col];
	}

	private boolean isSolid(int col, int row) {
		// Poles ('|') and every letter other than '#' and '~' can be passed through.
		return tileAt(col, row) == '#' || tileAt(col, row) == '~';
	}

	private boolean solidUnder(int x, int y) {
		// Tests two points 4 pixels in from the hero's edges: at x 100 with width 24, the columns
		// of 104 and 119 in row y/24.
		return isSolid((x + 4) / 24, y / 24) || isSolid((x + hero.width - 5) / 24, y / 24);
	}

	// the crumbling floor gives way under the hero
	private void crumble(int col, int row) {
		if (tileAt(col, row) != '~') {
			return;
		}
		// Each tile gets only one crumbling element; the tile itself stays '~'.
		for (int i = 0; i < elements.size(); i++) {
			GameElement e = (GameElement) elements.elementAt(i);
			if (e.type == 4 && e.col == col && e.row == row) {
				return;
			}
		}
		addElement(new GameElement(col * 24, row * 24, 24, 24, 0, 24 >> 2, false, 4, col, row, this));
	}

	// brings the enemies, bosses and moving platforms of the map to life when their tiles come into view
	private void spawn() {
		// Only tiles in view are scanned, so objects come to life as the camera reaches them, once
		// each.
		for (int r = Math.max(0, cameraY / 24); r <= (cameraY + screenHeight) / 24 && r < tileMap.length; r++) {
			for (int c = Math.max(0, cameraX / 24); c <= (cameraX + screenWidth) / 24 && c < tileMap[r].length; c++) {
				char t = tileMap[r][c];
				int type = ENEMY_TILES.indexOf(t);
				if (type >= 0) {
					enemies.addElement(new Enemy(c * 24, r * 24, 24, 24, -1, 1, type, ENEMY_IMAGES[type], type, this, c, r, t));
				} else if (t == 'B' || t == 'C') {
					// Bosses are 48 square and raised one tile; 'B' gives kind 0 and 'C' gives
					// kind 1.
					bosses.addElement(new Boss(c * 24, r * 24 - 24, 48, 48, -1, 0, t - 'B', this));
				} else if (t == 'h' || t == 'v') {
					addElement(new GameElement(c * 24, r * 24, 24, 24, t == 'h' ? 2 : 0, t == 'h' ? 0 : 2, false, t == 'h' ? 2 : 3, c, r, this));
				} else {
					// Any other tile is left as it is.
					continue;
				}
				tileMap[r][c] = '.';
			}
		}
	}

	private void draw(Graphics g) {
		g.setColor(0x87CEEB);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Everything up to the matching translate is drawn in world coordinates.
		g.translate(-cameraX, -cameraY);
		for (int r = cameraY / 24; r <= (cameraY + screenHeight) / 24 && r < tileMap.length; r++) {
			for (int c = cameraX / 24; c <= (cameraX + screenWidth) / 24 && c < tileMap[r].length; c++) {
				// '#' uses region 0, '~' region 1 and '|' region 2; other letters draw nothing
				// over the sky.
				int tile = TILES.indexOf(tileMap[r][c]);
				if (tile >= 0) {
					g.drawRegion(tilesImage, tileRegions[tile << 2], tileRegions[(tile << 2) + 1], tileRegions[(tile << 2) + 2], tileRegions[(tile << 2) + 3], 0, c * 24, r * 24, 0);
				}
			}
		}
		onPlatform = false;
		for (int i = 0; i < elements.size(); i++) {
			GameElement e = (GameElement) elements.elementAt(i);
			e.draw(g);
			if (e.done) {
				// Stepping i back keeps the element that slides into this slot from being skipped.
				elements.removeElementAt(i--);
			}
		}
		for (int i = 0; i < enemies.size(); i++) {
			Enemy e = (Enemy) enemies.elementAt(i);
			e.draw(g);
			if (e.removed) {
				enemies.removeElementAt(i--);
			}
		}
		for (int i = 0; i < bosses.size(); i++) {
			Boss b = (Boss) bosses.elementAt(i);
			b.draw(g);
			if (b.defeated) {
				bosses.removeElementAt(i--);
			}
		}
		// Drawn last, so the hero appears over every element, enemy and boss.
		hero.draw(g);
		g.translate(cameraX, cameraY);
		g.setColor(0xff0000);
		// Math.max keeps a negative health from giving a negative width.
		g.fillRect(4, 4, Math.max(0, health), 6);
	}

	void addElement(GameElement element) {
		elements.addElement(element);
	}

	boolean isVisible(int x, int y, int width, int height) {
		// The camera rectangle grown by one tile on every side.
		return intersects(x, y, width, height, cameraX - 24, cameraY - 24, screenWidth + 48, screenHeight + 48);
	}

	// the falling stone drops when the hero comes under it and breaks on the ground
	void handleStone(Enemy stone) {
		// Any stone triggers when the hero's middle is within 24 pixels of its middle and he is
		// lower down; the flag is shared by all stones until startLevel clears it.
		if (Math.abs(hero.posX + (hero.width >> 1) - (stone.x + (stone.width >> 1))) < 24 && hero.posY > stone.y) {
			stoneFalling = true;
		}
		if (stoneFalling && isSolid((stone.x + (stone.width >> 1)) / 24, (stone.y + stone.height) / 24)) {
			// Rests the stone on top of the solid tile it hit, then marks it dying.
			stone.y = (stone.y + stone.height) / 24 * 24 - stone.height;
			stone.dying = true;
		}
	}

	// 0 the menu music, 1 level up, 2 power up, 3 enemy kill
	void playSound(int track) {
		// Track numbers outside 0 to 3 do nothing.
		switch (track) {
		case 0:
			sound.queueMenu();
			break;
		case 1:
			sound.queueLevelUp();
			break;
		case 2:
			sound.queuePowerUp();
			break;
		case 3:
			sound.queueEnemyKill();
			break;
		}
	}

	byte[] loadData(String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = getClass().getResourceAsStream(BundleManager.rewriteResource1(name));
			// Read one byte at a time into memory; if an error occurs, whatever was read so far is
			// returned, possibly nothing.
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			in.close();
		} catch (Exception ex) {
			System.out.println("err in loadData " + name + ">>" + ex);
		}
		return out.toByteArray();
	}

	short[] toShortArray(byte[] data) {
		short[] values = new short[data.length / 2];
		for (int i = 0; i < values.length; i++) {
			// Big-endian pairs: 0x01, 0xF4 gives 500 and 0xFF, 0xFE gives -2; an odd last byte is
			// dropped.
			values[i] = (short) ((data[i * 2] << 8) | (data[i * 2 + 1] & 0xff));
		}
		return values;
	}

	static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Strict, so rectangles that only touch don't overlap: x 0 width 24 against x 24 gives
		// false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	static int randomInt(int min, int max) {
		// Both ends are included: randomInt(3, 5) is 3 plus |r % 3|, which is 0, 1 or 2.
		return min + Math.abs(random.nextInt() % (max - min + 1));
	}

	// sine and cosine of whole degrees, scaled by 256
	static int sin(int deg) {
		// Brings any angle into 0 to 359: -30 becomes 330, then -sin(150), which reads table entry
		// 30.
		deg = (deg % 360 + 360) % 360;
		if (deg > 180) {
			return -sin(deg - 180);
		}
		return Enemy.SIN_TABLE[deg > 90 ? 180 - deg : deg];
	}

	static int cos(int deg) {
		return sin(deg + 90);
	}

	protected void keyPressed(int keyCode) {
		int bit = keyBit(keyCode);
		// The same lock as the static synchronized readKeys, so a tick never sees half an update.
		synchronized (GameCanvas2.class) {
			keysDown |= bit;
			pressedSince |= bit;
		}
	}

	protected void keyReleased(int keyCode) {
		int bit = keyBit(keyCode);
		synchronized (GameCanvas2.class) {
			keysDown &= ~bit;
			releasedSince |= bit;
		}
	}

	private int keyBit(int keyCode) {
		// Number keys are checked first; the diagonals 3 and 1 exist only here, and an unknown key
		// gives 0, which changes no mask.
		switch (keyCode) {
		case KEY_NUM2:
			return 1;
		case KEY_NUM3:
			return 2;
		case KEY_NUM6:
			return 4;
		case KEY_NUM8:
			return 16;
		case KEY_NUM4:
			return 64;
		case KEY_NUM1:
			return 128;
		case KEY_NUM5:
			return 256;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case RIGHT:
			return 4;
		case DOWN:
			return 16;
		case LEFT:
			return 64;
		case FIRE:
			return 256;
		}
		return 0;
	}

	private static synchronized void readKeys() {
		keysPressed = pressedSince;
		keysHeld = keysDown;
		// a key let go in the tick it went down counts as let go in the next one
		keysReleased = releasedSince & ~pressedSince;
		// Keeps only releases that came in the same tick as a press, for the next call.
		releasedSince &= pressedSince;
		pressedSince = 0;
	}

	static boolean isKeyPressed(int bit) {
		return (keysPressed & bit) != 0;
	}

	static boolean isKeyHeld(int bit) {
		return (keysHeld & bit) != 0;
	}

	static boolean isKeyReleased(int bit) {
		return (keysReleased & bit) != 0;
	}
}
