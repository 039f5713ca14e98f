/*
 * Models one object that starts in the middle of the lower screen, drifts towards one of four
 * points while shrinking through four frames, and then dies. reset picks a random type for the day
 * and a random pattern, and the pattern sets the point. render advances a per-stage timer, halves
 * the distance to the point at each stage change, and draws the frame that updateFrame selects
 * from one of three sheets. Spawner reads stage, type and pattern to judge catches and sets alive
 * to false on a hit.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Target {

    /**
     * Shared by all instances and replaced by each constructor; randomInt needs it to exist first.
     */
    static Random random;
    int x;
    int y;
    int targetX;
    int targetY;
    int drawX;
    int drawY;
    int width;
    int height;
    int stage;
    /**
     * Last stage that is drawn; once stage passes it, the object ends.
     */
    int maxStage = 4;
    int age;
    int type;
    int timer;
    boolean alive;
    int pattern;
    /**
     * Frames spent per stage. It drops by one at each stage change, so later stages are shorter.
     */
    int lifetime;
    int imageOffsetX;
    int imageOffsetY;

    public Target(int lifetime) {
        random = new Random();
        // reset overwrites this with Spawner.level, which startLevel sets first to the same value.
        this.lifetime = lifetime;
        reset();
    }

    final void reset() {
        age = 0;
        alive = true;
        timer = 0;
        stage = 1;

        // Days 1 and 2 draw types 0 to 6, day 3 adds type 7 and day 4 adds type 8. On any other
        // day type keeps its old value.
        if (GameCanvas.day == 1 || GameCanvas.day == 2) {
            type = randomInt(0, 6);
        } else if (GameCanvas.day == 3) {
            type = randomInt(0, 7);
        } else if (GameCanvas.day == 4) {
            type = randomInt(0, 8);
        }
        pattern = randomInt(1, 4);
        // Every object starts at (120, 230) on the 240x320 canvas.
        x = GameCanvas.width / 2;
        y = GameCanvas.height - 90;
        lifetime = Spawner.level;

        // Pattern 1 heads up and left, 2 up and right, 3 down and 4 straight up; Spawner maps each
        // pattern to the pose that meets it.
        switch (pattern) {
            case 1:
                targetX = x - 30;
                targetY = y - 20;
                break;
            case 2:
                targetX = x + 30;
                targetY = y - 20;
                break;
            case 3:
                targetX = x;
                targetY = y + 25;
                break;
            case 4:
                targetX = x;
                targetY = y - 45 - 10;
                break;
        }
    }

    final void render(Graphics graphics) {
        age++;
        timer++;

        // move halfway towards the target point and advance to the next (smaller) frame
        if (timer > lifetime) {
            lifetime--;
            // Integer halving: with pattern 1, going from (120, 230) towards (90, 210), the object
            // moves to (105, 220), then (97, 215), then (93, 212) at stage 4.
            x = (targetX + x) / 2;
            y = (targetY + y) / 2;
            // On day 1, with level 7, stage 2 is drawn for 7 frames and stage 3 for 6, because
            // lifetime drops to 6 and then to 5.
            stage++;
            timer = 0;
        }

        // Cuts the last stage off after timer 3 even when lifetime is longer; on day 1 this leaves
        // Spawner four frames, timer 0 to 3, to check the catch.
        if (stage == maxStage && timer > 3) {
            stage++;
        }

        // An object that ends without being hit gives 5 points if its type is 0 to 3 or 6.
        if (stage > maxStage) {
            alive = false;

            if (type == 2 || type == 1 || type == 3 || type == 0 || type == 6) {
                GameCanvas.score += 5;
            }
        } else {
            updateFrame();
            // The frame is centred on (x, y): stage 1 of type 0 is 113x110, so at the start it
            // draws from (120 - 56, 230 - 55) = (64, 175).
            drawX = x - width / 2;
            drawY = y - height / 2;
            graphics.setClip(drawX, drawY, width, height);

            // Types 0 and 1 use the first sheet, 2 and 3 the second, and 4 to 8 the third. Each
            // branch drops the other two sheet references, so at most one sheet is held. A failed
            // load prints the error and leaves the field null.
            if (type == 1 || type == 0) {
                GameCanvas2.object2Image = null;
                GameCanvas2.object3Image = null;
                if (GameCanvas2.object1Image == null) {
                    try {
                        GameCanvas2.object1Image = Image.createImage("/pics/object1.png");
                    } catch (Exception ex) {
                        System.out.println(" error in loading object3 " + ex);
                    }
                }
                // The sheet is shifted by the frame offset so that only that frame shows inside the
                // clip.
                graphics.drawImage(GameCanvas2.object1Image, drawX - imageOffsetX, drawY - imageOffsetY, Graphics.TOP | Graphics.LEFT);
            } else if (type != 2 && type != 3) {
                if (type == 6 || type == 5 || type == 4 || type == 7 || type == 8) {
                    GameCanvas2.object1Image = null;
                    GameCanvas2.object2Image = null;
                    if (GameCanvas2.object3Image == null) {
                        try {
                            GameCanvas2.object3Image = Image.createImage("/pics/object3.png");
                        } catch (Exception ex) {
                            System.out.println(" error in loading object3 " + ex);
                        }
                    }
                    graphics.drawImage(GameCanvas2.object3Image, drawX - imageOffsetX, drawY - imageOffsetY, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                GameCanvas2.object1Image = null;
                GameCanvas2.object3Image = null;
                if (GameCanvas2.object2Image == null) {
                    try {
                        GameCanvas2.object2Image = Image.createImage("/pics/object2.png");
                    } catch (Exception ex) {
                        System.out.println(" error in loading object3 " + ex);
                    }
                }
                graphics.drawImage(GameCanvas2.object2Image, drawX - imageOffsetX, drawY - imageOffsetY, Graphics.TOP | Graphics.LEFT);
            }

            graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        }
    }

    /**
     * The unsigned shift makes the value non-negative, and the remainder spans max - min + 1
     * values, so both ends are included: randomInt(1, 4) gives 1, 2, 3 or 4.
     */
    public static final int randomInt(int min, int max) {
        return min + Math.abs(random.nextInt() >>> 1) % (max - min + 1);
    }

    /**
     * Sets the clip size and sheet offset for the current type and stage; types 4 and 7 share
     * frames, as do 5 and 8. Stages outside 1 to 4 keep the previous values, but render calls this
     * only while stage is at most maxStage.
     */
    final void updateFrame() {
        switch (type) {
            case 0:
                switch (stage) {
                    case 1:
                        width = 113;
                        height = 110;
                        imageOffsetX = 347;
                        imageOffsetY = 20;
                        break;
                    case 2:
                        width = 86;
                        height = 85;
                        imageOffsetX = 460;
                        imageOffsetY = 45;
                        break;
                    case 3:
                        width = 60;
                        height = 61;
                        imageOffsetX = 248;
                        imageOffsetY = 11;
                        break;
                    case 4:
                        width = 42;
                        height = 43;
                        imageOffsetX = 460;
                        imageOffsetY = 2;
                        break;
                }
                break;
            case 1:
                switch (stage) {
                    case 1:
                        width = 131;
                        height = 130;
                        imageOffsetX = 0;
                        imageOffsetY = 0;
                        break;
                    case 2:
                        width = 117;
                        height = 90;
                        imageOffsetX = 131;
                        imageOffsetY = 40;
                        break;
                    case 3:
                        width = 99;
                        height = 59;
                        imageOffsetX = 248;
                        imageOffsetY = 71;
                        break;
                    case 4:
                        width = 50;
                        height = 32;
                        imageOffsetX = 131;
                        imageOffsetY = 0;
                        break;
                }
                break;
            case 2:
                switch (stage) {
                    case 1:
                        width = 73;
                        height = 100;
                        imageOffsetX = 0;
                        imageOffsetY = 35;
                        break;
                    case 2:
                        width = 70;
                        height = 73;
                        imageOffsetX = 73;
                        imageOffsetY = 62;
                        break;
                    case 3:
                        width = 56;
                        height = 53;
                        imageOffsetX = 73;
                        imageOffsetY = 9;
                        break;
                    case 4:
                        width = 42;
                        height = 27;
                        imageOffsetX = 0;
                        imageOffsetY = 0;
                        break;
                }
                break;
            case 3:
                switch (stage) {
                    case 1:
                        width = 126;
                        height = 84;
                        imageOffsetX = 143;
                        imageOffsetY = 51;
                        break;
                    case 2:
                        width = 80;
                        height = 53;
                        imageOffsetX = 269;
                        imageOffsetY = 82;
                        break;
                    case 3:
                        width = 62;
                        height = 41;
                        imageOffsetX = 129;
                        imageOffsetY = 11;
                        break;
                    case 4:
                        width = 33;
                        height = 22;
                        imageOffsetX = 191;
                        imageOffsetY = 30;
                        break;
                }
                break;
            case 5:
            case 8:
                switch (stage) {
                    case 1:
                        width = 94;
                        height = 72;
                        imageOffsetX = 262;
                        imageOffsetY = 78;
                        break;
                    case 2:
                        width = 63;
                        height = 48;
                        imageOffsetX = 260;
                        imageOffsetY = 0;
                        break;
                    case 3:
                        width = 48;
                        height = 38;
                        imageOffsetX = 323;
                        imageOffsetY = 0;
                        break;
                    case 4:
                        width = 31;
                        height = 24;
                        imageOffsetX = 262;
                        imageOffsetY = 48;
                        break;
                }
                break;
            case 4:
            case 7:
                switch (stage) {
                    case 1:
                        width = 107;
                        height = 150;
                        imageOffsetX = 0;
                        imageOffsetY = 0;
                        break;
                    case 2:
                        width = 86;
                        height = 119;
                        imageOffsetX = 107;
                        imageOffsetY = 31;
                        break;
                    case 3:
                        width = 69;
                        height = 94;
                        imageOffsetX = 193;
                        imageOffsetY = 56;
                        break;
                    case 4:
                        width = 39;
                        height = 53;
                        imageOffsetX = 193;
                        imageOffsetY = 0;
                        break;
                }
                break;
            case 6:
                switch (stage) {
                    case 1:
                        width = 106;
                        height = 117;
                        imageOffsetX = 358;
                        imageOffsetY = 33;
                        break;
                    case 2:
                        width = 73;
                        height = 82;
                        imageOffsetX = 464;
                        imageOffsetY = 68;
                        break;
                    case 3:
                        width = 52;
                        height = 55;
                        imageOffsetX = 464;
                        imageOffsetY = 0;
                        break;
                    case 4:
                        width = 28;
                        height = 32;
                        imageOffsetX = 232;
                        imageOffsetY = 0;
                        break;
                }
        }

    }
}
