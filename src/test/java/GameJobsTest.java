import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each job of the game, played through GameMidlet as it runs in MicroEmulator. The jobs run in
 * their numbered order in one emulator; from the second on, each starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {

    static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final String SCORES = "rRecords1110", SETTINGS = "rSetng12148";
    static final String[] DEFAULT_ROWS = {"-----;0;0", "-----;0;0", "-----;0;0", "-----;0;0", "-----;0;0"};

    static GameCanvas2 canvas() {
        return Emulator.start().canvas;
    }

    @Test
    public void j01StartShowsTheTitleWithTheStoresFilled() throws Exception {
        Emulator.start();
        assertEquals(1, GameCanvas2.screenState);
        assertEquals(10, canvas().loadStep);
        assertArrayEquals(DEFAULT_ROWS, Emulator.records(SCORES));
        assertArrayEquals(new String[] {"0:0:3"}, Emulator.records(SETTINGS));
        Emulator.await(() -> GameCanvas2.soundManager.player != null);
        assertEquals(Player.STARTED, GameCanvas2.soundManager.player.getState());
    }
}
