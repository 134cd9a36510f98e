package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

class ShortcutCanvas extends Canvas implements MouseListener, MouseMotionListener {


    ShortcutFrame p;
    IrcConnection connection;
    java.util.Vector // of IconEntries
                   shortcuts; 

    int hoverIndex = -1, columns = 1;
    boolean showTooltip = false;
    int pressState;
    Dimension size;
    Image buffer;
    Graphics bufferGraphics;

    public ShortcutCanvas(ShortcutFrame p) {
        addMouseListener(this);
        addMouseMotionListener(this);
        this.p = p;
        this.connection = p.owner;

        // Open the shortcut file
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                 new InputStreamReader(
                 new FileInputStream(IRC.installPath + "gif/shortcut")));
        } catch (Exception e) {
            System.out.println("Can't open shortcut file");
        }

        shortcuts = new java.util.Vector(16);
        MediaTracker tracker = new MediaTracker(this);
        String line;

        IconEntry ie = null;

        // Read the shortcut file
        try {
        while (in.ready()) {
            line = in.readLine().trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.charAt(0) == ';' || line.startsWith("//")) {
                String s = "";

                int start;
                if ((start = line.indexOf("label")) >= 0) {
                    int i;
                    if ((i = line.indexOf(':', start + 5)) >= 0) {
                        s = line.substring(i + 1).trim();
                    }
                    if (s.length() > 0) {
                        p.titleLabel.setText(s);
                    }
                    continue;
                }

                if ((start = line.indexOf("checkbox")) >= 0) {
                    int radioType = 1;
                    if (line.charAt(start + 8) == '2') {
                        radioType = 2;
                    }
                    int i;
                    if ((i = line.indexOf(':', start + 8)) >= 0) {
                        s = line.substring(i + 1).trim();
                    }
                    if (s.length() > 0) {
                        if (radioType == 1) {
                            p.instantRadio.setLabel(s);
                        } else {
                            p.prepareRadio.setLabel(s);
                        }
                    }
                }

            } else {
                ie = new IconEntry(line);
         
                try {
                    ie.image = this.getToolkit().
                    getImage(IRC.installPath + "gif/" + ie.iconPath);
                } catch (Exception e) {
                    System.out.println("IRCShort.java Exception: " + e);
                    ie.image = null;
                }
                tracker.addImage(ie.image, 0);
                shortcuts.addElement(ie);
            }
        }
        in.close();
        } catch (Exception e) {
            System.out.println("Error when loading the shortcut file");
            try { in.close(); } catch (Exception e2) { }
        }
        
        try {
            tracker.waitForAll(5000);
        } catch (Exception e) {
        }
        createBuffer();            
    }

    public void createBuffer() {
        size = getSize();
        buffer = createImage(size.width, size.height);
        if (buffer != null)
            bufferGraphics = buffer.getGraphics();
    }

    public void update(Graphics g) {
        if (buffer == null || size.width != getSize().width 
                || size.height != getSize().height) {
            createBuffer();
        }

        paint(g);
    }

    public void paint(Graphics g) {
        int width = getSize().width;
        int height = getSize().height;
        int index, cellSize = 40, width_display, row = 0;
        int column = 0;
        IconEntry ie;
        
        //NOTE: bufferGraphics is controlled by createBuffer()
        if (bufferGraphics == null) {
            return; 
        }

        bufferGraphics.clearRect(0, 0, width, height);
        if (shortcuts == null) {
            return;
        }
        if (width > 400) {
            cellSize += 10;
        } else if (width < 200) {
            cellSize -= 10;
        }

        width_display = width;
        bufferGraphics.setColor(Color.white);

        for (index = 0; index < shortcuts.size(); index++) {
            ie = (IconEntry) shortcuts.elementAt(index);
            if (ie.image != null && ie.image.getWidth(this) > 0) { 
                bufferGraphics.drawImage(ie.image, 
                column * cellSize, row * cellSize, cellSize, cellSize, this);
            } else {
                // Replace the broken image icon
                bufferGraphics.setColor(Color.yellow); 
                bufferGraphics.fill3DRect(column * cellSize, row * cellSize,
                                          cellSize, cellSize, true);
                bufferGraphics.setColor(Color.red); 
                bufferGraphics.drawLine(column * cellSize, row * cellSize,
                (column + 1) * cellSize - 2, (row + 1) * cellSize - 2);
                bufferGraphics.drawLine((column + 1) * cellSize, row * cellSize, 
                column * cellSize - 2, (row + 1) * cellSize - 2);
            }

            column++;
            if ((column + 1) * cellSize > width_display) {
                row++;
                columns = column;
                column = 0;
            }
        }

        if (columns == 0) {
            columns = column;
        }

        if (hoverIndex < shortcuts.size() && hoverIndex >= 0) {
            row = hoverIndex / columns;
            width_display = hoverIndex % columns;
            ie = (IconEntry) shortcuts.elementAt(hoverIndex);

            if (showTooltip) {
                Font font = new Font("Courier", 0, 12);
                FontMetrics fontMetrics = this.getFontMetrics(font);
                int fontHeight = fontMetrics.getHeight();
                int fontWidth = fontMetrics.stringWidth(ie.tooltip);
                int localwidth = 0;
                if ((width_display * cellSize + fontWidth + 6) > width) {
                    localwidth = width - (width_display * cellSize 
                    + fontWidth + 6);
                }

                bufferGraphics.setColor(Color.white);
                bufferGraphics.setFont(font);
                bufferGraphics.fillRect(width_display * cellSize + 
                localwidth, (row + 1) * cellSize, fontWidth + 4, fontHeight);
                bufferGraphics.setColor(Color.black);
                bufferGraphics.drawRect(width_display * cellSize + 
                localwidth, (row + 1) * cellSize, fontWidth + 4, fontHeight);

                bufferGraphics.drawString(ie.tooltip, 
                width_display * cellSize + 2 +localwidth, 
                (row + 1) * cellSize + fontHeight - 3);
            }
            if (pressState == 1) {
                bufferGraphics.drawImage(ie.image, width_display * cellSize, 
                row * cellSize, cellSize, cellSize, Color.white, this);
                bufferGraphics.setColor(Color.black);
                bufferGraphics.drawRect(width_display * cellSize, row * cellSize, 
                cellSize - 1, cellSize - 1);
                bufferGraphics.setColor(Color.darkGray);
                bufferGraphics.drawLine(width_display * cellSize + 1, 
                row * cellSize + 1, (width_display + 1) * cellSize - 2, row * cellSize + 1);
                bufferGraphics.drawLine(width_display * cellSize + 1, 
                row * cellSize + 1, width_display * cellSize + 1, (row + 1) * cellSize - 2);
                bufferGraphics.setColor(Color.white);
                bufferGraphics.drawLine((width_display + 1) * cellSize - 2, 
                row * cellSize + 1, (width_display + 1) * cellSize - 2, (row + 1) * cellSize - 2);
                bufferGraphics.drawLine(width_display * cellSize + 1, 
                (row + 1) * cellSize - 2, (width_display + 1) * cellSize - 2, (row + 1) * cellSize - 2);
            } else if (pressState == 2) {
                bufferGraphics.drawImage(ie.image, width_display * cellSize + 1, 
                row * cellSize + 1, cellSize, cellSize, Color.white, this);
                bufferGraphics.setColor(Color.black);
                bufferGraphics.drawRect(width_display * cellSize, row * 
                cellSize, cellSize - 1, cellSize - 1);
                bufferGraphics.setColor(Color.white);
                bufferGraphics.drawLine(width_display * cellSize + 1, row * 
                cellSize + 1, (width_display + 1) * cellSize - 2, row * cellSize + 1);
                bufferGraphics.drawLine(width_display * cellSize + 1, row * 
                cellSize + 1, width_display * cellSize + 1, (row + 1) * cellSize - 2);
                bufferGraphics.setColor(Color.darkGray);
                bufferGraphics.drawLine((width_display + 1) * cellSize - 2, 
                row * cellSize + 1, (width_display + 1) * cellSize - 2, (row + 1) * cellSize - 2);
                bufferGraphics.drawLine(width_display * cellSize + 1, (row + 1) * 
                cellSize - 2, (width_display + 1) * cellSize - 2, (row + 1) * cellSize - 2);
            }
            pressState = 0;
        }
        columns = 0;
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, this);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
        hoverIndex = -1; 
        repaint();
    }
    public void mousePressed(MouseEvent e) {
        pressState = 1; 
        showTooltip = false; 
        repaint();
    }
    public void mouseReleased(MouseEvent e) {
        int hitIndex = -1;
        if ((hitIndex = indexAt(e.getX(), e.getY())) >= 0 && hitIndex == hoverIndex) {
            IconEntry ie = (IconEntry) shortcuts.elementAt(hoverIndex);
            int index = p.roomList.getSelectedIndex();
            if (index < 0) {
               p.roomList.select(0);
               index = 0;
            }
            String room = index < p.roomList.getItemCount() ? p.roomList.getItem(index).trim() : "";

            if (room.length() > 0) {
                int target = p.owner.findRoom(room);
                if (target < 0) {
                    p.roomList.delItem(index); 
                    return;
                }
                String action = replaceAll(ie.label, "$me", connection.nick);
                if (ie.label.indexOf("$#") >= 0) {
                    String member = connection.rooms[target].audienceList.getSelectedNicks();
                    if (member.trim().length() == 0) {
                        member = "all";
                    }
                    action = replaceAll(action, "$#", member);
                }
                if (p.viewGroup.getSelectedCheckbox() == p.instantRadio) {
                    connection.out.println("privmsg " + room + " :" 
                                              + "\u0001ACTION " + action + "\u0001");
                    connection.rooms[target].transcript.appendText("* " 
                           + connection.nick + " " + action + "\n");
                } else  {
                    connection.rooms[target].inputField.setText("/me " + action);
                }
                showTooltip = false; 
                repaint(); 
                pressState = 2;
            }
        }
    }

	public void mouseDragged(MouseEvent e) {
        return;    
    }

    public void mouseMoved(MouseEvent e) {
        int index = -1;
        if ((index = indexAt(e.getX(), e.getY())) >= 0) {
            if (hoverIndex != index) {
                hoverIndex = index; showTooltip = true;
            }
        } else {
            hoverIndex = -1; 
            showTooltip = false;
        }
        repaint();
    }

    public int indexAt(int x, int y) {
        int width = getSize().width;
        int height = getSize().height;
        int index, column=40, row, cellSize = 40;

        if (width > 400) {
            cellSize += 10;
        } else if (width < 200) {
            cellSize -= 10;
        }

        row = y / cellSize;
        column = x / cellSize;

        if (x < 0 || y < 0) {
            return - 1;
        }

        if ((column + 1) * cellSize > width) {
            return - 1;
        }
        index = row * (width / cellSize) + column;
        if (index >= shortcuts.size()) {
            return - 1;
        }

        return index;
    }


    public String replaceAll(String res, String from, String to) {
        if (res == null) {
            return null;
        }
        StringBuffer b = new StringBuffer("");
        int i, start = 0, strIndex;
        for (i = 0 ; (strIndex = res.indexOf(from, start)) >= 0 ; ) {
            b.append(res.substring(start, strIndex));
            b.append(to);
            start = strIndex + from.length();
        }
        if (start < res.length()) {
            b.append(res.substring(start));
        }
        return b.toString();
    }

}
