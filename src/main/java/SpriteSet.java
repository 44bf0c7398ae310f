import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite file: one PNG strip of square frames, as tall as a frame, drawn from an origin point.
 */
public class SpriteSet {

	public Image image;

	private int frameSize;

	private int frameCount;

	private int originX;

	private int originY;

	public void load(String name) throws IOException {
		image = Image.createImage(name);
	}

	/** The point of a frame that lands on the position it is drawn at. */
	public void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	public void prepare() {
		frameSize = image.getHeight();
		frameCount = image.getWidth() / frameSize;
	}

	public void draw(Graphics g, int frame, int x, int y, boolean flipX) {
		g.drawRegion(image, frame % frameCount * frameSize, 0, frameSize, frameSize,
				flipX ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x - originX, y - originY, Graphics.TOP | Graphics.LEFT);
	}
}
