package app;

import java.util.StringTokenizer;

/**
 * The thread class which posts All defined
 * advertisements to designated rooms
 */
class AutoPostThread extends Thread {

	AdEditor owner;

	int interval;

	/**
	 * make a new AutoPostThread
	 * 
	 * @param owner Reference to the AdEditor that you want to 
	 * post for
	 */
	public AutoPostThread(AdEditor owner) {
		this.owner = owner;
		// The first space-separated word of the selected item is taken as minutes, e.g. "15 min"
		// gives 15 * 60000 = 900000 ms. A non-numeric first word makes parseInt throw here.
		StringTokenizer t = new StringTokenizer(this.owner.intervalChoice.getSelectedItem());
		interval = Integer.parseInt(t.nextToken());
		interval *= 60000;
	}

	/**
	 * This is the running method for the auto-post thread
	 */
	public void run() {
		Thread.currentThread().setPriority(MIN_PRIORITY);
		while (true) { // outer loop repeats every interval minutes
			// Ads are posted at once, then every interval. An interrupt (the editor's Done, close
			// or interval change) ends the thread at its wait.
			owner.postAllAds();
			try {
				sleep(interval);
			} catch (Exception sleepEx) {
				return;
			}
		}
	}
}
