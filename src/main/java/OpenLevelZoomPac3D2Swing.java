import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The window of ZoomPac3D2Swing: the level panel p while no game runs, the game panel zp while one
 * does. Every key pressed in the window while a game runs goes to zp.process().
 */
class OpenLevelZoomPac3D2Swing extends JFrame {

    private static final long serialVersionUID = 1L;

    JPanel p = new JPanel(null);
    JTextField level = new JTextField("levels/level1.lvl");
    JButton start = new JButton("Start");
    // Where the game panel tells how the last game ended
    JLabel la = new JLabel("", SwingConstants.CENTER);
    ZoomPac3D2Swing zp;

    public OpenLevelZoomPac3D2Swing() {
        super("ZoomPac3D2Swing");
        OpenLevelZoomPac3D2.layOut(p, level, start, la);
        add(p);
        start.addActionListener(e -> {
            zp = new ZoomPac3D2Swing(this, level.getText());
            if (!zp.running) {
                // The level could not be read, and la says so
                return;
            }
            p.setVisible(false);
            add(zp);
            validate();
            zp.requestFocusInWindow();
        });
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
            if (e.getID() == KeyEvent.KEY_PRESSED && zp != null && zp.running
                    && SwingUtilities.getRoot(e.getComponent()) == this) {
                zp.process(e.getKeyCode());
            }
            return false;
        });
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setResizable(false);
        setVisible(true);
    }
}
