/*
 * Runs one object at a time for the current day, checks on the object's last stage whether the
 * banner's pose catches it, and plays a short effect where a hit happened. render is called once
 * per play frame after the banner. It advances the effect timer and lets the Target move and draw;
 * once the target is dead, it counts frames until the target respawns. onHit updates the shared
 * counters on GameCanvas, which raise game over or the next day.
 */
import javax.microedition.lcdui.Graphics;

final class Spawner {

    Target target;
    /**
     * Effect frame counter. Starting at 25 keeps the effect hidden until onHit sets it to 0, after
     * which the effect runs for five frames.
     */
    int timer;
    int targetX;
    int targetY;
    /**
     * Static so Target.reset can read it as its frames per stage; startLevel writes it through
     * this.
     */
    static int level;
    int spawnDelay;
    int counter;
    boolean scored;
    /**
     * Keeps the game-over sound to one play until GameCanvas clears the flag on a fire key.
     */
    static boolean reported;

    public Spawner() {
        timer = 25;
    }

    final void startLevel(int level) {
        this.level = level;
        spawnDelay = 20;
        timer = 25;
        target = new Target(level);
    }

    final void render(Graphics graphics) {
        // timer is raised before a frame is chosen, so the branches below see values 1 to 5.
        if (timer < 5) {
            timer++;

            if (!scored) {
                graphics.setClip(targetX - 21, targetY - 21, 63, 42);
                graphics.drawImage(GameCanvas2.sprite002Image, targetX - 21, targetY - 21, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            } else {
                int leftX = 0;
                int rightX = 0;
                int leftY = 0;
                int rightY = 0;

                // Two copies of the score sprite spread and rise: at timer 1 they sit 5 pixels
                // either side, at 2 they are 15 out and 10 up, then 10 out and 25 up.
                if (timer < 2) {
                    leftX = targetX - 5;
                    leftY = targetY;
                    rightX = targetX + 5;
                    rightY = targetY;
                } else if (timer < 3) {
                    leftX = targetX - 15;
                    leftY = targetY - 10;
                    rightX = targetX + 15;
                    rightY = targetY - 10;
                } else if (timer < 6) {
                    leftX = targetX - 10;
                    leftY = targetY - 25;
                    rightX = targetX + 10;
                    rightY = targetY - 25;
                }

                graphics.drawImage(GameCanvas2.sprite005Image, leftX, leftY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, GameCanvas2.viewWidth, GameCanvas2.viewHeight);
                graphics.drawImage(GameCanvas2.sprite005Image, rightX, rightY, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(0, 0, GameCanvas2.viewWidth, GameCanvas2.viewHeight);
            }
        }

        if (target.alive) {
            target.render(graphics);

            // on the last frame, check whether the banner's pose catches the object
            if (target.stage == target.maxStage) {
                boolean shouldHit = false;

                // Types 0 to 3 and 6 hit unless the pose dodges. Pattern 1 is avoided only by
                // moveRight, pattern 2 only by moveLeft, pattern 3 only by moveUp, and pattern 4
                // by moveLeft, moveRight or moveDown. The check repeats on every frame at the last
                // stage, so a wrong pose on any of those frames counts.
                switch (target.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 6:
                        switch (target.pattern) {
                            case 1:
                                if (Banner.state != 2) {
                                    shouldHit = true;
                                }
                                break;
                            case 2:
                                if (Banner.state != 1) {
                                    shouldHit = true;
                                }
                                break;
                            case 3:
                                if (Banner.state != 4) {
                                    shouldHit = true;
                                }
                                break;
                            case 4:
                                if (Banner.state == 0 || Banner.state == 4) {
                                    shouldHit = true;
                                }
                                break;

                        }
                        break;

                    case 4:
                    case 5:
                    case 7:
                    case 8:
                        // These types are caught only when the pose number equals the pattern. For
                        // example, pattern 2 needs moveRight.
                        if (Banner.state == target.pattern) {
                            shouldHit = true;
                        }
                        break;

                }

                // Clearing alive here stops Target from adding its 5-point escape bonus.
                if (shouldHit) {
                    onHit(target.type);
                    target.alive = false;
                }
            }
        } else {
            // With one catch left the respawn delay drops to zero, so the next object appears on
            // the first dead frame instead of the 21st.
            if (GameCanvas.remaining == 1) {
                spawnDelay = 0;
                target.lifetime = 3;
            }

            counter++;

            if (counter > spawnDelay) {
                target.reset();
                counter = 0;
            }
        }
    }

    /**
     * Types 0 to 3 and 6 raise killed and use the plain effect. Types 4, 5, 7 and 8 add 10 to
     * score, lower remaining and use the score effect. Both end checks below run after either
     * case.
     */
    final void onHit(int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
                scored = false;
                timer = 0;
                targetX = target.x;
                targetY = target.y;
                GameCanvas.killed++;
                break;

            case 4:
            case 5:
            case 7:
            case 8:
                scored = true;
                timer = 0;
                targetX = target.x;
                targetY = target.y;
                GameCanvas.score += 10;
                GameCanvas.remaining--;
                break;

        }

        // Resetting tick starts GameCanvas's game-over sequence from its first frame.
        if (GameCanvas.killed >= GameCanvas.killGoal) {
            GameCanvas.gameOver = true;
            GameCanvas.tick = 0;

            if (!reported) {
                GameCanvas2.soundManager.playGameOverSound();
                reported = true;
            }
        }

        if (GameCanvas.remaining <= 0) {
            GameCanvas.needsReset = true;
        }
    }

}
