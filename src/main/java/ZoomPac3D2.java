/*
 * Runs a two-player split-screen 3D maze game on an AWT panel. A 30 by 18 level file is read into
 * the tile grid screen, build() turns each tile into 3D groups in two engines (one view per
 * player), and a background thread runs run() about every 100 ms. Each frame, run() calls step()
 * to advance both players, the enemy paths, pickups, collisions and win or loss, then applies the
 * key that handleEvent last stored. It then shifts each engine's whole scene into its camera's
 * frame, repaints, sleeps, and undoes that shift so step() keeps working in world coordinates.
 * Every world object exists once in each engine, and step() moves both copies together.
 */
import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import java.awt.Color;
import java.awt.Event;
import java.awt.Panel;
import java.io.FileInputStream;

/**
 * handleEvent runs on the AWT event thread and run() on thread t; the two share keycode only under
 * this object's lock, and both write the running flag.
 */
class ZoomPac3D2 extends Panel implements Runnable {

    // Rotation step of the camera (2 degrees)
    static final double TURN_STEP = 0.03490658503988659;
    // Highest camera tilt before the view flips over
    static final double BETA_MAX = 1.53588974175501;

    // **Threads and positions
    Thread t;

    /**
     * Player 1's world position, at 50 units per cell, is the low corner of the cell it occupies;
     * step() changes it by 12.5 or 25 per frame and moves the models by the same amount.
     */
    double xpos, ypos; // Screen position
    int xdrift, ydrift; // Draw position

    /**
     * Player 2's world position, kept the same way by the second half of step().
     */
    double xpos2, ypos2;
    int xdrift2, ydrift2;

    // **Variables for Screen Control und Buildting
    String name;
    /**
     * Tile codes indexed [x][y]: 0 ball, 1 soft wall, 2 hard wall, 5 turbo ball, 6 emptied cell;
     * loadScreen rewrites start (3) and enemy (4) cells to 0, so they also hold a ball.
     */
    int screen[][];
    /**
     * Wall or ball group of each cell in the left engine, kept so that a collected ball can be
     * removed later; it is null where build() made no such group.
     */
    Group groupscreen[][];
    Group groupscreenb[][];
    /**
     * Player 1's model in the left engine; step() moves it with xpos and ypos.
     */
    Group player;
    /**
     * Player 2's model in the left engine; step() moves it with xpos2 and ypos2.
     */
    Group playerb;

    /**
     * Right-engine copies of the cell groups, filled and removed together with groupscreen.
     */
    Group groupscreen2[][];
    Group groupscreenb2[][];
    /**
     * Player 1's model in the right engine, moved together with player.
     */
    Group player2;
    /**
     * Player 2's model in the right engine, moved together with playerb.
     */
    Group playerb2;

    int width, height;
    /**
     * Each player starts with 3 lives, and either one reaching 0 ends the game for both.
     */
    int lifes = 3, lifes2 = 3, points;

    /**
     * One count shared by both players, so either player's pickups bring both closer to the win;
     * it includes the start cell and each enemy start cell.
     */
    int treasures; // Treasures left

    /**
     * Start corner in world units, used by both players when they respawn.
     */
    int xstart, ystart;

    /**
     * Set true just before the view transform in run() and false after it is undone.
     */
    boolean wall = true;
    /**
     * Whether player 1's camera tilt has gone over the top; it decides whether a tilt key adds to
     * or subtracts from beta.
     */
    boolean inverse = false, inverse2 = false;

    // **Variables for 3D control
    boolean moveplayer = true;
    /**
     * Camera heading around player 1 in radians, kept in [0, 2 PI]; the camera sits 300 units from
     * camerapos along (cos alpha, sin alpha).
     */
    double alpha; // X - rotate
    /**
     * Camera tilt of player 1's view; processb keeps it within plus or minus BETA_MAX.
     */
    double beta = PI / 4; // Y - rotate
    /**
     * moveplayer2, alpha2 and beta2 do the same for player 2's view in eng2; when true the player
     * keys steer, when false they move the camera.
     */
    boolean moveplayer2 = true;
    double alpha2; // X - rotate
    double beta2 = PI / 4; // Y - rotate

    /**
     * Point the camera orbits around; step() copies xpos and ypos into it each frame, and its z of
     * 300 sets the camera height.
     */
    Vektor camerapos; // Cameraposition
    /**
     * Horizontal orbit offset, recomputed from alpha at the start of every frame in run(); its z
     * stays 0.
     */
    Vektor cameraposplus;

    Vektor camerapos2; // Cameraposition
    Vektor cameraposplus2;

    /**
     * Linked list of enemy paths starting at pp.start, filled by loadScreen and walked by step().
     */
    PathPath pp; // Pathobjekte

    Bomb bombs[] = new Bomb[100];

    // **Variables for 3D generation
    EngineZoomPac3D2 eng;
    /**
     * Right-hand view, which renders from player 2's camera; it gets its own copy of every floor,
     * wall, ball, enemy and player model.
     */
    EngineZoomPac3D2 eng2;

    // **Variables for parent class
    OpenLevelZoomPac3D2 ol; // Parentclass

    /**
     * Lets the panel be torn down only once, even if a win and a loss both occur in the same
     * step().
     */
    boolean endfirst = true; // Label for finalization
    /**
     * Ends the run() loop when cleared; a failed load clears it before the thread starts.
     */
    boolean running = true; // Boolean for threads

    /**
     * Normal body color of the pac models; change(pcolor, pcolor2) switches to the turbo color,
     * and the reverse call switches back.
     */
    Color pcolor = new Color(255,255,0);
    /**
     * Turbo color shown while turbo is pending or active.
     */
    Color pcolor2 = new Color(255,0,0);

    // **Some auxiliary variables for movement control itself
    // Player1
    int turbo, drive, direction;
    /**
     * The b fields buffer a turn or turbo until the player reaches a cell boundary (drive and
     * phase both 0), where step() copies them into drive, direction and turbo.
     */
    int turbob, driveb, directionb;
    /**
     * Substeps left in the current cell: four moves of 12.5 or two moves of 25 make one 50-unit
     * cell. It starts at 4, so the first frames move along direction 0 before any wall check.
     */
    int phase = 4;
    // Player2
    int turbo2, drive2, direction2;
    /**
     * Same buffers for player 2, applied by the second half of step().
     */
    int turbob2, driveb2, directionb2;
    int phase2 = 4;

    // Last key pressed
    int keycode;

    /**************************************************************************
     * Constructor separate - set the variables that are needed for the level **
     **************************************************************************/

    public ZoomPac3D2(OpenLevelZoomPac3D2 ol, String name) {

        // The panel is 800 by 440: a 40-pixel strip on top, and two 400 by 400 engine views side
        // by side below it.
        resize(800, 440);
        // With a null layout, the reshape calls below fix each engine's bounds directly.
        setLayout(null);

        this.ol = ol;

        // Insert Engine
        eng = new EngineZoomPac3D2();
        eng.setStatus("");
        add(eng);
        // Player 1's view on the left.
        eng.reshape(0, 40, 400, 400);

        // Insert Engine
        eng2 = new EngineZoomPac3D2();
        eng2.setStatus("");
        add(eng2);
        // Player 2's view on the right.
        eng2.reshape(400, 40, 400, 400);

        // Display everything
        show();

        // Must be set before loadScreen, which opens the file by this name.
        this.name = name;
        // Create empty path objects
        pp = new PathPath();

        // Create screen
        screen = new int[30][18];
        // Both grids match screen's 30 by 18 cells.
        groupscreen = new Group[30][18];
        groupscreenb = new Group[30][18];

        groupscreen2 = new Group[30][18];
        groupscreenb2 = new Group[30][18];

        // Prepare player
        player = ObjectGenerator.getPac(pcolor, Color.darkGray, new Color(254,0,0), Color.blue);
        // Moves the model's center (25, 25, 25) to the origin, turns it 90 degrees and moves it
        // back, so it turns in place.
        player.transform(-25, -25, -25);
        player.rotLeft(PI / 2);
        player.transform(25, 25, 25);
        playerb = ObjectGenerator.getPac(pcolor, Color.darkGray, new Color(254,0,0), Color.blue);
        playerb.transform(-25, -25, -25);
        playerb.rotLeft(PI / 2);
        playerb.transform(25, 25, 25);

        // Prepare player2
        player2 = ObjectGenerator.getPac(pcolor, Color.darkGray, new Color(254,0,0), Color.blue);
        player2.transform(-25, -25, -25);
        player2.rotLeft(PI / 2);
        player2.transform(25, 25, 25);
        playerb2 = ObjectGenerator.getPac(pcolor, Color.darkGray, new Color(254,0,0), Color.blue);
        playerb2.transform(-25, -25, -25);
        playerb2.rotLeft(PI / 2);
        playerb2.transform(25, 25, 25);

        // Load level
        loadScreen();

        // Create Screen
        build();

        // Keyboard events must reach this panel for handleEvent to receive them.
        requestFocus();

        // Started last, so run() sees the built scene; if the load failed, running is already
        // false and the loop exits at once.
        t = new Thread(this);
        t.start();

    }

    /**
     * Wand an
     */

    public void setWallOn() {
        wall = true;
    }

    /**
     * Wand aus
     */
    public void setWallOff() {
        wall = false;
    }

    /**
     * Load Screen
     */

    public void loadScreen() {
        // Reads 540 bytes, x outer and y inner, so byte index = x*18 + y (cell (2,3) is byte 39).
        // A short file makes read() return -1, which matches no tile code. Any exception ends
        // loading and the game, and the level panel tells so.
        try (FileInputStream ladefile = new FileInputStream(name)) {

            for (int x = 0; x < 30; x++) {
                for (int y = 0; y < 18; y++) {
                    screen[x][y] = ladefile.read();
                    // Count treasures
                    if (screen[x][y] == 0) {
                        // Balls (0) and turbo balls (5) each add one to the total to collect.
                        treasures++;
                    }
                    if (screen[x][y] == 5) {
                        treasures++;
                    }

                    // Set position
                    if (screen[x][y] == 3) {
                        // Cells are 50 units wide, so cell (2,3) gives position (100,150).
                        // camerapos is only created here, so a file with no code-3 cell leaves it
                        // null.
                        xpos = x * 50;
                        ypos = y * 50;
                        xstart = (int)xpos;
                        ystart = (int)ypos;
                        // The camera orbits 300 units above the cell center.
                        camerapos = new Vektor(xpos + 25, ypos + 25, 300);
                        cameraposplus = new Vektor(-Math.cos(alpha) * 300, -Math.sin(alpha) * 300, 0);
                        // The models were built at the origin and are moved to the start cell; if
                        // several cells have code 3, these shifts add up and the models are added
                        // again.
                        player.transform(xpos, ypos, 0);
                        playerb.transform(xpos, ypos, 0);

                        // The left engine gets both players' models, and the right engine below
                        // gets the other two copies.
                        eng.add(player);
                        eng.add(playerb);

                        xpos2 = x * 50;
                        ypos2 = y * 50;
                        camerapos2 = new Vektor(xpos2 + 25, ypos2 + 25, 300);
                        cameraposplus2 = new Vektor(-Math.cos(alpha2) * 300, -Math.sin(alpha2) * 300, 0);
                        player2.transform(xpos2, ypos2, 0);
                        playerb2.transform(xpos2, ypos2, 0);

                        eng2.add(player2);
                        eng2.add(playerb2);

                        // The start cell becomes a ball cell, since build() puts a ball on every
                        // 0.
                        treasures++;
                        screen[x][y] = 0;
                    }

                    // Path create
                    if (screen[x][y] == 4) {
                        // An enemy start cell also becomes a ball cell; its Path gets both engines
                        // so the enemy is drawn in both views.
                        treasures++;
                        screen[x][y] = 0;
                        Path path = new Path(eng, eng2, screen, x, y);
                        pp.add(path);

                    }

                }
            }
        } catch (Exception e) {
            running = false;
            ol.la.setText("Cannot read " + name);
        }

    }

    /**
     * Runnable for threads
     * 
     */

    public void run() {
        // Variable for Garbagecollector
        int temp = 0;

        // One pass is one frame: move, apply input, render both views, then restore world
        // coordinates.
        while (running) {
            // Move everything one step
            step();
            // Control Garbagecollection
            if (temp >= 100) {
                // An explicit collection is requested every 100 frames.
                temp = 0;
                System.gc();
            }

            temp++;
            // Process the last key
            int key;
            // Takes and clears the key atomically, so a key stored by handleEvent during this
            // frame waits for the next one and none is applied twice.
            synchronized (this) {
                key = keycode;
                keycode = 0;
            }
            if (key != 0) {
                processb(key);
            }

            // Chase object stuff
            cameraposplus.x = cos(alpha) * 300;
            cameraposplus.y = sin(alpha) * 300;

            // The camera position is saved in locals so that the exact inverse can be applied
            // after the repaint.
            double tempx = camerapos.x + cameraposplus.x;
            double tempy = camerapos.y + cameraposplus.y;
            double tempz = camerapos.z + cameraposplus.z;
            double ta = alpha;
            double tb = beta;

            setWallOn();
            // The scene is moved, not the camera: every object in eng is shifted so the camera
            // lands at the origin.
            eng.transform(-tempx, -tempy, -tempz);

            // From 0 to 360 degree
            ta += Math.PI;
            if (ta > 2 * PI) {
                ta -= 2 * PI;
            }

            // Turns the scene about the vertical axis, then tilts it by beta; the undo below
            // reverses these in the opposite order.
            eng.rotLeft(-ta);
            eng.rotUp(tb);

            eng.setOn();

            // Chaseobject stuff
            cameraposplus2.x = cos(alpha2) * 300;
            cameraposplus2.y = sin(alpha2) * 300;

            double tempx2 = camerapos2.x + cameraposplus2.x;
            double tempy2 = camerapos2.y + cameraposplus2.y;
            double tempz2 = camerapos2.z + cameraposplus2.z;
            double ta2 = alpha2;
            double tb2 = beta2;

            // Same camera transform for player 2's view in eng2.
            eng2.transform(-tempx2, -tempy2, -tempz2);

            // From 0 to 360 degree
            ta2 += Math.PI;
            if (ta2 > 2 * PI) {
                ta2 -= 2 * PI;
            }

            eng2.rotLeft(-ta2);
            eng2.rotUp(tb2);

            eng2.setOn();

            // Now all objects are converted to another position
            eng2.move();
            eng.move();
            // Repaint now
            eng2.repaint();
            eng.repaint();

            // Wait now for repainting fit
            try {
                // This sleep sets the frame pace of about 10 frames per second.
                t.sleep(100);
            } catch (Exception e) {
            }

            // Put all objects back to correct position
            eng.setOff();
            eng.rotUp(-tb);
            eng.rotLeft(ta);
            eng.transform(tempx, tempy, tempz);
            // Player2
            eng2.setOff();
            eng2.rotUp(-tb2);
            eng2.rotLeft(ta2);
            eng2.transform(tempx2, tempy2, tempz2);

            // From here until the next view transform, all groups are back in world coordinates.
            setWallOff();

        }
    }

    /**
     * Main Program
     * 
     */

    public static void main(String[] z) {
        // Starts the program by creating the level window; this panel receives that window as ol.
        new OpenLevelZoomPac3D2();
    }

    /**
     * HandleEvent
     * 
     */
    public boolean handleEvent(Event e) {
        // Window Close
        if (e.id == Event.WINDOW_DESTROY) {
            // Closing the window exits the whole program only while the game is still undecided;
            // after a win or a loss it only hides the panel and stops the loop.
            if (treasures > 0 && lifes > 0) {
                System.exit(0);
            }
            hide();
            running = false;
        }

        // Keyprocess
        if (e.id == Event.KEY_PRESS || e.id == Event.KEY_ACTION) {
            int keycode = e.key;

            // When the level window's key mapping is enabled, raw keys are translated before use.
            if (ol != null && ol.km != null && ol.km.applyb) {
                keycode = ol.km.getKeyCode(keycode);
            }

            // A newer key overwrites one that run() has not yet taken, so at most one key takes
            // effect per frame.
            synchronized (this) {
                this.keycode = keycode;
            }

            // Escape - disconnect
            if (keycode == Event.ESCAPE) {
                running = false;
                ol.la.setText("You used user exit!");
                ol.zp.hide();
                ol.remove(ol.zp);
                ol.p.show();
            }
        }

        // Returning false leaves the event unhandled, so default processing still sees it.
        return false;
    }

    /**
     * Keyboard control for rotation and camera control
     */

    public void processb(int key) {
        // Look up
        if (key == Event.DOWN) {

            // keyPressed acts only on -1, -2, -5 and -6, so -4 and -3 from the tilt keys change
            // nothing in steering mode.
            if (moveplayer) {
                keyPressed(-4);
            } else {
                if (inverse == false) {
                    // Each press adds 2 degrees. From the start tilt of 45 degrees, the 23rd press
                    // reaches 91 degrees, so beta is clamped to 88 degrees, the heading turns by
                    // 180 degrees, and the engine's inverse mode is switched on. After that the
                    // same key lowers beta, so the camera keeps going over the top.
                    beta += TURN_STEP;

                    if (beta > PI / 2) {
                        beta = BETA_MAX;
                        alpha += Math.PI;
                        if (alpha > 2 * PI) {
                            alpha -= 2 * PI;
                        }
                        inverse = true;
                        eng.setInverseOn();
                    }
                } else {
                    // In inverse mode the same key runs the tilt back down; past minus 90 degrees
                    // it clamps, turns the heading again and leaves inverse mode.
                    beta -= TURN_STEP;

                    if (beta < -PI / 2) {
                        beta = -BETA_MAX;
                        alpha += Math.PI;
                        if (alpha > 2 * PI) {
                            alpha -= 2 * PI;
                        }
                        inverse = false;
                        eng.setInverseOff();
                    }
                }
            }
        }
        // Look down
        if (key == Event.UP) {

            // Mirrors the key above: it lowers beta when not inverted, and flipping at either
            // limit toggles inverse the other way.
            if (moveplayer) {
                keyPressed(-3);
            } else {
                if (inverse == true) {
                    beta += TURN_STEP;

                    if (beta > PI / 2) {
                        beta = BETA_MAX;
                        alpha += Math.PI;
                        if (alpha > 2 * PI) {
                            alpha -= 2 * PI;
                        }
                        inverse = false;
                        eng.setInverseOff();
                    }
                } else {
                    beta -= TURN_STEP;

                    if (beta < -PI / 2) {
                        beta = -BETA_MAX;
                        alpha += Math.PI;
                        if (alpha > 2 * PI) {
                            alpha -= 2 * PI;
                        }
                        inverse = true;
                        eng.setInverseOn();
                    }
                }
            }
        }
        // Look left
        if (key == Event.RIGHT) {
            if (moveplayer) {
                keyPressed(-1);
            } else {
                // The heading stays in [0, 2 PI] by adding or subtracting one full turn.
                alpha -= TURN_STEP;
                if (alpha < 0) {
                    alpha += 2 * PI;
                }
            }
        }
        // Look right
        if (key == Event.LEFT) {
            if (moveplayer) {
                keyPressed(-2);
            } else {
                alpha += TURN_STEP;
                if (alpha > 2 * PI) {
                    alpha -= 2 * PI;
                }
            }
        }

        // ABL Steuerung
        if (key == Event.DELETE) {
            // Delete switches the arrow keys between steering and camera.
            if (moveplayer == true) {
                moveplayer = false;
            } else {
                moveplayer = true;
            }
        }

        // Look up2
        if (key == 'x') {

            // Player 2 uses the same tilt and flip rules on beta2, alpha2, inverse2 and eng2.
            if (moveplayer2) {
                keyPressed(-4);
            } else {
                if (inverse2 == false) {
                    beta2 += TURN_STEP;

                    if (beta2 > PI / 2) {
                        beta2 = BETA_MAX;
                        alpha2 += Math.PI;
                        if (alpha2 > 2 * PI) {
                            alpha2 -= 2 * PI;
                        }
                        inverse2 = true;
                        eng2.setInverseOn();
                    }
                } else {
                    beta2 -= TURN_STEP;

                    if (beta2 < -PI / 2) {
                        beta2 = -BETA_MAX;
                        alpha2 += Math.PI;
                        if (alpha2 > 2 * PI) {
                            alpha2 -= 2 * PI;
                        }
                        inverse2 = false;
                        eng2.setInverseOff();
                    }
                }
            }
        }
        // Look down2
        if (key == 's') {

            if (moveplayer2) {
                keyPressed(-3);
            } else {
                if (inverse2 == true) {
                    beta2 += TURN_STEP;

                    if (beta2 > PI / 2) {
                        beta2 = BETA_MAX;
                        alpha2 += Math.PI;
                        if (alpha2 > 2 * PI) {
                            alpha2 -= 2 * PI;
                        }
                        inverse2 = false;
                        eng2.setInverseOff();
                    }
                } else {
                    beta2 -= TURN_STEP;

                    if (beta2 < -PI / 2) {
                        beta2 = -BETA_MAX;
                        alpha2 += Math.PI;
                        if (alpha2 > 2 * PI) {
                            alpha2 -= 2 * PI;
                        }
                        inverse2 = true;
                        eng2.setInverseOn();
                    }
                }
            }
        }
        // Look left2
        if (key == 'c') {
            if (moveplayer2) {
                // In steering mode c requests the next direction and y the previous one, for
                // player 2.
                keyPressed(-5);
            } else {
                alpha2 -= TURN_STEP;
                if (alpha2 < 0) {
                    alpha2 += 2 * PI;
                }
            }
        }
        // Look right2
        if (key == 'y') {
            if (moveplayer2) {
                keyPressed(-6);
            } else {
                alpha2 += TURN_STEP;
                if (alpha2 > 2 * PI) {
                    alpha2 -= 2 * PI;
                }
            }
        }

        // ABL Steuerung2
        if (key == 'a') {
            // 'a' does the same for the second player.
            if (moveplayer2 == true) {
                moveplayer2 = false;
            } else {
                moveplayer2 = true;
            }
        }

    }

    /**
     * Keyboard control for movement
     */

    public void keyPressed(int key) {
        // Turn to the next direction
        if (key == -1) {
            // A turn request only fills the buffers; step() applies it at the next cell boundary.
            // driveb = 4 means four steps of PI/8, a 90-degree turn. Directions 0 to 3 are +x, +y,
            // -x and -y, so from 3 the next direction wraps to 0.
            driveb = 4;
            directionb = direction + 1;
            if (directionb > 3) {
                directionb = 0;
            }
        }

        // Turn to the previous direction
        if (key == -2) {
            // Turning the other way: from 0 the previous direction wraps to 3, and driveb = -4
            // turns the model the opposite way.
            driveb = -4;
            directionb = direction - 1;
            if (directionb < 0) {
                directionb = 3;
            }
        }
        // Turn to the next direction2
        if (key == -5) {
            // Player 2's turn requests, stored in its own buffers.
            driveb2 = 4;
            directionb2 = direction2 + 1;
            if (directionb2 > 3) {
                directionb2 = 0;
            }
        }

        // Turn to the previous direction2
        if (key == -6) {
            driveb2 = -4;
            directionb2 = direction2 - 1;
            if (directionb2 < 0) {
                directionb2 = 3;
            }
        }

    }

    /**
     * Building the Screen
     */

    public void build() {
        // Each cell is built at (x*50, y*50) in both engines. Cells with code 6, or -1 from a
        // short file, get no group at all.
        for (int x = 0; x < 30; x++) {
            for (int y = 0; y < 18; y++) {

                if (x >= 0 && y >= 0 && x < 30 && y < 18) {
                    // Free space
                    if (screen[x][y] == 0) {
                        // A ball cell gets a floor plus a ball whose group is kept in groupscreen,
                        // so a pickup can remove it.
                        Group g = ObjectGenerator.getBoden();
                        g.transform(x * 50, y * 50, 0);
                        eng.add(g);

                        groupscreen[x][y] = ObjectGenerator.getKugel1();
                        groupscreen[x][y].transform(x * 50, y * 50, 0);
                        eng.add(groupscreen[x][y]);

                        g = ObjectGenerator.getBoden();
                        g.transform(x * 50, y * 50, 0);
                        eng2.add(g);

                        groupscreen2[x][y] = ObjectGenerator.getKugel1();
                        groupscreen2[x][y].transform(x * 50, y * 50, 0);
                        eng2.add(groupscreen2[x][y]);
                    }

                    // Soft wall
                    if (screen[x][y] == 1) {
                        // Walls also get a floor under them; the stone group is kept but never
                        // removed in step().
                        groupscreen[x][y] = ObjectGenerator.getSoftStone();
                        groupscreen[x][y].transform(x * 50, y * 50, 0);
                        Group floor = ObjectGenerator.getBoden();
                        floor.transform(x * 50, y * 50, 0);

                        eng.add(groupscreen[x][y]);
                        eng.add(floor);

                        groupscreen2[x][y] = ObjectGenerator.getSoftStone();
                        groupscreen2[x][y].transform(x * 50, y * 50, 0);
                        Group floor2 = ObjectGenerator.getBoden();
                        floor2.transform(x * 50, y * 50, 0);
                        eng2.add(groupscreen2[x][y]);
                        eng2.add(floor2);

                    }

                    // Hard wall
                    if (screen[x][y] == 2) {
                        groupscreen[x][y] = ObjectGenerator.getHardStone();
                        groupscreen[x][y].transform(x * 50, y * 50, 0);
                        Group floor = ObjectGenerator.getBoden();
                        floor.transform(x * 50, y * 50, 0);

                        eng.add(groupscreen[x][y]);
                        eng.add(floor);

                        groupscreen2[x][y] = ObjectGenerator.getHardStone();
                        groupscreen2[x][y].transform(x * 50, y * 50, 0);
                        Group floor2 = ObjectGenerator.getBoden();
                        floor2.transform(x * 50, y * 50, 0);
                        eng2.add(groupscreen2[x][y]);
                        eng2.add(floor2);

                    }

                    // 5 - Turbo Ball
                    if (screen[x][y] == 5) {
                        // A turbo ball cell gets a floor and a second kind of ball.
                        Group g = ObjectGenerator.getBoden();
                        g.transform(x * 50, y * 50, 0);
                        eng.add(g);

                        groupscreen[x][y] = ObjectGenerator.getKugel2();
                        groupscreen[x][y].transform(x * 50, y * 50, 0);
                        eng.add(groupscreen[x][y]);

                        g = ObjectGenerator.getBoden();
                        g.transform(x * 50, y * 50, 0);
                        eng2.add(g);

                        groupscreen2[x][y] = ObjectGenerator.getKugel2();
                        groupscreen2[x][y].transform(x * 50, y * 50, 0);
                        eng2.add(groupscreen2[x][y]);
                    }
                }
            }
        }
    }

    /**
     * Some movement for the object can carry out now
     */

    public void step() {
        // Control directions
        if (drive == 0 && phase == 0) {
            if (driveb != 0) {
                drive = driveb;
                direction = directionb;
                driveb = 0;
            } else {
                boolean stop = false;
                // The cast applies before the division, so 62.5 becomes 62 and then cell 1; a
                // small negative position such as -12.5 gives -12 / 50 = 0, which the field-edge
                // check further down catches instead.
                int x = (int) xpos / 50;
                int y = (int) ypos / 50;

                if (x >= 0 && x < 30 && y >= 0 && y < 18) {
                    // Check all direction
                    if (direction == 0 && x < 29) {
                        if (screen[x + 1][y] == 1) {
                            stop = true;
                        }
                        if (screen[x + 1][y] == 2) {
                            stop = true;
                        }
                    }
                    if (direction == 1 && y < 17) {
                        if (screen[x][y + 1] == 1) {
                            stop = true;
                        }
                        if (screen[x][y + 1] == 2) {
                            stop = true;
                        }
                    }
                    if (direction == 2 && x >= 1) {
                        if (screen[x - 1][y] == 1) {
                            stop = true;
                        }
                        if (screen[x - 1][y] == 2) {
                            stop = true;
                        }
                    }
                    if (direction == 3 && y >= 1) {
                        if (screen[x][y - 1] == 1) {
                            stop = true;
                        }
                        if (screen[x][y - 1] == 2) {
                            stop = true;
                        }
                    }

                }
                // Prepare turbo
                if (turbob > 0) {
                    turbo = turbob;
                    turbob = 0;
                }

                phase = 4;
                if (stop) {
                    // A blocked player waits with phase 0 and checks again each frame until a turn
                    // is buffered.
                    phase = 0;
                }
            }
        }

        // Sideways turn - right
        if (drive > 0) {
            // Turns both copies of player 1 by PI/8 about the center of the current cell; four
            // frames make the full 90 degrees.
            player.transform(-xpos - 25, -ypos - 25, -25);
            player.rotLeft(PI / 8);
            player.transform(xpos + 25, ypos + 25, 25);
            player2.transform(-xpos - 25, -ypos - 25, -25);
            player2.rotLeft(PI / 8);
            player2.transform(xpos + 25, ypos + 25, 25);
            drive--;
        }

        // Sideways turn - left
        if (drive < 0) {
            player.transform(-xpos - 25, -ypos - 25, -25);
            player.rotLeft(-PI / 8);
            player.transform(xpos + 25, ypos + 25, 25);
            player2.transform(-xpos - 25, -ypos - 25, -25);
            player2.rotLeft(-PI / 8);
            player2.transform(xpos + 25, ypos + 25, 25);
            drive++;
        }

        // Forward movement without turbo
        if (phase > 0 && turbo == 0) {
            // Both branches move 12.5, so a cell takes four frames; for example, xpos goes 50,
            // 62.5, 75, 87.5, 100 while phase goes 4, 3, 2, 1, 0.
            phase--;
            if (phase > 0) {
                if (direction == 0) {
                    player.transform(12.5, 0, 0);
                    player2.transform(12.5, 0, 0);
                    xpos += 12.5;
                }
                if (direction == 1) {
                    player.transform(0, 12.5, 0);
                    player2.transform(0, 12.5, 0);
                    ypos += 12.5;
                }
                if (direction == 2) {
                    player.transform(-12.5, 0, 0);
                    player2.transform(-12.5, 0, 0);
                    xpos -= 12.5;
                }
                if (direction == 3) {
                    player.transform(0, -12.5, 0);
                    player2.transform(0, -12.5, 0);
                    ypos -= 12.5;
                }
            } else {
                if (direction == 0) {
                    player.transform(12.5, 0, 0);
                    player2.transform(12.5, 0, 0);
                    xpos += 12.5;
                }
                if (direction == 1) {
                    player.transform(0, 12.5, 0);
                    player2.transform(0, 12.5, 0);
                    ypos += 12.5;
                }
                if (direction == 2) {
                    player.transform(-12.5, 0, 0);
                    player2.transform(-12.5, 0, 0);
                    xpos -= 12.5;
                }
                if (direction == 3) {
                    player.transform(0, -12.5, 0);
                    player2.transform(0, -12.5, 0);
                    ypos -= 12.5;
                }
            }
        }

        // Forward movement with turbo
        if (phase > 0 && turbo > 0) {
            // With turbo a cell takes two frames of 25. If turbo runs out mid-cell at phase 2, the
            // branch above finishes with two moves of 12.5.
            phase -= 2;
            if (direction == 0) {
                player.transform(25, 0, 0);
                player2.transform(25, 0, 0);
                xpos += 25;

            }
            if (direction == 1) {
                player.transform(0, 25, 0);
                player2.transform(0, 25, 0);
                ypos += 25;
            }
            if (direction == 2) {
                player.transform(-25, 0, 0);
                player2.transform(-25, 0, 0);
                xpos -= 25;
            }
            if (direction == 3) {
                player.transform(0, -25, 0);
                player2.transform(0, -25, 0);
                ypos -= 25;
            }
        }

        // Camera control
        camerapos.x = xpos;
        camerapos.y = ypos;

        // Turbo control
        if (turbo > 0) {
            if (turbo == 1) {
                // Reset color
                player.change(pcolor2,pcolor);
                player2.change(pcolor2,pcolor);
            }
            turbo--;
        }

        // Collision detection
        boolean collision = false;
        // Pickups are checked after moving. Going +x, the next cell is entered only on arrival;
        // going -x, the cell is entered on the first substep.
        int x = (int) xpos / 50;
        int y = (int) ypos / 50;
        if (x >= 0 && x < 30 && y >= 0 && y < 18) {
            // Treasure
            if (screen[x][y] == 0) {
                // Code 6 matches no pickup and no wall test, so each ball counts only once and the
                // cell stays passable. The ball is removed from both views.
                screen[x][y] = 6;
                treasures--;
                eng.remove(groupscreen[x][y]);
                eng2.remove(groupscreen2[x][y]);
            }

            // Treasure 5 - Turbo Ball
            if (screen[x][y] == 5) {
                screen[x][y] = 6;
                treasures--;
                // Activate turbo
                turbob = 160;
                // Set color new
                player.change(pcolor,pcolor2);
                player2.change(pcolor,pcolor2);
                eng.remove(groupscreen[x][y]);
                eng2.remove(groupscreen2[x][y]);
            }
        }

        // Control directions
        if (drive2 == 0 && phase2 == 0) {
            if (driveb2 != 0) {
                drive2 = driveb2;
                direction2 = directionb2;
                driveb2 = 0;
            } else {
                boolean stop2 = false;
                int x2 = (int) xpos2 / 50;
                int y2 = (int) ypos2 / 50;

                if (x2 >= 0 && x2 < 30 && y2 >= 0 && y2 < 18) {
                    // Check all directions
                    if (direction2 == 0 && x2 < 29) {
                        if (screen[x2 + 1][y2] == 1) {
                            stop2 = true;
                        }
                        if (screen[x2 + 1][y2] == 2) {
                            stop2 = true;
                        }
                    }
                    if (direction2 == 1 && y2 < 17) {
                        if (screen[x2][y2 + 1] == 1) {
                            stop2 = true;
                        }
                        if (screen[x2][y2 + 1] == 2) {
                            stop2 = true;
                        }
                    }
                    if (direction2 == 2 && x2 >= 1) {
                        if (screen[x2 - 1][y2] == 1) {
                            stop2 = true;
                        }
                        if (screen[x2 - 1][y2] == 2) {
                            stop2 = true;
                        }
                    }
                    if (direction2 == 3 && y2 >= 1) {
                        if (screen[x2][y2 - 1] == 1) {
                            stop2 = true;
                        }
                        if (screen[x2][y2 - 1] == 2) {
                            stop2 = true;
                        }
                    }

                }
                // Prepare turbo2
                if (turbob2 > 0) {
                    turbo2 = turbob2;
                    turbob2 = 0;
                }

                phase2 = 4;
                if (stop2) {
                    phase2 = 0;
                }
            }
        }

        // Sideways turning right2
        if (drive2 > 0) {
            playerb.transform(-xpos2 - 25, -ypos2 - 25, -25);
            playerb.rotLeft(PI / 8);
            playerb.transform(xpos2 + 25, ypos2 + 25, 25);
            playerb2.transform(-xpos2 - 25, -ypos2 - 25, -25);
            playerb2.rotLeft(PI / 8);
            playerb2.transform(xpos2 + 25, ypos2 + 25, 25);
            drive2--;
        }

        // Sideways turn left2
        if (drive2 < 0) {
            playerb.transform(-xpos2 - 25, -ypos2 - 25, -25);
            playerb.rotLeft(-PI / 8);
            playerb.transform(xpos2 + 25, ypos2 + 25, 25);
            playerb2.transform(-xpos2 - 25, -ypos2 - 25, -25);
            playerb2.rotLeft(-PI / 8);
            playerb2.transform(xpos2 + 25, ypos2 + 25, 25);
            drive2++;
        }

        // Forwards without turbo2
        if (phase2 > 0 && turbo2 == 0) {
            phase2--;
            if (phase2 > 0) {
                if (direction2 == 0) {
                    playerb.transform(12.5, 0, 0);
                    playerb2.transform(12.5, 0, 0);
                    xpos2 += 12.5;
                }
                if (direction2 == 1) {
                    playerb.transform(0, 12.5, 0);
                    playerb2.transform(0, 12.5, 0);
                    ypos2 += 12.5;
                }
                if (direction2 == 2) {
                    playerb.transform(-12.5, 0, 0);
                    playerb2.transform(-12.5, 0, 0);
                    xpos2 -= 12.5;
                }
                if (direction2 == 3) {
                    playerb.transform(0, -12.5, 0);
                    playerb2.transform(0, -12.5, 0);
                    ypos2 -= 12.5;
                }
            } else {
                if (direction2 == 0) {
                    playerb.transform(12.5, 0, 0);
                    playerb2.transform(12.5, 0, 0);
                    xpos2 += 12.5;
                }
                if (direction2 == 1) {
                    playerb.transform(0, 12.5, 0);
                    playerb2.transform(0, 12.5, 0);
                    ypos2 += 12.5;
                }
                if (direction2 == 2) {
                    playerb.transform(-12.5, 0, 0);
                    playerb2.transform(-12.5, 0, 0);
                    xpos2 -= 12.5;
                }
                if (direction2 == 3) {
                    playerb.transform(0, -12.5, 0);
                    playerb2.transform(0, -12.5, 0);
                    ypos2 -= 12.5;
                }
            }
        }

        // Forwards with turbo2
        if (phase2 > 0 && turbo2 > 0) {
            phase2 -= 2;
            if (direction2 == 0) {
                playerb.transform(25, 0, 0);
                playerb2.transform(25, 0, 0);
                xpos2 += 25;
            }
            if (direction2 == 1) {
                playerb.transform(0, 25, 0);
                playerb2.transform(0, 25, 0);
                ypos2 += 25;
            }
            if (direction2 == 2) {
                playerb.transform(-25, 0, 0);
                playerb2.transform(-25, 0, 0);
                xpos2 -= 25;
            }
            if (direction2 == 3) {
                playerb.transform(0, -25, 0);
                playerb2.transform(0, -25, 0);
                ypos2 -= 25;
            }
        }

        // Controlling the camera2
        camerapos2.x = xpos2;
        camerapos2.y = ypos2;

        // Turbo for control2
        if (turbo2 > 0) {
            if (turbo2 == 1) {
                // Reset colors2
                playerb.change(pcolor2,pcolor);
                playerb2.change(pcolor2,pcolor);
            }
            turbo2--;
        }

        // Doing collision calculation2
        boolean collision2 = false;
        int x2 = (int) xpos2 / 50;
        int y2 = (int) ypos2 / 50;
        if (x2 >= 0 && x2 < 30 && y2 >= 0 && y2 < 18) {
            // Aufsammeln einer klassischen Kugel2
            if (screen[x2][y2] == 0) {
                screen[x2][y2] = 6;
                treasures--;
                eng.remove(groupscreen[x2][y2]);
                eng2.remove(groupscreen2[x2][y2]);
            }

            // Aufsammeln einer Turboball2
            if (screen[x2][y2] == 5) {
                screen[x2][y2] = 6;
                treasures--;
                // Activate Turbo Kontrolle2
                turbob2 = 160;
                // Change colors to something more noticeable2
                playerb.change(pcolor,pcolor2);
                playerb2.change(pcolor,pcolor2);
                eng.remove(groupscreen[x2][y2]);
                eng2.remove(groupscreen2[x2][y2]);
            }
        }

        // Calculation of enemy objects
        {
            // Both players share the enemy list, so each enemy is tested against both positions
            // every frame.
            Path temp = pp.start;

            while (temp != null) {
                // Remove killed enemy
                if (temp.active == false && temp.first == true) {
                    temp.first = false;
                    eng.remove(temp.gegner);
                    eng2.remove(temp.gegner2);
                }
                // Start calculation only for activated objects
                if (temp.active) {
                    int l = temp.xpoint.length;
                    int l2 = temp.cur;
                    // Path finished - create a new one
                    if (l2 >= l) {
                        // When cur runs past the last point, the path is regenerated and cur
                        // advanced.
                        temp.newpath();
                        temp.cur++;
                    } else {
                        // Collision detection
                        if (sqrt((xpos - temp.xpoint[l2]) * (xpos - temp.xpoint[l2])
                                + (ypos - temp.ypoint[l2]) * (ypos - temp.ypoint[l2])) < 40) {
                            // Kill enemy with turbo, otherwise lose a life
                            if (turbo > 0) {
                                temp.active = false;
                            } else {
                                collision = true;
                            }
                        }
                        // Collision detection2
                        if (sqrt((xpos2 - temp.xpoint[l2]) * (xpos2 - temp.xpoint[l2])
                                + (ypos2 - temp.ypoint[l2]) * (ypos2 - temp.ypoint[l2])) < 40) {
                            // Kill enemy with turbo, otherwise lose a life2
                            if (turbo2 > 0) {
                                temp.active = false;
                            } else {
                                collision2 = true;
                            }
                        }

                        // No turn - move on to the next point
                        if (temp.drive[l2 - 1] == 0) {
                            temp.cur++;
                            temp.gegner.transform(temp.xpoint[l2] - temp.xpoint[l2 - 1],
                                    temp.ypoint[l2] - temp.ypoint[l2 - 1], 0);
                            temp.gegner2.transform(temp.xpoint[l2] - temp.xpoint[l2 - 1],
                                    temp.ypoint[l2] - temp.ypoint[l2 - 1], 0);
                        } else if (temp.drive[l2 - 1] > 0) {
                            // Turn right
                            temp.drive[l2 - 1]--;

                            temp.gegner.transform(-temp.xpoint[l2 - 1] - 25, -temp.ypoint[l2 - 1] - 25, -25);
                            temp.gegner.rotLeft(PI / 8);
                            temp.gegner.transform(temp.xpoint[l2 - 1] + 25, temp.ypoint[l2 - 1] + 25, 25);
                            // Same for the second view
                            temp.gegner2.transform(-temp.xpoint[l2 - 1] - 25, -temp.ypoint[l2 - 1] - 25, -25);
                            temp.gegner2.rotLeft(PI / 8);
                            temp.gegner2.transform(temp.xpoint[l2 - 1] + 25, temp.ypoint[l2 - 1] + 25, 25);
                        } else if (temp.drive[l2 - 1] < 0) {
                            // Turn left
                            temp.drive[l2 - 1]++;

                            temp.gegner.transform(-temp.xpoint[l2 - 1] - 25, -temp.ypoint[l2 - 1] - 25, -25);
                            temp.gegner.rotLeft(-PI / 8);
                            temp.gegner.transform(temp.xpoint[l2 - 1] + 25, temp.ypoint[l2 - 1] + 25, 25);
                            // Same for the second view
                            temp.gegner2.transform(-temp.xpoint[l2 - 1] - 25, -temp.ypoint[l2 - 1] - 25, -25);
                            temp.gegner2.rotLeft(-PI / 8);
                            temp.gegner2.transform(temp.xpoint[l2 - 1] + 25, temp.ypoint[l2 - 1] + 25, 25);
                        }
                    }
                }

                temp = temp.next;

            }
        }
        // Leaving the field
        if (xpos < 0 || xpos >= 1500) {
            collision = true;
        }
        if (ypos < 0 || ypos >= 900) {
            collision = true;
        }
        // Leaving the field2
        if (xpos2 < 0 || xpos2 >= 1500) {
            collision2 = true;
        }
        if (ypos2 < 0 || ypos2 >= 900) {
            collision2 = true;
        }

        // The win check runs before the loss checks, so a frame that both empties the board and
        // kills a player reports the win and then overwrites the text.
        if (treasures == 0) {
            ol.la.setText("You won!");
            // Hides and removes this panel from the level window and shows the window's other
            // panel.
            if (endfirst) {
                endfirst = false;
                running = false;
                ol.zp.hide();
                ol.remove(ol.zp);
                ol.p.show();
            }
        }

        // Collision
        if (collision) {
            // A hit costs one life per frame; the respawn below moves the player away from the
            // enemy.
            lifes--;
            if (lifes <= 0) {
                ol.la.setText("You lost!");
                if (endfirst) {
                    endfirst = false;
                    running = false;
                    ol.zp.hide();
                    ol.remove(ol.zp);
                    ol.p.show();
                }
            } else {
                // Moves the model's cell center to the origin, then applies the remaining turn
                // steps in one go; for drive = 2 that is PI/4. This leaves the model facing
                // direction before drive is cleared.
                player.transform(-xpos - 25, -ypos - 25, 0);
                player2.transform(-xpos - 25, -ypos - 25, 0);

                // To original position
                player.rotLeft(PI / 8 * drive);
                player2.rotLeft(PI / 8 * drive);

                player.transform(xpos + 25, ypos + 25, 0);
                player2.transform(xpos + 25, ypos + 25, 0);

                // And after the start position bring
                player.transform(xstart - xpos, ystart - ypos, 0);
                player2.transform(xstart - xpos, ystart - ypos, 0);

                xpos = xstart;
                ypos = ystart;
                xdrift = 0;
                ydrift = 0;
                drive = 0;
                phase = 0;
            }
        }

        // Player 2's life loss and respawn use the same shared start and the same reset order.
        if (collision2) {
            lifes2--;
            if (lifes2 <= 0) {
                ol.la.setText("You lost!");
                if (endfirst) {
                    endfirst = false;
                    running = false;
                    ol.zp.hide();
                    ol.remove(ol.zp);
                    ol.p.show();
                }
            } else {
                playerb.transform(-xpos2 - 25, -ypos2 - 25, 0);
                playerb2.transform(-xpos2 - 25, -ypos2 - 25, 0);

                // To original position
                playerb.rotLeft(PI / 8 * drive2);
                playerb2.rotLeft(PI / 8 * drive2);

                playerb.transform(xpos2 + 25, ypos2 + 25, 0);
                playerb2.transform(xpos2 + 25, ypos2 + 25, 0);

                // And after the start position bring
                playerb.transform(xstart - xpos2, ystart - ypos2, 0);
                playerb2.transform(xstart - xpos2, ystart - ypos2, 0);

                xpos2 = xstart;
                ypos2 = ystart;
                xdrift2 = 0;
                ydrift2 = 0;
                drive2 = 0;
                phase2 = 0;
            }
        }
    }
}
