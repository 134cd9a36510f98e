package app;

/**
 * A window that owns a Toolbar. The toolbar calls drawInto when the hovered button changes and
 * onMenuCommand with the command of the button clicked.
 */
public interface Closable {
    public void drawInto(Toolbar t);

    public void onMenuCommand(String cmd);
}
