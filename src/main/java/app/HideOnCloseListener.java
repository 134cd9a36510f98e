package app;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Hides its window when the user closes it; the window is kept for later use.
 */
public class HideOnCloseListener extends WindowAdapter {
    Window window;

    public HideOnCloseListener(Window window) {
        this.window = window;
    }

    public void windowClosing(WindowEvent e) {
        window.setVisible(false);
    }
}
