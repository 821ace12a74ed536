import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts JNJ in MicroEmulator's headless mode before each test, and drives its canvas as the
 * phone's keys do. The game thread runs meanwhile, so states are waited for by polling.
 */
public abstract class GameTest {

    // The suite's Score-URL in the tests; the score server's stand-in listens there when a test
    // starts it.
    static final int PORT = freePort();

    JNJ midlet;
    GameCanvas canvas;
    Graphics offscreen;

    @Before
    public void startMidlet() throws IOException {
        File jad = File.createTempFile("jnj", ".jad");
        jad.deleteOnExit();
        FileWriter writer = new FileWriter(jad);
        writer.write("MIDlet-1: JNJ, , JNJ\nMIDlet-Name: JNJ\nMIDlet-Vendor: Zentora\nMIDlet-Version: 1.0.0\n"
                + "Score-URL: http://localhost:" + PORT + "/scores\n");
        writer.close();
        // --rms memory keeps the record stores in memory rather than in files.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--propertiesjad", jad.getPath(), "JNJ"});
        midlet = (JNJ) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        offscreen = Image.createImage(176, 220).getGraphics();
        waitFor("the canvas shown", () -> midlet.display != null && midlet.display.getCurrent() == canvas);
    }

    static int freePort() {
        // Port 0 lets the system pick a free port; the socket is closed so that the score server
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    void waitForState(int state) {
        // The message is built once, so "now" is the state when the wait began.
        waitFor("state " + state + " (now " + canvas.screenState + ")", () -> canvas.screenState == state);
    }

    void press(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    void key(char c) {
        // In MIDP the key code of a digit, '*' or '#' key is its character code, so the char
        // serves as the key code.
        canvas.keyPressed(c);
    }

    /**
     * Waits while the emulator paints the loading bar full and the logo shows, then FIRE opens the
     * main menu. The test paints no intro frame itself, as a second painter races the emulator's.
     */
    void toMainMenu() {
        waitForState(1);
        press(Canvas.FIRE);
        waitForState(2);
    }

    /** From the main menu: DOWN to the item, then FIRE. */
    void choose(int item) {
        // The selection wraps, so every item is reached from wherever the selection starts.
        while (canvas.renderer.menuSelection != item) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
    }

    /** START GAME, through the four item pages to the level banner. */
    void newGame() {
        toMainMenu();
        choose(0);
        waitForState(5);
        for (int page = 0; page < 4; page++) {
            press(Canvas.FIRE);
        }
        waitForState(8);
    }

    /** From the level banner: plays a round whose time is up at once, with the given scores. */
    void playRound(int scoreA, int scoreB) {
        canvas.scoreA = scoreA;
        canvas.scoreB = scoreB;
        canvas.timer = 1000;
        press(Canvas.FIRE);
        // 16 follows a round of levels 0 to 3, and 14 follows the round after the last level.
        waitFor("the round's end", () -> canvas.screenState == 16 || canvas.screenState == 14);
    }

    /** Pauses play and waits until no tick of the game thread is under way. */
    void pause() throws InterruptedException {
        key('#');
        assertTrue(canvas.paused);
        int timer;
        // The timer must hold still for 200 ms, so a tick under way when pause was pressed has
        // ended.
        do {
            timer = canvas.timer;
            Thread.sleep(200);
        } while (timer != canvas.timer);
    }
}
