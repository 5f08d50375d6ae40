/*
 * Tests the 3D views: a group's moves and turns seen through one held Vektor, colour swapping in a
 * generated pac model, the engine's projection onto a 400 by 400 picture, and games that leave
 * walls where they were and drop eaten balls. Each test disposes the windows it opened.
 */
import static java.lang.Math.PI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Polygon;

import org.junit.After;
import org.junit.Test;

/**
 * The 3D views: Group's moves, the engine's projection, and the world put back after each frame.
 */
public class EngineZoomPac3D2Test {

    static Group point(Color c, double x, double y, double z) {
        Group g = new Group();
        g.add(c, x, y, z);
        return g;
    }

    static void assertAt(Vektor v, double x, double y, double z) {
        assertEquals(x, v.x, 1e-9);
        assertEquals(y, v.y, 1e-9);
        assertEquals(z, v.z, 1e-9);
    }

    @After
    public void close() {
        Games.closeWindows();
    }

    @Test
    public void groupMovesAndTurnsItsPoints() {
        Group g = point(Color.red, 1, 2, 3);
        // The Vektor is held by reference, so each later move shows through it without looking it
        // up again.
        Vektor v = g.faces.get(0).p[0];
        g.transform(10, 20, 30);
        assertAt(v, 11, 22, 33);
        g.rotLeft(PI / 2);
        // A quarter turn left maps x, y of 11, 22 to -22, 11: the new x is minus the old y, and z
        // is unchanged.
        assertAt(v, -22, 11, 33);
        g.rotUp(PI / 2);
        // A quarter turn up maps x, z of -22, 33 to -33, -22: the new x is minus the old z, and y
        // is unchanged.
        assertAt(v, -33, 11, -22);
    }

    @Test
    public void changeRecoloursOnlyTheGivenColour() {
        Group g = ObjectGenerator.getPac(Color.yellow, Color.darkGray, new Color(254, 0, 0), Color.blue);
        int faces = g.faces.size();
        g.change(Color.yellow, Color.red);
        int red = 0, nearRed = 0;
        for (Group.Face f : g.faces) {
            assertFalse(f.color.equals(Color.yellow));
            red += f.color.equals(Color.red) ? 1 : 0;
            nearRed += f.color.equals(new Color(254, 0, 0)) ? 1 : 0;
        }
        // 254, 0, 0 is not equal to red, so the colour swap must leave its single face alone.
        assertEquals(1, nearRed);
        // At least two faces stay other than red: the near-red one and at least one more.
        assertTrue(red > 0 && red < faces - 1);
    }

    @Test
    public void projectionPutsAheadInTheMiddleRightOfItYAboveZeroAndLeavesOutWhatIsBehind() {
        EngineZoomPac3D2 eng = new EngineZoomPac3D2();
        eng.setSize(400, 400);
        eng.add(point(Color.red, 100, 0, 0));
        eng.add(point(Color.green, 100, 10, 5));
        Group behind = new Group();
        behind.add(Color.blue, 100, 0, 0, 0.5, 0, 0, 100, 5, 0);
        eng.add(behind);
        eng.move();
        // Until setOn, move draws nothing.
        assertEquals(0, eng.picture.size());
        eng.setOn();
        eng.move();
        // The face with a corner at x 0.5 is left out, so only the two one-point groups are drawn.
        assertEquals(2, eng.picture.size());
        for (EngineZoomPac3D2.Drawn d : eng.picture) {
            Polygon s = d.shape;
            if (d.color.equals(Color.red)) {
                assertEquals(200, s.xpoints[0]);
                assertEquals(200, s.ypoints[0]);
            } else {
                // At distance 100, y 10 moves the point 40 right and z 5 moves it 20 up from the
                // centre at 200, 200.
                assertEquals(240, s.xpoints[0]);
                assertEquals(180, s.ypoints[0]);
            }
        }
        // Inverse mirrors through the centre: 240, 180 becomes 160, 220.
        eng.setInverseOn();
        eng.move();
        Polygon s = eng.picture.get(1).shape;
        assertEquals(160, s.xpoints[0]);
        assertEquals(220, s.ypoints[0]);
    }

    @Test
    public void framesOfRunLeaveTheWorldWhereItWas() throws Exception {
        ZoomPac3D2 zp = Games.start("levels/level1.lvl");
        // Non-zero angles make the frames turn the world, so restoring it is actually tested.
        zp.alpha = 1;
        zp.alpha2 = 4;
        Vektor wall = zp.groupscreen[0][0].faces.get(0).p[2];
        Vektor wall2 = zp.groupscreen2[0][0].faces.get(0).p[2];
        zp.running = true;
        // A new thread is needed because start already joined the game's first one.
        zp.t = new Thread(zp);
        zp.t.start();
        Thread.sleep(500);
        zp.running = false;
        zp.t.join();
        assertAt(wall, 50, 50, 50);
        assertAt(wall2, 50, 50, 50);
    }

    @Test
    public void ballThatStepEatsLeavesBothViews() throws Exception {
        ZoomPac3D2 zp = Games.start(Games.level("####", "#S.#"));
        Group ball = zp.groupscreen[2][1], ball2 = zp.groupscreen2[2][1];
        assertTrue(zp.eng.groups.contains(ball) && zp.eng2.groups.contains(ball2));
        // Three more steps carry the figure from S onto the ball at x 2, y 1.
        Games.steps(zp, 3);
        assertFalse(zp.eng.groups.contains(ball) || zp.eng2.groups.contains(ball2));
    }
}
