/*
 * Checks hit rules, scoring, day progress, high-score ranking, settings, name entry, sound and
 * font by calling the game's classes directly on the emulator's running instance. Calls that
 * change the screen run through Emulator.sync and park it on 15 again afterwards. Each test puts
 * back the statics it changed, such as the pose, gameOver, reported, showingMenu, the settings and
 * the scores, so the tests can run in any order. caught and submit cut single collision and
 * scoring steps out of the game loop.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on, called on the game's own classes while GameMidlet runs in
 * MicroEmulator, parked on screen 15, which paints nothing and so leaves the statics alone.
 */
public class GameRulesTest {

    static GameCanvas2 canvas;
    /**
     * Draws into an off-screen 240x320 image, so render calls run without the display.
     */
    static Graphics graphics;

    @BeforeClass
    public static void parkTheGame() {
        canvas = Emulator.start().canvas;
        // Waits for the title music, so start-up has finished before the screen is parked.
        Emulator.await(() -> GameCanvas2.soundManager.player != null);
        Emulator.sync(() -> GameCanvas2.screenState = 15);
        // Loads the images that the render calls below draw.
        GameCanvas2.loadGameImages();
        graphics = Image.createImage(240, 320).getGraphics();
    }

    /** Renders the last stage of one object against the figure's pose; true when it is caught. */
    static boolean caught(Spawner spawner, int type, int pattern, int pose) {
        // Resets killed and remaining, so a hit during the sweep can neither end the play nor
        // finish the day.
        GameCanvas.killed = 0;
        GameCanvas.remaining = 10;
        Target target = spawner.target;
        target.reset();
        target.type = type;
        target.pattern = pattern;
        // Puts the object at its last stage, so the single render reaches the check against the
        // pose in Banner.state.
        target.stage = target.maxStage;
        Banner.state = pose;
        spawner.render(graphics);
        return !target.alive;
    }

    @Test
    public void articlesHitByTheirPatternAndHeartsAreCaughtInTheMatchingPose() {
        Spawner spawner = new Spawner();
        // Level 7, the level day 1 uses.
        spawner.startLevel(7);
        for (int pattern = 1; pattern <= 4; pattern++) {
            for (int pose = 0; pose <= 4; pose++) {
                // An article of pattern 1 misses only pose 2, pattern 2 misses only pose 1, and
                // pattern 3 misses only pose 4. Pattern 4 hits only poses 0 and 4, so pattern 4
                // against pose 3 misses.
                boolean hits = pattern == 1 ? pose != 2 : pattern == 2 ? pose != 1 : pattern == 3 ? pose != 4 : pose == 0 || pose == 4;
                assertEquals("article, pattern " + pattern + ", pose " + pose, hits, caught(spawner, 0, pattern, pose));
                // A heart is caught only when the pose equals its pattern.
                assertEquals("heart, pattern " + pattern + ", pose " + pose, pose == pattern, caught(spawner, 4, pattern, pose));
            }
        }
        Banner.state = 0;
    }

    @Test
    public void hitsEndThePlayAtTheGoalAndCaughtHeartsLeadToTheNextDay() {
        Spawner spawner = new Spawner();
        spawner.startLevel(7);
        GameCanvas.killed = GameCanvas.killGoal - 2;
        GameCanvas.remaining = 2;
        GameCanvas.score = 0;
        GameCanvas.gameOver = false;
        GameCanvas.needsReset = false;
        Spawner.reported = false;
        // Type 6 is an article, so killed rises by one and stays just below the goal.
        spawner.onHit(6);
        assertEquals(GameCanvas.killGoal - 1, GameCanvas.killed);
        assertFalse(GameCanvas.gameOver);
        // A heart adds 10 points and takes one from remaining.
        spawner.onHit(5);
        assertEquals(10, GameCanvas.score);
        assertEquals(1, GameCanvas.remaining);
        assertFalse(GameCanvas.needsReset);
        // The last heart brings remaining to 0 and marks a reset for the next day.
        spawner.onHit(8);
        assertEquals(0, GameCanvas.remaining);
        assertTrue(GameCanvas.needsReset);

        // A nonzero tick shows that game over sets it back to 0.
        GameCanvas.tick = 7;
        spawner.onHit(3);
        assertTrue(GameCanvas.gameOver);
        assertEquals(0, GameCanvas.tick);
        Player gameOver = GameCanvas2.soundManager.player;
        assertEquals(Player.STARTED, gameOver.getState());
        spawner.onHit(1);
        // A further hit after game over keeps the same player, so the sound is not restarted.
        assertSame(gameOver, GameCanvas2.soundManager.player);
        GameCanvas.gameOver = false;
        Spawner.reported = false;
    }

    @Test
    public void aDodgedArticleScoresFiveAndTheDayWidensTheTypes() {
        Target target = new Target(7);
        GameCanvas.score = 0;
        for (int type = 0; type <= 8; type++) {
            target.reset();
            target.type = type;
            target.stage = target.maxStage;
            target.timer = 3;
            // At its last stage with timer 3, one render retires the object.
            target.render(graphics);
            assertFalse(target.alive);
        }
        // Only the five non-heart types, 0, 1, 2, 3 and 6, score: 5 × 5 = 25.
        assertEquals(5 * 5, GameCanvas.score);

        // The highest type drawn on days 1 to 4 is 6, 6, 7 and 8, and the lowest is always 0. Five
        // hundred draws make both ends near certain to appear.
        int[] highest = {0, 6, 6, 7, 8};
        for (int day = 1; day <= 4; day++) {
            GameCanvas.day = day;
            int low = 9;
            int high = 0;
            for (int draw = 0; draw < 500; draw++) {
                target.reset();
                low = Math.min(low, target.type);
                high = Math.max(high, target.type);
            }
            assertEquals(0, low);
            assertEquals("day " + day, highest[day], high);
        }
        GameCanvas.day = 5;
        target.type = 3;
        // Day 5 has no range, so reset leaves the type as it was.
        target.reset();
        assertEquals(3, target.type);
    }

    @Test
    public void daysRunOneToFourFasterWithTheScoreKeptThenTheWinScreen() {
        GameCanvas.day = 0;
        GameCanvas.score = 40;
        GameCanvas game = new GameCanvas();
        // A new game sets the score to 0 and starts day 1.
        assertEquals(0, GameCanvas.score);
        int[] counts = {0, 10, 20, 30, 40};
        // Each day asks for 10 more hearts and lowers the level by one, from 7 on day 1 to 4 on
        // day 4.
        int[] levels = {0, 7, 6, 5, 4};
        GameCanvas.score = 40;
        for (int day = 1; day <= 4; day++) {
            if (day > 1) {
                game.nextLevel();
            }
            assertEquals(day, GameCanvas.day);
            assertEquals(counts[day], GameCanvas.remaining);
            assertEquals(levels[day], Spawner.level);
            assertFalse(GameCanvas.showingMenu);
        }
        assertEquals(40, GameCanvas.score);
        // Moving past day 4 shows the win screen with music; day stays at 4 and the score is kept.
        game.nextLevel();
        assertTrue(GameCanvas.showingMenu);
        assertEquals(4, GameCanvas.day);
        assertEquals(40, GameCanvas.score);
        assertEquals(Player.STARTED, GameCanvas2.soundManager.player.getState());
        GameCanvas.showingMenu = false;
    }

    /** The screen that submitScore picks for a score, run between paints and parked again. */
    static int submit(int score) {
        int[] screen = new int[1];
        Emulator.sync(() -> {
            GameCanvas.score = score;
            canvas.gameplay.submitScore();
            // Reads the chosen screen and parks again before the next paint, so nothing is drawn.
            screen[0] = GameCanvas2.screenState;
            GameCanvas2.screenState = 15;
        });
        return screen[0];
    }

    @Test
    public void onlyAScoreAboveTheLowestStoredOneIsOfferedForSaving() {
        canvas.resetScores();
        // After a reset the lowest stored score is 0, so 0 is not offered and 5 is.
        assertEquals(2, submit(0));
        assertEquals(16, submit(5));
        for (int row = 0; row < 5; row++) {
            // Five saves of 50 fill every row, so 50 only ties the lowest and 51 beats it.
            canvas.saveHighScore("FIVE", 1, 50);
        }
        assertEquals(2, submit(50));
        assertEquals(16, submit(51));
        // When the lowest entry cannot be read as a number, even 51 is not offered.
        GameCanvas2.recordScores[4] = "x";
        assertEquals(2, submit(51));
        canvas.resetScores();
    }

    @Test
    public void aScoreTakesItsRankAndTheSettingsRecordRoundTrips() throws Exception {
        canvas.resetScores();
        for (int score = 10; score <= 50; score += 10) {
            canvas.saveHighScore("P" + score / 10, 2, score);
        }
        // The rows hold 50, 40, 30, 20 and 10. NEW at 35 goes below 40 and pushes out 10. TIE at
        // 30 goes above the 30 already stored and pushes out 20. LOW at 5 is below every row and
        // is dropped.
        canvas.saveHighScore("NEW", 3, 35);
        canvas.saveHighScore("TIE", 4, 30);
        canvas.saveHighScore("LOW", 1, 5);
        assertArrayEquals(new String[] {"P5   ;2;50", "P4   ;2;40", "NEW  ;3;35", "TIE  ;4;30", "P3   ;2;30"},
                Emulator.records("rRecords1110"));
        assertEquals("TIE  ", canvas.recordNames[3]);

        // The three values are stored joined by colons, a negative one included; loadSettings
        // reads them back into soundOn, difficulty and speed.
        canvas.saveSettings((byte) 1, (byte) 2, (byte) -1);
        assertArrayEquals(new String[] {"1:2:-1"}, Emulator.records("rSetng12148"));
        GameCanvas2.soundOn = 0;
        canvas.loadSettings();
        assertEquals(1, GameCanvas2.soundOn);
        assertEquals(2, GameCanvas2.difficulty);
        assertEquals(-1, GameCanvas2.speed);
        // Restores the record to the 0:0:3 that start-up wrote.
        canvas.saveSettings((byte) 0, (byte) 0, (byte) 3);
        canvas.resetScores();
    }

    @Test
    public void nameKeysCycleWithinASecondAndAnEmptyNameIsNotSubmitted() throws Exception {
        GameCanvas2.enteredName = "";
        GameCanvas2.lastKey = 0;
        // Repeated presses of 50 within a second cycle A, B, C and back to A.
        int[] keys = {50, 50, 50, 50};
        String[] names = {"A", "B", "C", "A"};
        for (int press = 0; press < keys.length; press++) {
            canvas.handleNameKey(keys[press]);
            assertEquals(names[press], GameCanvas2.enteredName);
        }
        // Moving the last press two seconds into the past makes the next 50 start a new letter.
        GameCanvas2.lastKeyTime -= 2000;
        canvas.handleNameKey(50);
        assertEquals("AA", GameCanvas2.enteredName);
        // Five presses of 55 wrap back to its first letter, P.
        for (int press = 0; press < 5; press++) {
            canvas.handleNameKey(55);
        }
        assertEquals("AAP", GameCanvas2.enteredName);
        // Keys 57 and 51 add W and D. Key 52 adds nothing because the name already has five
        // letters.
        canvas.handleNameKey(57);
        canvas.handleNameKey(51);
        canvas.handleNameKey(52);
        assertEquals("AAPWD", GameCanvas2.enteredName);

        // LEFT_SOFT clears the whole name.
        canvas.handleNameKey(-6);
        assertEquals("", GameCanvas2.enteredName);
        String[] rows = Emulator.records("rRecords1110");
        // Runs inside sync because RIGHT_SOFT can change the screen. With an empty name it keeps
        // screen 15 and leaves the store unchanged.
        Emulator.sync(() -> canvas.handleNameKey(-7));
        assertEquals(15, GameCanvas2.screenState);
        assertArrayEquals(rows, Emulator.records("rRecords1110"));
    }

    @Test
    public void soundPlaysOnlyWhileOnAndANewOneOrStopEndsWhatPlays() {
        SoundManager sound = GameCanvas2.soundManager;
        // soundOn 0 means on. Each new play closes the player that was playing before.
        GameCanvas2.soundOn = 0;
        sound.playTitleMusic();
        Player title = sound.player;
        assertEquals(Player.STARTED, title.getState());
        sound.playScoreMusic();
        assertEquals(Player.CLOSED, title.getState());
        Player score = sound.player;
        sound.stop();
        assertNull(sound.player);
        assertEquals(Player.CLOSED, score.getState());

        // With sound off, play creates no player at all.
        GameCanvas2.soundOn = 1;
        sound.playGameCompleteSound();
        assertNull(sound.player);
        GameCanvas2.soundOn = 0;
    }

    @Test
    public void theFontDrawsEveryLetterUpToZ() {
        // Draws "yZ" and checks the top-left pixel of each glyph's slot, the second one 9 pixels
        // in, for the font's colour.
        Image image = Image.createImage(18, 8);
        TextRenderer.drawString("yZ", 0, 0, image.getGraphics());
        int[] pixels = new int[2];
        image.getRGB(pixels, 0, 1, 0, 0, 1, 1);
        image.getRGB(pixels, 1, 1, 9, 0, 1, 1);
        assertEquals(0xFFB24A2E, pixels[0]);
        assertEquals(0xFFB24A2E, pixels[1]);
    }
}
