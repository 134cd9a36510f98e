/*
 * Draws a transfer's progress as a pie filled clockwise from twelve o'clock, next to text lines
 * for total bytes, elapsed time, estimated time left and bytes done. Everything is painted into an
 * off-screen image, which is then copied to the canvas. Callers set the total and call reset
 * before sending progress; setProgress stores the byte count and angle and then requests a
 * repaint. Elapsed time and the estimate are measured up to the last progress update, and the
 * estimate is recomputed only on every eleventh paint.
 */
package app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;

/**
 * Canvas showing the progress of a transfer.
 */

public class ProgressCanvas extends Canvas
{
   int angle;

   Image buffer;

   Graphics bufferGraphics;

   long total, done;

   String label;

   long startTime, lastUpdate;

   private long lastSampleTime;

   final int bufferSize = 512;

   int refreshCountdown; // countdown until timeLeft recomputed

   String timeLeftText; /* last computed time-left text */

   public ProgressCanvas (String label)
   {
      super ();
      this.label = label;
   }

   public void initBuffer ()
   {
      if (buffer != null)
         buffer = null;

      buffer = createImage (400, 200);

      if (buffer != null)
         bufferGraphics = buffer.getGraphics ();
      else
         System.out.println ("null Image");
   }

   public void setProgress (int prog)
   {
      done = prog;
      if (total > 0)
         angle = (int) (done * 100 / total * 360) / 100;
      lastUpdate = new Date ().getTime ();
      repaint ();
   }

   public void reset ()
   {
      startTime = new Date ().getTime ();
      lastUpdate = startTime;
      lastSampleTime = startTime;
      refreshCountdown = 10; /* recompute timeLeft every 10 cycles */
      timeLeftText = ""; /* clear timeLeft until it is recomputed */
   }

   public void setTotal (int total)
   {
      this.total = total;
   }

   public void update (Graphics g)
   {
      paint (g);
   }

   public void paint (Graphics g)
   {
      if (buffer == null)
         initBuffer ();
      int size = 100;
      int startx = 40, starty = 20;

      bufferGraphics.clearRect (0, 0, getSize ().width, getSize ().height);

      bufferGraphics.setColor (Color.black);
      bufferGraphics.drawOval (startx, starty, size, size);
      bufferGraphics.setColor (Color.blue);
      bufferGraphics.fillArc (startx, starty, size, size, 90, -angle);
      bufferGraphics.setColor (Color.black);
      bufferGraphics.drawString ("Total: " + total + " (bytes)", startx + size + 10, starty + 20);
      // The time comes from the last setProgress call, so elapsed time and the estimate stop
      // moving when updates stop.
      long timeNow = lastUpdate;

      bufferGraphics.drawString ("Time elasped: " + formatTime ((timeNow - startTime) / 1000), startx + size + 10, starty + 40);
      if (total == done)
         refreshCountdown = 0; /* force refresh information on next cycle (last) */
      bufferGraphics.drawString (timeLeftString (timeNow), startx + size + 10, starty + 60);
      if (total != 0)
         bufferGraphics.drawString (label + ": " + done + " (bytes)" + " (" + done * 100 / total + "%)", startx + size + 10, starty + 80);
      else
         bufferGraphics.drawString (label + ": " + done + " (bytes)", startx + size + 10, starty + 80);
      g.drawImage (buffer, 0, 0, this);
   }

   public static String formatTime (long sec)
   {
      // For example, 3725 seconds gives 1:02:05; minutes and seconds are padded to two digits, and
      // hours are not padded.
      int hours = (int) (sec / 3600);
      int minutes = (int) (sec % 3600 / 60);
      int seconds = (int) (sec % 3600 % 60);
      StringBuffer sb = new StringBuffer (hours + ":");

      if (minutes < 10)
         sb.append ("0");
      sb.append (minutes + ":");

      if (seconds < 10)
         sb.append ("0");
      sb.append (String.valueOf (seconds));
      return sb.toString ();
   }

   private String timeLeftString (long timeNow)
   {
      // After reset, the first ten calls return the cached empty text, and the eleventh computes a
      // new estimate.
      if (refreshCountdown > 0) /* time to recompute? */
      {
         --refreshCountdown;
         return timeLeftText;
      }

      refreshCountdown = 10; /* 10 cycles until time to recompute again */
      // A repeated timestamp would divide by zero, so this cycle shows no estimate.
      if (timeNow == lastSampleTime)
         return "";
      // Assumes 512 bytes per cycle over ten cycles: 1000 ms since the last sample gives 5120
      // bytes/s, and 51200 bytes left then shows 0:00:10.
      long bytesPerSecond = (bufferSize * 10 * 1000) / (timeNow - lastSampleTime);
      lastSampleTime = timeNow;
      if (bytesPerSecond == 0)
         return "";
      long timeLeft = (total - done) / bytesPerSecond;
      timeLeftText = "Time left: " + formatTime (timeLeft);
      return timeLeftText;
   }
}
