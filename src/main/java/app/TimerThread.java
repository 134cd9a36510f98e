package app;

/**
 * A negative delay fires once at start, then waits |delay| seconds between calls. repeats 0 means
 * repeat forever. An interrupt ends the timer at its wait, with no further call.
 */
public class TimerThread extends Thread {

    private int delay;
    private EventHandler handler;
    private int repeats;
    private boolean fireOnStart = false;

    public TimerThread(EventHandler handler, int delay, int repeats) {
	super();

	this.handler = handler;
	this.repeats = repeats;
	this.delay = delay;
	if (delay < 0) {
	    fireOnStart = true;
	    this.delay = -delay;
	}
    }

    public void run() {
	if (fireOnStart) {
	    handler.handle(this);
	}
	
	if (repeats == 0) {
	    while (!isInterrupted()) {
		tick();
	    }
	}

	for (int i = 0; i < repeats && !isInterrupted(); i++) {
	    tick();
	}
    }

    private void tick() {
	try {
	    Thread.sleep(delay * 1000);
	} catch (InterruptedException e) {
	    interrupt();	// kept, so run's loop ends
	    return;
	} catch (Exception e) {
	    System.out.println("Timer sleep error.");
	}

	handler.handle(this);
    }
}
