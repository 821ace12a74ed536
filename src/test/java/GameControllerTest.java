/*
 * Drives the end-of-game name prompt, the local top five and the global scorecard through the
 * running MIDlet. Totals are set on the canvas in state 13, the answer key opens the name box, and
 * OK is sent straight to the controller. One test starts ScoreServer on PORT to answer; another
 * runs with nothing listening there, so the fetch fails.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

public class GameControllerTest extends GameTest {

    /** At the end of game's prompt, answers Yes(*) or No(#) and gives name on OK. */
    private void endGame(char answer, int total, String name) {
        canvas.screenState = 13;
        canvas.totalScore = total;
        key(answer);
        waitFor("the name box", () -> midlet.display.getCurrent() == midlet.controller.nameBox);
        TextBox box = midlet.controller.nameBox;
        box.setString(name);
        midlet.controller.commandAction(midlet.controller.okCommand, box);
    }

    @Test
    public void namedTotalsEnterTheTopFiveInOrderAndAreKept() {
        toMainMenu();
        // A lone space trims to nothing, so the box stays and no entry is made.
        endGame('#', 500, " ");
        assertSame(midlet.controller.nameBox, midlet.display.getCurrent());
        assertEquals(13, canvas.screenState);
        String[] names = {"ANN", "BOB", "CAT", "DAN", "EVE", "FAY", "GUS"};
        // GUS ties the fifth total of 300 and is left out, and FAY's 800 pushes out EVE's 100.
        int[] totals = {500, 900, 300, 700, 100, 800, 300};
        for (int i = 0; i < names.length; i++) {
            endGame('#', totals[i], names[i]);
            assertEquals(2, canvas.screenState);
        }
        assertArrayEquals(new String[] {"BOB", "FAY", "DAN", "ANN", "CAT"}, midlet.controller.topNames);
        assertArrayEquals(new int[] {900, 800, 700, 500, 300}, midlet.controller.topScores);
        // A fresh controller reads the saved record back.
        GameController reread = new GameController(midlet);
        assertArrayEquals(midlet.controller.topNames, reread.topNames);
        assertArrayEquals(midlet.controller.topScores, reread.topScores);
        waitFor("the main menu shown", () -> midlet.display.getCurrent() == canvas);
        // TOP SCORE opens state 10, and FIRE returns to the menu.
        choose(3);
        assertEquals(10, canvas.screenState);
        canvas.paint(offscreen);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void yesSubmitsTheTotalAndTheGlobalScorecardListsIt() throws Exception {
        HttpServer server = ScoreServer.start(PORT);
        try {
            toMainMenu();
            // The space is sent as %20 and decoded by the server, which ranks this only score
            // first.
            endGame('*', 1200, "ZED Z");
            waitFor("the server's reply", () -> midlet.controller.message.startsWith("RANK"));
            assertEquals("RANK 1 OF 1\n", midlet.controller.message);
            assertEquals(1200, midlet.controller.topScores[0]);
            // Back leaves the reply screen for the menu.
            midlet.controller.commandAction(midlet.controller.backCommand, midlet.display.getCurrent());
            assertEquals(2, canvas.screenState);
            // GLOBAL SCORECARD opens a prompt in state 11; '*' starts the fetch, and state 15
            // follows the reply.
            choose(4);
            assertEquals(11, canvas.screenState);
            key('*');
            waitForState(15);
            assertEquals("ZED Z 1200", midlet.controller.globalScores[0]);
            canvas.paint(offscreen);
            press(Canvas.FIRE);
            assertEquals(2, canvas.screenState);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void globalScorecardWithNoServerShowsAMessageAndBackGoesToTheMenu() {
        toMainMenu();
        choose(4);
        // Key code -6 starts the fetch from the prompt, as '*' does above.
        canvas.keyPressed(-6);
        waitFor("a failure", () -> !"Connecting...".equals(midlet.controller.message));
        assertNotEquals(15, canvas.screenState);
        // The failure text is shown on a Form, the screen that refresh builds.
        waitFor("the message", () -> midlet.display.getCurrent() instanceof Form);
        midlet.controller.commandAction(midlet.controller.backCommand, midlet.display.getCurrent());
        assertEquals(2, canvas.screenState);
        waitFor("the main menu shown", () -> midlet.display.getCurrent() == canvas);
    }
}
