import javax.microedition.lcdui.Graphics;

final class TextRenderer {

    /**
     * Text is lowercased so that letters map onto the font cells. Each glyph is 8 pixels wide,
     * drawn on a 9-pixel pitch.
     */
    static final void drawString(String text, int x, int y, Graphics graphics) {
        text = text.toLowerCase();

        for (int index = 0; index < text.length(); index++) {
            drawChar(text.charAt(index), x, y, graphics);
            x += 9;
        }
    }

    /**
     * The font strip is shifted left so that the wanted 8x8 cell falls inside the clip. For
     * example, 'c' is drawn at x - 96. Characters above 'z' draw nothing.
     */
    static final void drawChar(char value, int x, int y, Graphics graphics) {
        graphics.setClip(x, y, 8, 8);

        // digits come first in the font strip, letters follow after the ten digit cells
        if (value < ':') {
            graphics.drawImage(GameCanvas2.fontImage, x - (value - 48) * 8, y, Graphics.TOP | Graphics.LEFT);
        } else if (value <= 'z') {
            graphics.drawImage(GameCanvas2.fontImage, x - (value - 97) * 8 - (10 * 8), y, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, GameCanvas2.viewWidth, GameCanvas2.viewHeight);
    }
}
