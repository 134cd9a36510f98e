package app;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * Shows the DccViewer's image. The viewer's scroll bars give the offset: horizontalScrollbar the
 * x, verticalScrollbar the y.
 */
public class ImageCanvas extends Canvas {
    DccViewer viewer;

    public ImageCanvas(DccViewer viewer) {
        this.viewer = viewer;
    }

    public Dimension getPreferredSize() {
        return new Dimension(300, 200);
    }

    /**
     * Once the image has loaded it is copied into viewer.imageBuffer, which the viewer drops when
     * it loads another image. Until then the image is drawn as far as it has come.
     */
    public void paint(Graphics g) {
        if (viewer.image == null)
            return;
        int w = viewer.image.getWidth(this);
        int h = viewer.image.getHeight(this);
        if (w <= 0 || h <= 0)
            return;
        Dimension size = getSize();
        // setValues fires no adjustment event.
        viewer.horizontalScrollbar.setValues(viewer.horizontalScrollbar.getValue(), size.width, 0, w);
        viewer.verticalScrollbar.setValues(viewer.verticalScrollbar.getValue(), size.height, 0, h);
        int x = -viewer.horizontalScrollbar.getValue(), y = -viewer.verticalScrollbar.getValue();
        if ((checkImage(viewer.image, this) & ImageObserver.ALLBITS) == 0) {
            g.drawImage(viewer.image, x, y, this);
            return;
        }
        if (viewer.imageBuffer == null) {
            viewer.imageBuffer = createImage(w, h);
            if (viewer.imageBuffer == null)
                return;
            viewer.bufferGraphics = viewer.imageBuffer.getGraphics();
            viewer.bufferGraphics.drawImage(viewer.image, 0, 0, this);
        }
        g.drawImage(viewer.imageBuffer, x, y, this);
    }
}
