/*
 * Checks enemy paths on small levels built with Games.level, either by calling newpath on the
 * first enemy path over and over or by running whole game steps. The helpers free and direction
 * turn path points into grid checks. Each point must cover only cells whose code is neither 1 nor
 * 2, and consecutive points must differ by 10 units along one axis. The last three tests start the
 * figure and an enemy in CORRIDOR and step until they meet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import org.junit.After;
import org.junit.Test;

/**
 * The enemies: their paths, their models, and what happens when a figure meets one.
 */
public class PathTest {

    /**
     * Colour Games.centre looks for to find an enemy model's body in a view.
     */
    static final Color BODY = new Color(0, 200, 255);

    @After
    public void close() {
        Games.closeWindows();
    }

    /**
     * A point is the top-left corner of a 50-unit square, and the first index is x. The cell of
     * that corner and the cell of the far corner are checked: x = 60 spans cells 1 and 2 (109 /
     * 50), while x = 50 stays in cell 1 only.
     */
    static boolean free(int screen[][], int x, int y) {
        return screen[x / 50][y / 50] != 1 && screen[x / 50][y / 50] != 2
                && screen[(x + 49) / 50][(y + 49) / 50] != 1 && screen[(x + 49) / 50][(y + 49) / 50] != 2;
    }

    // Direction 0 to 3 of the move from point i to point i + 1
    static int direction(Path p, int i) {
        int dx = p.xpoint[i + 1] - p.xpoint[i], dy = p.ypoint[i + 1] - p.ypoint[i];
        assertEquals(10, Math.abs(dx) + Math.abs(dy));
        assertTrue(dx == 0 || dy == 0);
        // 0 is +x, 1 is +y, 2 is -x and 3 is -y, so a move of dx = -10 gives 2.
        return dx > 0 ? 0 : dy > 0 ? 1 : dx < 0 ? 2 : 3;
    }

    @Test
    public void newPathsWalkFreeCellsTenUnitsAPointTurningOnCornersAsDriveSays() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level(
                "#########",
                "#E......#",
                "#.#####.#",
                "#S......#",
                "####.####",
                "####.####"));
        Path p = zp.pp.start;
        for (int n = 0; n < 100; n++) {
            int facing = p.direction;
            p.newpath();
            assertEquals(0, p.cur);
            assertTrue(p.xpoint.length > 5);
            for (int i = 0; i < p.xpoint.length; i++) {
                assertTrue(free(zp.screen, p.xpoint[i], p.ypoint[i]));
                if (i + 1 < p.xpoint.length) {
                    int d = direction(p, i);
                    // The turn is counted in the same numbering, relative to the facing. Facing 0
                    // and moving -y (3) gives (3 - 0 + 4) % 4 = 3, which must carry drive -4, and
                    // a reversal (2) may carry 8 or -8.
                    int turn = (d - facing + 4) % 4;
                    if (turn != 0) {
                        // A turn happens only with both coordinates on a cell corner.
                        assertTrue(p.xpoint[i] % 50 == 0 && p.ypoint[i] % 50 == 0);
                    }
                    if (turn == 2) {
                        assertEquals(8, Math.abs(p.drive[i]));
                    } else {
                        assertEquals(turn == 3 ? -4 : 4 * turn, p.drive[i]);
                    }
                    facing = d;
                }
            }
            // direction must hold the facing of the path's last move.
            assertEquals(facing, p.direction);
        }
    }

    @Test
    public void modelStandsOnThePointANewPathStartsFrom() throws Exception {
        // The start row is cut off from the enemy's rows by a full '#' row, so four paths can run
        // without the two meeting.
        ZoomPac3D2 zp = Games.start(Games.level(
                "#########",
                "#E......#",
                "#.#####.#",
                "#.......#",
                "#########",
                "#S.....##"));
        Path p = zp.pp.start;
        for (int paths = 0; paths < 4;) {
            // Read before the step: a cur past the last point means this step starts a new path.
            boolean renew = p.cur >= p.xpoint.length;
            zp.step();
            if (renew) {
                paths++;
                double c[] = Games.centre(p.gegner, BODY), c2[] = Games.centre(p.gegner2, BODY);
                // Both models must be centred 25 units into the square of the point just reached,
                // at cur - 1.
                assertEquals(p.xpoint[p.cur - 1] + 25, c[0], 1e-6);
                assertEquals(p.ypoint[p.cur - 1] + 25, c[1], 1e-6);
                assertEquals(c[0], c2[0], 1e-6);
                assertEquals(c[1], c2[1], 1e-6);
            }
        }
    }

    /**
     * S and E sit two cells apart on one row, so the figure and the enemy meet within a few steps.
     */
    static final String CORRIDOR[] = {"#######", "#S.E..#"};

    static void stepUntil(ZoomPac3D2 zp, java.util.function.BooleanSupplier done) {
        // There are at most 200 steps, and the assert after the loop fails the test if done never
        // became true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            zp.step();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void figureThatMeetsAnEnemyLosesALifeAndStandsOnTheStartCell() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level(CORRIDOR));
        stepUntil(zp, () -> zp.lifes < 3);
        assertEquals(2, zp.lifes);
        assertEquals(zp.xstart, zp.xpos, 0);
        assertEquals(zp.ystart, zp.ypos, 0);
        assertTrue(zp.endfirst);
    }

    @Test
    public void figureWithTurboRemovesTheEnemyFromBothViews() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level(CORRIDOR));
        Path p = zp.pp.start;
        zp.turbo = 160;
        stepUntil(zp, () -> !p.active);
        // The game gets one more step after the enemy goes inactive before both views are checked.
        zp.step();
        assertEquals(3, zp.lifes);
        assertFalse(zp.eng.groups.contains(p.gegner) || zp.eng2.groups.contains(p.gegner2));
    }

    @Test
    public void lastLifeEndsTheGameAsLost() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level(CORRIDOR));
        zp.lifes = 1;
        stepUntil(zp, () -> zp.lifes == 0);
        assertEquals("You lost!", zp.ol.la.getText());
        assertTrue(zp.ol.p.isVisible());
        assertFalse(zp.endfirst);
    }
}
