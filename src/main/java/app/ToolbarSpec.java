/*
 * Splits a "|"-separated spec into name, tooltip and command; StringTokenizer skips empty fields,
 * so later fields shift left; a missing name stays null, others become "None".
 */
package app;

import java.awt.Image;
import java.util.StringTokenizer;

class ToolbarSpec
{
  String      name, command, tooltip;
  boolean     pressed;
  Image       image;


  // spec format: name|tooltip|command
  public ToolbarSpec (String cmdspec)
  {
    StringTokenizer st = new StringTokenizer(cmdspec, "|");

    if (st.hasMoreTokens()) name     = st.nextToken(); else name     = null;
    if (st.hasMoreTokens()) tooltip  = st.nextToken(); else tooltip  = "None";
    if (st.hasMoreTokens()) command  = st.nextToken(); else command  = "None";
    
    pressed = false;
    image = null;
  }
  
}
