import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.io.InputStream;

/**
 * The applet of ZoomPac3D2Applet, which reads its levels from the classpath as from its jar. It is
 * started by its edition's main alone, so it builds itself and shows itself in a Frame of its own.
 * Written in the AWT 1.0 event style, so that key events reach ZoomPac3D2Applet.handleEvent.
 */
class OpenLevelZoomPac3D2Applet extends Applet {

    Panel p = new Panel(null);
    TextField level = new TextField("levels/level1.lvl");
    Button start = new Button("Start");
    // Where the game panel tells how the last game ended
    Label la = new Label("", Label.CENTER);
    ZoomPac3D2Applet zp;
    KeyMap km = new KeyMap("keymap.properties");

    public OpenLevelZoomPac3D2Applet() {
        setLayout(new BorderLayout());
        OpenLevelZoomPac3D2.layOut(p, level, start, la);
        // Input methods would hang a window listener on the frame, which then gets no AWT 1.0
        // events, WINDOW_DESTROY among them
        level.enableInputMethods(false);
        add("Center", p);
        Frame f = new Frame("ZoomPac3D2Applet") {
            public boolean handleEvent(Event e) {
                if (e.id == Event.WINDOW_DESTROY) {
                    System.exit(0);
                }
                return super.handleEvent(e);
            }
        };
        f.add("Center", this);
        f.pack();
        f.setResizable(false);
        f.show();
    }

    /**
     * The level name from the classpath, as the applet reads it from its jar.
     */
    static InputStream getInputStream(String name) {
        return OpenLevelZoomPac3D2Applet.class.getResourceAsStream("/" + name);
    }

    /**
     * Start: the game panel takes the level panel's place and the keyboard focus.
     */
    public boolean action(Event e, Object arg) {
        if (e.target == start) {
            zp = new ZoomPac3D2Applet(this, level.getText());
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
}
