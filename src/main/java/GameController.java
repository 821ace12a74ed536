/*
 * Keeps the local top five in the record store "TopScores" and reaches the score server over HTTP.
 * performAction stores the chosen action and either fetches the global scorecard at once or shows
 * the name box. On OK, commandAction enters the name into the top five, then submits it for action
 * 2 or returns to the menu for action 3. connect builds request from the Score-URL property and
 * starts a thread on run, which either shows the reply or stores it in globalScores and puts the
 * canvas in state 15; action and request are set before that thread starts.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public final class GameController implements CommandListener, Runnable {

    JNJ midlet;
    String message;
    /**
     * After each fetch, run replaces this with a ten-slot array; slots beyond the lines received
     * stay null.
     */
    String []globalScores = new String[0];
    // The local top five, highest first; empty entries until games end.
    String []topNames = {"", "", "", "", ""};
    /**
     * Every entry starts at zero, so a total of 0 never enters the table.
     */
    int []topScores = new int[5];

    Command backCommand = new Command("Back", Command.BACK, 1);
    Command okCommand = new Command("OK", Command.OK, 1);
    TextBox nameBox;
    /**
     * The value last given to performAction; commandAction and run read it to choose between
     * submitting and fetching.
     */
    int action;
    /**
     * The full URL, built by connect and read by the worker thread.
     */
    String request;

    public GameController(JNJ midlet) {
        this.midlet = midlet;
        try {
            RecordStore store = RecordStore.openRecordStore("TopScores", true);
            // Record 1 holds five pairs of a UTF name and an int score, in rank order; with no
            // record the empty defaults stay. Any exception is swallowed, keeping the entries read
            // before it.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 5; i++) {
                    topNames[i] = in.readUTF();
                    topScores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Shows message on a screen of its own; its Back command returns to the main menu.
     */
    final void refresh() {
        Form form = new Form("JNJ");
        form.append(message);
        form.addCommand(backCommand);
        // This controller is the listener, so Back arrives at commandAction.
        form.setCommandListener(this);
        midlet.display.setCurrent(form);
    }

    /**
     * 0 fetches the global scorecard; 2 (submit) and 3 (don't) first ask for the player's name.
     */
    final void performAction(int action) {
        this.action = action;
        if (action == 0) {
            // An empty query asks for the list.
            connect("");
        } else {
            // Names are limited to 8 characters.
            nameBox = new TextBox("Your name", "", 8, TextField.ANY);
            nameBox.addCommand(okCommand);
            nameBox.setCommandListener(this);
            midlet.display.setCurrent(nameBox);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            midlet.showMainMenu();
            return;
        }
        // Any command but Back is taken as OK from the name box.
        String name = nameBox.getString().trim();
        // A blank or all-space name leaves the box on screen, and nothing is entered or sent.
        if (name.length() == 0) {
            return;
        }
        int score = midlet.canvas.totalScore;
        enterTopScore(name, score);
        // Action 3 keeps the total only in the local table.
        if (action == 2) {
            connect("?name=" + encode(name) + "&score=" + score);
        } else {
            midlet.showMainMenu();
        }
    }

    private void enterTopScore(String name, int score) {
        // A total must beat the fifth entry; a tie with it is dropped.
        if (score <= topScores[4]) {
            return;
        }
        // Shifts the lower entries down one place, dropping the lowest.
        int i = 4;
        // The loop stops below any entry equal to score, so an equal total ranks under the earlier
        // one. With 900, 800, 700, 500, 300 and a new 600, 500 moves to fifth place, the loop
        // stops at 700, and 600 lands fourth.
        for (; i > 0 && topScores[i - 1] < score; i--) {
            topScores[i] = topScores[i - 1];
            topNames[i] = topNames[i - 1];
        }
        topScores[i] = score;
        topNames[i] = name;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (i = 0; i < 5; i++) {
                out.writeUTF(topNames[i]);
                out.writeInt(topScores[i]);
            }
            byte []data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("TopScores", true);
            // Record 1 is the only record: the first save adds it and later ones overwrite it. If
            // saving fails, the in-memory table is still updated.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    private void connect(String query) {
        // Score-URL, set in the suite's manifest, is the score server's address.
        request = midlet.getAppProperty("Score-URL") + query;
        midlet.showMessage("Connecting...");
        // The reply is awaited on a new thread, so the caller returns while "Connecting..." stays
        // shown.
        new Thread(this).start();
    }

    /**
     * Sends request to the score server. The scorecard's answer is one entry a line and goes to
     * the canvas in state 15; a submission's answer, or any failure, is shown as a message.
     */
    public void run() {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(request);
            // Any status but 200 becomes an IOException whose text the catch shows.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("Server error " + connection.getResponseCode());
            }
            InputStream in = connection.openInputStream();
            StringBuffer reply = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char, so the reply is read as single-byte text.
                reply.append((char) c);
            }
            in.close();
            // Any action but 0 shows the reply as it stands.
            if (action != 0) {
                midlet.showMessage(reply.toString());
                return;
            }
            // The added newline lets the loop take a last line that has none. "A 5\n\nB 3" gives
            // "A 5" and "B 3", skips the blank line, and leaves eight slots null.
            String text = reply.append('\n').toString();
            String []scores = new String[10];
            int count = 0;
            // At most ten lines are kept; any more are ignored.
            for (int start = 0, end; count < 10 && (end = text.indexOf('\n', start)) != -1; start = end + 1) {
                if (end > start) {
                    scores[count++] = text.substring(start, end);
                }
            }
            // globalScores is replaced only once parsing is done.
            globalScores = scores;
            midlet.canvas.screenState = 15;
            midlet.display.setCurrent(midlet.canvas);
        } catch (Exception ex) {
            // An exception without a message is shown through toString.
            midlet.showMessage(ex.getMessage() != null ? ex.getMessage() : ex.toString());
        } finally {
            // The connection is closed after success and failure alike; errors in closing are
            // ignored.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    private static String encode(String s) {
        // URL-encodes s for the query: letters and digits stay, every other character is sent as
        // %XX of its UTF-8 bytes.
        StringBuffer encoded = new StringBuffer();
        byte []bytes;
        try {
            // UnsupportedEncodingException is an IOException, so without UTF-8 the platform's
            // default encoding is used.
            bytes = s.getBytes("UTF-8");
        } catch (IOException ex) {
            bytes = s.getBytes();
        }
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0 to 255, so the two UTF-8 bytes of "é" become
            // %C3%A9.
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                encoded.append((char) c);
            } else {
                // Or-ing with 0x100 gives three hex digits, and the last two are kept, which pads
                // with a zero: space, 0x20, gives "120" and then "%20", and 0x0A gives "%0A".
                encoded.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
            }
        }
        return encoded.toString();
    }
}
