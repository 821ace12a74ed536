public final class FallingItem {

    // giftIndex -1 marks a free slot. x is in screen pixels, y in the 320-unit space that
    // drawItem and drawCharacters scale down; y is the bottom of the gift.
    int giftIndex = -1;
    int x;
    int y;
    int screenWidth;
    int screenHeight;

    public FallingItem(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    final void spawn(int offset, int gift) {
        // Gifts 0 to 5 are good for love, 6 to 11 bad, as on the item pages.
        giftIndex = gift;
        x = screenWidth;
        // A standing character's feet are at screenHeight - 25 and its head 46 units higher, so
        // 105 above the bottom (plus or minus 19) flies over the head and within a jump's reach.
        y = screenHeight - 105 + offset;
    }

    final void fall(int speed) {
        if (giftIndex != -1) {
            x -= speed;
            // At x 0 the gift still flies; only a negative x frees the slot.
            if (x < 0) {
                giftIndex = -1;
            }
        }
    }

    final int catchByA(int jump, int giftWidth) {
        // The boy stands at x 10, the girl at x 50, as drawCharacters places them.
        return catchAt(10, jump, giftWidth);
    }

    final int catchByB(int jump, int giftWidth) {
        return catchAt(50, jump, giftWidth);
    }

    private int catchAt(int left, int jump, int giftWidth) {
        // A character is 16 pixels wide and 46 units (30 pixels) tall, its feet raised by jump.
        int feet = screenHeight - 25 - jump;
        // The gift spans x to x + giftWidth - 1 and the character spans left to left + 15, so a
        // gift at x 26 misses the boy at 10. The gift's bottom y must lie between head and feet,
        // inclusive.
        if (giftIndex == -1 || x >= left + 16 || x + giftWidth <= left || y < feet - 46 || y > feet) {
            return 0;
        }
        int delta = (giftIndex < 6) ? 100 : -50;
        // Freeing the slot lets a gift score once; a second call returns 0.
        giftIndex = -1;
        return delta;
    }
}
