/*
 * Draws a horizontal strip of fixed-size image buttons and gap separators on an off-screen buffer,
 * tracks the hovered and pressed item, and passes a clicked item's code to the handler. Items are
 * kept left to right in order; an item whose delay is non-zero is a gap of that many pixels.
 * indexAt maps a mouse point to an item and records its left edge in hitOffset, which paint and
 * drawHoverLabel reuse, so mouse moves must come before either draws a highlight. notifyPending
 * makes the next paint call back the handler's drawInto.
 */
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
import java.util.Vector;

public class Toolbar extends Canvas implements MouseListener, MouseMotionListener
{
  /**
   * Emoticon entries, drawn and hit-tested from x = 0 in this order.
   */
  Vector                items;
  int                   hoverIndex = -1;
  int                   clickMode = 1;

  boolean               notifyPending = false;
  /**
   * 1 while the mouse button is held, which makes paint draw the hovered item sunken.
   */
  int                   pressState;
  /**
   * Toggled by presses: pressing the same hovered item twice clears it back to -1.
   */
  int                   pressedIndex = -1;
  boolean               doubleClicked = false;  

  /**
   * Left x of the item found by the last successful indexAt call.
   */
  private int           hitOffset;
  private int           buttonSize;
  Color                 fillColor = Color.white;

  private Closable      handler;
  Dimension             canvasSize;
  Image                 buffer;
  Graphics              bufferGraphics;


  public Toolbar(Closable handler)   
  {
    this.handler = handler;
    init();
  }
  
  
  /**
   * The path is relative to the working directory, and each non-blank line is one item spec. The
   * MediaTracker makes the constructor wait for every image before the first repaint.
   */
  public Toolbar(Closable handler, String resourcefile)   
  {
    this.handler = handler;
    init();

    String separator = System.getProperty("file.separator");
    String workdir = System.getProperty("user.dir") + separator;
    BufferedReader in;

    try {
      in = new BufferedReader(new InputStreamReader
                                (new FileInputStream(workdir + resourcefile)));
    } catch (Exception e) { System.out.println("Can't open toolbar resource file."); return; }

    MediaTracker tracker = new MediaTracker(this);
    String line = null;
    
    try {
      while (in.ready()) {
        line = null;
        try { line = in.readLine().trim(); } catch (Exception ioe) {}
        if (line.length() == 0) continue;

        Emoticon one = new Emoticon(line);
        try { if (one.imageName != null) one.image=getToolkit().getImage(one.imageName); }
        catch (Exception e) { System.out.println("Toolbar.java Exception: " + e);
                              one.image = null; }
        tracker.addImage(one.image, 0);
        items.addElement(one);
      }
      in.close();
    } catch (Exception e) { System.out.println("Error when loading the image resource file:" + e); }

    try { tracker.waitForAll(); } catch (Exception e) {}
    repaint();
  }

  
  private void init()
  {
    addMouseListener(this);
    addMouseMotionListener(this);
    items = new Vector(5);
    // Square button edge in pixels; setButtonSize changes it and resizes the canvas.
    buttonSize = 32;
  }
  
  
  private void createBuffer()   
  {
    canvasSize = getSize();
    
    // createImage cannot make a zero-sized image, so a 1x1 buffer stands in until the canvas has a
    // real size.
    if (canvasSize.width == 0 || canvasSize.height == 0)
      buffer = createImage(1,1);    else
      buffer = createImage (canvasSize.width, canvasSize.height);
      
    if (buffer != null) bufferGraphics = buffer.getGraphics();
  }
  
  
  /**
   * These images load in the background with no wait, so paint shows a placeholder until an image
   * reports a width.
   */
  public void addItem(String spec)   
  {
    Emoticon one = new Emoticon(spec);
    try { if (one.imageName != null) one.image=getToolkit().getImage(one.imageName); }
    catch (Exception e) { System.out.println("Toolbar.java Exception: " + e);
                          one.image = null; }
    items.addElement(one);
  }
  
  
  public void addSeparator (int width)   
  {
    // The spec is "|" followed by the width, e.g. addSeparator(8) adds "|8".
    items.addElement(new Emoticon("|" + width));
  }
  
  
  public void update(Graphics g)   
  {
    // Skips the default background clear, since paint fills the whole buffer anyway, which avoids
    // flicker.
    paint(g);
  }
  
  
  public void paint(Graphics g)   
  {
    int w = getSize().width, h = getSize().height, x = 0;
    Emoticon e = null;
    if ((buffer == null) || (canvasSize.width != getSize().width) ||
        (canvasSize.height != getSize().height)) createBuffer();
    if (bufferGraphics == null) return;
    bufferGraphics.setColor(Color.lightGray);
    bufferGraphics.fillRect(0,0,w,h);
    if (items == null) return;

    for (int i=0; i< items.size(); i++)   
    {
      e = (Emoticon) items.elementAt(i);
      // items with a width are separators and only take up space
      if (e.delay != 0)   
      {
        x += e.delay;
        continue;
      }
      
      // An image without a known width yet is drawn as a yellow box crossed in red.
      if ((e.image != null) && (e.image.getWidth(this) > 0)) bufferGraphics.drawImage(e.image, x, 1, buttonSize, buttonSize, this);    else
      {
        bufferGraphics.setColor(Color.yellow);
        bufferGraphics.fill3DRect(x, 1, buttonSize, buttonSize, true);
        bufferGraphics.setColor(Color.red);
        bufferGraphics.drawLine(x, 0, x+buttonSize-2, buttonSize-2);
        bufferGraphics.drawLine(x+buttonSize-2, 0, x, buttonSize-2);
      }
      
      // White top and left edges with dark bottom and right edges give a raised look.
      bufferGraphics.setColor(Color.white);
      bufferGraphics.drawLine(x+1, 1, x+buttonSize-1, 1);
      bufferGraphics.drawLine(x+1, 1, x+1, buttonSize-1);
      bufferGraphics.setColor(Color.darkGray);
      bufferGraphics.drawLine(x+buttonSize, 1, x+buttonSize, buttonSize);
      bufferGraphics.drawLine(x, buttonSize, x+buttonSize, buttonSize);
      x += buttonSize;
    }
    
    if (hoverIndex >= 0) e = (Emoticon) items.elementAt(hoverIndex);
    if (notifyPending)   
    {
      // The handler draws over the finished buffer before it is copied to the screen.
      handler.drawInto(this);
      notifyPending = false;
    }    
    
    if (hoverIndex >= 0 && e != null && e.delay == 0)   
    {
      // A held button is redrawn one pixel up-left with inverted edges, so it looks pressed in.
      if (pressState == 1)   
      {
        if (e.image != null) bufferGraphics.drawImage(e.image, hitOffset-1, -1, buttonSize, buttonSize, Color.white, this);
        bufferGraphics.setColor(Color.darkGray);
        bufferGraphics.drawLine(hitOffset+1, 1, hitOffset+buttonSize-1, 1);
        bufferGraphics.drawLine(hitOffset+1, 1, hitOffset+1, buttonSize-1);
        bufferGraphics.drawLine(hitOffset, 0, hitOffset+buttonSize, 0);
        bufferGraphics.drawLine(hitOffset, 0, hitOffset, buttonSize);
        bufferGraphics.setColor(Color.white);
        bufferGraphics.drawLine(hitOffset+buttonSize-1, 1, hitOffset+buttonSize, buttonSize);
        bufferGraphics.drawLine(hitOffset+1, buttonSize, hitOffset+buttonSize, buttonSize);
        bufferGraphics.drawLine(hitOffset+buttonSize, 1, hitOffset+buttonSize, buttonSize);
        bufferGraphics.drawLine(hitOffset+1, buttonSize, hitOffset+buttonSize, buttonSize);
      }          
    }
    
    if (buffer != null) g.drawImage(buffer,0,0,this);

  }
  
  
  public void drawHoverLabel(Graphics g, int xoff, int yoff)   
  {
    Emoticon e = null;
    if (hoverIndex >= 0)   
    {
      e = (Emoticon) items.elementAt(hoverIndex);
      if (e.delay > 0) return;
      Font font = new Font ("Helvetica", Font.PLAIN, 12);
      FontMetrics fm = getFontMetrics (font);
      int h = fm.getHeight();
      // The label box is 2 px wider on each side than the text and starts at the hovered item's
      // left edge plus the caller's offset.
      int w = fm.stringWidth (e.tooltip);
      g.setColor (fillColor);
      g.setFont (font);
      g.fillRect (xoff+hitOffset, yoff, w+4, h);
      g.setColor (Color.black);
      g.drawRect (xoff+hitOffset, yoff, w+4, h);
      g.drawString (e.tooltip, xoff+hitOffset+2, yoff+h-3);
    }    
  }
  
  
  public void mouseReleased(MouseEvent me)   
  {
    if (me.isMetaDown()) return;
    int index = -1;
    pressState = 0;
    // A release only counts when it lands on the item still hovered; the release that ends a
    // double click just clears that flag.
    if ((index = indexAt(me.getX(), me.getY())) >= 0 && index == hoverIndex)   
    {    
      if (doubleClicked)   
      {
        doubleClicked = false;
        return;
      }
      notifyPending = false;
      repaint();
    }
  }
  
  
  public void mousePressed(MouseEvent me)   
  {
    if (me.isMetaDown()) return;
    boolean b = false;

    if (hoverIndex >= 0)   
    {
      b = hoverIndex == pressedIndex;
      if (b) pressedIndex = -1;
      else   pressedIndex = hoverIndex;
    }
    if (me.getClickCount() == 2) doubleClicked = true;
    pressState = 1;
    notifyPending = false;
    repaint();
  }
  
  
  public void mouseDragged(MouseEvent me)    { }
  
  
  public void mouseMoved(MouseEvent me)   
  {
    int ind = -1;
    if ((ind = indexAt(me.getX(), me.getY())) >= 0)   
    { 
      if (hoverIndex != ind)   
      {
        hoverIndex = ind;
        notifyPending = true;
      }
    }    else   
    {
      hoverIndex = -1;
      notifyPending = true;
    }
    repaint();
  }
  
  
  public void mouseEntered(MouseEvent me)    { }
  
  
  /**
   * A right (meta) click is ignored; any other click sends the hovered item's code, separators
   * included.
   */
  public void mouseClicked(MouseEvent me)   
  {
    if (me.isMetaDown()) return;
    Emoticon e = null;
    if (hoverIndex >= 0)  
    {
      e = (Emoticon) items.elementAt(hoverIndex);
      handler.onMenuCommand(e.code);
    }
  }
  
  
  
  public void mouseExited(MouseEvent me)   
  {
    hoverIndex = -1;
    // Clearing the hover and calling the handler lets it remove anything it drew for the old item.
    handler.drawInto(this);
    repaint();
  }
  
  
  public int indexAt(int x, int y)   
  {
    int endX = 0, startX = 0;
    Emoticon e = null;

    for (int i=0; i < items.size(); i++)   
    {
      e = (Emoticon) items.elementAt(i);
      if (e.delay == 0) endX += buttonSize;
      else              endX += e.delay;
      // Bounds are strict; with 32 px buttons and items [button, gap 8, button], x = 45 hits index
      // 2 with hitOffset 40, while x = 32 or y = 0 hits nothing.
      if (y > 0 && y < buttonSize && x > startX && x < endX)   
      {
        hitOffset = startX;
        return i;
      }
      startX = endX;
    }
    return -1;
  }
  
  
  public void setButtonSize(int size)   
  {
    buttonSize = size;
    setSize(getPreferredSize());
    repaint();
  }
  
  
  public Dimension getPreferredSize()   
  {
    Emoticon e = null;
    int w = 0;
    for (int i = 0; i < items.size(); i++)   
    {
      e = (Emoticon) items.elementAt(i);
      if (e.delay == 0) w += buttonSize;
      else              w += e.delay;
    }
    // One extra pixel of height, because buttons are drawn from y = 1.
    return new Dimension(w,buttonSize + 1);
  }
  
  
  public void setFillColor(Color clr)   
  {
    // Background of the hover label drawn by drawHoverLabel.
    fillColor = clr;
  }
  
}
