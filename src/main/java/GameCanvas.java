/*
 * Runs the day-based game: each render draws exactly one of the game-over sequence, the completion
 * screen, a day title card or the live play frame, in which the banner and spawner draw. The state
 * lives in static fields that Spawner and Target also read and write. Spawner raises gameOver and
 * needsReset and changes score, killed and remaining, and render reacts on its next call.
 * nextLevel advances the day and reconfigures the spawner, or switches to the completion screen
 * after day 4. Keys change the banner pose only during play, and the fire keys lead to score
 * submission once play has ended.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameCanvas {

    static boolean gameOver;
    static boolean showingMenu;
    /**
     * Current day, 1 to 4. nextLevel raises it before configuring, so the constructor's call
     * starts on day 1 when day begins at 0.
     */
    static int day;
    static int score;
    /**
     * Frames since the last nextLevel or game over; the title card, both end animations and the
     * HUD blink are timed from it.
     */
    static int tick;
    static int width = 240;
    static int height = 320;
    static Banner banner;
    Spawner spawner;
    int initialCount;
    /**
     * Catches still needed to finish the day; Spawner lowers it and sets needsReset when it
     * reaches zero.
     */
    static int remaining;
    /**
     * Objects of the other types that reached the banner; reaching killGoal ends the game. Only
     * day 1 clears it, so it carries over from day to day.
     */
    static int killed;
    static int killGoal = 10;
    /**
     * Raised by Spawner when a day is cleared and consumed by render on the next frame through
     * nextLevel; the constructor's own nextLevel call clears the initial true.
     */
    static boolean needsReset = true;

    public GameCanvas() {
        banner = new Banner();
        spawner = new Spawner();
        nextLevel();
    }

    /**
     * Each direction accepts a negative game key code or its number-pad key and is ignored once
     * play has ended. The chosen pose then stays until another call changes it.
     */
    final void onKey(int mode, int key) {
        if (key == -1 || key == Canvas.KEY_NUM2) {
            if (gameOver) {
                return;
            }
            if (showingMenu) {
                return;
            }
            banner.moveUp();
        } else if (key == -2 || key == Canvas.KEY_NUM8) {
            if (gameOver) {
                return;
            }
            if (showingMenu) {
                return;
            }
            banner.moveDown();
        } else if (key == -3 || key == Canvas.KEY_NUM4) {
            if (gameOver) {
                return;
            }
            if (showingMenu) {
                return;
            }
            banner.moveLeft();
        } else if (key == -4 || key == Canvas.KEY_NUM6) {
            if (gameOver) {
                return;
            }
            if (showingMenu) {
                return;
            }
            banner.moveRight();
        } else if (key == -5 || key == Canvas.KEY_NUM5 || key == -6) {
            if (gameOver || showingMenu) {
                Spawner.reported = false;
                Runtime.getRuntime().gc();
                submitScore();

            }
        }
    }

    /**
     * The key code is ignored; any call returns the banner to idle.
     */
    final void resetBanner(int keyCode) {
        banner.idle();
    }

    public final void render(Graphics graphics) {
        tick++;

        // Because nextLevel runs here, before any drawing and after tick was raised, the frame
        // after the last catch already shows the next title card at tick 0 or the completion
        // screen.
        if (needsReset) {
            nextLevel();
        }

        if (gameOver) {
            int clipX = 0;
            int clipY = 0;
            int clipW = 0;
            int clipH = 0;
            int offsetX = 0;
            int offsetY = 0;
            // The images are swapped on every game-over frame, not only on the first one.
            GameCanvas2.unloadGameImages();
            GameCanvas2.loadEndImages();

            graphics.drawImage(GameCanvas2.gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // tick was set to 0 when gameOver was raised, so this timeline starts at the catch
            // that ended the day.
            if (tick >= 0 && tick < 2) {
                graphics.drawImage(GameCanvas2.doorImage, 85, 68, Graphics.TOP | Graphics.LEFT);
            }

            // Picks one of six frames of the losing animation by tick and holds the last from tick
            // 13. Drawing the sheet at the clip position minus the offset puts sheet pixel
            // (offsetX, offsetY) on the clip corner. At tick 3 the sheet goes to (80 - 69, 134 -
            // 30) = (11, 104).
            if (tick < 3) {
                clipW = 69;
                clipH = 68;
                clipX = 86;
                clipY = 136;
                offsetX = 0;
                offsetY = 32;
            } else if (tick < 5) {
                clipW = 81;
                clipH = 70;
                clipX = 80;
                clipY = 134;
                offsetX = 69;
                offsetY = 30;
            } else if (tick < 8) {
                clipW = 81;
                clipH = 70;
                clipX = 80;
                clipY = 156;
                offsetX = 69;
                offsetY = 30;
            } else if (tick < 10) {
                clipW = 78;
                clipH = 77;
                clipX = 81;
                clipY = 128;
                offsetX = 150;
                offsetY = 23;
            } else if (tick < 13) {
                clipW = 78;
                clipH = 77;
                clipX = 81;
                clipY = 167;
                offsetX = 150;
                offsetY = 23;
            } else if (tick >= 13) {
                clipW = 117;
                clipH = 99;
                clipX = 62;
                clipY = 203;
                offsetX = 231;
                offsetY = 1;
            }

            graphics.setClip(clipX, clipY, clipW, clipH);
            graphics.drawImage(GameCanvas2.husbandLoseImage, clipX - offsetX, clipY - offsetY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
            int textX = width / 2 - 44;
            int textY = height / 2 - 30;

            // Once the animation settles at tick 13, the two text blocks are drawn over it.
            if (tick >= 13) {
                graphics.setClip(textX, textY, 88, 61);
                graphics.drawImage(GameCanvas2.menuTextImage, textX, textY - 210, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, width, height);
                graphics.setClip(45, 57, 137, 10);
                graphics.drawImage(GameCanvas2.endTextImage, 45, 47, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, GameCanvas2.viewWidth, GameCanvas2.viewHeight);
            }

            // The footer is drawn on every game-over frame: a 101x10 slice taken 170 pixels down
            // the menu text sheet and placed 14 pixels above the bottom, starting at x 76.
            int centerX = width / 2 - 44;
            int bottomY = height - 14;
            graphics.setClip(centerX, bottomY, 101, 10);
            graphics.drawImage(GameCanvas2.menuTextImage, centerX, bottomY - 170, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
            return;
        }

        // drawHud only paints the background here, because showingMenu makes it return early.
        if (showingMenu) {
            drawHud(graphics);
            int clipW = 88;
            int clipH = 61;
            int offsetX = 53;
            int offsetY = 32;
            GameCanvas2.loadEndImages();
            graphics.setClip(0, 0, width, height);
            graphics.setClip(53, 32, 88, 61);
            graphics.drawImage(GameCanvas2.menuTextImage, 53, -178, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);

            // Three win frames are picked by tick: sheet x 0 below tick 10, sheet x 90 from tick
            // 10 to 20, and sheet x 183 held after that, all from the same 128-pixel-tall row.
            if (tick < 10) {
                clipW = 90;
                clipH = 128;
                offsetX = 0;
                offsetY = 0;
            } else if (tick <= 20) {
                clipW = 93;
                clipH = 128;
                offsetX = 90;
                offsetY = 0;
            } else if (tick > 20) {
                clipW = 94;
                clipH = 128;
                offsetX = 183;
                offsetY = 0;
            }

            graphics.setClip(92, 161, clipW, clipH);
            graphics.drawImage(GameCanvas2.winCoupleImage, 92 - offsetX, 161 - offsetY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
            graphics.setClip(37, 15, 109, 10);
            graphics.drawImage(GameCanvas2.endTextImage, 37, 15, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, GameCanvas2.viewWidth, GameCanvas2.viewHeight);

            // With a 240-pixel width footerX is 115, so the strip starts at x 71.
            int footerX = width / 2 - 5;
            int footerY = height - 14;
            graphics.setClip(0, 0, width, height);
            graphics.setClip(footerX - 44, footerY, 101, 10);
            graphics.drawImage(GameCanvas2.menuTextImage, footerX - 44, footerY - 170, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);


            return;
        }

        // While tick is below 12 after nextLevel, the title card is drawn and the method returns
        // before the banner and spawner. Nothing moves and nothing can be caught while the card
        // shows.
        if (!gameOver) {
            drawHud(graphics);
            if (tick < 12) {
                graphics.drawImage(GameCanvas2.baseImage, width / 2 - 35, height / 2 - 33, Graphics.TOP | Graphics.LEFT);
                int textX = width / 2 - 16 - 10;
                int textY = height / 2 - 11 - 10;
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                graphics.setColor(255, 255, 255);
                graphics.setClip(textX, textY, 48, 37);
                graphics.drawString("DAY", textX, textY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, width, height);

                // Only days 1 to 4 draw a digit; any other value leaves the word on its own.
                switch (day) {
                    case 1: {
                        graphics.drawString("1", textX + 45, textY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 2: {
                        graphics.drawString("2", textX + 45, textY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 3: {
                        graphics.drawString("3", textX + 45, textY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                    case 4: {
                        graphics.drawString("4", textX + 45, textY, Graphics.TOP | Graphics.LEFT);
                        break;
                    }
                }
                graphics.setClip(0, 0, width, height);
                return;
            }
        }
        // The banner renders before the spawner, so objects are drawn over the figure and the
        // catch check sees any pose change made this frame, such as the end of a jump.
        banner.render(graphics);
        this.spawner.render(graphics);

    }

    final void nextLevel() {
        Runtime.getRuntime().gc();
        System.gc();

        needsReset = false;
        gameOver = false;
        showingMenu = false;
        tick = 0;

        // Finishing day 4 shows the completion screen without raising day, so every later call
        // lands here while day stays at 4.
        if (day >= 4) {
            showingMenu = true;
            GameCanvas2.soundManager.playGameCompleteSound();

            return;
        }

        day += 1;
        banner.reset();

        // Each later day needs ten more catches and passes a smaller level to the spawner. Target
        // uses the level as its frames per stage, so objects approach faster. Day 1 also clears
        // score and killed.
        switch (day) {
            case 1:
                score = 0;
                killed = 0;
                initialCount = 10;
                remaining = initialCount;
                spawner.startLevel(7);
                break;

            case 2:
                initialCount = 20;
                remaining = initialCount;
                this.spawner.startLevel(6);
                break;

            case 3:
                initialCount = 30;
                remaining = initialCount;
                this.spawner.startLevel(5);
                break;

            case 4:
                initialCount = 40;
                remaining = initialCount;
                this.spawner.startLevel(4);
                break;
        }
        Runtime.getRuntime().gc();
        System.gc();

    }

    final void drawHud(Graphics graphics) {
        graphics.drawImage(GameCanvas2.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (showingMenu) {
            return;
        }
        // The first number is the misses left before game over, killGoal minus killed.
        graphics.drawImage(GameCanvas2.sprite006Image, 1, 1, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, width, height);
        TextRenderer.drawString(Integer.toString(killGoal - killed), 32, 7, graphics);
        graphics.setClip(108, 7, 17, 14);
        graphics.drawImage(GameCanvas2.sprite005Image, 108, 5, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, width, height);
        TextRenderer.drawString(Integer.toString(score), 130, 6, graphics);
        graphics.drawImage(GameCanvas2.sprite001Image, 4, height - 25, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, width, height);
        graphics.setClip(7, height - 22, 14, 14);
        graphics.drawImage(GameCanvas2.sprite003Image, 7, height - 22, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, width, height);
        // The red bar shrinks from 96 pixels to 0 as catches are made. On day 1, remaining 10
        // gives 96, remaining 4 gives 3*96/9 = 32 and remaining 1 gives 0. initialCount must stay
        // above 1 or this divides by zero.
        int fillWidth = (remaining - 1) * 96 / (initialCount - 1);
        graphics.setColor(238, 0, 10);
        graphics.fillRect(21, height - 16, fillWidth, 2);

        // With one catch left, the icon is drawn again on every third tick.
        if (tick % 3 == 0 && remaining == 1) {
            graphics.setClip(7, height - 22, 14, 14);
            graphics.drawImage(GameCanvas2.sprite003Image, 7, height - 22, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
        }

    }

    /**
     * Reached from the fire keys once play has ended. It sets screen state 16 or 2 on GameCanvas2
     * for the next screen. Any exception, such as a stored score that does not parse, falls back
     * to state 2.
     */
    final void submitScore() {
        try {
            GameCanvas2.soundManager.stopSound();

            // a score above the lowest stored record goes to name entry, otherwise back to the menu
            if (score > Integer.parseInt(GameCanvas2.recordScores[GameCanvas2.highScoreCount - 1]) && score != 0) {
                GameCanvas2.menuIndex = 0;
                GameCanvas2.screenState = 16;
                return;
            }

            GameCanvas2.menuIndex = 0;
            GameCanvas2.screenState = 2;
            return;
        } catch (Exception ex) {
            GameCanvas2.menuIndex = 0;
            GameCanvas2.soundManager.stopSound();
            GameCanvas2.screenState = 2;
        }
    }
}
