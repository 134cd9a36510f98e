package app;

import java.awt.Image;
import java.util.StringTokenizer;

class Emoticon {
    String code;
    String tooltip;
    String imageName;
    boolean textOnly;
    boolean enabled;
    Image image;
    int delay;

    public Emoticon(String line) {
	StringTokenizer tokenizer = new StringTokenizer(line, "|");
	
	// The tokenizer skips the leading '|', so "|25" gives delay 25 and a bare "|" gives 10. A
	// non-numeric value throws NumberFormatException.
	if ((line.length() > 0) && (line.charAt(0) == '|')) {	// A line starting with '|' only carries a delay value.
	    if (tokenizer.hasMoreTokens())
		delay = Integer.parseInt(tokenizer.nextToken());
	    else
		delay = 10;
	} else {
	    // Form is image|code|tooltip. Empty fields are skipped, so "a||b" makes "b" the code.
	    // Missing fields become "None", except a missing code, which stays null.
	    if (tokenizer.hasMoreTokens())
		imageName = tokenizer.nextToken();
	    else
		imageName = "None";
	    if (tokenizer.hasMoreTokens())
		code = tokenizer.nextToken();
	    else
		code = null;
	    if (tokenizer.hasMoreTokens())
		tooltip = tokenizer.nextToken();
	    else
		tooltip = "None";
	    delay = 0;
	}
	enabled = true;
    }

    public Emoticon(Image image, String savedName) {
	this.image = image;
	imageName = savedName;
	textOnly = false;
	enabled = true;
	delay = 0;
    }

    public int getDelay() {
	return delay;
    }
    
    public void setDelay(int delay) {
	this.delay = delay;
    }
}
