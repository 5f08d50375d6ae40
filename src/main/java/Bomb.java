/**
 * A bomb. The game panels only declare an array of them and never place one.
 */
class Bomb {
}
