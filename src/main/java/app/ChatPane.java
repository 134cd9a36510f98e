package app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Scrollbar;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

/**
 * Scrolling text pane that shows chat lines with embedded color codes.
 */
public class ChatPane extends Container
             implements AdjustmentListener, ClipboardOwner {
    
    IrcConnection connection;
    ChatFrame frame;
    RoomWindow roomWindow;         // optional

    boolean needsLookup = true;
    PageView view;
    Font font;
    FontMetrics metrics;
    Scrollbar verticalScroll;
    Scrollbar horizontalScroll;
    private int maxLines;

    boolean frozen = true;

    static final int STYLE_PLAIN=0;
    static final int STYLE_BOLD=1;
    
    /** Spacing between successive lines. */
    protected int spacing = 1;
    
    // backing store
    Image offscreenImage;
    Graphics offscreenGraphics;
    Color color = Color.black;
    boolean hasColor = true;
    boolean wrapping = false;

    // encoding: <0x5> r g b <0x05>
    private byte[] colorCode;
    private boolean pendingStyle;
    final char styleMark = '\005';  
    
    // all lines in this window
    Vector lines;

    int searchPos;
    String searchText = "";
    
    /** Clipboard for getting text from selections. */
    Clipboard          clipboard;
    
    public ChatPane (IrcConnection connectionIn) {
        connection = connectionIn;
        maxLines = connection.maxLines;

        font = new Font("TimesRoman", Font.PLAIN, 14);
        // Widths are measured with this font's metrics; setFont replaces both together.
        metrics = getFontMetrics (font);

        wrapping = true; 
	
        lines = new Vector (100, 20);
        GridBagLayout layout = new GridBagLayout ();
        GridBagConstraints c = new GridBagConstraints ();
        setLayout (layout);

        c.gridwidth = c.RELATIVE;
        c.gridheight = c.RELATIVE;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = c.BOTH;
        view = new PageView (this);
        layout.setConstraints (view, c);
        add (view);

        // vertical
        c.fill = c.VERTICAL;
        c.weightx = 0;
        c.weighty = 1.0;
        c.gridwidth = c.REMAINDER;
        c.gridheight = c.RELATIVE;
        verticalScroll = new Scrollbar ();
        verticalScroll.addAdjustmentListener (this);
        layout.setConstraints (verticalScroll, c);
        add (verticalScroll);

        // horizontal
        c.fill = c.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 0;
        c.gridwidth = c.RELATIVE;
        c.gridheight = c.REMAINDER;
        horizontalScroll = new Scrollbar (Scrollbar.HORIZONTAL);
        horizontalScroll.addAdjustmentListener (this);
        layout.setConstraints (horizontalScroll, c);
        add (horizontalScroll);

	// color code template: mark, r, g, b, mark
        colorCode = new byte [5];
	colorCode [0] = styleMark;
	colorCode [4] = styleMark;
    }
    
    /** Appends a line; when frozen, long lines are wrapped to the pane width. */
    public void appendLine(String sIn) {
	
	String s = sIn;

	
	// chop the top 10 lines when |lines >= maxLines
	if (lines.size() >= maxLines) {
	    for (int i=0; i< 10; i++) {
		lines.removeElementAt(0);
	    }
	    view.maxWidth = maxLineWidth();

	    // Move the thumb up by the height of the removed lines so the same text stays in view.
	    // With 16-pixel lines a value of 800 becomes 640, and the maximum shrinks by the same 160.
	    int value = verticalScroll.getValue() - 10 * view.lineHeight;
	    
	    verticalScroll.setValues(value,  // adjust scroller position
				     view.getSize().height,
				     0,
				      verticalScroll.getMaximum() - 
				     10 * view.lineHeight);
	}

	
	// new lines should end in \n
	if (lines.size() > 0) {
	    String last = (String)lines.elementAt (lines.size() - 1);
	    // An unterminated last line is merged with the new input and replaced, so a line that
	    // arrives in pieces is stored once.
	    if (last.charAt(last.length()-1) != '\n') { 

		// last line was not terminated; append to line
		s = last.trim() + sIn;

		
		lines.removeElementAt (lines.size() - 1);
	    }
	}
	
	// Unfrozen lines are stored whole and can only widen the horizontal extent.
	if (!frozen) {    // unwrapped text
	    lines.addElement (s);
	    int w = stringWidth (s);
	    if (view.maxWidth < w) {
		view.maxWidth = w;
	    }

	    if (frame != null && frame.logFile != null) {
		try { 
		    // Logging failures are ignored so the display still updates.
		    frame.logFile.writeBytes (stripColors (s) + '\n');
		} catch (Exception e) {
		}
	    }
	    
	} else {    // wrap if too wide

	    int begin = 0;
	    int lastSpace = 0;
	    int width = 0;
	    // Color carry-over starts fresh for each appended input, so only pieces wrapped from the
	    // same input inherit a color.
	    pendingStyle = false;

	    final int MARGIN = 30;
	    // Pieces break at spaces once the accumulated width reaches the pane width less 30 pixels;
	    // a 530-pixel pane wraps at 500.
	    int maxLineWidth = getSize().width -  MARGIN;

	    
	    for (int i=0; i< s.length(); i++) {
		char ch = s.charAt (i);
		if (ch == ' ') {
		    if (width >= maxLineWidth) {
			// There is no earlier space in this piece, so it breaks at the current space instead.
			if (lastSpace == 0) {
			    // exceeded width without finding space; just split
			    String end = s.substring (begin, i);
			    appendRaw (end + "\n");
			    begin = i + 1;
			    width = 0;
			} else {
			
			    // break before last space
			    String end = s.substring (begin, lastSpace);
			    appendRaw (end + "\n");

			    // Width keeps the pixels of the text after the last space, which carries over into
			    // the next piece.
			    int lineWidth = stringWidth (s.substring (begin, lastSpace));
			    width -= lineWidth;

			    begin = lastSpace + 1;
			    // The space just reached becomes the candidate break for the next piece.
			    lastSpace = i;
			}
			
			if (view.maxWidth < width ) {
			    view.maxWidth = width;
			}
		    } else {    // still fits
			lastSpace = i;
		    }
		}
		width += metrics.charWidth (ch);
	    }

	    // buffer "last" partial line " blah blah..." for wrapping
	    if (width != 0) {
		// A tail that is still too wide is split once more at its last space. The tail keeps
		// whatever terminator the input had, and a last piece without a trailing '\n' is joined to
		// the next appended input.
		if (lastSpace != 0 && width >= maxLineWidth) {
		    String end = s.substring (begin, lastSpace);
		    appendRaw (end);
		    appendRaw (s.substring (lastSpace +1));
		} else {
		    appendRaw (s.substring (begin));
		}
		if (view.maxWidth < width) {
		    view.maxWidth = width;
		}
	    }

	}
    }

    private void appendRaw(String s) {
	if (pendingStyle) { // carry the last color over to the wrapped line
	    lines.addElement ( (new String (colorCode, 0) + s) );
	} else {
	    lines.addElement (s);
	}
	// remember the last color code in this line
	int i=0;
	// The last mark in a line closes its last color code, so the three characters before it are
	// that code's red, green and blue. The next wrapped piece of the same input starts with that
	// color.
	if ((i = s.lastIndexOf (styleMark)) >=0) {
	    colorCode[1] = (byte) s.charAt (i-3);
	    colorCode[2] = (byte) s.charAt (i-2);
	    colorCode[3] = (byte) s.charAt (i-1);
	    pendingStyle = true;
	}

	if (frame != null && frame.logFile != null) {
	    try { 
		frame.logFile.writeBytes (stripColors (s) + '\n');
	    } catch (Exception e) {
	    }
	}
    }

    /**
     * Scans every line, so the cost grows with the buffer.
     */
    private int maxLineWidth () {
        int max = 0;
        int w = 0;
        for (int i=0; i< lines.size(); i++) {
            if ((w = stringWidth ((String) lines.elementAt (i))) > max) {
                max = w;
            }
        }
        return max;
    }

    /** Returns pixel width of string using current font. */
    public int stringWidth (String s) {
        int width = 0;
        char c = ' ';
        for (int i=0; i < s.length(); i++) {
            // A color code is five characters, mark, red, green, blue, mark, and is recognized
            // only when the mark recurs four characters later; the whole code adds no width.
            if ((c=s.charAt (i)) == styleMark &&
                s.charAt(i+4) == styleMark) {
                i+=4;
            } else {
                width += metrics.charWidth (c);
            }
        }
        return width;
    }


    /**
     * Drops color codes and newlines; used for the log and for getAllText.
     */
    public String stripColors(String s) {
        char c = ' ';
        StringBuffer sb = new StringBuffer("");
        for (int i=0; i < s.length(); i++) {
            if ((c=s.charAt (i)) == styleMark &&
                s.charAt(i+4) == styleMark) {
                i+=4;
            } else if (c != '\n') {
		sb.append (c);
	    }
        }
	return sb.toString();
    }
    
    /**
     *  Set freeze state for this pane.
     *  <br>While frozen, newly appended lines are wrapped to the pane width.
     *  <br>While unfrozen, lines are kept whole and the scroll bars are used.
     *  @return the new state
     */
    public boolean setFrozen (boolean f) {
        frozen = f;
        if (frozen == false) {
            // unfrozen; recompute max width
            view.maxWidth = maxLineWidth ();
        }
        view.repaint ();
        return f;
    }
    
    /**
     *  Set the additional spacing between successive text lines, in pixels.
     */
    public void setSpacing (int value) { spacing = value; }

    /** Sets the font to use in this component. */
    public void setFont (Font f) {
        font = f;
        metrics = getFontMetrics (f);
        // Line height drives scroll positions; lines already wrapped keep their old breaks.
        view.lineHeight = metrics.getHeight ();
        repaint ();
    }

    public Font getFont () {
        return font;
    }
   
    protected void locateParents() {
        needsLookup = false;
        Component comp = this;
        while (comp != null && !(comp instanceof ChatFrame)) {
            comp = comp.getParent();
        }
        frame = (ChatFrame) comp;
        
        // roomWindow is set only when the enclosing ChatFrame is also a RoomWindow; frame stays null when
        // no ChatFrame encloses this pane.
        if (comp instanceof RoomWindow) {
            roomWindow = (RoomWindow) comp;
        }
    }
    
    /** Adds text to the chat pane, highlighting the nick and links. */
    public void appendText(String s0) {
        // Parents are looked up on the first append, once the pane sits inside its frame.
        if (needsLookup) locateParents();
        
        int idx = 0;
        
	    // highlight nick 
	    String s = highlight (s0, connection.nick, connection.nickColor);
	    
	    // highlight URLs
	    s = colorLinks (s, connection.linkColor);
	
	    // append each newline-terminated line
	    int begin = 0;
	    // Only newline-terminated pieces are appended. Text after the last '\n' is not appended,
	    // and a lone '\n' at the very end is skipped.
	    while ((idx = s.indexOf ('\n', begin)) >=0) {
        	if (begin<s.length()-1) {
        	    appendLine (s.substring (begin, idx + 1));
        	}
        	begin = idx + 1;
	    }

        if (view != null) {
	    view.clearSelection();
            view.repaint ();
	}
    }
    
    public void appendColored(String s, Color color) {
        colorCode[1] = (byte) color.getRed ();
        colorCode[2] = (byte) color.getGreen ();
        colorCode[3] = (byte) color.getBlue ();
        // The start code is copied into a String before colorCode is reused for the reset code.
        String start = new String (colorCode, 0);
        
        // set default
        Color fg = view.getForeground();
        if (fg == null) {
            fg = Color.black;
        }
        colorCode[1] = (byte) fg.getRed ();
        colorCode[2] = (byte) fg.getGreen ();
        colorCode[3] = (byte) fg.getBlue();
        
        appendText(start + s + new String(colorCode, 0));
    }
    
    public void appendStyled (String s, Color c, Color fg)  {
        appendText (s);
    }

    /** Case insensitive search for nick; sets to given color. */
    public String highlight(String s0, String nick, Color color) {
	int idx = 0;
	int lastIdx = 0;
	String lowercase = s0.toLowerCase();
	nick = nick.toLowerCase();

	StringBuffer sb = new StringBuffer("");

	
	// Each case-insensitive match is wrapped in the nick color and followed by the first color
	// code of the whole line, or by black when the line has none. With nick "bob", "hi Bob\n"
	// becomes "hi ", a code, "Bob", a black code, then "\n".
	while ((idx = lowercase.indexOf (nick, lastIdx)) >=0) {
	    colorCode[1] = (byte) color.getRed ();
	    colorCode[2] = (byte) color.getGreen ();
	    colorCode[3] = (byte) color.getBlue ();
	    
	    int knownStyleIndex = lowercase.indexOf (styleMark);
	    
	    sb.append (s0.substring (lastIdx, idx) + (new String (colorCode, 0)));
	    sb.append (s0.substring (idx, lastIdx = (idx + nick.length())));

	    if (knownStyleIndex >=0) {
		sb.append (s0.substring (knownStyleIndex, knownStyleIndex + 5));
	    } else {
		colorCode[1] = (byte) Color.black.getRed ();
		colorCode[2] = (byte) Color.black.getGreen ();
		colorCode[3] = (byte) Color.black.getBlue ();
		sb.append ((new String (colorCode, 0)));
	    }
            
	}
        sb.append (s0.substring (lastIdx));
	return sb.toString();
    }
    
    /**
     * Case insensitive search for http:// links.
     * <br>Finds embedded links, and sets to given color.
     */
    public String colorLinks (String s0, Color color) {
	int idx = 0;
	int lastIdx =0;
	String protocol = "http://";
	String lowercase = s0.toLowerCase();

	StringBuffer sb = new StringBuffer("");
	
	// Each search resumes at the end of the previous link.
	while ((idx = lowercase.indexOf (protocol, idx)) >=0) {

	    // setup color
	    colorCode[1] = (byte) color.getRed ();
	    colorCode[2] = (byte) color.getGreen ();
	    colorCode[3] = (byte) color.getBlue ();
	    
	    int knownStyleIndex = lowercase.indexOf (styleMark);
	    
	    // start with match-so-far
	    sb.append (s0.substring (lastIdx, idx) + (new String (colorCode, 0)));
	    lastIdx = idx;
	    
	    // find the end of the link: space or eof
	    idx = s0.indexOf (' ', idx);
	    String terminators = "()<>[]{}^*!'.\t\n";
	    if (idx >=0) {
		while (terminators.indexOf (s0.charAt (idx-1))>=0) {
		    idx--;
		}
	    } else {
		idx = s0.length();
		// might have a color code
		while (s0.charAt (idx-1) == styleMark) {
		    idx -= 5;
		}
		while (terminators.indexOf (s0.charAt (idx-1))>=0) {
		    idx--;
		}
	    }                
	    sb.append (s0.substring (lastIdx, idx));
	    
	    // The line's first color code is restored only if all five of its characters exist;
	    // otherwise black is used.
	    if (knownStyleIndex >=0 && s0.length() >= knownStyleIndex + 5) {
		sb.append (s0.substring (knownStyleIndex, knownStyleIndex + 5));
	    } else {
		colorCode[1] = (byte) Color.black.getRed ();
		colorCode[2] = (byte) Color.black.getGreen ();
		colorCode[3] = (byte) Color.black.getBlue ();
		sb.append ((new String (colorCode, 0))); 
	    }
	    lastIdx = idx;
	}
	if (lastIdx < s0.length()) {  // append tail
	    sb.append (s0.substring (lastIdx));
	}

	
	return sb.toString();
    }

    //
    // selections
    //
    
    /**
     *  Returns the selected text contents of the pane, trimmed, without a leading <TT>'<'</TT>,
     *  a trailing <TT>'>'</TT> or surrounding quotes <TT>'</TT>.
     */
    public String getUnquotedSelection () {
        String s = getText().trim();
        if (s.length() > 0) {
            // One '<' and one '>' are removed before one quote at each end, so "<'x'>" yields x.
            if (s.charAt(0) == '<') { s = s.substring(1); }
            if (s.length() > 0 && s.charAt(s.length()-1)=='>') { s = s.substring(0, s.length()-1); }
            if (s.length() > 0 && s.charAt(0) == '\'') { s = s.substring(1); }
            if (s.length() > 0 && s.charAt(s.length()-1) == '\'') { s = s.substring(0, s.length()-1); }
        }
        return s;
    }

    public void adjustmentValueChanged (AdjustmentEvent evt) {
        
        Object src = evt.getSource();

	searchPos = 0;

        // All five adjustment types fall through to the same handling. Any scroll restarts
        // searching from the first line and clears the selection.
        switch (evt.getAdjustmentType()) {
            case AdjustmentEvent.UNIT_DECREMENT:
            case AdjustmentEvent.UNIT_INCREMENT:
                
            case AdjustmentEvent.BLOCK_INCREMENT:
            case AdjustmentEvent.BLOCK_DECREMENT:
                
            case AdjustmentEvent.TRACK:     // scrollbar motion
                
                if (src instanceof Scrollbar) {

		    view.clearSelection ();

                    view.repaint();
                }
                break;
        }
    }

    public void clear(String s) {
        lines.removeAllElements();
        // The string argument is unused; the horizontal extent resets to the visible width.
        view.maxWidth = view.getSize().width;
        view.repaint();
    }

    public String getAllText() {
	StringBuffer sb = new StringBuffer("");
	for (int i=0; i< lines.size(); i++) {
	    sb.append (stripColors ((String) lines.elementAt (i)) + '\n');
	}
	return sb.toString();
    }

    public void setWrapping (boolean b) {
    }
    
    public String getText() {
            return view.getSelectedText();
    }
    
    /** Copies selected text to system clipboard. */
    public void copy(String text) {
        
        if (clipboard == null) {
            clipboard = getToolkit().getSystemClipboard();
        }
        
        String s = getText();
        
        // The text argument is unused. Only the current selection is copied, and nothing happens
        // when it is empty.
        if (s.length() == 0) return;
        
        StringSelection selection = new StringSelection(s);
        
        try {
            clipboard.setContents(selection, this);
        } catch (Exception e) {
            System.out.println ("clipboard e=" + e);
        }
    }
    
    public void lostOwnership(Clipboard clip, Transferable trans) {}

    public void setMaxLines (int n) { 
        // Values outside 10..2000 are ignored.
        if (n >=10 && n <=2000) {
    	maxLines = n;
	}
    }
    public int getMaxLines () { return maxLines; }

    /**
    * Find next string: Use double-slash ('//') to mean 'search forwards'.
    * The first two characters are always taken as the prefix.
    *
    * @return  position of next match, or -1 if no more found, or -2 if empty search
    */
    public int find (String find) {
        
        final String PREFIX="//";
	find = find.toUpperCase();
	boolean forwards = find.startsWith (PREFIX);
	// The first two characters are always dropped, so "//foo" searches forward for FOO and "??foo"
	// searches backward. Input of two characters or fewer returns -2.
	find = (find.length()>2) ? find.substring (PREFIX.length()) : "";
	
	searchText = find;
	
	if (find.length()==0) {
	    return -2;
	}
        
	for (int i = forwards ? Math.max(searchPos, 0) : Math.min(searchPos, lines.size()-1);
	     (forwards && i< lines.size()) || 
		 (!forwards && i >=0);
            i = (forwards) ? i+1 : i-1) {
		
	    String s = (String) lines.elementAt (i);
		
	    if (s.toUpperCase().indexOf(find)>=0) {
		// The next search starts one line past the match, in the search direction.
		searchPos = (forwards) ? i+1 : i-1;
		scrollToLine (i);
		highlightLine (i, searchText);
		return i;
	    }
	}
        // not found: restart from the end in our direction
	searchPos = forwards ? 0 : lines.size()-1 ;
	view.repaint ();
        System.out.println("\007");
	return -1;
    }
    
    /** Sets pane to display line with n as first visible line. */
    public void scrollToLine (int n) {
        // roughly scroll to display line n
        verticalScroll.setValue (view.lineHeight * n);
        view.repaint ();
    }
    
    /** Highlight the given string, starting at line. */
    private void highlightLine (int line, String text) {
        view.selectText (line, text);
    }
}
