import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The applet of ZoomPac3D2SwingApplet, which reads its levels from the classpath through
 * OpenLevelZoomPac3D2Applet.getInputStream. It is started by its edition's main alone, so it
 * builds itself and shows itself in a JFrame of its own. Every key pressed in that window while a
 * game runs goes to zp.process().
 */
class OpenLevelZoomPac3D2SwingApplet extends JApplet {

    private static final long serialVersionUID = 1L;

    JPanel p = new JPanel(null);
    JTextField level = new JTextField("levels/level1.lvl");
    JButton start = new JButton("Start");
    // Where the game panel tells how the last game ended
    JLabel la = new JLabel("", SwingConstants.CENTER);
    ZoomPac3D2SwingApplet zp;

    public OpenLevelZoomPac3D2SwingApplet() {
        OpenLevelZoomPac3D2.layOut(p, level, start, la);
        add(p);
        start.addActionListener(e -> {
            zp = new ZoomPac3D2SwingApplet(this, level.getText());
            if (!zp.running) {
                // The level could not be read, and la says so
                return;
            }
            p.setVisible(false);
            add(zp);
            validate();
            zp.requestFocusInWindow();
        });
        JFrame f = new JFrame("ZoomPac3D2SwingApplet");
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
            if (e.getID() == KeyEvent.KEY_PRESSED && zp != null && zp.running
                    && SwingUtilities.getRoot(e.getComponent()) == f) {
                zp.process(e.getKeyCode());
            }
            return false;
        });
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.add(this);
        f.pack();
        f.setResizable(false);
        f.setVisible(true);
    }
}
