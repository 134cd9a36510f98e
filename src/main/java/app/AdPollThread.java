/*
 * Runs a low-priority loop that fetches the ad poll URL every pollMinutes minutes and adds each
 * line of the reply to the topic bar of every open room. It pauses five seconds between lines.
 */
package app;

import java.util.StringTokenizer;

// Periodically fetches the ad poll URL and shows each line in the rooms' topic bars.
public class AdPollThread extends Thread {
    IrcConnection client;
    int intervalMillis;
    
    public AdPollThread(IrcConnection client) {
	this.client = client;
	// The interval is computed once from client.pollMinutes, so later changes to it have no
	// effect. For example, 2 minutes gives 120000 ms.
	intervalMillis = 60000 * client.pollMinutes;
    }

    public void run() {
	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	while (true) {
	    pollAds();
	    
	    try {
		// The sleep starts after pollAds returns, so a full cycle lasts the interval plus five
		// seconds for each ad line.
		Thread.sleep(intervalMillis);
	    } catch (Exception e) {
		System.out.println(new StringBuffer("Auto poll thread sleep exception:").append(e).toString());
	    }
	}
    }

    /**
     * Returns false only when the fetch yields null. An empty URL skips the fetch and still
     * returns true.
     */
    public boolean pollAds() {
	String adline = null;

	if (client.adPollUrl.length() > 0) { 
	    String content = AdEditor.fetchUrlContent(client.adPollUrl);
	    if (content == null) {
		System.out.println("Error when accessing the ad poll URL.");
		return false;
	    }
	    StringTokenizer tokenizer = new StringTokenizer(content, "\n");
	    while (tokenizer.hasMoreTokens()) {
		adline = tokenizer.nextToken().trim();
		// Only slots 0 to 9 of client.rooms are visited, and empty slots are skipped.
		for (int i = 0; i < 10; i++)
		    if (client.rooms[i] != null)
			client.rooms[i].topicBar.addItem(adline);

		try {
		    Thread.sleep(5000);
		} catch (Exception e) {
		    System.out.println(new StringBuffer("Auto poll pause exception:").append(e).toString());
		}
	    }
	    return true;
	}

	return true;
    }
}
