/*
 * Plays through the running game: entering play from the item pages and level banner, gift catches
 * and their points, pausing, the in-game menu, and round ends with and without the bonus question.
 * Gifts and jumps are set on the canvas directly while play is paused, and ticks are then awaited
 * by watching the timer. playRound presets the scores and timer, so each round finishes straight
 * away.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PlayTest extends GameTest {

    @Test
    public void newGameGoesThroughItemPagesAndBannerIntoPlay() {
        newGame();
        assertEquals(0, canvas.level);
        // FIRE on the level banner, state 8, starts play in state 3.
        press(Canvas.FIRE);
        assertEquals(3, canvas.screenState);
        waitFor("the timer to run", () -> canvas.timer > 40);
        waitFor("two gifts in flight", () -> {
            int flying = 0;
            for (int i = 0; i < 4; i++) {
                // A gift counts once its slot is in use and it has moved left of screenWidth,
                // where spawn puts it.
                flying += canvas.items[i].giftIndex != -1 && canvas.items[i].x < canvas.screenWidth ? 1 : 0;
            }
            return flying >= 2;
        });
    }

    @Test
    public void catchesScoreGoodAndBadGiftsNeverBelowZero() throws InterruptedException {
        newGame();
        press(Canvas.FIRE);
        pause();
        // The boy jumps into a bad gift with no points yet, the girl into a good one.
        placeGift(0, 6, 10);
        placeGift(1, 0, 50);
        // At height 60 the feet are 85 above the screen's bottom and the head 131, while a gift's
        // bottom flies 105 above it, so both jumps reach the gifts.
        jump(60, 60);
        // Play is paused, so nothing is caught before the tick.
        assertEquals(0, canvas.scoreA);
        tick();
        // The boy's -50 with no points leaves his score at 0, not below.
        assertEquals(0, canvas.scoreA);
        assertEquals(100, canvas.scoreB);
        // Now the other way round.
        pause();
        placeGift(0, 1, 10);
        placeGift(1, 11, 50);
        jump(60, 60);
        tick();
        tick();
        // The boy gains 100 for gift 1, and the girl's 100 drops by 50 for gift 11.
        assertEquals(100, canvas.scoreA);
        assertEquals(50, canvas.scoreB);
    }

    /** Puts gift into slot so that it reaches the character standing at x on the next tick. */
    private void placeGift(int slot, int gift, int x) {
        canvas.items[slot].spawn(0, gift);
        canvas.items[slot].x = x + 2;
    }

    private void jump(int boy, int girl) {
        canvas.jumpA = boy;
        canvas.jumpB = girl;
        canvas.jumpStepA = 0;
        canvas.jumpStepB = 0;
        canvas.animStateA = 1;
        canvas.animStateB = 1;
    }

    /** Resumes if paused and waits until one more tick of the game has passed. */
    private void tick() {
        if (canvas.paused) {
            key('#');
        }
        int timer = canvas.timer;
        waitFor("a tick", () -> canvas.timer >= timer + 2);
    }

    @Test
    public void pauseFreezesPlayUntilResumed() throws InterruptedException {
        newGame();
        press(Canvas.FIRE);
        waitFor("the timer to run", () -> canvas.timer > 2);
        pause();
        int timer = canvas.timer;
        // While paused, pressing '1' leaves the boy's animation untouched.
        key('1');
        assertEquals(0, canvas.animStateA);
        key('#');
        assertTrue(!canvas.paused);
        waitFor("the timer to run again", () -> canvas.timer > timer);
        // hideNotify pauses play, and key code -7 then resumes it.
        canvas.hideNotify();
        assertTrue(canvas.paused);
        canvas.keyPressed(-7);
        waitFor("the timer to run again", () -> canvas.timer > timer + 2);
    }

    @Test
    public void inGameMenuContinuesStartsOverOrLeaves() {
        newGame();
        press(Canvas.FIRE);
        // '*' opens the in-game menu in state 4, and its first item, CONTINUE, returns to play.
        key('*');
        assertEquals(4, canvas.screenState);
        assertEquals("CONTINUE", canvas.renderer.items[0]);
        press(Canvas.FIRE);
        assertEquals(3, canvas.screenState);
        // Key code -6 opens the same menu, and its second item starts over at the item pages, at
        // level 0.
        canvas.keyPressed(-6);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(5, canvas.screenState);
        assertEquals(0, canvas.level);
        // Four item pages and the banner lead back into play; then the menu's third item leaves
        // for the main menu.
        for (int page = 0; page < 5; page++) {
            press(Canvas.FIRE);
        }
        key('*');
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
        assertEquals("START GAME", canvas.renderer.items[0]);
    }

    @Test
    public void roundBelowThousandEndsOnTheSubmitPrompt() {
        newGame();
        // 500 is short of 1000, so after the round's end, state 16, FIRE goes to the total, state
        // 7, and not to the bonus question.
        playRound(300, 200);
        assertEquals(16, canvas.screenState);
        press(Canvas.FIRE);
        assertEquals(7, canvas.screenState);
        assertEquals(500, canvas.totalScore);
        press(Canvas.FIRE);
        assertEquals(13, canvas.screenState);
        assertEquals("Submit your score", canvas.renderer.items[0]);
    }

    @Test
    public void wrongBonusAnswerShowsAScrollingExplanation() {
        newGame();
        playRound(1000, 0);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        // For answers 1 to 3, answer % 3 + 1 is always a different choice: 1 gives 2, 2 gives 3, 3
        // gives 1.
        key((char) ('0' + canvas.answers[canvas.answerIndex] % 3 + 1));
        assertEquals(1, canvas.inputState);
        // A wrong answer adds no bonus, so the total stays at 1000.
        assertEquals(1000, canvas.totalScore);
        assertTrue(explanationShowsArrows());
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        // DOWN presses stop at an offset three short of the line count, and one UP moves back by
        // one.
        assertEquals(canvas.renderer.lines.length - 3, canvas.renderer.lineOffset);
        press(Canvas.UP);
        assertEquals(canvas.renderer.lines.length - 4, canvas.renderer.lineOffset);
        press(Canvas.FIRE);
        // FIRE after the explanation goes to the next level's banner, level 1.
        assertEquals(8, canvas.screenState);
        assertEquals(1, canvas.level);
    }

    /** Whether a few frames of the explanation draw its white scroll arrow below the lines. */
    private boolean explanationShowsArrows() {
        Image frame = Image.createImage(176, 220);
        int[] pixel = new int[1];
        // Up to four frames are painted, and the pixel at (64, 125) is checked for white in each.
        for (int i = 0; i < 4; i++) {
            canvas.paint(frame.getGraphics());
            frame.getRGB(pixel, 0, 1, 64, 125, 1, 1);
            if ((pixel[0] & 0xffffff) == 0xffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rightBonusAnswersLeadThroughTheLevelsToGameOverAndTheSubmitPrompt() {
        newGame();
        for (int level = 0; level < 4; level++) {
            playRound(1000, 0);
            assertEquals(16, canvas.screenState);
            press(Canvas.FIRE);
            press(Canvas.FIRE);
            assertEquals(6, canvas.screenState);
            assertEquals(0, canvas.inputState);
            key((char) ('0' + canvas.answers[canvas.answerIndex]));
            assertEquals(2, canvas.inputState);
            // Each level adds 1000 from the round and 500 for the right answer.
            assertEquals(1500 * (level + 1), canvas.totalScore);
            press(Canvas.FIRE);
            assertEquals(level + 1, canvas.level);
            waitForState(8);
        }
        playRound(700, 400);
        // After four levels the fifth round ends in state 14 rather than 16, and its 1100 brings
        // the total to 7100.
        assertEquals(14, canvas.screenState);
        press(Canvas.FIRE);
        assertEquals(7, canvas.screenState);
        assertEquals(4 * 1500 + 1100, canvas.totalScore);
        press(Canvas.FIRE);
        key('2');
        press(Canvas.FIRE);
        assertEquals(13, canvas.screenState);
    }
}
