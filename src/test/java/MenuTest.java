/*
 * Walks the main menu and its screens: the start sequence into state 2, wrap-around selection, the
 * scrolling instructions and about pages, and the sound item whose label names the next action. It
 * also covers the bitmap font's lowercase glyph and the exit item.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class MenuTest extends GameTest {

    @Test
    public void startShowsLoadingBarLogoThenMainMenu() {
        // Before the loading bar fills, the canvas is in state 0.
        assertEquals(0, canvas.screenState);
        toMainMenu();
        assertArrayEquals(new String[] {"START GAME", "INSTRUCTIONS", "SOUND OFF", "TOP SCORE", "GLOBAL SCORECARD",
                "ABOUT ZENTORA", "EXIT"}, canvas.renderer.items);
    }

    @Test
    public void menuSelectionWrapsBothWays() {
        toMainMenu();
        // UP from the first item wraps to the last, index 6, and DOWN from there wraps back to 0.
        press(Canvas.UP);
        assertEquals(6, canvas.renderer.menuSelection);
        press(Canvas.DOWN);
        assertEquals(0, canvas.renderer.menuSelection);
    }

    @Test
    public void instructionsScrollToTheirLastFullPageAndBack() {
        toMainMenu();
        choose(1);
        assertEquals(9, canvas.screenState);
        // The last offset is taken as the item count less eight, and five extra DOWN presses show
        // that scrolling stops there.
        int lastPage = canvas.renderer.items.length - 8;
        for (int i = 0; i < lastPage + 5; i++) {
            press(Canvas.DOWN);
        }
        assertEquals(lastPage, canvas.renderer.playerItemsIndexOffset);
        press(Canvas.UP);
        assertEquals(lastPage - 1, canvas.renderer.playerItemsIndexOffset);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void aboutScrollsAndGoesBack() {
        toMainMenu();
        choose(5);
        assertEquals(12, canvas.screenState);
        assertEquals("Did you know that", canvas.renderer.items[0]);
        press(Canvas.DOWN);
        assertEquals(1, canvas.renderer.playerItemsIndexOffset);
        press(Canvas.FIRE);
        assertEquals(2, canvas.screenState);
    }

    @Test
    public void soundLabelNamesTheActionAfterReturningToTheMenu() {
        toMainMenu();
        // Choosing SOUND OFF turns sound off, and the label then offers SOUND ON.
        choose(2);
        assertFalse(canvas.soundOn);
        assertEquals("SOUND ON", canvas.renderer.items[2]);
        // Three DOWN presses move from item 2 to ABOUT ZENTORA, and the label must survive the
        // trip there and back.
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(12, canvas.screenState);
        press(Canvas.FIRE);
        assertEquals("SOUND ON", canvas.renderer.items[2]);
        // Rebuilding the menu directly keeps the label too.
        midlet.showMainMenu();
        assertEquals("SOUND ON", canvas.renderer.items[2]);
        choose(2);
        assertTrue(canvas.soundOn);
        assertEquals("SOUND OFF", canvas.renderer.items[2]);
    }

    @Test
    public void lowercaseGlyphShowsWhateverTheAnchor() {
        Image strip = Image.createImage(160, 32);
        // Only a 5 by 8 block at (0, 24) of the strip is filled, and drawing "a" with TOP |
        // HCENTER must copy it onto the text image.
        strip.getGraphics().fillRect(0, 24, 5, 8);
        Image text = Image.createImage(20, 10);
        BitmapFont.drawString(text.getGraphics(), "a", 10, 0, Graphics.TOP | Graphics.HCENTER, strip);
        int[] pixel = new int[1];
        // A new mutable image is white and fillRect drew in black, so a black pixel at (12, 4)
        // shows the glyph landed there.
        text.getRGB(pixel, 0, 1, 12, 4, 1, 1);
        assertEquals(0, pixel[0] & 0xffffff);
    }

    @Test
    public void exitEndsTheMidlet() {
        toMainMenu();
        choose(6);
        // Exit ends the MIDlet, after which the bridge no longer reports it as current.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
