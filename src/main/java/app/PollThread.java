/*
 * Runs a low-priority loop that asks the StockWatchFrame to fetch quotes and then sleeps for a
 * fixed period. That period is read once from the frame's interval choice when the thread is
 * built.
 */
package app;

import java.util.StringTokenizer;

/**
 * Stock quote thread.
 */
class PollThread extends Thread {
    StockWatchFrame monitor;
    int intervalMillis;

    public PollThread(StockWatchFrame monitor) {
        this.monitor = monitor;
        String period = monitor.intervalChoice.getSelectedItem();
        StringTokenizer tok = new StringTokenizer(period);
        String num = tok.nextToken();
        String scale = tok.nextToken();
        // Any unit other than "mins" is treated as hours. For example, "15 mins" gives 900000 ms
        // and "2 hours" gives 7200000 ms.
        if (scale.equals("mins"))
            this.intervalMillis = Integer.parseInt(num) * 60000;
        else
            this.intervalMillis = Integer.parseInt(num) * 60 * 60000;

    }

    public void run() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        // The loop never ends. An exception during sleep is printed, and the next fetch follows at
        // once.
        while (true) {
            monitor.fetchStocks();
            try {
                Thread.sleep(intervalMillis);
            } catch (Exception e) {
                System.out.println("Stock thread sleep exception:" + e);
            }
        }
    }
}
