/*
 * Drives the level window of all four editions as a user would. Pressing Start plays
 * levels/level1.lvl until the figure has moved right of its start and eaten a treasure. Escape in
 * the game view must then end t, set the user-exit text, show ol.p and take the game out of its
 * parent. A second Start must play a new game. AWT buttons get AWT 1.0 action events through
 * postEvent, and Swing buttons are clicked on the event dispatch thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Each edition's window: Start plays level1, Escape brings the level panel back, Start plays again.
 */
public class WindowsTest {

    /**
     * dispatchEvent delivers the key press on the calling thread, so the view has handled Escape
     * when it returns.
     */
    static void escape(Component view) {
        view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_ESCAPE, (char) 27));
    }

    // Treasures of level1 when it is loaded
    static int treasures() throws Exception {
        // Counts each byte of the file that is 0 or at least 3, so bytes 2, 0, 5, 1 give 2.
        // zp.treasures falls below this count once a treasure is eaten.
        int n = 0;
        for (byte b : Files.readAllBytes(new File("levels/level1.lvl").toPath())) {
            n += b == 0 || b >= 3 ? 1 : 0;
        }
        return n;
    }

    @After
    public void close() {
        Games.closeWindows();
    }

    @Test
    public void zoomPac3D2() throws Exception {
        OpenLevelZoomPac3D2 ol = new OpenLevelZoomPac3D2();
        // Component.postEvent hands the event to handleEvent on this thread, and ol.zp is read
        // right after, so Start must have created the game by then.
        ol.start.postEvent(new Event(ol.start, Event.ACTION_EVENT, "Start"));
        ZoomPac3D2 zp = ol.zp;
        int treasures = treasures();
        // Waiting for both a move right of the start and a drop in treasures shows the loop is
        // running and eating.
        Games.await(() -> zp.xpos > zp.xstart && zp.treasures < treasures);
        escape(zp.eng);
        // join waits at most 5 seconds for t to end before the window is checked.
        zp.t.join(5000);
        assertEquals("You used user exit!", ol.la.getText());
        assertTrue(ol.p.isVisible());
        // A null parent means the game was taken out of the window.
        assertNull(zp.getParent());
        ol.start.postEvent(new Event(ol.start, Event.ACTION_EVENT, "Start"));
        // ol.zp != zp makes sure the second Start built a new game and did not reuse the first.
        Games.await(() -> ol.zp != zp && ol.zp.xpos > ol.zp.xstart && ol.zp.treasures < treasures);
        // Clearing running stops the second game's loop, the same way the key tests stop it before
        // joining t.
        ol.zp.running = false;
    }

    @Test
    public void zoomPac3D2Applet() throws Exception {
        OpenLevelZoomPac3D2Applet ol = new OpenLevelZoomPac3D2Applet();
        ol.start.postEvent(new Event(ol.start, Event.ACTION_EVENT, "Start"));
        ZoomPac3D2Applet zp = ol.zp;
        int treasures = treasures();
        Games.await(() -> zp.xpos > zp.xstart && zp.treasures < treasures);
        escape(zp.eng);
        zp.t.join(5000);
        assertEquals("You used user exit!", ol.la.getText());
        assertTrue(ol.p.isVisible());
        assertNull(zp.getParent());
        ol.start.postEvent(new Event(ol.start, Event.ACTION_EVENT, "Start"));
        Games.await(() -> ol.zp != zp && ol.zp.xpos > ol.zp.xstart && ol.zp.treasures < treasures);
        ol.zp.running = false;
    }

    @Test
    public void zoomPac3D2Swing() throws Exception {
        OpenLevelZoomPac3D2Swing ol = new OpenLevelZoomPac3D2Swing();
        // invokeAndWait runs the click on the event dispatch thread and returns only after it, so
        // ol.zp is set when read.
        SwingUtilities.invokeAndWait(ol.start::doClick);
        ZoomPac3D2Swing zp = ol.zp;
        int treasures = treasures();
        Games.await(() -> zp.xpos > zp.xstart && zp.treasures < treasures);
        escape(zp.eng);
        zp.t.join(5000);
        assertEquals("You used user exit!", ol.la.getText());
        assertTrue(ol.p.isVisible());
        assertNull(zp.getParent());
        // The second click also runs on the event dispatch thread, for the same reason as the
        // first.
        SwingUtilities.invokeAndWait(ol.start::doClick);
        Games.await(() -> ol.zp != zp && ol.zp.xpos > ol.zp.xstart && ol.zp.treasures < treasures);
        ol.zp.running = false;
    }

    @Test
    public void zoomPac3D2SwingApplet() throws Exception {
        OpenLevelZoomPac3D2SwingApplet ol = new OpenLevelZoomPac3D2SwingApplet();
        SwingUtilities.invokeAndWait(ol.start::doClick);
        ZoomPac3D2SwingApplet zp = ol.zp;
        int treasures = treasures();
        Games.await(() -> zp.xpos > zp.xstart && zp.treasures < treasures);
        escape(zp.eng);
        zp.t.join(5000);
        assertEquals("You used user exit!", ol.la.getText());
        assertTrue(ol.p.isVisible());
        assertNull(zp.getParent());
        SwingUtilities.invokeAndWait(ol.start::doClick);
        Games.await(() -> ol.zp != zp && ol.zp.xpos > ol.zp.xstart && ol.zp.treasures < treasures);
        ol.zp.running = false;
    }

    @Test
    public void unreadableLevelIsToldOnTheLevelPanelOfEachEdition() throws Exception {
        OpenLevelZoomPac3D2 ol = new OpenLevelZoomPac3D2();
        // A path to a file that does not exist must give the same error text in every edition.
        ol.level.setText("levels/none.lvl");
        ol.start.postEvent(new Event(ol.start, Event.ACTION_EVENT, "Start"));
        OpenLevelZoomPac3D2Applet ola = new OpenLevelZoomPac3D2Applet();
        ola.level.setText("levels/none.lvl");
        ola.start.postEvent(new Event(ola.start, Event.ACTION_EVENT, "Start"));
        OpenLevelZoomPac3D2Swing ols = new OpenLevelZoomPac3D2Swing();
        ols.level.setText("levels/none.lvl");
        SwingUtilities.invokeAndWait(ols.start::doClick);
        OpenLevelZoomPac3D2SwingApplet olsa = new OpenLevelZoomPac3D2SwingApplet();
        olsa.level.setText("levels/none.lvl");
        SwingUtilities.invokeAndWait(olsa.start::doClick);
        // Each edition still gets a game with a t for the missing file, and all four are joined
        // before the texts are read.
        for (Thread t : new Thread[] {ol.zp.t, ola.zp.t, ols.zp.t, olsa.zp.t}) {
            t.join(5000);
        }
        assertEquals("Cannot read levels/none.lvl", ol.la.getText());
        assertEquals(ol.la.getText(), ola.la.getText());
        assertEquals(ol.la.getText(), ols.la.getText());
        assertEquals(ol.la.getText(), olsa.la.getText());
        assertTrue(ol.p.isVisible() && ola.p.isVisible() && ols.p.isVisible() && olsa.p.isVisible());
    }

    @Test
    public void keyMappedInKeymapPropertiesReachesProcessbAsTheMappedKey() throws Exception {
        File keymap = new File("keymap.properties");
        // Skips the test rather than overwrite a keymap.properties that already exists. The
        // finally block deletes the one written here.
        assumeFalse(keymap.exists());
        // Maps key 122 ('z') to 121 ('y').
        Files.write(keymap.toPath(), "122=121\n".getBytes());
        try {
            ZoomPac3D2 zp = Games.start("levels/level1.lvl");
            assertTrue(zp.ol.km.applyb);
            // Event(target, when, id, x, y, key, modifiers) builds a 1.0 key press of 'z', which
            // handleEvent must store as keycode 'y'.
            zp.handleEvent(new Event(zp, 0, Event.KEY_PRESS, 0, 0, 'z', 0));
            assertEquals('y', zp.keycode);
            zp.processb(zp.keycode);
            // 'y' turns player 2, so acting on the mapped key sets driveb2 to -4.
            assertEquals(-4, zp.driveb2);
        } finally {
            keymap.delete();
        }
    }

    @Test
    public void closingTheAwtWindowReachesItsWindowDestroy() throws Exception {
        Event closed[] = new Event[1];
        // The subclass records the 1.0 WINDOW_DESTROY event and consumes it instead of passing it
        // on.
        OpenLevelZoomPac3D2 ol = new OpenLevelZoomPac3D2() {
            public boolean handleEvent(Event e) {
                if (e.id == Event.WINDOW_DESTROY) {
                    closed[0] = e;
                    return true;
                }
                return super.handleEvent(e);
            }
        };
        // Waiting for the text field to own focus makes sure the window is showing before the
        // close request.
        ol.level.requestFocus();
        Games.await(ol.level::isFocusOwner);
        // AWT turns a WINDOW_CLOSING WindowEvent into a 1.0 WINDOW_DESTROY Event for handleEvent.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(ol, WindowEvent.WINDOW_CLOSING));
        // An empty task run with invokeAndWait returns only after the close event posted before it
        // has been dispatched.
        EventQueue.invokeAndWait(() -> { });
        assertNotNull(closed[0]);
    }
}
