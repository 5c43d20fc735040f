/*
 * Plays GameCanvas2's level 1 while its own thread runs a tick about every 80 ms, calling
 * keyPressed and keyReleased straight from the test thread and polling the hero's state and
 * position with waitUntil. The tests rely on level 1's layout: the floor at GROUND, a wall at
 * column 10 with its top at row 4, and a pole at column 18. They run in name order on one hero,
 * and each one starts by placing him with standAt.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The platformer's hero through level 1, played in MicroEmulator's headless phone as a user does.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformerTest extends PlatformerPhone {
    @BeforeClass
    public static void startPhone() throws Exception {
        startPlatformer();
    }

    static int key(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    /**
     * Both calls land before the next tick, so readKeys reports the key pressed but not held, and
     * the release shows up a tick later.
     */
    static void tap(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /**
     * 400 ms keeps the key held for about five ticks.
     */
    static void hold(int keyCode, long millis) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(millis);
        canvas.keyReleased(keyCode);
    }

    @Test
    public void t1_startsLevelOneStandingWithMusic() throws Exception {
        assertEquals(1, GameCanvas2.level);
        assertEquals(100, canvas.health);
        assertEquals(24, hero().posX);
        assertEquals(GROUND, hero().posY);
        waitUntil("the music plays", () -> playing(0));
    }

    @Test
    public void t2_walksLeftAndRightAndWallsStopHim() throws Exception {
        standAt(100);
        hold(key(Canvas.RIGHT), 400);
        assertEquals(1, hero().facing);
        waitUntil("he stops", () -> hero().state == 0);
        int x = hero().posX;
        assertTrue(x > 120);
        hold(Canvas.KEY_NUM4, 400);
        assertEquals(-1, hero().facing);
        waitUntil("he stops", () -> hero().state == 0);
        assertTrue(hero().posX < x - 20);
        canvas.keyPressed(key(Canvas.RIGHT));
        // holdHero pushes him back to 216, against the wall, while he keeps walking (state 1).
        waitUntil("the wall at column 10 stops him", () -> hero().posX == 10 * 24 - 24 && hero().state == 1);
        Thread.sleep(300);
        canvas.keyReleased(key(Canvas.RIGHT));
        assertEquals(10 * 24 - 24, hero().posX);
    }

    @Test
    public void t3_jumpsStraightAndDiagonallyFallsAndLands() throws Exception {
        // UP jumps straight up and 3 jumps up and to the right (key bit 2); the straight jump
        // still carries him 40 pixels, the diagonal one 80.
        int[] keys = {key(Canvas.UP), Canvas.KEY_NUM3};
        for (int i = 0; i < keys.length; i++) {
            standAt(500);
            tap(keys[i]);
            waitUntil("he jumps", () -> hero().state == 2);
            waitUntil("he rises", () -> hero().posY < GROUND - 48);
            waitUntil("he lands", () -> hero().state == 0 && hero().posY == GROUND);
            assertTrue("forward, further on the diagonal", hero().posX > 500 + 40 * (i + 1));
        }
        // Put in mid-air, he falls (state 6) and update lands him.
        hero().posY = 40;
        waitUntil("he falls", () -> hero().state == 6);
        waitUntil("he lands", () -> hero().state == 0 && hero().posY == GROUND);
    }

    @Test
    public void t4_grabsTheLedgeAndClimbsIt() throws Exception {
        standAt(200);
        canvas.keyPressed(key(Canvas.RIGHT));
        waitUntil("he reaches the wall", () -> hero().posX == 10 * 24 - 24);
        tap(key(Canvas.UP));
        waitUntil("he hangs at the ledge", () -> hero().state == 3);
        canvas.keyReleased(key(Canvas.RIGHT));
        // Hanging puts his top at the ledge's y, 96.
        assertEquals(4 * 24, hero().posY);
        tap(key(Canvas.UP));
        waitUntil("he climbs", () -> hero().state == 16);
        waitUntil("he stands on top", () -> hero().state == 0);
        // After the climb he stands on the wall's top tile, at x 240.
        assertEquals(10 * 24, hero().posX);
        assertEquals(4 * 24 - hero().height, hero().posY);
        assertTrue(GameCanvas2.onGround);
    }

    @Test
    public void t5_roarsWithFireAndRollsWithDown() throws Exception {
        standAt(500);
        tap(key(Canvas.FIRE));
        waitUntil("he roars", () -> hero().state == 10);
        waitUntil("and stands again", () -> hero().state == 0);
        tap(key(Canvas.DOWN));
        waitUntil("he rolls", () -> hero().state == 12);
        waitUntil("and stands again", () -> hero().state == 0);
        assertTrue("the roll carries him forward", hero().posX >= 560);
    }

    @Test
    public void t6_swingsOnThePoleAndJumpsOff() throws Exception {
        standAt(408);
        tap(key(Canvas.UP));
        waitUntil("he catches the pole", () -> hero().state == 8);
        // Catching the pole snaps his x to its column: 18 × 24 = 432.
        assertEquals(18 * 24, hero().posX);
        Thread.sleep(300);
        assertEquals("he hangs on", 8, hero().state);
        tap(key(Canvas.RIGHT));
        waitUntil("he swings off", () -> hero().state == 9);
        waitUntil("he lands", () -> hero().state == 0 && hero().posY == GROUND);
        assertTrue(hero().posX > 18 * 24 + 24);
    }

    @Test
    public void t7_hurtCostsHealthAndDeathStartsTheLevelAgain() throws Exception {
        standAt(500);
        // One hurt costs 12, and only once.
        hero().damageFlash = true;
        waitUntil("the hurt costs 12", () -> canvas.health == 88);
        Thread.sleep(500);
        assertEquals("once", 88, canvas.health);
        // Zero health makes update start the dying animation, and the level then waits in state 9
        // before startLevel makes a new hero.
        canvas.health = 0;
        HeroSprite hero = hero();
        waitUntil("he dies and the fight stops", () -> hero.state == 5 && !GameCanvas2.actionEnabled);
        waitUntil("the level waits", () -> canvas.gameState == 9);
        waitUntil("the level starts again with full health", () -> canvas.hero != hero && canvas.gameState == 0);
        assertEquals(100, canvas.health);
        assertEquals(24, hero().posX);
        assertEquals(1, GameCanvas2.level);
    }

    @Test
    public void t8_winsTheLevelAtTheRightEndAndTheNextStarts() throws Exception {
        // a track past the four sounds is skipped, and the sounds after it still play
        ((SoundManager) get(canvas, "sound")).queueTrack4();
        standAt(900);
        // Walking into the last tile of a level without a boss sets gameState 10, and update moves
        // on to level 2.
        canvas.keyPressed(key(Canvas.RIGHT));
        waitUntil("level 2 starts", () -> GameCanvas2.level == 2 && canvas.gameState == 0);
        canvas.keyReleased(key(Canvas.RIGHT));
        waitUntil("the level-up sound plays", () -> playing(1));
        assertEquals(24, hero().posX);
        assertEquals(100, canvas.health);
        // level 2 ends with its boss, not at the right end
        standAt(40 * 24 - 24);
        Thread.sleep(300);
        assertEquals(2, GameCanvas2.level);
        // Forcing state 10 on level 5 shows the wrap: 5 % 5 + 1 = 1.
        GameCanvas2.level = 5;
        canvas.gameState = 10;
        HeroSprite hero = hero();
        waitUntil("after level 5 comes level 1", () -> GameCanvas2.level == 1 && canvas.hero != hero);
    }
}
