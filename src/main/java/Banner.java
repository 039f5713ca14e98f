/*
 * Draws the player figure centred at the bottom of the canvas, cutting its frame out of one shared
 * sheet according to its pose. The move methods only set the static state, which the spawner reads
 * to judge catches, and clear the bounce and lean counters. render then advances those counters
 * once per frame, calls updateSize for the frame, recentres and draws through a clip. A moveUp
 * pose lifts the figure for eight frames, and render then returns it to idle by itself.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The figure drawn at bottom centre. Its pose is held in state: 0 idle, 1 moveLeft, 2 moveRight,
 * 3 moveDown, 4 moveUp.
 */
final class Banner {

    int width = 10;
    int height = 15;
    /**
     * Frames since reset, and only reset clears it, so the first idle frame shows for renders 1 to
     * 19 and the second idle frame from then on.
     */
    int ticks;
    int x = 0;
    int y = 0;
    int imageX;
    int imageY;
    /**
     * Static so the spawner can read the pose without holding this instance; every instance shares
     * it.
     */
    static int state;
    int bounceCount = 0;
    /**
     * Lean counter kept in -6..6 and scaled by 3 pixels when drawn, so the figure slides at most
     * 18 pixels either way.
     */
    int shift;

    public Banner() {
        reset();
    }

    final void reset() {
        state = 0;
        ticks = 0;
        bounceCount = 0;
        width = 31;
        height = 66;
        // Centres horizontally and rests the bottom edge 37 pixels above the canvas bottom: with a
        // width of 240 and a figure width of 31, x is 120 - 15 = 105.
        x = GameCanvas.width / 2 - width / 2;
	y = GameCanvas.height - 37 - height;
    }

    final void render(Graphics graphics) {
        ticks++;

        if (state == 4) {
            // bounceCount climbs from 1 to 8 over eight renders. On the ninth it is above 7, so
            // idle ends the jump and the figure drops back from its 80-pixel lift.
            if (bounceCount > 7) {
                idle();
            } else {
                bounceCount++;
            }

            // This 55x15 piece is drawn at the ground line without the bounce offset, so it stays
            // put while the figure rises.
            width = 55;
            height = 15;
            imageX = 235;
            imageY = 118;
            x = GameCanvas.width / 2 - width / 2;
            y = GameCanvas.height - 37 - height;
            graphics.setClip(x, y, width, height);
            graphics.drawImage(GameCanvas2.husbandImage, x - imageX, y - imageY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }

        if (state == 1 && shift > -6) {
            shift--;
        }

        if (state == 2 && shift < 6) {
            shift++;
        }

        // The frame size has to be set before recentring, because x and y are worked out from
        // width and height.
        updateSize();
        x = GameCanvas.width / 2 - width / 2;
        y = GameCanvas.height - 37 - height;

        // The sheet is shifted back by the frame's offset so only that frame shows in the clip,
        // and both are moved by the lean and by 10 pixels per bounce step.
        graphics.setClip(x + shift * 3, y - 10 * bounceCount, width, height);
	graphics.drawImage(GameCanvas2.husbandImage, x - imageX + shift * 3, y - imageY - 10 * bounceCount, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    final void moveUp() {
        bounceCount = 0;
        shift = 0;
        state = 4;
    }

    final void moveLeft() {
        bounceCount = 0;
        shift = 0;
        state = 1;
    }

    final void moveRight() {
        bounceCount = 0;
        shift = 0;
        state = 2;
    }

    final void moveDown() {
        bounceCount = 0;
        shift = 0;
        state = 3;
    }

    final void idle() {
        bounceCount = 0;
        shift = 0;
        state = 0;
    }

    final void updateSize() {
        // Every case returns at once; a state outside 0..4 leaves the previous frame values in
        // place.
        switch (state) {
            case 0:

                if (ticks < 20) {
                    width = 63;
                    height = 133;
                    imageX = 0;
                    imageY = 0;
                } else {
                    width = 81;
                    height = 133;
                    imageX = 63;
                    imageY = 0;
                }

                return;
            case 1:
                width = 118;
                height = 114;
                imageX = 430;
                imageY = 16;
                return;
            case 2:
                width = 118;
                height = 111;
                imageX = 313;
                imageY = 19;
                return;
            case 3:
                width = 81;
                height = 103;
                imageX = 144;
                imageY = 28;
                return;
            case 4:
                width = 87;
                height = 113;
                imageX = 225;
                imageY = 4;
                return;
        }
    }
}
