import java.awt.Color;
import java.util.Arrays;
import java.util.Random;

/**
 * An enemy and the path it walks. The game's step() moves the model from point cur-1 to point cur,
 * one point a frame, after turning it drive[cur-1] times by PI/8 on point cur-1; past the last
 * point it asks newpath() for the next stretch.
 */
class Path {

    // Cell offsets of directions 0 (+x), 1 (+y), 2 (-x) and 3 (-y)
    static final int DX[] = {1, 0, -1, 0};
    static final int DY[] = {0, 1, 0, -1};
    // Points a cell: consecutive points are 10 units apart
    static final int STEPS = 5;

    Group gegner, gegner2;
    // The game's own array, read live: 1 and 2 block
    int screen[][];
    int xpoint[], ypoint[], drive[];
    int cur;
    boolean active = true, first = true;
    Path next;
    // Direction the model faces at the end of its path; getPac builds it facing -y
    int direction = 3;
    Random random = new Random();

    public Path(EngineZoomPac3D2 eng, EngineZoomPac3D2 eng2, int screen[][], int x, int y) {
        this.screen = screen;
        gegner = ObjectGenerator.getPac(new Color(0, 200, 255), Color.white, Color.black, Color.magenta);
        gegner.transform(x * 50, y * 50, 0);
        eng.add(gegner);
        gegner2 = ObjectGenerator.getPac(new Color(0, 200, 255), Color.white, Color.black, Color.magenta);
        gegner2.transform(x * 50, y * 50, 0);
        eng2.add(gegner2);
        // The first path is the start point alone: the level is still being read, so step() makes
        // the first walk at once, when every wall is known.
        xpoint = new int[] {x * 50};
        ypoint = new int[] {y * 50};
        drive = new int[1];
        cur = 1;
    }

    boolean free(int x, int y) {
        return x >= 0 && y >= 0 && x < 30 && y < 18 && screen[x][y] != 1 && screen[x][y] != 2;
    }

    /**
     * A new path from the point the enemy stands on: a random walk of two to five free cells that
     * turns back only where the way ahead and both sides are blocked.
     */
    public void newpath() {
        int x = xpoint[xpoint.length - 1] / 50;
        int y = ypoint[ypoint.length - 1] / 50;
        int cells = 2 + random.nextInt(4);
        int xs[] = new int[cells * STEPS + 1], ys[] = new int[xs.length], ds[] = new int[xs.length];
        xs[0] = x * 50;
        ys[0] = y * 50;
        int n = 0;
        for (int c = 0; c < cells; c++) {
            // The free ways: a quarter turn to direction-1 or direction+1, or straight on
            int ways[] = new int[3], k = 0;
            for (int turn = -1; turn <= 1; turn++) {
                int d = (direction + turn + 4) % 4;
                if (free(x + DX[d], y + DY[d])) {
                    ways[k++] = turn;
                }
            }
            int turn;
            if (k > 0) {
                turn = ways[random.nextInt(k)];
            } else if (free(x - DX[direction], y - DY[direction])) {
                turn = 2;
            } else {
                break;
            }
            ds[n] = 4 * turn;
            direction = (direction + turn + 4) % 4;
            for (int s = 0; s < STEPS; s++) {
                n++;
                xs[n] = xs[n - 1] + 50 / STEPS * DX[direction];
                ys[n] = ys[n - 1] + 50 / STEPS * DY[direction];
            }
            x += DX[direction];
            y += DY[direction];
        }
        xpoint = Arrays.copyOf(xs, n + 1);
        ypoint = Arrays.copyOf(ys, n + 1);
        drive = Arrays.copyOf(ds, n + 1);
        cur = 0;
    }
}
