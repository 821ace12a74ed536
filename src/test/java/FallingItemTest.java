/*
 * Checks FallingItem's catch rules on a 128 by 320 screen. Gifts at both flight heights clear a
 * standing boy and are caught during his jump, a gift counts only while it overlaps a character,
 * and a gift past the left edge frees its slot.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FallingItemTest {

    FallingItem item = new FallingItem(128, 320);

    @Test
    public void everyFlightHeightPassesOverAStandingBoyAndWithinHisJump() {
        // Runs for offsets -19 and 19 only.
        for (int offset = -19; offset <= 19; offset += 38) {
            item.spawn(offset, 0);
            item.x = 10;
            // The gift's bottom is at 196 or 234, both above the standing head at 249, so nothing
            // is caught and the slot keeps gift 0.
            assertEquals(0, item.catchByA(0, 12));
            assertEquals(0, item.giftIndex);
            // The jump arc of animateCharacters: steps of 13, 12, 11 ... up to 91.
            int caught = 0;
            // Jump heights run 13, 25, 36 and so on up to 91.
            for (int jump = 13, step = 12; caught == 0 && step >= 0; jump += step--) {
                caught = item.catchByA(jump, 12);
            }
            assertEquals(100, caught);
            assertEquals(-1, item.giftIndex);
        }
    }

    @Test
    public void onlyAGiftOverlappingTheCharacterIsCaught() {
        item.spawn(0, 7);
        item.x = 26;
        assertEquals(0, item.catchByA(60, 12));
        item.x = -2;
        assertEquals(0, item.catchByA(60, 12));
        assertEquals(0, item.catchByB(60, 12));
        // Spanning 39 to 50, the gift overlaps the girl's first pixel at 50.
        item.x = 39;
        assertEquals(-50, item.catchByB(60, 12));
        assertEquals(0, item.catchByB(60, 12));
    }

    @Test
    public void aGiftPastTheLeftEdgeFreesItsSlot() {
        item.spawn(0, 3);
        assertEquals(128, item.x);
        item.fall(100);
        assertEquals(28, item.x);
        // 28 - 29 is -1, below 0.
        item.fall(29);
        assertEquals(-1, item.giftIndex);
    }
}
