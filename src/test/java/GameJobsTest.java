/*
 * Drives the running MIDlet as a player would, with key events and writes to the game's statics,
 * then checks screen states, those statics, the music player and the two record stores. The
 * emulator and every static persist from one test method to the next, so each job finds whatever
 * the one before left behind. Each write to a game static goes through Emulator.sync, so it lands
 * on the event thread between two paints and never in the middle of a frame. The helpers build on
 * each other: newGame starts a day, loseDay ends it on the next hit, play steers the figure, and
 * pauseToMenu leaves a game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Each job of the game, played through GameMidlet as it runs in MicroEmulator. The jobs run in
 * their numbered order in one emulator; from the second on, each starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    /**
     * Key codes as MicroEmulator delivers them for the arrow, select and soft keys; digit keys are
     * passed as their character codes, such as 52 for '4'.
     */
    static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Store names as read by Emulator.records; j12 also passes them to initStores, so they must
     * match the names the game writes.
     */
    static final String SCORES = "rRecords1110", SETTINGS = "rSetng12148";
    /**
     * The scores store after a reset: five rows, each a five-character name, a level and a score,
     * separated by semicolons.
     */
    static final String[] DEFAULT_ROWS = {"-----;0;0", "-----;0;0", "-----;0;0", "-----;0;0", "-----;0;0"};

    static GameCanvas2 canvas() {
        return Emulator.start().canvas;
    }

    /**
     * Reads the state through Emulator.await, so it is checked between paints.
     */
    static void awaitState(int state) {
        Emulator.await(() -> GameCanvas2.screenState == state);
    }

    /** New Game from the main menu's first item; returns once day 1 has begun. */
    static void newGame() {
        Emulator.press(SELECT);
        awaitState(8);
        // Waits until no reset is pending, so the remaining, killed and target values read next
        // belong to the new day and not the previous game.
        Emulator.await(() -> !GameCanvas.needsReset);
        assertEquals(1, GameCanvas.day);
    }

    /** Plays a new game with the figure idle until the next thrown article ends the day. */
    static void loseDay(int score) {
        newGame();
        Emulator.sync(() -> {
            GameCanvas.score = score;
            // One short of killGoal. The idle figure holds pose 0, and every article pattern hits
            // pose 0, so the next article to land ends the day.
            GameCanvas.killed = GameCanvas.killGoal - 1;
        });
        Emulator.await(() -> GameCanvas.gameOver);
    }

    /**
     * Plays as a player would until done: for each object the pose that catches a heart or
     * dodges an article is held, where a held pose can (pose 4 cannot be held).
     */
    static void play(BooleanSupplier done) {
        // The key code that is held down now, or 0 when none is.
        int held = 0;
        while (!done.getAsBoolean()) {
            Target target = canvas().gameplay.spawner.target;
            // Types 4, 5, 7 and 8 count as hearts; every other type counts as an article.
            boolean heart = target.type == 4 || target.type == 5 || target.type == 7 || target.type == 8;
            // A heart is caught in the pose equal to its pattern. For an article the table gives a
            // pose that dodges it: pattern 1 maps to 2, pattern 2 to 1, pattern 4 to 3. Pattern 3
            // can only be dodged in pose 4, which cannot be held, so the table gives 0.
            int pose = heart ? target.pattern : new int[] {0, 2, 1, 0, 3}[target.pattern];
            // Poses 1 to 3 map to keys 52, 54 and 56. Poses 0 and 4 map to no key, and so does a
            // target that is no longer alive, so that key is released.
            int key = target.alive ? new int[] {0, 52, 54, 56, 0}[pose] : 0;
            // Sends key events only when the wanted key changes, and releases the old key before
            // pressing the new one, so at most one key is down at a time.
            if (key != held) {
                if (held != 0) {
                    Emulator.display().keyReleased(held);
                }
                if (key != 0) {
                    Emulator.display().keyPressed(key);
                }
                held = key;
            }
            // Lets one turn of the event queue pass, so the target is read again only after the
            // keys and paints queued before it have run.
            Emulator.sync(() -> { });
        }
        // press sends the key again and then releases it, waiting two frames, so no key is left
        // down for the next step.
        if (held != 0) {
            Emulator.press(held);
        }
    }

    static void pauseToMenu() {
        Emulator.press(RIGHT_SOFT);
        awaitState(3);
        // Two DOWNs reach the pause menu's third item, which returns to the main menu.
        Emulator.press(DOWN, DOWN, SELECT);
        awaitState(2);
    }

    @Test
    public void j01StartShowsTheTitleWithTheStoresFilled() throws Exception {
        Emulator.start();
        assertEquals(1, GameCanvas2.screenState);
        // start has already waited for screen 1, so loading must have reached step 10 by then.
        assertEquals(10, canvas().loadStep);
        // Both stores hold their defaults because the "--rms memory" option gives each JVM empty
        // stores.
        assertArrayEquals(DEFAULT_ROWS, Emulator.records(SCORES));
        assertArrayEquals(new String[] {"0:0:3"}, Emulator.records(SETTINGS));
        // The music may start after the title appears, so the test waits for the player before
        // checking its state.
        Emulator.await(() -> GameCanvas2.soundManager.player != null);
        assertEquals(Player.STARTED, GameCanvas2.soundManager.player.getState());
    }

    @Test
    public void j02TitleLeadsThroughTheStoryToTheMenu() throws Exception {
        // Keys 50 and 53 and the right soft key leave the title as it is; only SELECT moves on.
        Emulator.press(50, 53, RIGHT_SOFT);
        assertEquals(1, GameCanvas2.screenState);
        Emulator.press(SELECT);
        assertEquals(11, GameCanvas2.screenState);
        assertNull(GameCanvas2.soundManager.player);
        Emulator.press(LEFT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
        // Leaving the story lowers the settings record's third field from 3 to 2.
        assertArrayEquals(new String[] {"0:0:2"}, Emulator.records(SETTINGS));
    }

    @Test
    public void j03MenuWrapsAroundAndOpensTheSelectedItem() {
        // UP on item 0 wraps to item 5 and DOWN on item 5 wraps to 0, so the menu runs from item 0
        // to item 5.
        Emulator.press(UP);
        assertEquals(5, GameCanvas2.menuIndex);
        Emulator.press(DOWN);
        assertEquals(0, GameCanvas2.menuIndex);
        // Item 1 opens screen 5, the high scores shown in j10.
        Emulator.press(DOWN, SELECT);
        assertEquals(5, GameCanvas2.screenState);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void j04ADayShowsItsCardThenThrowsObjectsAtTheFigure() {
        newGame();
        assertEquals(10, GameCanvas.remaining);
        assertEquals(0, GameCanvas.killed);
        assertEquals(0, GameCanvas.score);
        Target target = canvas().gameplay.spawner.target;
        // The target's starting spot, before it is thrown.
        assertEquals(120, target.x);
        assertEquals(230, target.y);
        // Waits until the target has passed stage 1, after which it is no longer at its starting
        // y.
        Emulator.await(() -> GameCanvas.tick >= 12 && target.stage > 1);
        assertNotEquals(230, target.y);

        // The pose follows the held key: key 52 gives Banner.state 1 while it is down, and
        // releasing it gives 0 again.
        Emulator.display().keyPressed(52);
        Emulator.sync(() -> { });
        assertEquals(1, Banner.state);
        Emulator.display().keyReleased(52);
        Emulator.sync(() -> { });
        assertEquals(0, Banner.state);

        play(() -> GameCanvas.score > 0);
        pauseToMenu();
    }

    @Test
    public void j05CatchingADaysHeartsLeadsToTheNextDayAndAfterDayFourTheWin() {
        newGame();
        // With one heart left, the next catch ends day 1.
        Emulator.sync(() -> GameCanvas.remaining = 1);
        play(() -> GameCanvas.day == 2);
        // Day 2 asks for 20 hearts at Spawner.level 6. The caught heart added 10 points, so the
        // score is at least 10.
        assertEquals(20, GameCanvas.remaining);
        assertEquals(6, Spawner.level);
        assertTrue(GameCanvas.score >= 10);

        // Jumps to day 4 with one heart left, so the next catch wins and shows the end screen with
        // music.
        Emulator.sync(() -> {
            GameCanvas.day = 4;
            GameCanvas.remaining = 1;
        });
        play(() -> GameCanvas.showingMenu);
        assertEquals(4, GameCanvas.day);
        assertEquals(Player.STARTED, GameCanvas2.soundManager.player.getState());

        // The winning score beats the stored rows, so SELECT leads on to save prompt 16;
        // RIGHT_SOFT declines it.
        Emulator.press(SELECT);
        assertEquals(16, GameCanvas2.screenState);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void j06TenArticlesLoseTheDayWithTheGameOverSound() {
        // With score 0 nothing beats the stored rows, so no save prompt follows.
        loseDay(0);
        assertTrue(Spawner.reported);
        assertEquals(Player.STARTED, GameCanvas2.soundManager.player.getState());
        // Key 53 on the end screen goes back to the menu, clears reported and stops the game-over
        // sound.
        Emulator.press(53);
        assertEquals(2, GameCanvas2.screenState);
        assertFalse(Spawner.reported);
        assertNull(GameCanvas2.soundManager.player);
    }

    @Test
    public void j07AnEndScreenWithAHighScoreAsksToSaveIt() throws Exception {
        // A score of 100 beats the default rows, so the save prompt opens. LEFT_SOFT keeps it
        // open, and RIGHT_SOFT declines, leaving the store untouched.
        loseDay(100);
        Emulator.press(LEFT_SOFT);
        assertEquals(16, GameCanvas2.screenState);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
        assertArrayEquals(DEFAULT_ROWS, Emulator.records(SCORES));
    }

    @Test
    public void j08YesToTheSavePromptOpensAnEmptyNameEntry() {
        loseDay(100);
        Emulator.press(SELECT);
        assertEquals(16, GameCanvas2.screenState);
        // A stale name is planted to show that opening name entry clears it.
        GameCanvas2.enteredName = "OLD";
        Emulator.press(LEFT_SOFT);
        assertEquals(10, GameCanvas2.screenState);
        assertEquals("", GameCanvas2.enteredName);
        // Key 50 types a letter, and RIGHT_SOFT stores the name and opens the high scores.
        Emulator.press(50, RIGHT_SOFT);
        assertEquals(5, GameCanvas2.screenState);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void j09ANameIsTypedAndStoredAtItsRank() throws Exception {
        canvas().resetScores();
        // Stores one row above 150, so the new score should land at rank two.
        canvas().saveHighScore("TOP", 3, 200);
        loseDay(150);
        // RIGHT_SOFT with an empty name is ignored, so name entry stays open.
        Emulator.press(SELECT, LEFT_SOFT, RIGHT_SOFT);
        assertEquals(10, GameCanvas2.screenState);
        // Two presses of 56 within a second cycle one key's letters to U. Keys 54, 55, 57 and 50
        // add M, P, W and A. Key 51 adds nothing because the name already has five letters.
        Emulator.press(56, 56, 54, 55, 57, 50, 51);
        assertEquals("UMPWA", GameCanvas2.enteredName);
        Emulator.press(RIGHT_SOFT);
        assertEquals(5, GameCanvas2.screenState);
        // The name is padded to five characters, and the level is 1, the day the game was lost on.
        assertArrayEquals(new String[] {"TOP  ;3;200", "UMPWA;1;150", "-----;0;0", "-----;0;0", "-----;0;0"},
                Emulator.records(SCORES));
        assertEquals(Player.STARTED, GameCanvas2.soundManager.player.getState());
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void j10HighScoresShowTheStoredRowsWithMusic() throws Exception {
        Emulator.press(DOWN, SELECT);
        assertEquals(5, GameCanvas2.screenState);
        String[] rows = Emulator.records(SCORES);
        for (int row = 0; row < 5; row++) {
            // Each stored row must equal the canvas's name, level and score arrays joined in the
            // same form.
            assertEquals(rows[row], canvas().recordNames[row] + ";" + canvas().recordLevels[row] + ";" + GameCanvas2.recordScores[row]);
        }
        Emulator.await(() -> GameCanvas2.soundManager.player != null);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
        // Leaving the high scores resets the menu to item 0 and stops the music.
        assertEquals(0, GameCanvas2.menuIndex);
        assertNull(GameCanvas2.soundManager.player);
    }

    @Test
    public void j11ResetScoresAsksFirstAndYesRestoresTheDefaults() throws Exception {
        // A kept row makes the store differ from the defaults, so a reset can be told apart from
        // no change.
        canvas().saveHighScore("KEEP", 2, 70);
        String[] saved = Emulator.records(SCORES);
        // LEFT_SOFT on the high scores opens confirmation screen 12. SELECT on the item first
        // selected goes back without clearing; after UP, SELECT clears the scores.
        Emulator.press(DOWN, SELECT, LEFT_SOFT);
        assertEquals(12, GameCanvas2.screenState);
        Emulator.press(SELECT);
        assertEquals(5, GameCanvas2.screenState);
        assertArrayEquals(saved, Emulator.records(SCORES));
        Emulator.press(LEFT_SOFT, UP, SELECT);
        assertEquals(5, GameCanvas2.screenState);
        assertArrayEquals(DEFAULT_ROWS, Emulator.records(SCORES));
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void j12SoundIsToggledAndKeptInTheSettingsStore() throws Exception {
        // Item 2 toggles sound, and the toggle is written to the first field of the settings
        // record.
        Emulator.press(DOWN, DOWN, SELECT);
        assertEquals(1, GameCanvas2.soundOn);
        assertArrayEquals(new String[] {"1:0:2"}, Emulator.records(SETTINGS));
        GameCanvas2.soundOn = 0;
        // Reloading the stores restores soundOn from the record.
        canvas().initStores(SCORES, SETTINGS);
        assertEquals(1, GameCanvas2.soundOn);
        // Toggles sound back on, and the two UPs return the menu to item 0, which the next job
        // counts from.
        Emulator.press(SELECT, UP, UP);
        assertEquals(0, GameCanvas2.soundOn);
        assertArrayEquals(new String[] {"0:0:2"}, Emulator.records(SETTINGS));
    }

    @Test
    public void j13HelpHasThreePages() {
        Emulator.press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(6, GameCanvas2.screenState);
        // Three DOWNs stop at page 2, since help pages do not wrap.
        Emulator.press(DOWN, DOWN, DOWN);
        assertEquals(2, canvas().pageIndex);
        Emulator.press(UP);
        assertEquals(1, canvas().pageIndex);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
        // Leaving help resets the page to 0.
        assertEquals(0, canvas().pageIndex);
    }

    @Test
    public void j14AboutOpensAndGoesBack() {
        // UP twice from item 0 wraps through item 5 to item 4, which opens the About screen, 7.
        Emulator.press(UP, UP, SELECT);
        assertEquals(7, GameCanvas2.screenState);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void j15PauseKeepsThePlayAndHidingPausesAndStopsTheSound() {
        newGame();
        Emulator.await(() -> GameCanvas.tick >= 12);
        Target target = canvas().gameplay.spawner.target;
        Emulator.press(RIGHT_SOFT);
        assertEquals(3, GameCanvas2.screenState);
        int tick = GameCanvas.tick;
        // The pause menu's item 1 toggles sound. SELECT, UP and SELECT then turn it back on and
        // resume play.
        Emulator.press(DOWN, SELECT);
        assertEquals(1, GameCanvas2.soundOn);
        Emulator.press(SELECT, UP, SELECT);
        assertEquals(0, GameCanvas2.soundOn);
        assertEquals(8, GameCanvas2.screenState);
        assertEquals(1, GameCanvas.day);
        // The same day and the same target object show that pausing kept the play, and the larger
        // tick shows that it ran on.
        assertSame(target, canvas().gameplay.spawner.target);
        assertTrue(GameCanvas.tick > tick);

        GameCanvas2.soundManager.playTitleMusic();
        // Showing another screen hides the canvas, which pauses the game and stops the music
        // started just before.
        Emulator.midlet.display.setCurrent(new Form("other"));
        awaitState(3);
        assertNull(GameCanvas2.soundManager.player);
        Emulator.midlet.display.setCurrent(canvas());
        Emulator.press(DOWN, DOWN, SELECT);
        assertEquals(2, GameCanvas2.screenState);
    }

    @Test
    public void j16ExitAsksFirstThenEndsTheMidlet() throws Exception {
        // UP from item 0 selects item 5, whose confirmation screen 14 RIGHT_SOFT cancels.
        Emulator.press(UP, SELECT);
        assertEquals(14, GameCanvas2.screenState);
        Emulator.press(RIGHT_SOFT);
        assertEquals(2, GameCanvas2.screenState);
        GameCanvas2.soundManager.playTitleMusic();
        Emulator.press(UP, SELECT);
        // Uses keyPressed alone, because press would wait for two more paints, which may not come
        // once the MIDlet has ended.
        Emulator.display().keyPressed(LEFT_SOFT);
        // Polls for up to about ten seconds until the emulator's current MIDlet changes.
        for (int wait = 0; wait < 1000 && MIDletBridge.getCurrentMIDlet() == Emulator.midlet; wait++) {
            Thread.sleep(10);
        }
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(GameCanvas2.soundManager.player);
    }
}
