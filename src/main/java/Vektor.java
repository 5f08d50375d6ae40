/**
 * A point or an offset in the game's space: one maze cell is 50 units, the floor is z = 0 and z
 * points up.
 */
class Vektor {

    double x, y, z;

    public Vektor(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
