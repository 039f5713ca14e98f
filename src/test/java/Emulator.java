import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet once per test JVM in MicroEmulator's headless mode, presses keys as the
 * emulator does (queued with the paints on its event thread) and reads the record stores.
 */
final class Emulator {

    static GameMidlet midlet;

    static synchronized GameMidlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
            midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
            await(() -> GameCanvas2.screenState == 1);
        }
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(start()).getDisplayAccess();
    }

    /** Presses and releases each key, as a player does: the game paints after each one. */
    static void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            long frame = GameCanvas2.frameStartTime;
            await(() -> GameCanvas2.frameStartTime != frame);
            long next = GameCanvas2.frameStartTime;
            await(() -> GameCanvas2.frameStartTime != next);
        }
    }

    /**
     * Runs the action on the event thread, between the game's paints, once every event queued
     * before it (keys and paints) has run; returns when it is done.
     */
    static void sync(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        start().display.callSerially(() -> {
            action.run();
            done.countDown();
        });
        try {
            Assert.assertTrue("event queue stalled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the condition holds between two of the game's paints. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        boolean[] met = new boolean[1];
        while (true) {
            sync(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return;
            }
            Assert.assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The records of a store, in record ID order. */
    static String[] records(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        String[] rows = new String[store.getNumRecords()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String(store.getRecord(i + 1));
        }
        store.closeRecordStore();
        return rows;
    }
}
