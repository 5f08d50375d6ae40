import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Helpers of the tests: levels drawn as text, and games started the way their windows start them.
 */
class Games {

    /**
     * Writes a level drawn as rows of x = 0..29: '.' ball, '+' soft wall, '#' hard wall, 'S' start,
     * 'E' enemy, 'T' turbo ball. Cells not drawn are hard walls.
     */
    static String level(String... rows) throws Exception {
        byte b[] = new byte[540];
        Arrays.fill(b, (byte) 2);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                b[x * 18 + y] = (byte) ".+#SET".indexOf(rows[y].charAt(x));
            }
        }
        return file(b);
    }

    static String file(byte b[]) throws Exception {
        File f = File.createTempFile("level", ".lvl");
        f.deleteOnExit();
        Files.write(f.toPath(), b);
        return f.getPath();
    }

    /**
     * Opens a ZoomPac3D2 window, presses Start on the level and stops the game's thread, so that
     * the test drives step() itself. The thread may stop before or after its first step, which
     * always moves the figure 12.5 on; the game is handed on one step in.
     */
    static ZoomPac3D2 start(String level) throws Exception {
        OpenLevelZoomPac3D2 ol = new OpenLevelZoomPac3D2();
        ol.level.setText(level);
        ol.start.postEvent(new Event(ol.start, Event.ACTION_EVENT, "Start"));
        ol.zp.running = false;
        ol.zp.t.join();
        if (ol.zp.xpos == ol.zp.xstart) {
            ol.zp.step();
        }
        return ol.zp;
    }

    static void steps(ZoomPac3D2 zp, int n) {
        for (int i = 0; i < n; i++) {
            zp.step();
        }
    }

    /**
     * The middle of a model's polygons of colour body, in x and y.
     */
    static double[] centre(Group g, Color body) {
        double c[] = new double[3];
        for (Group.Face f : g.faces) {
            if (f.color.equals(body)) {
                for (Vektor v : f.p) {
                    c[0] += v.x;
                    c[1] += v.y;
                    c[2]++;
                }
            }
        }
        return new double[] {c[0] / c[2], c[1] / c[2]};
    }

    static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Presses keys until done holds, 200 times at most.
     */
    static void pressUntil(Runnable press, BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            press.run();
        }
    }

    static void closeWindows() {
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }
}
