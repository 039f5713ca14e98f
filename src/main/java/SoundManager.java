import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the sound resources through javax.microedition.media, only while GameCanvas2.soundOn is 0
 * (on). The two musics loop and the two sounds play once; a new one ends what played before.
 */
final class SoundManager {

    Player player;

    final void playTitleMusic() {
        this.play("/sounds/title.mid", -1);
    }

    final void playScoreMusic() {
        this.play("/sounds/score.mid", -1);
    }

    final void playGameOverSound() {
        this.play("/sounds/gameover.mid", 1);
    }

    final void playGameCompleteSound() {
        this.play("/sounds/complete.mid", 1);
    }

    final void play(String resource, int loopCount) {
        this.stop();

        if (GameCanvas2.soundOn != 0) {
            return;
        }

        try {
            this.player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            this.player.setLoopCount(loopCount);
            this.player.start();
        } catch (Exception e) {
            System.out.println(" error in playing sound " + resource + " " + e);
        }
    }

    // Ends and releases whatever plays.
    final void stop() {
        if (this.player == null) {
            return;
        }

        try {
            this.player.close();
        } catch (Exception e) {
            System.out.println(" error in stopping sound " + e);
        }

        this.player = null;
    }

    final void stopSound() {
        this.stop();
    }
}
