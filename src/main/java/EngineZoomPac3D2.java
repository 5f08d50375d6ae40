import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.util.ArrayList;

/**
 * One 3D view of the maze. The game moves the whole world into camera space (eye at the origin,
 * looking along +x, z up), calls setOn() and move(), and moves the world back after setOff().
 * move() keeps the projected picture, so a paint during the move back still shows a whole frame.
 * A Canvas with no listeners of its own: AWT 1.0 key events pass on to the game panel.
 */
class EngineZoomPac3D2 extends Canvas {

    // Distance of the picture plane, in pixels
    static final double FOCUS = 400;
    static final Color BACKGROUND = new Color(10, 10, 30);

    /**
     * One projected polygon, with its mean distance from the eye.
     */
    static class Drawn {
        Polygon shape = new Polygon();
        Color color;
        double depth;
    }

    ArrayList<Group> groups = new ArrayList<Group>();
    boolean on, inverse;
    String status = "";
    volatile ArrayList<Drawn> picture = new ArrayList<Drawn>();
    Image buffer;

    public void add(Group g) {
        groups.add(g);
    }

    public void remove(Group g) {
        groups.remove(g);
    }

    public void transform(double dx, double dy, double dz) {
        for (Group g : groups) {
            g.transform(dx, dy, dz);
        }
    }

    public void rotLeft(double a) {
        for (Group g : groups) {
            g.rotLeft(a);
        }
    }

    public void rotUp(double b) {
        for (Group g : groups) {
            g.rotUp(b);
        }
    }

    public void setOn() {
        on = true;
    }

    public void setOff() {
        on = false;
    }

    public void setInverseOn() {
        inverse = true;
    }

    public void setInverseOff() {
        inverse = false;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Projects every polygon while the world is in camera space, leaves out those with a point
     * nearer than x = 1, and keeps them sorted far to near as the picture to paint.
     */
    public void move() {
        if (!on) {
            return;
        }
        int w = getWidth(), h = getHeight();
        ArrayList<Drawn> list = new ArrayList<Drawn>();
        for (Group g : groups) {
            faces: for (Group.Face f : g.faces) {
                Drawn d = new Drawn();
                for (Vektor v : f.p) {
                    if (v.x < 1) {
                        continue faces;
                    }
                    int sx = (int) Math.round(w / 2 + FOCUS * v.y / v.x);
                    int sy = (int) Math.round(h / 2 - FOCUS * v.z / v.x);
                    if (inverse) {
                        sx = w - sx;
                        sy = h - sy;
                    }
                    d.shape.addPoint(sx, sy);
                    d.depth += v.x / f.p.length;
                }
                d.color = f.color;
                list.add(d);
            }
        }
        list.sort((a, b) -> Double.compare(b.depth, a.depth));
        picture = list;
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Draws the last picture into a buffer, then the buffer at once.
     */
    public void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        if (buffer == null || buffer.getWidth(null) != w || buffer.getHeight(null) != h) {
            buffer = createImage(w, h);
            if (buffer == null) {
                // A paint that comes after the view has left its window
                return;
            }
        }
        Graphics b = buffer.getGraphics();
        b.setColor(BACKGROUND);
        b.fillRect(0, 0, w, h);
        for (Drawn d : picture) {
            b.setColor(d.color);
            b.fillPolygon(d.shape);
            b.setColor(Color.black);
            b.drawPolygon(d.shape);
        }
        b.setColor(Color.white);
        b.drawString(status, 5, 15);
        b.dispose();
        g.drawImage(buffer, 0, 0, null);
    }
}
