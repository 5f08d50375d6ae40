import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * The window of ZoomPac3D2: the level panel p while no game runs, the game panel zp while one
 * does. Written in the AWT 1.0 event style, so that key events reach ZoomPac3D2.handleEvent.
 */
class OpenLevelZoomPac3D2 extends Frame {

    Panel p = new Panel(null);
    TextField level = new TextField("levels/level1.lvl");
    Button start = new Button("Start");
    // Where the game panel tells how the last game ended
    Label la = new Label("", Label.CENTER);
    ZoomPac3D2 zp;
    KeyMap km = new KeyMap("keymap.properties");

    public OpenLevelZoomPac3D2() {
        super("ZoomPac3D2");
        layOut(p, level, start, la);
        // Input methods would hang a window listener on the frame, which then gets no AWT 1.0
        // events, WINDOW_DESTROY among them
        level.enableInputMethods(false);
        add("Center", p);
        pack();
        setResizable(false);
        show();
    }

    /**
     * Start: the game panel takes the level panel's place and the keyboard focus.
     */
    public boolean action(Event e, Object arg) {
        if (e.target == start) {
            zp = new ZoomPac3D2(this, level.getText());
            if (!zp.running) {
                // The level could not be read, and la says so
                return true;
            }
            p.hide();
            add("Center", zp);
            validate();
            zp.requestFocus();
            return true;
        }
        return false;
    }

    public boolean handleEvent(Event e) {
        if (e.id == Event.WINDOW_DESTROY) {
            System.exit(0);
        }
        return super.handleEvent(e);
    }

    /**
     * Lays out a level panel of any edition over the game's 800x440 area.
     */
    static void layOut(Container p, Component level, Component start, Component la) {
        p.setPreferredSize(new Dimension(800, 440));
        p.add(level);
        p.add(start);
        p.add(la);
        level.setBounds(300, 150, 200, 25);
        start.setBounds(350, 190, 100, 25);
        la.setBounds(200, 230, 400, 25);
    }
}
