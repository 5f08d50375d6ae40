/*
 * Checks the game of each edition by calling step, processb or the Swing process and process2 from
 * the test thread, then reading positions, directions, counters and camera angles. Positions are
 * cell corners in units of 50 with x first. The centre of a figure model must therefore sit 25
 * units into its cell in both views, eng and eng2. The edition tests clear running and join t
 * first, so only the keys sent here change state.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The game panel's jobs, on ZoomPac3D2 as its window starts it, driven step by step.
 */
public class ZoomPac3D2Test {

    /**
     * An open field of 5 by 3 cells with the start at x 1, y 2, so figures can turn and run on
     * until they reach a wall.
     */
    static final String FIELD[] = {
        "#######",
        "#.....#",
        "#S....#",
        "#.....#",
        "#######"};

    @After
    public void close() {
        Games.closeWindows();
    }

    static void assertStandsOn(Group g, double x, double y, Color body) {
        // Games.centre finds the parts of g in the body colour. Their centre must be 25 units past
        // (x, y) on both axes, which is the middle of that cell.
        assertArrayEquals(new double[] {x + 25, y + 25}, Games.centre(g, body), 1e-9);
    }

    @Test
    public void player1TurnsOnCellCornersRunsOnAndStopsAtWallsWithoutLosingALife() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level(FIELD));
        // RIGHT turns the heading clockwise, but only at a cell corner. After three steps the
        // figure is at x = 100 still facing 0, and five steps later it faces 1 with x kept at 100
        // and y at 112.5.
        zp.processb(Event.RIGHT);
        Games.steps(zp, 3);
        assertEquals(0, zp.direction);
        assertEquals(100, zp.xpos, 0);
        Games.steps(zp, 5);
        assertEquals(1, zp.direction);
        assertEquals(100, zp.xpos, 0);
        assertEquals(112.5, zp.ypos, 0);
        // The turn back waits for y to reach the corner at 150, the final y. By then x has moved
        // 12.5 past 100.
        zp.processb(Event.LEFT);
        Games.steps(zp, 8);
        assertEquals(0, zp.direction);
        assertEquals(112.5, zp.xpos, 0);
        // Twenty steps are enough to hit the wall: the figure stops at x = 250 with no life lost.
        Games.steps(zp, 20);
        assertEquals(250, zp.xpos, 0);
        assertEquals(150, zp.ypos, 0);
        assertEquals(3, zp.lifes);
        assertStandsOn(zp.player, 250, 150, zp.pcolor);
        assertStandsOn(zp.player2, 250, 150, zp.pcolor);
    }

    @Test
    public void player2TurnsWithCAndYAndMovesOnlyItsOwnModels() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level(FIELD));
        // 'c' and 'y' turn player 2 the way RIGHT and LEFT turn player 1, here to 1 and back to 0.
        // Meanwhile player 1 keeps facing 0 and runs along its row to x = 250, y = 100.
        zp.processb('c');
        Games.steps(zp, 8);
        assertEquals(1, zp.direction2);
        assertEquals(0, zp.direction);
        zp.processb('y');
        Games.steps(zp, 20);
        assertEquals(0, zp.direction2);
        assertEquals(250, zp.xpos2, 0);
        assertEquals(150, zp.ypos2, 0);
        assertEquals(250, zp.xpos, 0);
        assertEquals(100, zp.ypos, 0);
        assertStandsOn(zp.playerb, 250, 150, zp.pcolor);
        assertStandsOn(zp.playerb2, 250, 150, zp.pcolor);
        assertStandsOn(zp.player, 250, 100, zp.pcolor);
        assertEquals(3, zp.lifes2);
    }

    @Test
    public void cameraKeysTurnAndTiltTheViewAndFlipItPastStraightDown() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level(FIELD));
        // DELETE switches the arrow keys from the figure to the camera. RIGHT then lowers alpha by
        // TURN_STEP, wrapping 0 to 2π − TURN_STEP, and leaves driveb at 0.
        zp.processb(Event.DELETE);
        zp.processb(Event.RIGHT);
        assertEquals(2 * Math.PI - ZoomPac3D2.TURN_STEP, zp.alpha, 1e-12);
        // Two LEFT presses give 2π − TURN_STEP + 2 TURN_STEP, which wraps to TURN_STEP.
        zp.processb(Event.LEFT);
        zp.processb(Event.LEFT);
        assertEquals(ZoomPac3D2.TURN_STEP, zp.alpha, 1e-12);
        assertEquals(0, zp.driveb);
        int presses = 0;
        // On the 23rd DOWN the view flips: beta is held at BETA_MAX, alpha turns by π to π +
        // TURN_STEP, and only eng is set inverse.
        while (!zp.inverse) {
            zp.processb(Event.DOWN);
            presses++;
        }
        assertEquals(23, presses);
        assertEquals(ZoomPac3D2.BETA_MAX, zp.beta, 0);
        assertEquals(Math.PI + ZoomPac3D2.TURN_STEP, zp.alpha, 1e-12);
        assertTrue(zp.eng.inverse);
        assertFalse(zp.eng2.inverse);
        // In the flipped view DOWN moves beta back from BETA_MAX by TURN_STEP.
        zp.processb(Event.DOWN);
        assertEquals(ZoomPac3D2.BETA_MAX - ZoomPac3D2.TURN_STEP, zp.beta, 1e-12);
        // Up tilts back over the top, then on past straight up, and each flip turns the view
        Games.pressUntil(() -> zp.processb(Event.UP), () -> !zp.inverse);
        assertEquals(ZoomPac3D2.BETA_MAX, zp.beta, 0);
        assertFalse(zp.eng.inverse);
        Games.pressUntil(() -> zp.processb(Event.UP), () -> zp.inverse);
        assertEquals(-ZoomPac3D2.BETA_MAX, zp.beta, 0);
        assertTrue(zp.eng.inverse);
        // A second DELETE gives the arrows back to the figure, so RIGHT sets driveb to 4.
        zp.processb(Event.DELETE);
        zp.processb(Event.RIGHT);
        assertEquals(4, zp.driveb);
        // 'a' does for player 2's keys what DELETE does for player 1's. 'y' then turns camera 2 to
        // TURN_STEP without touching driveb2, and 's' tilts it until eng2 flips and back.
        zp.processb('a');
        zp.processb('y');
        assertEquals(ZoomPac3D2.TURN_STEP, zp.alpha2, 1e-12);
        assertEquals(0, zp.driveb2);
        Games.pressUntil(() -> zp.processb('s'), () -> zp.inverse2);
        assertTrue(zp.eng2.inverse);
        Games.pressUntil(() -> zp.processb('s'), () -> !zp.inverse2);
        assertFalse(zp.eng2.inverse);
    }

    @Test
    public void eatenBallsAndTurboBallsLeaveBothViewsOnceAndTurboRunsFastAndRedFor160Steps() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level("#######", "#S.T..#", "#######", "#.#####"));
        assertEquals(5, zp.treasures);
        Games.steps(zp, 3);
        assertEquals(4, zp.treasures);
        // groupscreen holds a cell's models by [x][y]. The eaten ball at x 2, y 1 must be gone
        // from the groups of both views.
        assertFalse(zp.eng.groups.contains(zp.groupscreen[2][1]) || zp.eng2.groups.contains(zp.groupscreen2[2][1]));
        Games.steps(zp, 4);
        assertEquals(3, zp.treasures);
        assertFalse(zp.eng.groups.contains(zp.groupscreen[3][1]) || zp.eng2.groups.contains(zp.groupscreen2[3][1]));
        // Right after the T cell at x 3 is eaten, turbo reads 0, yet the model already shows
        // pcolor2.
        assertEquals(0, zp.turbo);
        assertStandsOn(zp.player, 150, 50, zp.pcolor2);
        // Under turbo a single step moves the figure 25 units, from 150 to 175.
        zp.step();
        assertEquals(175, zp.xpos, 0);
        // pcolor2 lasts through 158 more steps, by which time the figure has stopped at the wall
        // at x = 250. The next step, the 160th since eating T, brings pcolor back on both models.
        Games.steps(zp, 158);
        assertEquals(1, zp.treasures);
        assertStandsOn(zp.player, 250, 50, zp.pcolor2);
        zp.step();
        assertStandsOn(zp.player, 250, 50, zp.pcolor);
        assertStandsOn(zp.player2, 250, 50, zp.pcolor);
        assertEquals(3, zp.lifes);
    }

    @Test
    public void eatingTheLastTreasureWinsAndShowsTheLevelPanel() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level("####", "#S.#"));
        // Three steps take the figure onto the single '.' cell. With no treasure left, the win
        // text is set, ol.p shows and the game leaves its parent.
        Games.steps(zp, 3);
        assertEquals(0, zp.treasures);
        assertEquals("You won!", zp.ol.la.getText());
        assertTrue(zp.ol.p.isVisible());
        assertNull(zp.getParent());
    }

    @Test
    public void leavingTheFieldCostsALifeAndPutsTheFigureOnTheStartCell() throws Exception {
        // S is the 30th cell of row 1 with no wall to its right, at x = 29 × 50 = 1450. Both
        // figures run off the field and come back to the start with one life fewer each.
        ZoomPac3D2 zp = Games.start(Games.level("##############################",
                "#############################S", "#", "#."));
        Games.steps(zp, 3);
        assertEquals(2, zp.lifes);
        assertEquals(2, zp.lifes2);
        assertEquals(1450, zp.xpos, 0);
        assertEquals(50, zp.ypos, 0);
        assertStandsOn(zp.player, 1450, 50, zp.pcolor);
    }

    @Test
    public void shortLevelFileLeavesTheRestEmptyAndPlays() throws Exception {
        // As the asserts show, bytes fill the field one column of 18 cells at a time. Byte 19 is x
        // 1, y 1; bytes 37 and 38 are x 2, y 1 and y 2; byte 40, the last, is x 2, y 4.
        byte level[] = new byte[41];
        java.util.Arrays.fill(level, (byte) 2);
        level[18 + 1] = 3;
        level[36 + 1] = 0;
        level[36 + 2] = 0;
        ZoomPac3D2 zp = Games.start(Games.file(level));
        assertEquals(2, zp.treasures);
        assertEquals(2, zp.screen[2][4]);
        // Cells past the end of the file read -1 and get no models, for example x 2, y 5 and all
        // of column 3.
        assertEquals(-1, zp.screen[2][5]);
        assertNull(zp.groupscreen[2][5]);
        assertNull(zp.groupscreen[3][1]);
        // 41 cells of a floor and a ball or wall each, and two figures; the start cell's ball is eaten
        assertEquals(41 * 2 + 2 - 1, zp.eng.groups.size());
        Games.steps(zp, 3);
        // Three steps move the figure one cell right, from x 50 to 100, onto byte 37's cell,
        // eating its treasure.
        assertEquals(100, zp.xpos, 0);
        assertEquals(1, zp.treasures);
    }

    /**
     * Sends a 1.0 event with the given id and key through handleEvent, which stores keycode, then
     * acts on that keycode with processb.
     */
    static void press(ZoomPac3D2Applet zp, int id, int key) {
        zp.handleEvent(new Event(zp, 0, id, 0, 0, key, 0));
        zp.processb(zp.keycode);
    }

    @Test
    public void appletEditionTakesAwt10Keys() throws Exception {
        OpenLevelZoomPac3D2Applet ol = new OpenLevelZoomPac3D2Applet();
        ol.start.postEvent(new Event(ol.start, Event.ACTION_EVENT, "Start"));
        ZoomPac3D2Applet zp = ol.zp;
        // Clearing running and joining t keeps game steps from changing state while keys are sent.
        zp.running = false;
        zp.t.join();
        // In AWT 1.0 arrow keys arrive as KEY_ACTION, while letters and DELETE arrive as
        // KEY_PRESS.
        press(zp, Event.KEY_ACTION, Event.RIGHT);
        press(zp, Event.KEY_PRESS, 'c');
        press(zp, Event.KEY_PRESS, Event.DELETE);
        // RIGHT and 'c' set both drive values to 4 before DELETE switches player 1's arrows to the
        // camera.
        assertEquals(4, zp.driveb);
        assertEquals(4, zp.driveb2);
        assertFalse(zp.moveplayer);
        // Both cameras tilt down over the top, back over it, and on past straight up
        zp.processb('a');
        // 'x' and 's' tilt camera 2 down and up in step with DOWN and UP on camera 1, so both
        // views flip together.
        Games.pressUntil(() -> { zp.processb(Event.DOWN); zp.processb('x'); }, () -> zp.inverse);
        Games.pressUntil(() -> { zp.processb(Event.UP); zp.processb('s'); }, () -> !zp.inverse);
        assertFalse(zp.eng.inverse || zp.eng2.inverse);
        Games.pressUntil(() -> { zp.processb(Event.UP); zp.processb('s'); }, () -> zp.inverse);
        assertTrue(zp.eng.inverse && zp.eng2.inverse);
        press(zp, Event.KEY_PRESS, Event.ESCAPE);
        assertEquals("You used user exit!", ol.la.getText());
        assertTrue(ol.p.isVisible());
    }

    @Test
    public void swingEditionTakesKeyCodes() throws Exception {
        OpenLevelZoomPac3D2Swing ol = new OpenLevelZoomPac3D2Swing();
        SwingUtilities.invokeAndWait(ol.start::doClick);
        ZoomPac3D2Swing zp = ol.zp;
        zp.running = false;
        zp.t.join();
        // process turns a virtual key code into keycode, and process2 acts on it, splitting the
        // work the way handleEvent and processb do.
        for (int key : new int[] {KeyEvent.VK_RIGHT, KeyEvent.VK_C, KeyEvent.VK_DELETE}) {
            zp.process(key);
            zp.process2(zp.keycode);
        }
        assertEquals(4, zp.driveb);
        assertEquals(4, zp.driveb2);
        assertFalse(zp.moveplayer);
        // Both cameras tilt down over the top, back over it, and on past straight up
        zp.process2(KeyEvent.VK_A);
        Games.pressUntil(() -> { zp.process2(KeyEvent.VK_DOWN); zp.process2(KeyEvent.VK_X); }, () -> zp.inverse);
        Games.pressUntil(() -> { zp.process2(KeyEvent.VK_UP); zp.process2(KeyEvent.VK_S); }, () -> !zp.inverse);
        assertFalse(zp.eng.inverse || zp.eng2.inverse);
        Games.pressUntil(() -> { zp.process2(KeyEvent.VK_UP); zp.process2(KeyEvent.VK_S); }, () -> zp.inverse);
        assertTrue(zp.eng.inverse && zp.eng2.inverse);
        // Escape ends the game and sets the user-exit text on ol.la.
        zp.process2(KeyEvent.VK_ESCAPE);
        assertEquals("You used user exit!", ol.la.getText());
        assertTrue(ol.p.isVisible());
    }

    @Test
    public void swingAppletEditionTakesKeyCodes() throws Exception {
        OpenLevelZoomPac3D2SwingApplet ol = new OpenLevelZoomPac3D2SwingApplet();
        SwingUtilities.invokeAndWait(ol.start::doClick);
        ZoomPac3D2SwingApplet zp = ol.zp;
        zp.running = false;
        zp.t.join();
        // The same two-stage key path as the Swing edition: process sets keycode and process2 acts
        // on it.
        for (int key : new int[] {KeyEvent.VK_RIGHT, KeyEvent.VK_C, KeyEvent.VK_DELETE}) {
            zp.process(key);
            zp.process2(zp.keycode);
        }
        assertEquals(4, zp.driveb);
        assertEquals(4, zp.driveb2);
        assertFalse(zp.moveplayer);
        // Both cameras tilt down over the top, back over it, and on past straight up
        zp.process2(KeyEvent.VK_A);
        // The two cameras tilt in step here too, so eng and eng2 must flip together.
        Games.pressUntil(() -> { zp.process2(KeyEvent.VK_DOWN); zp.process2(KeyEvent.VK_X); }, () -> zp.inverse);
        Games.pressUntil(() -> { zp.process2(KeyEvent.VK_UP); zp.process2(KeyEvent.VK_S); }, () -> !zp.inverse);
        assertFalse(zp.eng.inverse || zp.eng2.inverse);
        Games.pressUntil(() -> { zp.process2(KeyEvent.VK_UP); zp.process2(KeyEvent.VK_S); }, () -> zp.inverse);
        assertTrue(zp.eng.inverse && zp.eng2.inverse);
        zp.process2(KeyEvent.VK_ESCAPE);
        assertEquals("You used user exit!", ol.la.getText());
        assertTrue(ol.p.isVisible());
    }
}
