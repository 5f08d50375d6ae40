import java.awt.Color;

/**
 * Builds the models of the game. Each is made inside its cell box, [0,50] on every axis, and its
 * caller moves it into place with transform().
 */
class ObjectGenerator {

    static final Color FLOOR = new Color(0, 0, 110);
    static final Color BALL = new Color(255, 210, 150);
    static final Color TURBO = new Color(0, 220, 0);
    static final Color SOFT = new Color(170, 110, 50);
    static final Color HARD = new Color(140, 140, 150);

    /**
     * The floor tile: one quad at z = 0 over the cell.
     */
    public static Group getBoden() {
        Group g = new Group();
        g.add(FLOOR, 0, 0, 0, 50, 0, 0, 50, 50, 0, 0, 50, 0);
        return g;
    }

    /**
     * A ball: an octahedron 10 across over the middle of the cell.
     */
    public static Group getKugel1() {
        return octahedron(12, 5, BALL);
    }

    /**
     * A turbo ball: a larger octahedron in another colour.
     */
    public static Group getKugel2() {
        return octahedron(16, 9, TURBO);
    }

    public static Group getSoftStone() {
        Group g = new Group();
        box(g, SOFT, 0, 0, 0, 50, 50, 50);
        return g;
    }

    public static Group getHardStone() {
        Group g = new Group();
        box(g, HARD, 0, 0, 0, 50, 50, 50);
        return g;
    }

    /**
     * A figure: its body in body, eyes in c2, mouth in c3 and hat in c4. It faces -y; the body is
     * centred on the cell, so a turn about the cell's middle keeps it in its cell.
     */
    public static Group getPac(Color body, Color c2, Color c3, Color c4) {
        Group g = new Group();
        box(g, body, 8, 8, 0, 42, 42, 34);
        g.add(c2, 13, 7.5, 20, 21, 7.5, 20, 21, 7.5, 28, 13, 7.5, 28);
        g.add(c2, 29, 7.5, 20, 37, 7.5, 20, 37, 7.5, 28, 29, 7.5, 28);
        g.add(c3, 15, 7.5, 6, 35, 7.5, 6, 35, 7.5, 12, 15, 7.5, 12);
        box(g, c4, 15, 15, 34, 35, 35, 42);
        return g;
    }

    /**
     * Adds the top and the four sides of the box from (x0, y0, z0) to (x1, y1, z1).
     */
    static void box(Group g, Color c, double x0, double y0, double z0, double x1, double y1, double z1) {
        g.add(c, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        g.add(c, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        g.add(c, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1);
        g.add(c, x1, y1, z0, x0, y1, z0, x0, y1, z1, x1, y1, z1);
        g.add(c, x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1);
    }

    /**
     * An octahedron of radius r round (25, 25, z).
     */
    static Group octahedron(double z, double r, Color c) {
        Group g = new Group();
        double top = z + r, bottom = z - r;
        double x[] = {25 + r, 25, 25 - r, 25};
        double y[] = {25, 25 + r, 25, 25 - r};
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            g.add(c, x[i], y[i], z, x[j], y[j], z, 25, 25, top);
            g.add(c, x[i], y[i], z, x[j], y[j], z, 25, 25, bottom);
        }
        return g;
    }
}
