package app;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

class PageView extends Canvas implements MouseMotionListener,
                                         MouseListener
{
    /**
     * Supplies the shared state this view reads and writes: lines, font metrics, offscreen buffer,
     * scroll bars, connection and frame.
     */
    ChatPane owner;
    int dragStartX;
    /**
     * Selection x positions are pixels from the content's left edge, margin included, before the
     * horizontal scroll is subtracted; selEndX follows the same rule.
     */
    int selStartX;

    /**
     * The same Vector object as owner.lines, one String per displayed row, possibly holding color
     * codes.
     */
    Vector lines;

    int viewHeight;
    /**
     * Starts at 1 and is recomputed from lineHeight each time paint rebuilds the buffer.
     */
    int visibleLines;
    /**
     * Index into the color-stripped start line where the selection begins; selEndChar is the
     * exclusive end in the stripped end line.
     */
    private int selStartChar;
    private String pendingText;
    int selEndX;
    /**
     * The value -1 in the three line fields means no drag or selection; clearSelection resets all
     * three together.
     */
    int dragStartLine = -1;
    int selStartLine = -1;
    int viewWidth;
    int selEndLine = -1;
    private int selEndChar;
    /**
     * Maximum of the horizontal scroll bar; paint only grows it, and clearView brings it back to
     * the current width.
     */
    int maxWidth;

    final int margin = 5;
    final int bottomMargin = 3;
    /**
     * Font height from owner.metrics, set only when paint rebuilds the buffer and zero until then.
     */
    int lineHeight;
    /**
     * Set by a double click in mousePressed or by selectText and consumed by the next
     * mouseReleased, which then selects a word.
     */
    private boolean selecting;
    // opens and closes an inline color code: marker, red, green, blue, marker
    private char colorMarker = 0x05;

    /**
     * Enabling key events is what lets processEvent receive KEY_PRESSED without a registered key
     * listener.
     */
    public PageView(ChatPane owner)
    {
        this.owner = owner;
        lines = owner.lines;
        visibleLines = 1;
        viewWidth = viewHeight = 0;
        addMouseListener(this);
        addMouseMotionListener(this);
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Bypasses Canvas's default clear before painting, since paint redraws the whole view from the
     * offscreen buffer.
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Clears the screen directly, not the offscreen buffer, so the next paint redraws everything.
     */
    public void clearView()
    {
        maxWidth = getSize().width;
        getGraphics().clearRect(0, 0, viewWidth + margin, viewHeight);
    }

    /**
     * With spacing on, rows are shifted by the leftover pixels that don't fill a whole line, less
     * bottomMargin; e.g. height 200 and lineHeight 14 give 200 % 14 - 3 = 1. Before the first
     * paint, lineHeight is 0 and the shift is 0.
     */
    private int topOffset()
    {
        if (lineHeight != 0 && owner.spacing != 0)
            return (getSize().height % lineHeight - bottomMargin);
        else
            return 0;
    }

    /**
     * All drawing goes to the owner's offscreen buffer and reaches the screen in a single
     * drawImage at the end.
     */
    public void paint(Graphics g)
    {
        // The first baseline is this offset plus one lineHeight, because drawString positions text
        // by its baseline.
        int originY = topOffset();

        // rebuild the offscreen buffer when the size changed
        if (owner.offscreenImage == null ||
            viewWidth != owner.getSize().width - margin ||
            viewHeight != owner.getSize().height)
        {
            viewWidth = owner.getSize().width - margin;
            viewHeight = owner.getSize().height;
            owner.offscreenImage = null;
            // With a zero or negative size the buffer stays null and nothing is painted; the
            // rebuild is retried on the next paint.
            if (owner.offscreenImage != null || viewWidth <= 0 || viewHeight <= 0)
                return;
            owner.offscreenImage = createImage(viewWidth, viewHeight);
            owner.offscreenGraphics = owner.offscreenImage.getGraphics();
            lineHeight = owner.metrics.getHeight();
            // Whole rows that fit below the offset, e.g. (200 - 1) / 14 = 14.
            visibleLines = (getSize().height - originY) / lineHeight;
            maxWidth = Math.max(getSize().width, maxWidth);
            int hScrollBy = 30;
            int vScrollBy = lineHeight;
            owner.verticalScroll.setUnitIncrement(vScrollBy);
            owner.horizontalScroll.setUnitIncrement(hScrollBy);
            // A page scroll moves one view less one unit, so one line (or 30 px horizontally) of
            // overlap stays visible.
            owner.verticalScroll.setBlockIncrement(viewHeight - vScrollBy);
            owner.horizontalScroll.setBlockIncrement(viewWidth - hScrollBy);
        }

        // Index of the first row when the last line sits at the bottom, clamped to 0 when every
        // line fits.
        int lastPageStart = lines.size() - visibleLines;

        if (lastPageStart < 0)
            lastPageStart = 0;

        // The scroll maximum is in pixels, e.g. 700 / 14 = 50 rows.
        int totalLines = owner.verticalScroll.getMaximum() / lineHeight;

        // A partial row scroll rounds up, e.g. value 20 at lineHeight 14 gives ceil(1.43) = 2.
        int firstLine = (int)Math.ceil
            ((float)owner.verticalScroll.getValue() / lineHeight);

        // follow the end of the text when scrolled to the bottom
        if (totalLines <= firstLine + visibleLines || firstLine > lastPageStart)
            firstLine = lastPageStart;

        // The rules below keep the scroll value, maximum and visible amount in pixels, matching
        // the division used above and in the mouse handlers.
        int visibleHeight = getSize().height;
        int fullSize = lines.size() * lineHeight;

        // When everything fits, visible amount and maximum are both the height, so the scroll bar
        // clamps the value to 0 and the thumb fills the track.
        if (fullSize <= visibleHeight)
        {
            owner.verticalScroll.setValues
                (fullSize, visibleHeight, 0, visibleHeight);
        }
        else
        {
            // E.g. first row 30 at lineHeight 14 puts the scroll value at 420 px, with the maximum
            // at the full text height.
            int pageStart = firstLine * lineHeight;
            owner.verticalScroll.setValues
                (pageStart, visibleHeight, 0, fullSize);
        }

        // The current horizontal value is kept; only the visible width and range follow the view.
        owner.horizontalScroll.setValues
            (owner.horizontalScroll.getValue(),
             viewWidth,
             0,
             maxWidth);

        // the buffer is cleared with the view's background as it is now, e.g. after Options > Color
        ((java.awt.Graphics2D)owner.offscreenGraphics).setBackground(getBackground());
        owner.offscreenGraphics.clearRect
            (0, 0, viewWidth + margin, viewHeight);
        // Row k below firstLine is drawn on baseline topOffset + (k + 1) * lineHeight.
        originY += lineHeight;
        owner.offscreenGraphics.setFont(owner.font);

        // Any exception thrown while drawing a row ends the row loop, and later rows stay blank
        // for that paint.
        try
        {
            for (int curLine = firstLine;
                 curLine < owner.lines.size() &&
                     curLine < firstLine + visibleLines;
                 curLine++, originY += lineHeight)
            {
                String line = (String)owner.lines.
                    elementAt(curLine);

                drawColoredLine(line, originY);
            }
        }
        catch (Exception exception)
        {
        }

        // The highlight is drawn after the rows so it covers their text; a character index that no
        // longer fits its line skips the rest of the highlight.
        try
        {
            paintSelection();
        }
        catch (StringIndexOutOfBoundsException exception)
        {
        }

        // A two-pixel bevel on the top and left edges, black outside and dark gray inside, drawn
        // last so it stays above text and selection.
        owner.offscreenGraphics.setColor(Color.black);
        owner.offscreenGraphics.drawLine(1, 1, 1, viewHeight - 1);
        owner.offscreenGraphics.drawLine(1, 1, viewWidth - 1, 1);
        owner.offscreenGraphics.setColor(Color.darkGray);
        owner.offscreenGraphics.drawLine(2, 2, 2, viewHeight - 2);
        owner.offscreenGraphics.drawLine(2, 2, viewWidth - 2, 2);
        g.drawImage(owner.offscreenImage, 0, 0, this);
    }

    /**
     * Fills highlight boxes in the connection's highlight color and redraws the selected text in
     * white over them, placing rows relative to the first visible line.
     */
    private void paintSelection()
    {
        // Returns when there is no selection or no text to highlight.
        if (selStartLine < 0 || selEndLine < 0 || lines.size() == 0)
            return;

        int visibleStartLine = (int)Math.ceil
            ((float)owner.verticalScroll.getValue() / lineHeight);
        int startRow = selStartLine - visibleStartLine;
        int endRow = selEndLine - visibleStartLine;

        // A selection whose start or end lies above the first visible row is not drawn at all.
        if (startRow < 0 || endRow < 0)
            return;

        int originX = -owner.horizontalScroll.getValue();

        // Each box starts descent pixels below the row top and is one lineHeight tall, so it also
        // covers descenders under the baseline.
        int descent = owner.metrics.getDescent();
        // Top pixel of the first selected row, e.g. row 2 at lineHeight 14 with offset 0 is 28;
        // lastRowBaseline is the baseline of the last row, which is also its bottom edge.
        int firstRowTop = startRow * lineHeight + topOffset();
        int lastRowBaseline = (endRow + 1) * lineHeight + topOffset();

        String selString = null;
        String selStart = null;

        owner.offscreenGraphics.setColor(owner.connection.highlightColor);
        selStart = (String)lines.elementAt(selStartLine);

        // Character indices refer to the stripped string, so substrings never contain color codes.
        String selStartString = owner.stripColors(selStart);

        // Single-line case, e.g. selStartX 40 and selEndX 100 give a 60 px box.
        if (selStartLine == selEndLine)
        {
            owner.offscreenGraphics.fillRect
                (selStartX + originX,
                 firstRowTop + descent,
                 selEndX - selStartX,
                 lineHeight);
            owner.offscreenGraphics.setColor(Color.white);
            owner.offscreenGraphics.drawString
                (selStartString.substring(selStartChar, selEndChar),
                 selStartX + originX,
                 firstRowTop + lineHeight);
            return;
        }

        // first line from the selection start to its end
        owner.offscreenGraphics.fillRect
            (selStartX + originX,
             firstRowTop + descent,
             owner.stringWidth(selStartString) - selStartX + margin,
             lineHeight);
        // The box above runs to the end of the text: stringWidth + margin - selStartX, e.g. 200 +
        // 5 - 45 = 160 px, ending at x 205 before scrolling.
        owner.offscreenGraphics.setColor(Color.white);
        owner.offscreenGraphics.drawString
            (selStartString.substring(selStartChar),
             selStartX + originX,
             firstRowTop + lineHeight);

        // whole lines in between
        for (int curLine = selStartLine + 1;
             curLine < selEndLine; curLine++)
        {
            // Middle rows are highlighted in full, each offset by its distance from the first
            // selected row.
            owner.offscreenGraphics.setColor(owner.connection.
                highlightColor);
            String curString =
                owner.stripColors((String)lines.elementAt(curLine));
            owner.offscreenGraphics.fillRect
                (originX + margin,
                 firstRowTop + descent +
                     (curLine - selStartLine) * lineHeight,
                 owner.stringWidth(curString),
                 lineHeight);
            owner.offscreenGraphics.setColor(Color.white);
            owner.offscreenGraphics.drawString
                (curString,
                 originX + margin,
                 firstRowTop + (curLine - selStartLine + 1) * lineHeight);
        }

        // last line up to the selection end
        owner.offscreenGraphics.setColor(owner.connection.highlightColor);
        // The last row's box starts at the margin and is selEndX - margin wide, because selEndX
        // already includes the margin.
        owner.offscreenGraphics.fillRect
            (originX + margin,
             lastRowBaseline - lineHeight + descent,
             selEndX - margin,
             lineHeight);
        owner.offscreenGraphics.setColor(Color.white);
        selString =
            owner.stripColors((String)lines.elementAt(selEndLine));
        owner.offscreenGraphics.drawString
            (selString.substring(0, selEndChar),
             originX + margin,
             lastRowBaseline);
    }

    /**
     * Joins stripped text with newlines: the tail of the first line from selStartChar, every
     * middle line, then the head of the last line up to selEndChar.
     */
    public String getSelectedText()
    {
        if (selStartLine < 0 || selEndLine < 0)
            return "";

        // A start row beyond the current lines, e.g. after lines were removed, yields an empty
        // string.
        if (selStartLine >= lines.size())
            return "";

        if (selStartLine == selEndLine)
            return owner.stripColors
                ((String)lines.elementAt(selStartLine)).substring
                 (selStartChar, selEndChar);

        StringBuffer selection = new StringBuffer("");
        selection.append
            (owner.stripColors
             ((String)lines.elementAt(selStartLine)).substring(selStartChar));
        selection.append("\n");

        for (int i = selStartLine + 1; i < selEndLine; ++i)
        {
            selection.append
                (owner.stripColors
                 ((String)lines.elementAt(i)));
            selection.append("\n");
        }

        selection.append
            ((owner.stripColors
              ((String)lines.elementAt(selEndLine))).substring(0, selEndChar));

        return selection.toString();
    }

    /**
     * Splits the line at color markers and draws each run with drawString, advancing curX by the
     * run's width in owner.metrics.
     */
    private void drawColoredLine(String line, int baseline)
    {
        // One trailing newline is removed so it isn't drawn.
        if (line.charAt(line.length() - 1) == '\n')
            line = line.substring(0, line.length() - 1);

        int startByte = 0;
        int endByte = 0;
        int endMarker = 0;
        int curX = margin - owner.horizontalScroll.getValue();

        // Runs before the first valid color code use the graphics' current color; curColor only
        // changes when a code is read.
        Color curColor = Color.black;

        // Without hasColor, the first run uses whatever color the buffer graphics currently has.
        if (owner.hasColor)
            owner.offscreenGraphics.setColor(owner.color);

        // E.g. "ab" + marker + three color chars + marker + "cd" draws "ab", switches to the
        // three-char color, then draws "cd".
        while (startByte < line.length() &&
               endByte >= 0 && endMarker >= 0)
        {
            endByte = line.indexOf(colorMarker, startByte);

            if (endByte < 0)
            {
                owner.offscreenGraphics.drawString
                    (line.substring(startByte), curX, baseline);
                break;
            }

            // endMarker is -1 when no closing marker follows; the text before the opening marker
            // is drawn and the loop stops, so the rest of the line is not drawn. A pair whose gap
            // isn't four keeps the previous color, and in every case the characters between the
            // markers are skipped.
            endMarker = line.indexOf(colorMarker, endByte + 1);

            // the three characters between the markers are red, green and blue
            if (endMarker - endByte == 4)
            {
                // The & 0xFF limits each component to 0..255 as Color requires, e.g. a char of
                // 0x1F4 becomes 0xF4.
                curColor = new Color
                    (line.charAt(endByte + 1) & 0xFF,
                     line.charAt(endByte + 2) & 0xFF,
                     line.charAt(endByte + 3) & 0xFF);
            }

            owner.offscreenGraphics.drawString
                (line.substring(startByte, endByte), curX, baseline);
            // Advancing by the run's width keeps the next run flush with the end of this one.
            curX += owner.metrics.stringWidth(line.substring(startByte, endByte));
            owner.offscreenGraphics.setColor(curColor);
            startByte = endMarker + 1;
        }
    }

    /**
     * The hand cursor set here is what mouseReleased checks before opening a link.
     */
    public void mouseMoved(MouseEvent event)
    {
        String url = getUrlAt(event);

        if (url != null && url.regionMatches(true, 0, "http://", 0, 7))
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        else
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

        return;
    }

    private String getUrlAt(MouseEvent event)
    {
        int baselineOffset = topOffset();

        int mouseX = event.getX() + owner.horizontalScroll.getValue();

        int visibleStartLine = (int)Math.ceil
            ((float)owner.verticalScroll.getValue() / lineHeight);
        // E.g. first visible row 10, y 50, offset 1, lineHeight 14 gives 10 + 49 / 14 = 13.
        int lineIndex = visibleStartLine + (event.getY() - baselineOffset) /
            lineHeight;

        // The mouse is below the last line.
        if (lineIndex >= lines.size())
        {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return null;
        }

        String line = (String)lines.elementAt(lineIndex);
        String lowerLine = line.toLowerCase();

        // The line is lowercased, so the quick check ignores case.
        if (lowerLine.indexOf("http://") < 0)
        {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return null;
        }

        // Each color code (marker, three bytes, marker) is stepped over as a unit, 4 plus the loop
        // increment, and adds no width.
        int x = margin;
        int charDepth = 0;

        // find the character under the mouse, skipping color codes
        while (x < mouseX && charDepth < line.length())
        {
            char ch = line.charAt(charDepth);

            if (ch == colorMarker &&
                line.charAt(charDepth + 4) == colorMarker)
            {
                charDepth += 4;
            }
            else
            {
                int charWidth = owner.metrics.charWidth(ch);

                if (charWidth > 0)
                    x += charWidth;
            }
            charDepth++;
        }

        // A mouse past the end of the text has no link under it.
        if (charDepth >= lowerLine.length())
            return null;

        // mouseIndex keeps the index under the mouse; the walk back starts one to its left.
        int mouseIndex = charDepth--;

        // walk back to the start of the URL
        while (charDepth > 0)
        {
            if (lowerLine.indexOf("http://", charDepth) == charDepth)
                break;
            charDepth--;
        }

        if (mouseIndex < charDepth ||
            lowerLine.indexOf("http://", charDepth) != charDepth)
            return null;

        if (lowerLine.charAt(charDepth) == ' ')
            ++charDepth;

        // The link ends at the first space after its start.
        int end = lowerLine.indexOf(' ', charDepth);

        // characters that are not taken as the end of a URL
        String trailingChars = "()<>[]{}^*!\'.\t\n";

        // With no space, the link runs to the line end, and trailing color codes are taken off
        // five characters at a time.
        if (end < 0)
        {
            end = lowerLine.length();
            while (lowerLine.charAt(end - 1) == colorMarker)
                end -= 5;
        }

        // Trailing punctuation is dropped one character at a time, e.g. a link followed by ")."
        // loses both characters.
        while (trailingChars.indexOf(lowerLine.charAt(end - 1)) >= 0)
            --end;

        // A mouse to the right of the trimmed end is not over the link.
        if (end < mouseIndex)
            return null;

        // Color codes inside the link are removed from the returned text.
        if (end >= lowerLine.length())
            return owner.stripColors(line.substring(charDepth));
        else
            return owner.stripColors
                (line.substring(charDepth, end));
    }

    /**
     * Rebuilds the whole selection from the press point and the current mouse point on every drag
     * event, then repaints.
     */
    public void mouseDragged(MouseEvent event)
    {
        int originY = topOffset();

        int visibleStartLine =
            (int)Math.ceil((float)owner.verticalScroll.getValue() / lineHeight);

        int curLine = dragStartLine;

        int dragEndX = event.getX() + owner.horizontalScroll.getValue();
        Point startPoint = new Point(dragStartX, dragStartLine * lineHeight);
        int dragEndY;
        Point endPoint = new Point
            (dragEndX,
             dragEndY = event.getY() - owner.metrics.getDescent() - originY);

        // E.g. y 60, descent 3, offset 1: 56 / 14 = 4, plus first visible row 10 gives row 14.
        int dragEndLine = dragEndY / lineHeight + visibleStartLine;

        // nothing on the screen to select
        if (lines.size() == 0)
        {
            clearSelection();
            return;
        }

        // dragging up or to the left: swap both ends
        Point dragStart = startPoint;
        // Dragging up, or left on the same row, swaps both ends, so startPoint is always the
        // earlier position.
        if (curLine > dragEndLine)
        {
            int temp = curLine;
            curLine = dragEndLine;
            dragEndLine = temp;
            startPoint = endPoint;
            endPoint = dragStart;
        }
        else if (curLine == dragEndLine && dragStartX > dragEndX)
        {
            startPoint = endPoint;
            endPoint = dragStart;
        }

        // dragging off the visible region scrolls by one line
        if (dragEndY + originY < 0 &&
            owner.verticalScroll.getValue() >= lineHeight)
            owner.verticalScroll.setValue
                (owner.verticalScroll.getValue() - lineHeight);
        // Dragging above or below the view scrolls by one line per drag event, as long as the
        // scroll bar has at least one line of room in that direction.
        if (dragEndY + originY > getSize().height &&
            owner.verticalScroll.getMaximum() - owner.verticalScroll.getValue() >=
                lineHeight)
            owner.verticalScroll.setValue
                (owner.verticalScroll.getValue() + lineHeight);

        if (lines.size() == 0)
            return;
        // Both rows are clamped into 0..size-1, so a drag past the text selects up to the last
        // line.
        if (curLine >= lines.size())
            curLine = lines.size() - 1;
        if (dragEndLine >= lines.size())
            dragEndLine = lines.size() - 1;
        if (curLine < 0)
            curLine = 0;
        if (dragEndLine < 0)
            dragEndLine = 0;

        // Walks the start row adding character widths until x reaches the mouse, so the selection
        // snaps to the character boundary right of the pointer.
        String line = (String)lines.elementAt(curLine);
        int delta = 0;
        int x = margin;
        int charDepth;
        int charWidth;

        for (charDepth = 0;
             x < startPoint.x && charDepth < line.length(); charDepth++)
        {
            char ch;
            if ((ch = line.charAt(charDepth)) == colorMarker &&
                line.charAt(charDepth + 4) == colorMarker)
            {
                charDepth += 4;
                delta -= 5;
            }
            else if ((charWidth = owner.metrics.charWidth(ch)) > 0)
                x += charWidth;
            else
                --delta;
        }

        // delta turns the raw index into an index in the stripped string: each color code lowers
        // it by 5 and each zero-width character by 1, e.g. raw 6 after one code becomes 1.
        selStartChar = charDepth + delta;
        selStartX = x;

        // The end row is measured the same way against endPoint.x.
        line = (String)lines.elementAt(dragEndLine);
        x = margin;
        delta = 0;

        for (charDepth = 0;
             x < endPoint.x && charDepth < line.length(); charDepth++)
        {
            char ch;
            if ((ch = line.charAt(charDepth)) == colorMarker &&
                line.charAt(charDepth + 4) == colorMarker)
            {
                charDepth += 4;
                delta -= 5;
            }
            else if ((charWidth = owner.metrics.charWidth(ch)) > 0)
                x += charWidth;
            else
                --delta;
        }

        selEndChar = charDepth + delta;
        selEndX = x;
        // The rows are stored last, once both ends have been measured.
        selStartLine = curLine;
        selEndLine = dragEndLine;

        // getGraphics can return null when the canvas isn't displayable; any exception from this
        // repaint is discarded.
        try
        {
            paint(getGraphics());
        }
        catch (Exception except)
        {
        }
    }

    /**
     * Every press records the drag start, whether or not a menu is shown.
     */
    public void mousePressed(MouseEvent event)
    {
        int originY = topOffset();

        if (event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3)
        {
            UserPopupMenu2 menu;
            String selection = getSelectedText();
            // In a room window the menu appears only for a non-empty selection, and it receives
            // the result of audienceList.isOpOf for the connection's nick.
            if (owner.roomWindow != null)
            {
                if (selection.length() > 0)
                {
                    menu = owner.roomWindow.displayPopup;
                    menu.getItem(0).setEnabled
                        (selection.indexOf("http://") >= 0 ||
                         selection.indexOf('.') > 0);
                    // The menu is raised by seven rows of its own font, e.g. 7 × 15 = 105 px above
                    // the click.
                    menu.showMenu(owner, event.getX(),
                                  event.getY() + originY -
                                  7 * getFontMetrics(menu.getFont()).getHeight(),
                                  owner.roomWindow.audienceList.isOpOf(owner.connection.
                        nick));
                }
            }
            else
            {
                // locateParents runs only when frame is not yet known, before commandMenu is read
                // from it.
                if (owner.frame == null)
                    owner.locateParents();
                UserPopupMenu commandMenu;
                if ((commandMenu = owner.frame.commandMenu) != null)
                {
                    commandMenu.getItem(0).setEnabled
                        (selection.indexOf("http://") >= 0 ||
                         selection.indexOf('.') > 0);
                    commandMenu.show(owner.frame, event.getX(), event.getY() + originY -
                                     getFontMetrics(commandMenu.getFont()).getHeight());
                }
            }
        }
        else
        {
            clearSelection();
        }

        // Content x and row of the press, which mouseDragged uses as the fixed end of the
        // selection.
        dragStartX = event.getX() + owner.horizontalScroll.getValue();
        int visibleStartLine = (int)Math.ceil((float)owner.verticalScroll.getValue()
                                              / lineHeight);
        dragStartLine = visibleStartLine + (event.getY() - originY) / lineHeight;
        // A double click also clears the selection above; mouseReleased then selects the word
        // under the mouse.
        if (event.getClickCount() == 2)
            selecting = true;
    }

    /**
     * Handles word selection after a double click, opens a link under a hand cursor, repaints,
     * then hands the selected text to owner.copy.
     */
    public void mouseReleased(MouseEvent event)
    {
        // after a double click, select the word under the mouse
        if (selecting)
        {
            selecting = false;
            int visibleStartLine =
                (int)Math.ceil((float)owner.verticalScroll.getValue() /
                               lineHeight);

            int mouseX = event.getX() +
                owner.horizontalScroll.getValue();

            // The word is selected on the row where the press happened.
            selEndLine = selStartLine = dragStartLine;

            if (selStartLine >= lines.size() ||
                selStartLine < 0)
                return;

            String line = null;

            int delta;
            int charDepth = 0;
            int x = margin;
            int charWidth;

            line = (String)lines.elementAt(selStartLine);

            delta = 0;
            selStartChar = 0;
            selStartX = margin;
            // Each space passed moves the start to just after it, e.g. in "ab cd" with the mouse
            // on 'd' the start becomes index 3.
            while (x < mouseX && charDepth < line.length())
            {
                char ch = line.charAt(charDepth);

                if (ch == colorMarker &&
                    line.charAt(charDepth + 4) == colorMarker)
                {
                    charDepth += 4;
                    delta -= 5;
                }

                else
                {
                    charWidth = owner.metrics.charWidth(ch);

                    if (charWidth > 0)
                    {
                        x += charWidth;
                    }

                    else
                        --delta;

                    // A zero-width space still moves the start, with delta already lowered for it.
                    if (ch == ' ')
                    {
                        selStartChar = charDepth + 1 + delta;
                        selStartX = x;
                    }
                }
                charDepth++;

            }

            // Clicking past the end of the line selects the last word.
            if (charDepth >= line.length())
            {
                // clicked past the end: select the last word
                char ch;
                charDepth--;
                selEndX = x;
                selEndChar = charDepth + delta + 1;

                // Walks left from the last character to the nearest space, taking each width off
                // x, so that x ends at the start of the last word.
                while (charDepth >= 0 &&
                       (ch = line.charAt(charDepth)) != ' ')
                {
                    if (ch == colorMarker &&
                        line.charAt(charDepth - 4) == colorMarker)
                        charDepth -= 4;

                    else
                        x -= owner.metrics.charWidth
                            (line.charAt(charDepth));

                    charDepth--;
                }

                for (int i = charDepth - 1; i > 0; i--)
                {
                    if ((ch = line.charAt(i)) == colorMarker &&
                        line.charAt(i - 4) == colorMarker)
                        charDepth -= 5;
                }

                selStartX = x;
                selStartChar = charDepth + 1;

            }

            else
            {
                char ch;
                // Otherwise the walk continues right to the next space, adding widths, and that
                // point becomes the end.
                while (charDepth < line.length() &&
                       (ch = line.charAt(charDepth)) != ' ')
                {
                    if (ch == colorMarker &&
                        line.charAt(charDepth + 4) == colorMarker)
                    {
                        charDepth += 4;
                        delta -= 5;
                    }

                    else
                    {
                        charWidth = owner.metrics.charWidth
                            (line.charAt(charDepth));

                        if (charWidth > 0)
                            x += charWidth;

                        else
                            --delta;

                    }

                    charDepth++;
                }

                selEndX = x;
                selEndChar = charDepth + delta;
            }
        }

        // The link is opened only if mouseMoved had set the hand cursor, and is passed to
        // IRC.showFile.
        String url = getUrlAt(event);
        if (url != null && url.regionMatches(true, 0, "http://", 0, 7) &&
            getCursor().getType() == Cursor.HAND_CURSOR)
            IRC.showFile(url);
        paint(getGraphics());

        // Every release passes the current selection to the owner, an empty string when nothing is
        // selected.
        owner.copy(getSelectedText());
        return;
    }

    /**
     * Selects text in a line by feeding this view a synthetic press and drag; text must be upper
     * case, because only the line is upper-cased before the search.
     */
    protected void selectText(int line, String text)
    {
        int selStartX = 0;
        int selEndX = 0;
        int selectionY;
        int totalVisibleLines;

        // Counts rows from the bottom of the view to the target line, capped at one more than
        // visibleLines.
        if (owner.lines.size() < visibleLines)
            totalVisibleLines = visibleLines - line + 1;
        else
        {
            totalVisibleLines = owner.lines.size() - line + 1;
            if (totalVisibleLines > visibleLines)
                totalVisibleLines = visibleLines + 1;
        }

        // Middle of that row measured up from the bottom, e.g. viewHeight 200, 6 rows, lineHeight
        // 14: 200 - 77 - 3 = 120.
        selectionY = viewHeight - (int)(lineHeight * (totalVisibleLines - 0.5))
            - bottomMargin;

        String lineString = (String)owner.lines.elementAt(line);
        String upperLine = lineString.toUpperCase();
        // Without a match, nothing is selected or changed.
        int pos = upperLine.indexOf(text);
        if (pos >= 0)
        {
            // The x range is the width of the text before the match plus the margin, up to the end
            // of the match.
            selStartX = owner.stringWidth(lineString.substring(0, pos)) +
                margin;
            selEndX = selStartX +
                owner.stringWidth(lineString.substring(pos, pos + text.length()));
        }
        else
            return;

        // simulate a press and a drag over the found text
        mousePressed
            (new MouseEvent(this, MouseEvent.MOUSE_PRESSED, 0, 0,
                            selStartX, selectionY, 1, false));
        // selecting stays true after this call, so the next mouseReleased also runs word
        // selection.
        selecting = true;
        mouseDragged
            (new MouseEvent(this, MouseEvent.MOUSE_RELEASED, 0, 0,
                            selEndX, selectionY, 2, false));
    }

    /**
     * Key presses act on the owner's unquoted selection; every other event passes to
     * super.processEvent, which keeps the mouse listeners working.
     */
    public void processEvent(AWTEvent event)
    {
        IrcConnection connection = owner.connection;

        switch (event.getID())
        {
            // 'c' copies the selected nickname to the input field,
            // any other key looks it up
            case KeyEvent.KEY_PRESSED:
            {
                String currentNick = owner.getUnquotedSelection();
                // With needsLookup false, 'c' copies the selection into the frame's input field;
                // it returns either way, so the key never reaches super.processEvent.
                if (((KeyEvent)event).getKeyChar() == 'c')
                {
                    if (! owner.needsLookup)
                        owner.frame.inputField.setText(currentNick);
                    // Any other key sends a whois request for the selected nickname and shows the
                    // info window, reusing it when one exists.
                    return;
                }
                // An empty selection sends nothing and falls through to super.processEvent.
                if (currentNick.length() <= 0)
                    break;
                if (connection.whoisWindow != null)
                {
                    connection.whoisWindow.nicknameField.setText("Wait ...");
                    connection.whoisWindow.realNameField.setText("");
                    connection.whoisWindow.fromHostField.setText("");
                    connection.whoisWindow.serverField.setText("");
                    connection.whoisWindow.emailField.setText("");
                    connection.whoisWindow.idleValueLabel.setText("");
                    // An existing window's fields are reset to a waiting state before the new
                    // reply arrives.
                    int items = connection.whoisWindow.roomList.getItemCount();
                    if (items > 0)
                        connection.whoisWindow.roomList.removeAll();
                    connection.whoisWindow.setTitle(currentNick + "'s Personal Info");
                }
                else
                {
                    connection.whoisWindow = new UserInfoWindow
                        (connection, currentNick, currentNick + "'s Personal Info");
                }
                // The request is written as a raw text line to the connection's output.
                connection.out.println("whois " + currentNick);
                connection.whoisWindow.requestFocus();
                connection.whoisWindow.show();
                break;
            }
            default:
                break;
        }
        // Reached for every event except the 'c' key.
        super.processEvent(event);
    }

    public void mouseClicked(MouseEvent event) {}
    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}

    /**
     * Resetting dragStartLine too means a later drag has no valid start row; pixel and character
     * fields keep their old values but are ignored while the line fields are -1.
     */
    public void clearSelection()
    {
        dragStartLine = selStartLine = selEndLine = -1;
    }

}
