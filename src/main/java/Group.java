import java.awt.Color;
import java.util.ArrayList;

/**
 * A model made of flat polygons, each of one colour. Every polygon has points of its own, so a
 * move of the group moves each point once.
 */
class Group {

    /**
     * One flat polygon: its corners in order round the edge, and its colour.
     */
    static class Face {
        Vektor p[];
        Color color;

        Face(Color color, Vektor p[]) {
            this.color = color;
            this.p = p;
        }
    }

    ArrayList<Face> faces = new ArrayList<Face>();

    /**
     * Adds a polygon whose corners are given as x, y, z triples.
     */
    public void add(Color color, double... xyz) {
        Vektor p[] = new Vektor[xyz.length / 3];
        for (int i = 0; i < p.length; i++) {
            p[i] = new Vektor(xyz[3 * i], xyz[3 * i + 1], xyz[3 * i + 2]);
        }
        faces.add(new Face(color, p));
    }

    /**
     * Moves every point by (dx, dy, dz).
     */
    public void transform(double dx, double dy, double dz) {
        for (Face f : faces) {
            for (Vektor v : f.p) {
                v.x += dx;
                v.y += dy;
                v.z += dz;
            }
        }
    }

    /**
     * Turns every point about the z axis through the origin; PI/2 turns +x into +y.
     */
    public void rotLeft(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        for (Face f : faces) {
            for (Vektor v : f.p) {
                double x = v.x;
                v.x = x * c - v.y * s;
                v.y = x * s + v.y * c;
            }
        }
    }

    /**
     * Turns every point about the y axis through the origin; PI/2 turns -z into +x.
     */
    public void rotUp(double b) {
        double c = Math.cos(b), s = Math.sin(b);
        for (Face f : faces) {
            for (Vektor v : f.p) {
                double x = v.x;
                v.x = x * c - v.z * s;
                v.z = x * s + v.z * c;
            }
        }
    }

    /**
     * Gives every polygon of colour from the colour to; the others keep theirs.
     */
    public void change(Color from, Color to) {
        for (Face f : faces) {
            if (f.color.equals(from)) {
                f.color = to;
            }
        }
    }
}
