/*
 * Stand-in for MicroEmulator 2.0.4's own Sprite, whose pixel-level collidesWith reads
 * outside the image for any frame but the first. Only the members the games call.
 * It cuts frames from the image row by row (a horizontal strip is one row) and, at
 * pixel level, compares the opaque pixels of the two current frames inside their
 * collision rectangles. Position, size and visibility stay with MicroEmulator's Layer.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {
	public static final int TRANS_NONE = 0;
	public static final int TRANS_MIRROR = 2;

	private Image image;
	private int frame;
	private int frameCount;
	private int columns;
	private int collX, collY, collWidth, collHeight;

	public Sprite(Image image) {
		this(image, image.getWidth(), image.getHeight());
	}

	public Sprite(Image image, int frameWidth, int frameHeight) {
		super(0, 0, frameWidth, frameHeight, true);
		setImage(image, frameWidth, frameHeight);
		defineCollisionRectangle(0, 0, frameWidth, frameHeight);
	}

	public void setImage(Image image, int frameWidth, int frameHeight) {
		if (frameWidth != getWidth() || frameHeight != getHeight()) {
			defineCollisionRectangle(0, 0, frameWidth, frameHeight);
		}
		this.image = image;
		setSize(frameWidth, frameHeight);
		columns = image.getWidth() / frameWidth;
		frameCount = columns * (image.getHeight() / frameHeight);
		if (frame >= frameCount) {
			frame = 0;
		}
	}

	public void defineCollisionRectangle(int x, int y, int width, int height) {
		collX = x;
		collY = y;
		collWidth = width;
		collHeight = height;
	}

	public void setFrame(int index) {
		if (index < 0 || index >= frameCount) {
			throw new IndexOutOfBoundsException();
		}
		frame = index;
	}

	public final int getFrame() {
		return frame;
	}

	public void nextFrame() {
		frame = (frame + 1) % frameCount;
	}

	public final void paint(Graphics g) {
		if (isVisible()) {
			g.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), TRANS_NONE, getX(), getY(), Graphics.TOP | Graphics.LEFT);
		}
	}

	public final boolean collidesWith(Sprite other, boolean pixelLevel) {
		if (!isVisible() || !other.isVisible()) {
			return false;
		}
		// positions are read once: the games move sprites from more than one thread
		int x = getX() + collX, y = getY() + collY;
		int otherX = other.getX() + other.collX, otherY = other.getY() + other.collY;
		int left = Math.max(x, otherX);
		int top = Math.max(y, otherY);
		int width = Math.min(x + collWidth, otherX + other.collWidth) - left;
		int height = Math.min(y + collHeight, otherY + other.collHeight) - top;
		if (width <= 0 || height <= 0) {
			return false;
		}
		if (!pixelLevel) {
			return true;
		}
		int[] mine = framePixels(collX + left - x, collY + top - y, width, height);
		int[] theirs = other.framePixels(other.collX + left - otherX, other.collY + top - otherY, width, height);
		for (int i = 0; i < mine.length; i++) {
			if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
				return true;
			}
		}
		return false;
	}

	// pixels of a rectangle inside the current frame
	private int[] framePixels(int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, frameX() + x, frameY() + y, width, height);
		return pixels;
	}

	private int frameX() {
		return (frame % columns) * getWidth();
	}

	private int frameY() {
		return (frame / columns) * getHeight();
	}
}
