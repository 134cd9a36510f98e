package app;

import java.io.PrintWriter;

/**
 * Hook for the user's own code. ChatInputField calls userEntry with every line typed in an entry
 * field before the line is handled and sent.
 */
public class IRCMyCode {

    /**
     * text is the entered line, mode the entry field's mode (ChatInputField.MODE_...), out the
     * writer to the server. It does nothing here; the line is sent unchanged.
     */
    public static void userEntry(String text, int mode, PrintWriter out) {
    }
}
