import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps an Image or a region of one. A region shares the source image and draws through
 * drawRegion.
 */
public final class Sprite {
    public int width;
    public int height;
    private Image image;
    private boolean isRegion = false;
    public int srcX;
    public int srcY;
    public int offsetX;
    public int offsetY;
    private int transform = 0;

    public Sprite(byte[] data) {
        this.image = Image.createImage(data, 0, data.length);
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        this.isRegion = false;
    }

    public Sprite(Sprite source, int x, int y, int w, int h) {
        this.width = w;
        this.height = h;
        this.image = source.image;
        this.srcX = x;
        this.srcY = y;
        this.isRegion = true;
    }

    public final void paint(Graphics g, int dstX, int dstY) {
        paint(g, dstX, dstY, 20);
    }

    /**
     * The offsets are added to the position.
     */
    public final void paint(Graphics g, int x, int y, int anchor) {
        int left = x + this.offsetX;
        int top = y + this.offsetY;
        // A plain drawImage is used only for a whole image with no transform.
        if ((!this.isRegion) && (this.transform == 0)) {
            g.drawImage(this.image, left, top, anchor);
        } else {
            g.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, this.transform, left, top, anchor);
        }
    }

    /**
     * Draws any given region with this sprite's transform and offsets, ignoring srcX and srcY.
     */
    public final void paintRegion(Graphics g, int regionX, int regionY, int regionWidth, int regionHeight, int dstX, int dstY, int anchor) {
        int left = dstX + this.offsetX;
        int top = dstY + this.offsetY;
        g.drawRegion(this.image, regionX, regionY, regionWidth, regionHeight, this.transform, left, top, anchor);
    }
}
