/*
 * Draws a four-by-four grid of fixed colors on an AWT canvas and listens for its own mouse
 * presses. A press turns the pixel position into a cell and stores that cell's color. It then
 * loads the color into the owner's sliders and swatch and enables the owner's Set color button.
 */
package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A 4x4 grid of preset colors; clicking a cell loads that color into the owning dialog.
 */
public class ColorPalette extends Canvas implements MouseListener {
    /**
     * Color of the most recently pressed cell; null until the first press that lands inside the
     * grid.
     */
    Color selectedColor;
    int cellSize;
    int colorCount;
    Color[] palette;
    ColorDialog owner;

    public ColorPalette(int cellSize, ColorDialog owner) {
        this.addMouseListener(this);
        this.cellSize = cellSize;
        this.colorCount = 16;
        palette = new Color[16];
        this.owner = owner;

        palette[0] = Color.white;
        palette[1] = Color.lightGray;
        palette[2] = Color.gray;
        palette[3] = Color.darkGray;

        palette[4] = Color.yellow;
        palette[5] = Color.orange;
        palette[6] = Color.cyan;
        palette[7] = Color.green;

        palette[8] = Color.blue;
        palette[9] = Color.pink;
        palette[10] = Color.magenta;
        palette[11] = Color.red;

        palette[12] = Color.black;
        palette[13] = Color.lightGray;
        palette[14] = Color.lightGray;
        palette[15] = Color.lightGray;
    }

    /**
     * Fills the 16 cells row by row, then draws five horizontal and five vertical black lines that
     * frame them. Index i sits at row i / 4 and column i % 4. Because paint calls this directly,
     * AWT's default clear-before-paint step is skipped.
     */
    public void update(Graphics g) {
        for (int i = 0; i < colorCount; i++) {
            int y = i / 4;
            int x = i % 4;
            g.setColor(palette[i]);
            g.fillRect(x * cellSize, y * cellSize, cellSize, cellSize);
        }
        // Boxes:
        g.setColor(Color.black);
        for (int i = 0; i <= 4; i++)
            g.drawLine(0, i * cellSize, 4 * cellSize, i * cellSize);
        for (int i = 0; i <= 4; i++)
            g.drawLine(i * cellSize, 0, i * cellSize, 4 * cellSize);
    }

    public void paint(Graphics g) {
        update(g);
    }

    public void mousePressed(MouseEvent evt) {
        int y = evt.getY();
        // Integer division maps pixels to cells, so cellSize must be positive. With cellSize 20, a
        // press at x 50, y 30 gives column 2, row 1 and index 1 * 4 + 2 = 6, which is cyan.
        int r = y / cellSize;
        int x = evt.getX();
        int c = x / cellSize;
        if (c < 0 || c > 3)
            return;
        if (r < 0 || r > 3)
            return;
        selectedColor = palette[r * 4 + c];
        // The sliders and preview are loaded before Set color is enabled, so it stores the clicked
        // color.
        owner.redBar.setValue(selectedColor.getRed());
        owner.blueBar.setValue(selectedColor.getBlue());
        owner.greenBar.setValue(selectedColor.getGreen());
        owner.swatch.applyColor(selectedColor);
        owner.setColorButton.setEnabled(true);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}
