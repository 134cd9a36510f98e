package app;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stock watch: the user types stock symbols and picks an interval; a PollThread then calls
 * fetchStocks, which gets the quotes from the session's stock server and shows them here and on
 * the room's ticker.
 *
 * The request is stockServer + "?s=" + the symbols joined by '+', e.g.
 * "http://127.0.0.1:8088/quote?s=IBM+SUNW". The answer is one line per symbol,
 * "SYMBOL price change", e.g. "IBM 123.45 +1.20".
 */
public class StockWatchFrame extends Frame implements ActionListener, WindowListener {
    RoomWindow client;
    TextField symbolField;
    Choice intervalChoice;
    List quoteList;
    Label statusLabel;
    Button startButton, stopButton, closeButton;
    /** The running poller; a poller that is no longer this one fetches nothing. */
    PollThread poller;
    /** The quote lines now on the ticker, removed before the next ones are added. */
    Vector tickerItems = new Vector();

    public StockWatchFrame(RoomWindow client, String title) {
        super(title);
        addWindowListener(this);
        this.client = client;
        Font font = new Font("TimesRoman", Font.PLAIN, 14);

        Panel top = new Panel();
        top.setLayout(new FlowLayout());
        top.add(new Label("Symbols:"));
        symbolField = new TextField(20);
        symbolField.setFont(font);
        symbolField.addActionListener(this);
        top.add(symbolField);
        top.add(new Label("Every"));
        intervalChoice = new Choice();
        // PollThread reads "N mins" as minutes and any other unit as hours.
        intervalChoice.addItem("1 mins");
        intervalChoice.addItem("5 mins");
        intervalChoice.addItem("15 mins");
        intervalChoice.addItem("30 mins");
        intervalChoice.addItem("1 hour");
        intervalChoice.select(1);
        top.add(intervalChoice);

        quoteList = new List(8, false);
        quoteList.setFont(font);

        Panel bottom = new Panel();
        bottom.setLayout(new BorderLayout());
        statusLabel = new Label("Type stock symbols, then push Start.");
        bottom.add("North", statusLabel);
        Panel buttons = new Panel();
        buttons.setLayout(new FlowLayout());
        startButton = new Button("Start");
        startButton.addActionListener(this);
        startButton.setFont(IRC.buttonFont);
        buttons.add(startButton);
        stopButton = new Button("Stop");
        stopButton.addActionListener(this);
        stopButton.setFont(IRC.buttonFont);
        buttons.add(stopButton);
        closeButton = new Button("Close");
        closeButton.addActionListener(this);
        closeButton.setFont(IRC.buttonFont);
        buttons.add(closeButton);
        bottom.add("South", buttons);

        setLayout(new BorderLayout());
        add("North", top);
        add("Center", quoteList);
        add("South", bottom);
    }

    /**
     * Start (or Enter in the symbol field) starts a new poller, whose first fetch is at once.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == startButton || source == symbolField) {
            if (symbolField.getText().trim().length() == 0) {
                statusLabel.setText("Type stock symbols first.");
                return;
            }
            poller = new PollThread(this);
            poller.setDaemon(true);
            poller.start();
        } else if (source == stopButton) {
            poller = null;
            statusLabel.setText("Stopped.");
        } else if (source == closeButton) {
            setVisible(false);
        }
    }

    /**
     * Called by the PollThread. Shows one line per quote and puts each on the room's ticker.
     */
    public void fetchStocks() {
        // PollThread never ends by itself; an old one just stops fetching.
        if (Thread.currentThread() != poller)
            return;
        StringBuffer symbols = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(symbolField.getText(), " ,;+");
        while (tok.hasMoreTokens()) {
            if (symbols.length() > 0)
                symbols.append('+');
            symbols.append(tok.nextToken().toUpperCase());
        }
        if (symbols.length() == 0)
            return;
        String content = AdEditor.fetchUrlContent(client.session.stockServer + "?s=" + symbols);
        if (content == null) {
            statusLabel.setText("Can't get quotes from " + client.session.stockServer);
            return;
        }
        quoteList.removeAll();
        for (int i = 0; i < tickerItems.size(); i++)
            client.topicBar.removeItem((String) tickerItems.elementAt(i));
        tickerItems.removeAllElements();
        tok = new StringTokenizer(content, "\r\n");
        while (tok.hasMoreTokens()) {
            String line = tok.nextToken().trim();
            if (line.length() == 0)
                continue;
            quoteList.add(line);
            client.topicBar.addItem(line);
            tickerItems.addElement(line);
        }
        statusLabel.setText("Updated " + new java.util.Date());
    }

    /**
     * Stops polling before the frame goes away.
     */
    public void dispose() {
        poller = null;
        super.dispose();
    }

    public void windowClosing(WindowEvent event) {
        setVisible(false);
    }

    public void windowClosed(WindowEvent event) {
    }

    public void windowIconified(WindowEvent event) {
    }

    public void windowDeiconified(WindowEvent event) {
    }

    public void windowActivated(WindowEvent event) {
    }

    public void windowDeactivated(WindowEvent event) {
    }

    public void windowOpened(WindowEvent event) {
    }
}
