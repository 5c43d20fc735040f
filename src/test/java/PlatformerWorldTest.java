/*
 * Drives the running platformer through its five levels and checks enemies, bosses, moving
 * platforms, crumbling floor, the falling stone and shots by reading the canvas's state. Each test
 * moves the hero with standAt or by setting his position directly, then waits on a condition over
 * the game's live objects. The tests run in name order and share one game, so each starts where
 * the previous left off: w4 and w5 each beat a boss, which moves the game on to levels three and
 * four, and w6 asserts level four.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The platformer's world through its five levels: enemies, bosses, shots, platforms, the floor and the stone.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformerWorldTest extends PlatformerPhone {
    @BeforeClass
    public static void startPhone() throws Exception {
        startPlatformer();
    }

    /**
     * Sets the level one below the target and gameState to 10, then waits for the canvas to arrive
     * at the target level with gameState 0. For example, goToLevel(4) while already on level four
     * sets level 3 and restarts level four.
     */
    static void goToLevel(int level) throws Exception {
        GameCanvas2.level = level - 1;
        canvas.gameState = 10;
        waitUntil("level " + level + " starts", () -> GameCanvas2.level == level && canvas.gameState == 0);
    }

    /**
     * Returns the first enemy of the given type that is not dying, or null if there is none. Dying
     * enemies are skipped so that a waiting test can see a fresh one spawn.
     */
    static Enemy enemy(int type) {
        Vector enemies = (Vector) get(canvas, "enemies");
        for (int i = 0; i < enemies.size(); i++) {
            Enemy e = (Enemy) enemies.elementAt(i);
            if (e.type == type && !e.dying) {
                return e;
            }
        }
        return null;
    }

    /**
     * Counts the elements of the given type, or returns 0 if there are none.
     */
    static int count(int type) {
        Vector elements = (Vector) get(canvas, "elements");
        int n = 0;
        for (int i = 0; i < elements.size(); i++) {
            if (((GameElement) elements.elementAt(i)).type == type) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first element of the given type, or null if there is none.
     */
    static GameElement element(int type) {
        Vector elements = (Vector) get(canvas, "elements");
        for (int i = 0; i < elements.size(); i++) {
            if (((GameElement) elements.elementAt(i)).type == type) {
                return (GameElement) elements.elementAt(i);
            }
        }
        return null;
    }

    static Vector bosses() {
        return (Vector) get(canvas, "bosses");
    }

    @Test
    public void w1_enemyPatrolsTurnsAndStrikesTheHero() throws Exception {
        standAt(600);
        waitUntil("the enemy of column 31 comes to life", () -> enemy(0) != null);
        Enemy enemy = enemy(0);
        assertEquals('.', canvas.tileMap[7][31]);
        int startX = enemy.x;
        byte direction = enemy.direction;
        // The loop needs both changes, so moving without turning does not satisfy it.
        waitUntil("it patrols and turns", () -> enemy.x != startX && enemy.direction != direction);
        // in its way: it patrols 48 px either side of its tile
        standAt(31 * 24 - 24);
        waitUntil("it strikes the hero", () -> canvas.health < 100);
    }

    @Test
    public void w2_roarAndRollKillWithEffectAndSoundAndEnemiesComeBack() throws Exception {
        canvas.health = 100;
        standAt(600);
        waitUntil("an enemy", () -> enemy(0) != null);
        Enemy enemy = enemy(0);
        standAt(enemy.x - 30);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        // the hit effect lasts six ticks: wait for it, then see the enemy dying
        waitUntil("the roar hits it", () -> count(1) > 0);
        assertTrue("and kills it", enemy.dying);
        waitUntil("the kill sound", () -> playing(3));
        waitUntil("it is gone", () -> enemy.removed);

        // Walking to 100 moves the view away from column 35, and the wait checks that the enemy's
        // tile reads 'd' once it is removed. Returning to 720 must then spawn a new Enemy object.
        standAt(720);
        waitUntil("the other enemy", () -> enemy(3) != null);
        Enemy other = enemy(3);
        standAt(100);
        waitUntil("it leaves with the view", () -> other.removed && canvas.tileMap[7][35] == 'd');
        canvas.health = 100;
        standAt(720);
        waitUntil("it comes back", () -> enemy(3) != null && enemy(3) != other);
        Enemy back = enemy(3);
        // Waits for the first kill sound to end, so playing(3) after the roll proves the sound
        // started again.
        waitUntil("the first kill sound ends", () -> !playing(3));
        standAt(back.x - 30);
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        waitUntil("the roll kills it", () -> back.dying);
        waitUntil("the kill sound plays again", () -> playing(3));
    }

    @Test
    public void w3_crumblingFloorGivesWayAndSpreads() throws Exception {
        // 15 * 24 = 360 puts him over column 15 of row 8. Landing at GROUND + 24 means he fell one
        // tile.
        standAt(15 * 24);
        waitUntil("the floor under him crumbles", () -> canvas.tileMap[8][15] == '@');
        waitUntil("and its neighbours", () -> canvas.tileMap[8][14] == '@' && canvas.tileMap[8][16] == '@');
        waitUntil("he falls to the floor below", () -> hero().posY == GROUND + 24 && GameCanvas2.onGround);
    }

    // stomps on the boss of this level until it falls, and the next level starts
    static void fightBoss() throws Exception {
        final int level = GameCanvas2.level;
        canvas.health = 100;
        standAt(700);
        // Health is reset before the fight and before every stomp, so the hero cannot die
        // mid-fight.
        waitUntil("the boss comes", () -> bosses().size() == 1);
        Boss boss = (Boss) bosses().elementAt(0);
        standAt(boss.posX - 40);
        waitUntil("it strikes the hero", () -> hero().damageFlash);
        // At most 40 attempts. Each places the hero 12 px right of the boss's x and 80 px above
        // it, then waits until the boss takes damage or the hero reaches the ground after a miss.
        for (int stomps = 0; boss.damageTaken < 8 && stomps < 40; stomps++) {
            canvas.health = 100;
            hero().posX = boss.posX + 12;
            hero().posY = boss.posY - 80;
            int taken = boss.damageTaken;
            waitUntil("the stomp lands", () -> boss.damageTaken > taken || hero().posY >= GROUND);
        }
        assertTrue(boss.damageTaken >= 8);
        // Beating the boss is checked only by the level number rising by one.
        waitUntil("the fallen boss ends the level", () -> GameCanvas2.level == level + 1);
    }

    @Test
    public void w4_stompKillsAndTheBossOfLevelTwoFalls() throws Exception {
        goToLevel(2);
        standAt(300);
        waitUntil("an enemy", () -> enemy(0) != null);
        Enemy enemy = enemy(0);
        hero().posX = enemy.x;
        // Dropping him from 100 px above the enemy makes the hit a stomp.
        hero().posY = enemy.y - 100;
        waitUntil("the stomp kills it", () -> enemy.dying);
        fightBoss();
        waitUntil("the level-up sound plays after the kill sound", () -> playing(1));
    }

    @Test
    public void w5_platformsCarryTheHeroAndTheBossOfLevelThreeFalls() throws Exception {
        // level 3: up and down; level 4: left and right
        for (int level = 3; level <= 4; level++) {
            standAt(300);
            // The up-and-down platform is element type 3 and the left-right one type 2.
            final int type = level == 3 ? 3 : 2;
            waitUntil("the platform comes", () -> element(type) != null);
            // over the platform where it is now: the left-right one moves up to 60 px either side of its column
            hero().posX = level == 3 ? 16 * 24 - 30 : 16 * 24 - 12 + ((Integer) get(element(2), "offsetX")).intValue();
            // 5 * 24 - 60 = 60 puts him above the platform row so he drops onto it.
            hero().posY = 5 * 24 - 60;
            waitUntil("he stands on the platform", () -> GameCanvas2.onPlatform && hero().state == 0);
            int x = hero().posX, y = hero().posY;
            final boolean upAndDown = level == 3;
            // Level three is checked by a change in his y and level four by a change in his x, and
            // he must still be on the platform.
            waitUntil("it carries him", () -> (upAndDown ? hero().posY != y : hero().posX != x) && GameCanvas2.onPlatform);
            if (level == 3) {
                // Only level three has a boss here, and beating it is what moves the loop's second
                // pass onto level four.
                fightBoss();
            }
        }
    }

    @Test
    public void w6_flyerChasesTheHeroAndTheStoneDropsOnHim() throws Exception {
        assertEquals(4, GameCanvas2.level);
        canvas.health = 100;
        standAt(25 * 24);
        waitUntil("the flyer comes", () -> enemy(1) != null);
        Enemy flyer = enemy(1);
        // 4 * 24 + 12 = 108. The flyer either drops below that or hits him first.
        waitUntil("it chases him down", () -> flyer.y > 4 * 24 + 12 || hero().damageFlash);
        canvas.health = 100;
        standAt(18 * 24);
        waitUntil("the stone is there", () -> enemy(5) != null);
        Enemy stone = enemy(5);
        // Standing at 22 * 24 = 528 sets the stone falling.
        standAt(22 * 24);
        waitUntil("it falls", () -> GameCanvas2.stoneFalling);
        waitUntil("it hits him", () -> hero().damageFlash);
        waitUntil("it breaks", () -> stone.removed && !GameCanvas2.stoneFalling);

        // once more, and he steps aside: it breaks on the ground
        goToLevel(4);
        standAt(18 * 24);
        waitUntil("the stone is there", () -> enemy(5) != null);
        Enemy again = enemy(5);
        standAt(22 * 24);
        waitUntil("it falls", () -> GameCanvas2.stoneFalling);
        // Moving him to 360 takes him out of the stone's path, so health must stay at 100.
        hero().posX = 15 * 24;
        waitUntil("it lands on the floor and breaks", () -> again.dying);
        // Its bottom rests at 8 * 24 = 192, the top of row 8.
        assertEquals(8 * 24 - again.height, again.y);
        assertEquals(100, canvas.health);
        waitUntil("it is gone", () -> again.removed && !GameCanvas2.stoneFalling);
    }

    @Test
    public void w7_theShootersShotHurtsTheHero() throws Exception {
        goToLevel(5);
        standAt(18 * 24);
        waitUntil("the shooter comes", () -> enemy(4) != null);
        Enemy shooter = enemy(4);
        // The 300 ms pause gives the shooter time to face the hero before its direction is read.
        Thread.sleep(300);
        assertEquals("from afar it faces him", -1, shooter.direction);
        standAt(shooter.x - 40);
        waitUntil("a shot flies", () -> count(0) > 0);
        waitUntil("it hurts him", () -> canvas.health < 100);
    }
}
