/*
 * Models short-lived or moving objects in the game world: bullets (type 0), explosions (1),
 * side-to-side movers (2), up-and-down movers (3) and a tile effect that spreads along a row (4).
 * Each call to draw advances the element by one frame and renders it through the owning
 * GameCanvas2's images and region tables. It then marks the element done once it leaves view and
 * tests it against the hero. Types 2 and 3 move the hero onto themselves and set the shared
 * GameCanvas2.onPlatform flag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class GameElement {
	private GameCanvas2 world;
	public int posX, posY;
	public int width, height;
	public byte velX, velY;
	public byte spare;
	public byte tick;
	public byte type;
	public boolean done;
	public boolean hit;
	private int dropY;
	private int regionIndex;
	private int offsetX;
	private int offsetY;
	private int spareD;
	private int spareE;
	private int spareF;
	private boolean spareFlag;
	private boolean reversing;
	int col, row;
	public byte frame;
	public byte spareByte;
	public byte[][] frameTable = { { 0, 6, 3, 5 }, { 2, 7, 1, 4 } };

	/**
	 * Distances either side of centerX that a type 2 element's offsetX swings between.
	 */
	int rangeLeft = 60;
	int rangeRight = 60;

	int minBound, maxBound;

	/**
	 * Static, so every element shares it, and each constructor resets it and centerY to 0.
	 */
	static int centerX;

	static int centerY;

	int rangeUp = 15;
	int rangeDown = 15;

	public GameElement(final int posX, final int posY, final int width, final int height, final int velX,
			final int velY, final boolean done, final int type, final int col, final int row,
			final GameCanvas2 world) {
		frame = 0;
		this.world = world;
		this.posX = posX;
		this.posY = posY;
		// Resetting here means the swing bounds stay centred on 0 for all elements, e.g. offsetX
		// runs between -60 and 60.
		GameElement.centerX = 0;
		GameElement.centerY = 0;
		this.width = width;
		this.height = height;
		this.velX = (byte) velX;
		this.velY = (byte) velY;
		this.done = done;
		this.col = col;
		this.row = row;
		this.type = (byte) type;
	}

	public void draw(final Graphics graphics) {
		try {
			switch (this.type) {
			case 0:
				this.posX += this.velX;
				this.posY += this.velY;
				// The bullet is drawn two steps behind its new position: with velX 4 and posX now
				// 104, it appears at x 96.
				graphics.drawRegion(this.world.bulletImage, 0, 0, 5, 5, 0, this.posX - 2 * this.velX,
						this.posY - 2 * this.velY, 0);
				break;
			case 1:
				// Each explosion frame takes six table entries, and the first four are the source
				// x, y, width and height; frame 2 reads entries 12 to 15.
				this.regionIndex = this.frame * 6;
				graphics.drawRegion(this.world.explosionImage, this.world.explosionFrames[this.regionIndex + 0],
						this.world.explosionFrames[this.regionIndex + 1], this.world.explosionFrames[this.regionIndex + 2],
						this.world.explosionFrames[this.regionIndex + 3], 0,
						this.posX - this.world.explosionFrames[this.regionIndex + 2],
						this.posY - (this.world.explosionFrames[this.regionIndex + 3] >> 1), 0);
				++this.frame;
				// Frames 0 to 5 are shown, so the explosion ends after six draws.
				if (this.frame > 5) {
					this.done = true;
					break;
				}
				break;
			case 2:
				// Only level 4 draws this element (tile 9); on other levels it still moves but is
				// invisible.
				switch (GameCanvas2.level) {
				case 4:
					this.world.tileIndex = 9;
					graphics.drawRegion(this.world.tilesImage, this.world.tileRegions[this.world.tileIndex << 2],
							this.world.tileRegions[(this.world.tileIndex << 2) + 1],
							this.world.tileRegions[(this.world.tileIndex << 2) + 2],
							this.world.tileRegions[(this.world.tileIndex << 2) + 3], 0, this.posX + this.offsetX,
							this.posY, 0);
					break;
				}

				// moves back and forth horizontally between the bounds
				this.minBound = GameElement.centerX - this.rangeLeft;
				this.maxBound = GameElement.centerX + this.rangeRight;
				// On reaching a bound the flag flips without moving, so the element pauses one
				// frame at each end; with velX 2 it goes 58, 60, 60, 58.
				if (!this.reversing) {
					if (this.offsetX >= this.maxBound) {
						this.reversing = true;
						break;
					}
					this.offsetX += this.velX;
					break;
				} else if (this.reversing) {
					if (this.offsetX <= this.minBound) {
						this.reversing = false;
						break;
					}
					this.offsetX -= this.velX;
					break;
				}
				break;
			case 3:
				switch (GameCanvas2.level) {
				case 3:
					// Picks one of three 24x32 images stacked 33 pixels apart in the tile sheet.
					this.frame = (byte) GameCanvas2.randomInt(0, 2);
					switch (this.frame) {
					case 0:
						graphics.drawRegion(this.world.tilesImage, 134, 0, 24, 32, 0, this.posX, this.posY, 0);
						break;
					case 1:
						graphics.drawRegion(this.world.tilesImage, 134, 33, 24, 32, 0, this.posX, this.posY, 0);
						break;
					case 2:
						graphics.drawRegion(this.world.tilesImage, 134, 66, 24, 32, 0, this.posX, this.posY, 0);
						break;
					}
					this.world.tileIndex = 8;
					graphics.drawRegion(this.world.tilesImage, this.world.tileRegions[this.world.tileIndex << 2],
							this.world.tileRegions[(this.world.tileIndex << 2) + 1],
							this.world.tileRegions[(this.world.tileIndex << 2) + 2],
							this.world.tileRegions[(this.world.tileIndex << 2) + 3], 0, this.posX,
							this.posY + this.offsetY, 0);
					this.world.tileIndex = 8;
					// Draws tile 8 again, mirrored and shifted left by its own width, so the two
					// copies meet at posX.
					graphics.drawRegion(this.world.tilesImage, this.world.tileRegions[this.world.tileIndex << 2],
							this.world.tileRegions[(this.world.tileIndex << 2) + 1],
							this.world.tileRegions[(this.world.tileIndex << 2) + 2],
							this.world.tileRegions[(this.world.tileIndex << 2) + 3], Sprite.TRANS_MIRROR,
							this.posX - this.world.tileRegions[(this.world.tileIndex << 2) + 2],
							this.posY + this.offsetY, 0);
					break;
				}

				System.out.println("hidden type " + this.done);
				// moves up and down vertically between the bounds
				this.minBound = GameElement.centerY - this.rangeUp;

				this.maxBound = GameElement.centerY + this.rangeDown;

				// Swings offsetY between -15 and 15 around centerY, with the same one-frame pause
				// at each end as type 2.
				if (!this.reversing) {
					if (this.offsetY >= this.maxBound) {
						this.reversing = true;
						break;
					}
					this.offsetY += this.velY;
					break;
				} else if (this.reversing) {
					if (this.offsetY <= this.minBound) {
						this.reversing = false;
						break;
					}
					this.offsetY -= this.velY;
					break;
				}
				break;
			case 4:
				// Uses tile regions 3 to 7 as frame goes from 0 to 4.
				this.regionIndex = (3 + this.frame) * 4;
				++this.tick;
				if (this.tick >= 3) {
					// Changing its own cell to '@' stops a neighbour spawned later from spawning
					// back onto this cell.
					if (this.world.tileMap[this.row][this.col] == '~') {
						this.world.tileMap[this.row][this.col] = '@';
					}
					graphics.drawRegion(this.world.tilesImage, this.world.tileRegions[this.regionIndex],
							this.world.tileRegions[this.regionIndex + 1], this.world.tileRegions[this.regionIndex + 2],
							this.world.tileRegions[this.regionIndex + 3], 0, this.posX, this.posY + this.dropY, 0);
					this.dropY += this.velY;
					++this.frame;
				}
				// spreads to neighbouring '~' tiles on the same row
				if (this.tick == 4) {
					// Runs once, on the fourth tick, after this cell was marked on tick 3; an
					// index past the map edge is caught below.
					if (this.world.tileMap[this.row][this.col + 1] == '~') {
						this.world.addElement(
								new GameElement(this.posX + 24, this.posY, 24, 24, 0, 24 >> 2, false, 4, this.col + 1,
										this.row, this.world));
					}
					if (this.world.tileMap[this.row][this.col - 1] == '~') {
						this.world.addElement(
								new GameElement(this.posX - 24, this.posY, 24, 24, 0, 24 >> 2, false, 4, this.col - 1,
										this.row, this.world));
					}
				} else if (this.frame > 4) {
					// Frame passes 4 on tick 7, after five drawn frames, which ends the element.
					this.tick = 0;
					this.done = true;
				}
				break;
			}
		} catch (Exception ex) {
			// Any exception is printed and swallowed, so the visibility and collision checks still
			// run.
			System.out.println(this.frame + "err in Elements draw " + this.type + " type>>" + ex);
		}
		// Types 2 and 3 stay alive off-screen so that they keep moving; other types are retired.
		if (!this.world.isVisible(this.posX, this.posY, this.width, this.height) && this.type != 11
				&& this.type != 2 && this.type != 3) {
			this.done = true;
			if (this.type == 2 || this.type == 3) {
				this.world.tileMap[this.row][this.col] -= ' ';
			}
		}
		this.checkCollision();
	}

	private void checkCollision() {
		try {
			switch (this.type) {
			case 0:
				// Leftward bullets move their box back by twice velX; rightward ones move both
				// boxes by velX, matching the trailing draw offset.
				if (!this.world.hero.damageFlash && !this.done && !this.hit && GameCanvas2.intersects(
						this.posX - ((this.velX < 0) ? (this.velX << 1) : this.velX), this.posY, this.width, this.height,
						(this.velX < 0) ? this.world.hero.posX : (this.world.hero.posX + this.velX), this.world.hero.posY,
						this.world.hero.width, this.world.hero.height)) {
					this.world.hero.damageFlash = true;
					this.done = true;
					break;
				}
				break;
			case 2:
				if (GameCanvas2.intersects(this.world.hero.posX, this.world.hero.posY, this.world.hero.width,
						this.world.hero.height, this.posX + this.offsetX - 24, this.posY, 24 << 1, 24)) {
					this.world.hero.posX = this.posX + this.offsetX;
					// Puts the hero's bottom 3 pixels into the top: with height 30 and the element
					// at y 100, the hero goes to y 73.
					this.world.hero.posY = this.posY - (this.world.hero.height - 3);
					GameCanvas2.onPlatform = true;
					break;
				}
				break;
			case 3:
				// Tests half the hero's width against a 12x10 box left of posX, and only posY is
				// snapped.
				if (GameCanvas2.intersects(this.world.hero.posX, this.world.hero.posY, this.world.hero.width / 2,
						this.world.hero.height, this.posX - 24, this.posY + this.offsetY, 24 / 2, 24 / 2 - 2)) {
					this.world.hero.posY = this.posY + this.offsetY - (this.world.hero.height - 3);
					GameCanvas2.onPlatform = true;
					break;
				}
				break;
			}
		} catch (Exception ex) {
			System.out.println("err in elements type " + this.type + " checkCollison>>" + ex);
		}
	}
}
