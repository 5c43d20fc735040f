import javax.microedition.media.Player;

// The platformer running in the headless phone, with what its two test classes share.
public class PlatformerPhone extends Phone {
    static GameCanvas2 canvas;
    /**
     * 7 * 24 - 12 = 156: a 36 px hero with his feet at 192, the top of row 8.
     */
    static final int GROUND = 7 * 24 - 12; // the hero's y standing on a level's floor

    static void startPlatformer() throws Exception {
        canvas = (GameCanvas2) start("MainMidlet");
        // Wait for the first level to settle before any test runs.
        waitUntil("the hero stands on the floor", () -> hero().state == 0 && GameCanvas2.onGround);
    }

    static HeroSprite hero() {
        return canvas.hero;
    }

    // puts the hero somewhere on the floor, facing right, and waits until he stands there
    static void standAt(int x) throws Exception {
        // Moved straight there; the game's own ticks then have to settle him on the floor.
        hero().posX = x;
        hero().posY = GROUND;
        hero().facing = 1;
        waitUntil("the hero stands", () -> hero().state == 0 && GameCanvas2.onGround && hero().posY == GROUND);
    }

    static boolean playing(int track) {
        // Track numbers as in playSound: 0 is the music and 1 is the level up.
        return ((SoundManager) get(canvas, "sound")).players[track].getState() == Player.STARTED;
    }
}
