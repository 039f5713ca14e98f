/**
 * Started by GameMidlet.startApp. start() hands over to the MIDlet's init, which builds the
 * Display and the GameCanvas2 that runs the game.
 */
final class Game {

    GameMidlet midlet;

    public Game(GameMidlet midlet) {
        this.midlet = midlet;
    }

    final void start() {
        this.midlet.init();
    }
}
