/*
 * Drives a separate runner game's canvas through the Phone helpers, with each test starting from
 * the screen the previous one left. press delivers keys on the phone's event thread and waits for
 * the repaint; fields are read and written by reflection. frozenRound stops the canvas's timer,
 * after which step advances the game one frame at a time by drawing into an off-screen image, so
 * frame-exact checks don't depend on timing. The tests go from the language menu through the menu
 * screens, sound settings, play, the power-up, game over and the stored best score, restart,
 * pause, back to the menu and exit.
 */
import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// Lion Run played in MicroEmulator's headless phone, one MIDlet for the whole class, the tests in order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LionRunTest extends Phone {
    /**
     * Shared by all tests; the one MIDlet stays running across them.
     */
    static LionRunCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        canvas = (LionRunCanvas) start("GameMidlet");
    }

    // a key press, taken on the phone's event thread as the phone's keys are; it repaints, and in play the paint
    // draws a frame: wait for it
    static void press(int keyCode) throws Exception {
        // Set on the event thread and read on the test thread, hence atomic.
        AtomicBoolean taken = new AtomicBoolean();
        // Queued behind the phone's own events, so the key is handled in order with them.
        Display.getDisplay(midlet).callSerially(() -> {
            canvas.keyPressed(keyCode);
            taken.set(true);
        });
        waitUntil("the key is taken", taken::get);
        // Blocks until the pending repaint has run; in play that repaint is one game frame.
        canvas.serviceRepaints();
    }

    static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    static Sprite sprite(String name, int index) throws Exception {
        // A negative index reads a single Sprite field; otherwise it reads one entry of a Sprite[]
        // field.
        return index < 0 ? (Sprite) get(canvas, name) : ((Sprite[]) get(canvas, name))[index];
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        canvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so 0xFFC88C28 compares as 0xC88C28.
        return rgb[0] & 0xffffff;
    }

    static void menu(int index) throws Exception {
        assertEquals("the menu", 8, canvas.state);
        // Menu entries run from 1 to 5, so five DOWN presses are enough to reach any of them.
        for (int i = 0; i < 5 && canvas.menuIndex != index; i++) {
            press(key(Canvas.DOWN));
        }
        press(key(Canvas.FIRE));
    }

    // Play from the menu, then hold the frame timer so that the test steps the frames itself.
    static void frozenRound() throws Exception {
        menu(1);
        canvas.stopTimer();
        int frames;
        // Waits until no frame has been counted for 100 ms and no redraw is pending, so nothing
        // from the stopped timer runs between steps.
        do {
            frames = canvas.frameCounter;
            Thread.sleep(100);
            canvas.serviceRepaints();
        } while (frames != canvas.frameCounter || canvas.pendingRedraw != 0);
    }

    static void step(int frames) {
        for (int i = 0; i < frames; i++) {
            // The image is thrown away; only the game's state change matters.
            canvas.drawGame(javax.microedition.lcdui.Image.createImage(320, 240).getGraphics());
        }
    }

    static void toMenu() throws Exception {
        press(Canvas.KEY_POUND);
        assertEquals(8, canvas.state);
    }

    @Test
    public void t01_languageMenuThenGermanSplashAndMenu() throws Exception {
        // The game opens on the language menu (state 11), then shows the splash (7) and the menu
        // (8).
        assertEquals(11, canvas.state);
        press(key(Canvas.DOWN));
        assertEquals(1, get(canvas, "languageIndex"));
        press(key(Canvas.FIRE));
        assertEquals("Spielen", BaseGameCanvas.texts[1]);
        assertEquals("Spielende", BaseGameCanvas.texts[16]);
        waitUntil("the splash shows the logo", () -> canvas.state == 7 && pixel(160, 120) == 0xC88C28);
        waitUntil("the menu is drawn", () -> canvas.state == 8 && ((Integer) get(canvas, "menuItemCount")).intValue() == 5);
    }

    @Test
    public void t02_menuMovesAndWraps() throws Exception {
        assertEquals(1, canvas.menuIndex);
        press(key(Canvas.UP));
        // UP from the first entry wraps to the fifth, and DOWN wraps back; 8 and 2 act as DOWN and
        // UP.
        assertEquals(5, canvas.menuIndex);
        press(key(Canvas.DOWN));
        assertEquals(1, canvas.menuIndex);
        press(Canvas.KEY_NUM8);
        assertEquals(2, canvas.menuIndex);
        press(Canvas.KEY_NUM2);
        assertEquals(1, canvas.menuIndex);
    }

    @Test
    public void t03_aboutAndHelpScroll() throws Exception {
        int[] screens = {2, 4};
        for (int i = 0; i < screens.length; i++) {
            menu(screens[i]);
            assertEquals(screens[i], canvas.state);
            waitUntil("the text is laid out", () -> lineCount() > 0);
            // last is the highest scroll position: lines beyond one screenful.
            int last = lineCount() - ((Integer) get(canvas, "visibleLines")).intValue();
            assertTrue("the text must be longer than the screen", last > 0);
            press(key(Canvas.UP));
            assertEquals(0, get(canvas, "scrollIndex"));
            // Three extra presses show that scrolling stops at last.
            for (int n = 0; n < last + 3; n++) {
                press(key(Canvas.DOWN));
            }
            assertEquals(last, get(canvas, "scrollIndex"));
            press(key(Canvas.UP));
            assertEquals(last - 1, get(canvas, "scrollIndex"));
            press(key(Canvas.FIRE));
            assertEquals(8, canvas.state);
            assertEquals(0, get(canvas, "scrollIndex"));
            set(canvas, "lineCount", new Integer(0));
        }
    }

    static int lineCount() {
        return ((Integer) get(canvas, "lineCount")).intValue();
    }

    @Test
    public void t04_soundVolumeAndOff() throws Exception {
        menu(3);
        assertEquals(3, canvas.state);
        Player music = (Player) get(canvas, "musicPlayer");
        assertNotNull("the menu music is created on the null audio output", music);
        press(key(Canvas.LEFT));
        // Volume starts at 5, and each LEFT takes one step off.
        assertEquals(4, get(canvas, "volumeLevel"));
        for (int i = 0; i < 6; i++) {
            press(key(Canvas.LEFT));
        }
        assertEquals(0, get(canvas, "volumeLevel"));
        assertEquals(Boolean.FALSE, get(canvas, "soundOn"));
        // Player volume is the level times 20: 0 at level 0, 20 at 1, 100 at 5.
        assertVolume(0);
        press(key(Canvas.RIGHT));
        // The first RIGHT from silence turns sound back on at level 1.
        assertEquals(Boolean.TRUE, get(canvas, "soundOn"));
        assertVolume(20);
        for (int i = 0; i < 6; i++) {
            press(key(Canvas.RIGHT));
        }
        assertEquals(5, get(canvas, "volumeLevel"));
        assertVolume(100);
        // music or a sound made again closes the player it replaces
        Player sound = (Player) get(canvas, "sfxPlayer");
        canvas.playMusic("menu.mid");
        canvas.playSfx("GameOver.mid");
        assertEquals(Player.CLOSED, music.getState());
        assertEquals(Player.CLOSED, sound.getState());
        press(Canvas.KEY_POUND);
        assertEquals(8, canvas.state);
    }

    // the level of the music's and the sounds' volume controls
    static void assertVolume(int level) {
        String[] players = {"musicPlayer", "sfxPlayer"};
        for (int i = 0; i < players.length; i++) {
            assertEquals(players[i], level, ((VolumeControl) ((Player) get(canvas, players[i])).getControl("VolumeControl")).getLevel());
        }
    }

    @Test
    public void t05_playRunsJumpsAndCollectsCoinsWithMusic() throws Exception {
        menu(1);
        assertEquals(1, canvas.state);
        // Three frames counted means the run has started and the lion stands on the ground.
        waitUntil("the lion runs", () -> canvas.frameCounter >= 3);
        Sprite lion = sprite("lionSprite", -1);
        int groundY = lion.getY();
        waitUntil("the music plays", () -> ((Player) get(canvas, "musicPlayer")).getState() == Player.STARTED);
        press(key(Canvas.FIRE));
        // More than 50 pixels above the ground counts as a jump.
        waitUntil("the lion jumps", () -> lion.getY() < groundY - 50);
        waitUntil("the lion lands", () -> lion.getY() == groundY);
        waitUntil("a coin is collected into the power meter", () -> ((Integer) get(canvas, "powerMeter")).intValue() > 0);
        toMenu();
    }

    @Test
    public void t06_landsOnRaisedPlatformAndFallsIntoWater() throws Exception {
        frozenRound();
        Sprite lion = sprite("lionSprite", -1);
        Sprite platform = sprite("upPlatformSprites", 0);
        // A raised platform at y 147, placed where the jump lands.
        platform.setPosition(40, 147);
        platform.setVisible(true);
        press(key(Canvas.FIRE));
        step(1);
        // The lion rests 4 pixels into the platform's top: y is 147 - height + 4.
        assertEquals("on the raised platform", 147 - lion.getHeight() + 4, lion.getY());
        step(2);
        assertEquals(147 - lion.getHeight() + 4, lion.getY());
        Sprite[] ground = (Sprite[]) get(canvas, "platformSprites");
        javax.microedition.lcdui.Image water = (javax.microedition.lcdui.Image) get(canvas, "waterImage");
        for (int i = 0; i < ground.length; i++) {
            // Every ground piece becomes water along the bottom of the 240-pixel screen, so the
            // lion has nothing to land on once he leaves the platform.
            ground[i].setImage(water, water.getWidth(), water.getHeight());
            ground[i].setPosition(ground[i].getX(), 240 - water.getHeight());
        }
        for (int i = 0; i < 12 && !canvas.gameOver; i++) {
            step(1);
        }
        assertTrue("the lion falls into the water", canvas.gameOver);
        assertTrue(sprite("waterAnimSprite", -1).isVisible());
        assertFalse(lion.isVisible());
        toMenu();
    }

    // FIRE when an obstacle or hazard in the lion's way is about to reach it, or, from the ground, when a raised
    // platform comes into reach: only the positions of the sprites ahead are read
    static boolean jumpCalledFor(Sprite lion, int ground) {
        // ahead is the gap from the lion's right edge to a sprite's left edge.
        int right = lion.getX() + lion.getWidth();
        Sprite[] platforms = (Sprite[]) get(canvas, "upPlatformSprites");
        for (int i = 0; i < platforms.length; i++) {
            int ahead = platforms[i].getX() - right;
            // Only from the ground, with a platform 10 to 27 pixels ahead.
            if (lion.getY() == ground && platforms[i].isVisible() && platforms[i].getY() == 147 && ahead >= 10 && ahead < 28) {
                return true;
            }
        }
        String[] dangers = {"obstacleSprites", "hazardSprites"};
        for (int k = 0; k < dangers.length; k++) {
            Sprite[] sprites = (Sprite[]) get(canvas, dangers[k]);
            for (int i = 0; i < sprites.length; i++) {
                int ahead = sprites[i].getX() - right;
                // in its way: its foot is below the lion's middle
                if (sprites[i].isVisible() && sprites[i].getY() + sprites[i].getHeight() > lion.getY() + lion.getHeight() / 2 && ahead >= -31 && ahead < -2) {
                    return true;
                }
            }
        }
        return false;
    }

    static int meter() {
        return ((Integer) get(canvas, "powerMeter")).intValue();
    }

    @Test
    public void t07_aRunPlayedOnRestsOnPlatformsFillsTheMeterAndPowersUp() throws Exception {
        frozenRound();
        Sprite lion = sprite("lionSprite", -1);
        int ground = lion.getY();
        press(Canvas.KEY_NUM6);
        // Pressing 6 before the meter is full has no effect.
        assertEquals("6 waits for a full meter", Boolean.FALSE, get(canvas, "powerRequested"));
        boolean rested = false;
        int powerUp = -1;
        // Runs until 200 frames after the power-up; a press also draws one frame through its
        // repaint, so each turn of the loop is one frame.
        for (int frame = 0; powerUp < 0 || frame < powerUp + 200; frame++) {
            assertFalse("the run ended at frame " + frame, canvas.gameOver);
            assertTrue("the meter fills", frame < 1500);
            rested |= lion.getY() == 147 - lion.getHeight() + 4;
            // A meter of 80 counts as full.
            if (powerUp < 0 && meter() == 80 && lion.getY() == ground) {
                press(Canvas.KEY_NUM6);
                // The scroll speed is 60 during the power-up and 17 afterwards.
                assertEquals("the power-up runs", 60, get(canvas, "scrollSpeed"));
                powerUp = frame;
            } else if (jumpCalledFor(lion, ground)) {
                press(key(Canvas.FIRE));
            } else {
                step(1);
            }
        }
        assertTrue("the lion rested on a raised platform", rested);
        assertEquals("the power-up is over", 17, get(canvas, "scrollSpeed"));
        // without jumps the next obstacle or hazard ends the run
        for (int frame = 0; !canvas.gameOver; frame++) {
            assertTrue("a missed obstacle ends the run", frame < 300);
            step(1);
        }
        toMenu();
    }

    @Test
    public void t08_gameOverOnObstacleKeepsBestScore() throws Exception {
        frozenRound();
        step(20);
        Sprite lion = sprite("lionSprite", -1);
        Sprite log = sprite("obstacleSprites", 1);
        // A log 60 pixels ahead in the lion's path; one more step ends the run.
        log.setPosition(lion.getX() + 60, 180);
        log.setVisible(true);
        step(1);
        assertTrue(canvas.gameOver);
        int best = canvas.bestScore;
        assertTrue(best >= 21);
        Player sound = (Player) get(canvas, "sfxPlayer");
        assertEquals(Player.STARTED, sound.getState());
        // The best score is kept as a decimal string in record 1 of this store.
        RecordStore store = RecordStore.openRecordStore("b2_BestScore", false);
        assertEquals(String.valueOf(best), new String(store.getRecord(1)));
        store.closeRecordStore();
        // a shorter run keeps the best score, and its game over plays the sound again
        waitUntil("the game-over sound ends", () -> sound.getState() != Player.STARTED);
        toMenu();
        frozenRound();
        step(2);
        log.setPosition(lion.getX() + 60, 180);
        log.setVisible(true);
        step(1);
        assertTrue(canvas.gameOver);
        assertEquals(best, canvas.bestScore);
        assertEquals(Player.STARTED, sound.getState());
        toMenu();

        // the next start reads it back
        assertEquals(best, new LionRunCanvas((GameMidlet) midlet).bestScore);
    }

    @Test
    public void t09_playAgainWithFiveAfterGameOver() throws Exception {
        // Runs on the live timer, not frozen, so the waits go by real frames.
        menu(1);
        Sprite log = sprite("obstacleSprites", 1);
        waitUntil("the lion runs", () -> canvas.frameCounter >= 3);
        log.setPosition(sprite("lionSprite", -1).getX() + 60, 180);
        log.setVisible(true);
        waitUntil("game over", () -> canvas.gameOver);
        press(Canvas.KEY_NUM5);
        assertFalse(canvas.gameOver);
        waitUntil("a new run starts", () -> canvas.frameCounter >= 3);
    }

    @Test
    public void t10_pauseAndResumeKeepTheScore() throws Exception {
        // Goes on from the run that t09 started.
        waitUntil("the lion runs", () -> canvas.frameCounter >= 5);
        // STAR toggles suspended; while it is set the frame counter doesn't move.
        press(Canvas.KEY_STAR);
        assertTrue(canvas.suspended);
        Thread.sleep(100);
        int paused = canvas.frameCounter;
        Thread.sleep(400);
        assertEquals(paused, canvas.frameCounter);
        press(Canvas.KEY_STAR);
        assertFalse(canvas.suspended);
        waitUntil("the run goes on", () -> canvas.frameCounter > paused + 2);
        // Resuming doesn't catch up on paused frames: fewer than 20 are counted.
        assertTrue(canvas.frameCounter < paused + 20);
    }

    @Test
    public void t11_poundGoesBackToTheMenu() throws Exception {
        toMenu();
        // Leaving play drops the timer, so no more frames are counted.
        assertNull(canvas.timer);
        int frames = canvas.frameCounter;
        Thread.sleep(300);
        assertEquals(frames, canvas.frameCounter);
    }

    @Test
    public void t12_exitDestroysTheMidlet() throws Exception {
        // From the first entry, UP wraps to the exit entry.
        press(key(Canvas.UP));
        assertEquals(5, canvas.menuIndex);
        // the exit ends the phone's event thread: no repaint to wait for
        canvas.keyPressed(key(Canvas.FIRE));
        waitUntil("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
