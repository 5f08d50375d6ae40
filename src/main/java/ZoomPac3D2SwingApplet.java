/*
 * Runs a two-player 3D maze game on a 30 by 18 grid of 50-unit cells. The level bytes loaded into
 * screen feed both the scene built in two EngineZoomPac3D2 views and the wall, pellet and power-up
 * rules. A game thread repeatedly takes the last reported key and applies it through process2 and
 * keyPressed. It then advances both figures and all enemy paths in step, moves each engine into
 * its player's camera view, repaints, sleeps 100 ms and reverses that view transform. Each view
 * holds a copy of both player figures and of every item, so every move and removal is applied to
 * both, and the shared screen and treasures fields decide when the game ends.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.InputStream;

import javax.swing.JPanel;

//************************************************************
//*************************  Spiel  **************************
//************************************************************

class ZoomPac3D2SwingApplet extends JPanel implements Runnable{
/**
 * Game-loop thread, started at the end of the constructor; run() leaves its loop once running
 * turns false.
 */
Thread t;
/**
 * World position of player 1's cell corner, 50 units per cell; four normal steps of 12.5 or two
 * turbo steps of 25 cross one cell.
 */
double xpos=0.0;
double ypos=0.0;
int xdrift=0;
int ydrift=0;

double xpos2=0.0;
double ypos2=0.0;
int xdrift2=0;
int ydrift2=0;

String name;
/**
 * Level grid indexed [x][y]: 0 pellet, 1 and 2 stone, 5 power-up, 6 eaten; start and enemy cells
 * become 0 while loading. Both players read and change this one array.
 */
int screen[][];
/**
 * Item groups added to eng, kept so an eaten item can be removed later; groupscreen2 holds the
 * matching groups for eng2.
 */
Group groupscreen[][];
Group groupscreenb[][];
/**
 * Player 1's figure in eng; player2 is player 1's figure in eng2, and step moves both together.
 */
Group player;
/**
 * Player 2's figure in eng; playerb2 is the same figure in eng2.
 */
Group playerb;
Group groupscreen2[][];
Group groupscreenb2[][];
Group player2;
Group playerb2;

int width=0;
int height=0;
/**
 * Three lives per player; a life is lost on an enemy hit without turbo and on leaving the grid.
 */
int lifes=3;
int lifes2=3;
int points=0;
/**
 * Pellets and power-ups still to eat; reaching zero wins the game.
 */
int treasures=0;
/**
 * Pixel corner of the start cell; both players respawn here.
 */
int xstart=0;
int ystart=0;
boolean wall=true;
boolean inverse=false;
boolean inverse2=false;
                                // Steuerung
boolean moveplayer=true;
/**
 * alpha is player 1's camera heading, kept within [0, 2π] by the wraps in process2; beta is the
 * pitch, starting at π/4.
 */
double alpha=0;
double beta=Math.PI/4;

boolean moveplayer2=true;
double alpha2=0;
double beta2=Math.PI/4;


/**
 * camerapos follows the player at height 300; cameraposplus is the 300-unit horizontal offset from
 * it to the eye, recomputed each frame from alpha.
 */
Vektor camerapos;
Vektor cameraposplus;

Vektor camerapos2;
Vektor cameraposplus2;

/**
 * Linked list of enemy paths, one per enemy start cell.
 */
PathPath pp;
Bomb bombs[]=new Bomb[100];


EngineZoomPac3D2 eng;
EngineZoomPac3D2 eng2;
OpenLevelZoomPac3D2SwingApplet ol;                                    // Spiel
/**
 * Cleared by the first end of game, win or loss, so the panel swap on ol runs only once.
 */
boolean endfirst=true;


    boolean running=true;
    Color pcolor;
    Color pcolor2;
                                // Turbo
    int turbo=0;
    /**
     * drive counts pending π/8 turn steps, positive or negative; direction is 0 for +x, 1 for +y,
     * 2 for -x, 3 for -y. The b fields hold a turn queued by a key until the figure stands still.
     */
    int drive=0;
    int direction=0;

    /**
     * Turbo length queued by a power-up; it is copied into turbo only when the next cell move
     * starts.
     */
    int turbob=0;
    int driveb=0;
    int directionb=0;
                                // Bewegung ( um Pixelgenau zu bleiben )
    int phase=4;
                                // Turbo
    int turbo2=0;
    int drive2=0;
    int direction2=0;

    int turbob2=0;
    int driveb2=0;
    int directionb2=0;
                                // Bewegung ( um Pixelgenau zu bleiben )
    int phase2=4;

    int keycode=0;    // zuletzt gemeldete Taste, wird im Spiel-Thread verarbeitet

    private static final long serialVersionUID = -5705138282998632948L;

                                                                // Konstruktor
    public ZoomPac3D2SwingApplet(OpenLevelZoomPac3D2SwingApplet ol,String name){
        // Lays out two 400 by 400 engine views side by side below a 40-pixel strip, builds the
        // four figures, loads and builds the level, and only then starts the thread, so run()
        // begins with the level in place.
        setSize(800,440);
        setLayout(null);
        this.ol=ol;

        pcolor=new Color(255,255,0);
        pcolor2=new Color(255,0,0);


        eng=new EngineZoomPac3D2();
        eng.setStatus("");
        add(eng);
        eng.setBounds(0,40,400,400);

        eng2=new EngineZoomPac3D2();
        eng2.setStatus("");
        add(eng2);
        eng2.setBounds(400,40,400,400);

        setVisible(true);

        this.name=name;
        pp=new PathPath();
        // +++++++++++++++ Grafik laden
            screen=new int [30][18];
            groupscreen=new Group[30][18];
            groupscreenb=new Group[30][18];

            groupscreen2=new Group[30][18];
            groupscreenb2=new Group[30][18];

            // Each figure gets a quarter turn about the centre (25,25,25) of its 50-unit cell by
            // moving that centre to the origin, rotating and moving back; step() turns figures
            // with the same three-step pattern.
            player=ObjectGenerator.getPac(pcolor,Color.darkGray, new Color(254,0,0) , Color.blue );
            player.transform(-25,-25,-25);  // zentral positionieren
            player.rotLeft(Math.PI/2);     // Drehen
            player.transform(25,25,25);    // an die richtige Position bringen ( standort in drehung beachtet )

            playerb=ObjectGenerator.getPac(pcolor,Color.darkGray, new Color(254,0,0) , Color.blue  );
            playerb.transform(-25,-25,-25);  // zentral positionieren
            playerb.rotLeft(Math.PI/2);     // Drehen
            playerb.transform(25,25,25);    // an die richtige Position bringen ( standort in drehung beachtet )

            //----------------------------------------------

            player2=ObjectGenerator.getPac(pcolor,Color.darkGray, new Color(254,0,0) , Color.blue );
            player2.transform(-25,-25,-25);  // zentral positionieren
            player2.rotLeft(Math.PI/2);     // Drehen
            player2.transform(25,25,25);    // an die richtige Position bringen ( standort in drehung beachtet )

            playerb2=ObjectGenerator.getPac(pcolor,Color.darkGray, new Color(254,0,0) , Color.blue  );
            playerb2.transform(-25,-25,-25);  // zentral positionieren
            playerb2.rotLeft(Math.PI/2);     // Drehen
            playerb2.transform(25,25,25);    // an die richtige Position bringen ( standort in drehung beachtet )

            //----------------------------------------------

            loadScreen();
            // build needs screen filled, with start and enemy cells already turned into pellet
            // cells.
            build();

	// If loading failed, running is already false and run() exits at once without touching the
	// camera vectors.
	t=new Thread(this);
        t.start();

    }
                                                // Grundgerüst und Wände der Scenario's anschalten
 public void setWallOn(){
	wall=true;
 }

                                                // Grundgerüst und Wände der Scenario's ausschalten
public void setWallOff(){
	wall=false;
 }

                                             // Levels's
 public void loadScreen(){
 	// Reads 540 bytes column by column (x outer, y inner): 0 point, 1 and 2 stones, 3 start, 4
 	// enemy start, 5 power-up. Any exception ends loading and the game, and ol.la says so.
 	try(InputStream input=OpenLevelZoomPac3D2Applet.getInputStream(name)){

    	// InputStream.read returns -1 at end of stream, so a short file leaves -1 cells that build
    	// draws nothing for and that add no treasure.
    	for(int x=0;x < 30;x++){
    		for(int y=0;y < 18;y++){
    			screen[x][y]=input.read();
                                                // Punkte i.d.U und Powerups
    	 	      if(screen[x][y]==0 || screen[x][y]==5) treasures++;
                                                // Beginn
    			 if(screen[x][y]==3){
                                                // Koordinaten
    	 	      	xpos=x*50;
    	 	      	ypos=y*50;
                                                // hierhin bewegen nach Treffer
    	 	      	xstart=(int)xpos;
    	 	      	ystart=(int)ypos;
                                                 // Position der Kamera
    	 	      camerapos=new Vektor(xpos+25,ypos+25,300);
    	 	      cameraposplus=new Vektor(-Math.cos(alpha)*300,-Math.sin(alpha)*300,0);
                                                // Transformiere die Spielfigur
    	 	      player.transform(xpos,ypos,0);
    	 	      // Each player's figure goes into both engines, so each view shows both players.
    	 	      playerb.transform(xpos,ypos,0);
    	 	      eng.add(player);
    	 	      eng.add(playerb);
                                                // Koordinaten
    	 	      	xpos2=x*50;
    	 	      	ypos2=y*50;
                                                 // Position der Kamera
    	 	      camerapos2=new Vektor(xpos2+25,ypos2+25,300);
    	 	      cameraposplus2=new Vektor(-Math.cos(alpha2)*300,-Math.sin(alpha2)*300,0);
                                                // Transformiere die Spielfigur
    	 	      player2.transform(xpos2,ypos2,0);
    	 	      playerb2.transform(xpos2,ypos2,0);
    	 	      eng2.add(player2);
    	 	      eng2.add(playerb2);

                                                // ohne diese Anweisung ist auch kein punkt mehr
    	 	      	treasures++;
    	 	      // The start cell counts once as a treasure and becomes a pellet cell; the 0/5
    	 	      // test above ran before the change, so it is not counted twice.
    	 	      screen[x][y]=0;
    	 	      }
    	 	  // Enemy start cells likewise count once and become pellet cells before a Path is
    	 	  // built from them with both engines and the grid.
    	 	  if(screen[x][y]==4){
    		treasures++;
    	 	      	screen[x][y]=0;
    			Path path=new Path(eng,eng2,screen,x,y);

    				pp.add( path );
    	 	      }
    	  		}
    	  	}
   	}
   	catch(Exception e){running=false;ol.la.setText("Cannot read "+name);}
 }



 public void run(){
	// Frame counter; every 100 frames a garbage collection is requested.
	int count=0;
	while(running){
                                        // Aktualisieren der Tasten in den jeweiligen Variablen
                int key;
                // Takes and clears the pending key under the same lock as process, so a key is
                // handled at most once, and only the last key reported since the previous frame.
                synchronized(this){ key=keycode; keycode=0; }
                if(key!=0) process2(key);
        step();

                if(count>=100){
                    count=0;
                    System.gc();
                }
            count++;

           // The eye sits 300 units from camerapos in direction alpha, at camerapos' height of
           // 300. Example: alpha=0 and player at (100,150) puts the eye at (400,150,300).
           cameraposplus.x=Math.cos(alpha)*300;
           cameraposplus.y=Math.sin(alpha)*300;

                                                  // Kamera Ausrichten
           final double xc=camerapos.x+cameraposplus.x;
           // Saved so that the undo after the sleep uses exactly the numbers of the view
           // transform.
           final double yc=camerapos.y+cameraposplus.y;
           final double zc=camerapos.z+cameraposplus.z;
           final double betatemp=beta;

        setWallOn();


        // Moves the scene so the eye is at the origin, turns it by -(alpha+π) and tilts it by
        // beta; setOn then switches the engine on for drawing.
        eng.transform(-xc,-yc,-zc);
        double temp=alpha+Math.PI;
        // Example: alpha=3π/2 gives temp=5π/2, wrapped to π/2.
        if(temp>2*Math.PI) temp-=2*Math.PI;
        eng.rotLeft(-temp);
        eng.rotUp(betatemp);
        eng.setOn();




           cameraposplus2.x=Math.cos(alpha2)*300;
           cameraposplus2.y=Math.sin(alpha2)*300;

                                                  // Kamera Ausrichten
           final double xc2=camerapos2.x+cameraposplus2.x;
           final double yc2=camerapos2.y+cameraposplus2.y;
           final double zc2=camerapos2.z+cameraposplus2.z;
           final double betatemp2=beta2;

        eng2.transform(-xc2,-yc2,-zc2);
        double temp2=alpha2+Math.PI;
        if(temp2>2*Math.PI) temp2-=2*Math.PI;
        eng2.rotLeft(-temp2);

        eng2.rotUp(betatemp2);
        eng2.setOn();

        //------------------------------------------------------

            eng2.move();
            // Both engines are moved and repainted while their view transform is in place.
            eng.move();



            eng2.repaint();
        eng.repaint();
        // The sleep lies between repaint and the undo, so paints scheduled by repaint can run
        // while the view is set; it also paces the game at no more than about ten steps a second.
        try{Thread.sleep(100);}
        catch(Exception e){}
        //  ------------------------------------------------------
        eng.setOff();
        // Undoes the view in reverse order (tilt, turn, move) so the scene returns to world
        // coordinates before step moves figures by xpos and ypos again.
        eng.rotUp(-betatemp);
        eng.rotLeft(temp);
        eng.transform(xc,yc,zc);
        //------------------------------------------------------
        eng2.setOff();
        eng2.rotUp(-betatemp2);
        eng2.rotLeft(temp2);
        eng2.transform(xc2,yc2,zc2);
        //-----------------------------------------------------
        setWallOff();
    }

}



	/**
	 * Only constructs an OpenLevelZoomPac3D2SwingApplet.
	 */
	public static void main(String args[]){
        new OpenLevelZoomPac3D2SwingApplet();
    }

    /**
     * Called from outside the game thread; stores the key for run() to pick up, replacing any key
     * not yet taken.
     */
    public synchronized void process(int keycode){
        this.keycode=keycode;
    }

//-----------------------------Tasten Spieler 1 und 2-----------------------------------
          public void process2(int code){
        	// ===================0x25===================== Nach Links drehen
         if((code==KeyEvent.VK_LEFT))
         {
             // Arrows drive player 1: in movement mode they go to keyPressed, in camera mode left
             // and right turn the view by 2° and up and down tilt it.
             if(moveplayer){
                 keyPressed(-2);
             }
             else{
                // Example: alpha just below 2π plus π/90 passes 2π and is wrapped back to just
                // above 0.
                alpha+=Math.PI/90;
                if(alpha>2*Math.PI) alpha-=2*Math.PI;
            }


         }
                // ===================0x26===================== Nach vorne..
            if((code==KeyEvent.VK_UP))
            {

                if(moveplayer){
                    keyPressed(-3);
                }
                else{
                    // Passing ±90° pitch clamps beta to ±88°, turns the view by 180° and toggles
                    // inverse, and since the branches test inverse, this swaps which key raises beta.
                    if(inverse){
                        beta+=Math.PI/90;
                        // 1.53588974175501 ca 88 Grad
                        if(beta>Math.PI/2){ beta=1.53588974175501;alpha+=Math.PI; if(alpha>2*Math.PI) alpha-=2*Math.PI;inverse=false;eng.setInverseOff();}
                    }
                    else{
                        beta-=Math.PI/90;
                        if(beta<-Math.PI/2){ beta=-1.53588974175501;alpha+=Math.PI; if(alpha>2*Math.PI) alpha-=2*Math.PI;inverse=true;eng.setInverseOn();}
                    }
                }
            }

                // ===================0x27===================== Nach Rechts drehen
            if((code==KeyEvent.VK_RIGHT))
            {
                if(moveplayer){
                	keyPressed(-1);
                }
                else{
                    alpha-=Math.PI/90;
                    if(alpha<0) alpha+=2*Math.PI;
                }
            }

                // ===================0x28===================== Nach Hinten..
            if((code==KeyEvent.VK_DOWN))
            {
                if(moveplayer){
                    keyPressed(-4);
                }
                else{
                    if(!inverse){
                        // Down mirrors up: it raises beta unless inverse is set.
                        beta+=Math.PI/90;
                    				// 1.53588974175501 ca 88 Grad
                        if(beta>Math.PI/2){ beta=1.53588974175501;alpha+=Math.PI; if(alpha>2*Math.PI) alpha-=2*Math.PI;inverse=true;eng.setInverseOn();}
                    }
                    else{
                        beta-=Math.PI/90;
                        if(beta<-Math.PI/2){ beta=-1.53588974175501;alpha+=Math.PI; if(alpha>2*Math.PI) alpha-=2*Math.PI;inverse=false;eng.setInverseOff();}
                    }
                }
            }
                // ===================0x7F===================== Auswahl: P1 Movable oder Kamera)
            if((code==KeyEvent.VK_DELETE))
            {
                // Delete switches player 1 between moving the figure and moving the camera.
                if(moveplayer) moveplayer=false;
                else moveplayer=true;
            }
                // Beender 1
            if((code==KeyEvent.VK_ESCAPE))
            {
                // Escape stops the loop and swaps ol back from the game panel zp to panel p.
                running=false;
                ol.la.setText("You used user exit!");
	        ol.zp.setVisible(false);
	        ol.remove(ol.zp);
                ol.p.setVisible(true);
            }

            if((code==KeyEvent.VK_ENTER) && moveplayer){
            }

//-----------------------------Spieler 2-----------------------------------
                // ===================0x58===================== Nach Hinten..
               if((code==KeyEvent.VK_X)){
            	// Player 2 uses X, S, C and Y the way player 1 uses down, up, right and left,
            	// acting on alpha2, beta2, inverse2 and eng2.
            	if(moveplayer2){
                   keyPressed(-4);
                }
                else{
                    if(!inverse2){
                        beta2+=Math.PI/90;
                    // 1.53588974175501 ca 88 Grad
                        if(beta2>Math.PI/2){ beta2=1.53588974175501;alpha2+=Math.PI; if(alpha2>2*Math.PI) alpha2-=2*Math.PI;inverse2=true;eng2.setInverseOn();}
                    }
                    else{
                        beta2-=Math.PI/90;
                        if(beta2<-Math.PI/2){ beta2=-1.53588974175501;alpha2+=Math.PI; if(alpha2>2*Math.PI) alpha2-=2*Math.PI;inverse2=false;eng2.setInverseOff();}
                    }
                }
            }
                // ===================0x53===================== Nach vorne..
            if((code==KeyEvent.VK_S))
            {
                if(moveplayer2){
                	keyPressed(-3);
            	}
            	else{
                    if(inverse2){
                        beta2+=Math.PI/90;
                        // 1.53588974175501 ca 88 Grad
                        if(beta2>Math.PI/2){ beta2=1.53588974175501;alpha2+=Math.PI; if(alpha2>2*Math.PI) alpha2-=2*Math.PI;inverse2=false;eng2.setInverseOff();}
                    }
                    else{
                    	beta2-=Math.PI/90;
                        if(beta2<-Math.PI/2){ beta2=-1.53588974175501;alpha2+=Math.PI; if(alpha2>2*Math.PI) alpha2-=2*Math.PI;inverse2=true;eng2.setInverseOn();}
                    }
                }
            }
                // ===================0x43===================== Nach Rechts drehen
            if((code==KeyEvent.VK_C))
            {
                if(moveplayer2){
                    keyPressed(-5);
                }
                else{
                    alpha2-=Math.PI/90;
                    if(alpha2<0) alpha2+=2*Math.PI;
                }


            }
                // ===================0x59===================== Nach Links drehen
            if((code==KeyEvent.VK_Y))
            {
                if(moveplayer2){
                    keyPressed(-6);
            	}
                else{
                    alpha2+=Math.PI/90;
                    if(alpha2>2*Math.PI) alpha2-=2*Math.PI;
                }
            }

                // ===================0x41===================== Auswahl: P2 Movable oder Kamera)
            if((code==KeyEvent.VK_A))
            {
                // A switches player 2 between figure and camera mode.
                if(moveplayer2) moveplayer2=false;
                else moveplayer2=true;
            }

        }
        // ---------------------Drehbefehle der Spieler ---------------------------------------
        public void keyPressed(int code){
        // ------------------- Drive Rechts vorne
            if(code==-1){
                    // Codes -1 and -2 queue a quarter turn for player 1, -5 and -6 for player 2;
                    // step takes it over only when that player stands still. Example: direction 3
                    // with code -1 gives directionb 0 and driveb 4, four steps of π/8.
                    driveb=4;
                    directionb=direction+1;
                    if(directionb>3) directionb=0;
            }

        // ------------------- Drive Links vorne
            if(code==-2){
                     driveb=-4;
                     directionb=direction-1;
                    if(directionb<0) directionb=3;
            }
        // ====================================== Spieler 2 ==============================
            // ------------------- Drive Rechts vorne
            if(code==-5){
                    driveb2=4;
                    directionb2=direction2+1;
                    if(directionb2>3) directionb2=0;
            }

        // ------------------- Drive Links vorne
            if(code==-6){
                     driveb2=-4;
                     directionb2=direction2-1;
                    if(directionb2<0) directionb2=3;
            }


    }
        // - -------------------------------------------------------------------
        // ------------- Bild aufbauen -------------------
        public void build(){
            // Adds to each engine a floor tile and the item for every pellet, stone and power-up
            // cell, storing the item groups for later removal; cells with any other value get
            // nothing.
            for(int x=0;x < 30;x++){
                for(int y=0;y < 18;y++){
                    {
                    if(x<0 || y<0 || x>=30 || y>=18){}
                    else{
                    	// Pellet cells: floor and small sphere in both views.
                    	if(screen[x][y]==0){
                            Group boden=ObjectGenerator.getBoden();
                            boden.transform(x*50,y*50,0);
                            eng.add(boden);
                            groupscreen[x][y]=ObjectGenerator.getKugel1();
                            groupscreen[x][y].transform(x*50,y*50,0);
                            eng.add(groupscreen[x][y]);

//---------------------------------------------- 2 spieler

                            Group boden1=ObjectGenerator.getBoden();
                            boden1.transform(x*50,y*50,0);
                            eng2.add(boden1);
                            groupscreen2[x][y]=ObjectGenerator.getKugel1();
                            groupscreen2[x][y].transform(x*50,y*50,0);
                            eng2.add(groupscreen2[x][y]);

                            }

                            // Codes 1 and 2 differ only in the stone group used; step treats both
                            // as walls.
                            if(screen[x][y]==1){
                            groupscreen[x][y]=ObjectGenerator.getSoftStone();
                            groupscreen[x][y].transform(x*50,y*50,0);
                            Group boden=ObjectGenerator.getBoden();
                            boden.transform(x*50,y*50,0);
                            eng.add(groupscreen[x][y]);
                            eng.add(boden);
//--------------------------------------------------- 2 spieler
                            groupscreen2[x][y]=ObjectGenerator.getSoftStone();
                            groupscreen2[x][y].transform(x*50,y*50,0);
                            Group boden1=ObjectGenerator.getBoden();
                            boden1.transform(x*50,y*50,0);
                            eng2.add(groupscreen2[x][y]);
                            eng2.add(boden1);
                            }
                            if(screen[x][y]==2){
                            groupscreen[x][y]=ObjectGenerator.getHardStone();
                            groupscreen[x][y].transform(x*50,y*50,0);
                            Group boden=ObjectGenerator.getBoden();
                            boden.transform(x*50,y*50,0);
                            eng.add(groupscreen[x][y]);
                            eng.add(boden);
//--------------------------------------------------- 2 spieler
                            groupscreen2[x][y]=ObjectGenerator.getHardStone();
                            groupscreen2[x][y].transform(x*50,y*50,0);
                            Group boden1=ObjectGenerator.getBoden();
                            boden1.transform(x*50,y*50,0);
                            eng2.add(groupscreen2[x][y]);
                            eng2.add(boden1);

                        }

                            // Power-up cells use the second sphere; eating one queues turbo.
                            if(screen[x][y]==5){
                            Group boden=ObjectGenerator.getBoden();
                            boden.transform(x*50,y*50,0);
                            eng.add(boden);
                            groupscreen[x][y]=ObjectGenerator.getKugel2();
                            groupscreen[x][y].transform(x*50,y*50,0);
                            eng.add(groupscreen[x][y]);
//---------------------------------------------- 2 spieler

                            Group boden1=ObjectGenerator.getBoden();
                            boden1.transform(x*50,y*50,0);
                            eng2.add(boden1);
                            groupscreen2[x][y]=ObjectGenerator.getKugel2();
                            groupscreen2[x][y].transform(x*50,y*50,0);
                            eng2.add(groupscreen2[x][y]);

                         }


                        }
                        }
                    }
            	}
        }
        // ###################################### Moves
        public void step(){
        // safe turns false when an enemy catches player 1 without turbo or when player 1 leaves
        // the grid; it is acted on at the end of the step.
        boolean safe=true;

            // ---------------------- Noch keine Bewegung ----------------------
        if(drive==0 && phase==0){
            // Only while standing still does a queued turn start; otherwise the cell ahead is
            // tested, and a stone there keeps phase at 0 while anything else starts a four-phase
            // move. At the grid edge the test is skipped, so the move leaves the grid.
            if(driveb!=0){
                drive=driveb;
                direction=directionb;
                driveb=0;
            }
            else{
            	int screencondition=0;
            	// The cast binds before the division; example: xpos 137.5 gives 137/50, cell 2.
            	int xtest=(int)xpos/50;
            	int ytest=(int)ypos/50;
                if(xtest>=0 && xtest<30 && ytest>=0 && ytest<18){
                if(direction==0 && !(xtest>=29)){if(screen[xtest+1][ytest]==1 || screen[xtest+1][ytest]==2) screencondition=1;}
                if(direction==1 && !(ytest>=17)){if(screen[xtest][ytest+1]==1 || screen[xtest][ytest+1]==2) screencondition=1;}
				//----------------- Jetzt freie strecke abpruefen
				if(direction==2 && !(xtest<1)){if(screen[xtest-1][ytest]==1 || screen[xtest-1][ytest]==2) screencondition=1;}
                if(direction==3 && !(ytest<1)){if(screen[xtest][ytest-1]==1 || screen[xtest][ytest-1]==2) screencondition=1;}
                }
               	// A queued turbo becomes active only here, at the start of a cell move, so its
               	// 25-unit steps stay aligned to the cells.
               	if(turbob>0){
               		turbo=turbob;
               		turbob=0;
               	}
                phase=4;
                if(screencondition!=0){
                    phase=0;
				}

            }
            // -------------------------- Drehen ------------
          }
          // A turn only starts with phase 0 and a move only with drive 0, so the two never
          // overlap; both copies of player 1 turn π/8 per step about the cell centre.
          if(drive>0){

        	player.transform(-xpos-25,-ypos-25,-25);
                 player.rotLeft(Math.PI/2/4);
                 player.transform(xpos+25,ypos+25,25);

        	player2.transform(-xpos-25,-ypos-25,-25);
                 player2.rotLeft(Math.PI/2/4);
                 player2.transform(xpos+25,ypos+25,25);

        	drive--;
          }
          if(drive<0){

            player.transform(-xpos-25,-ypos-25,-25);
                 player.rotLeft(-Math.PI/2/4);
                 player.transform(xpos+25,ypos+25,25);


            player2.transform(-xpos-25,-ypos-25,-25);
                 player2.rotLeft(-Math.PI/2/4);
                 player2.transform(xpos+25,ypos+25,25);

                 drive++;
           }


            // -------------- Bewegen
          if(phase>0 && turbo==0){
        	// Normal move: phase goes 4, 3, 2, 1, 0 with a 12.5 step each time, so four steps
        	// cross one cell; both branches below move alike.
        	phase--;
                if(phase>0){
                if(direction==0) {player.transform( 50.0/4, 0,0);player2.transform( 50.0/4, 0,0);xpos+=50.0/4;}
                if(direction==1) {player.transform(  0,50.0/4,0);player2.transform(  0,50.0/4,0);ypos+=50.0/4;}
                if(direction==2) {player.transform(-50.0/4, 0,0);player2.transform(-50.0/4, 0,0);xpos-=50.0/4;}
                if(direction==3) {player.transform( 0,-50.0/4,0);player2.transform(  0,-50.0/4,0);ypos-=50.0/4;}
                }
                else{


        	if(direction==0) {player.transform( 50.0/4, 0,0);player2.transform( 50.0/4, 0,0);xpos+=50.0/4;}
		if(direction==1) {player.transform( 0, 50.0/4,0);player2.transform(  0,50.0/4,0);ypos+=50.0/4;}
		if(direction==2) {player.transform(-50.0/4, 0,0);player2.transform(-50.0/4, 0,0);xpos-=50.0/4;}
		if(direction==3) {player.transform( 0,-50.0/4,0);player2.transform(  0,-50.0/4,0);ypos-=50.0/4;}
                }
            }
        	// Turbo move: phase drops by 2 with a 25 step, so a cell takes two frames. If turbo
        	// runs out at phase 2, the normal branch finishes with two 12.5 steps.
        	if(phase>0 && turbo>0){
                    phase-=2;
                    if(direction==0) {player.transform( 50/2, 0,0);player2.transform( 50/2, 0,0); xpos+=50/2;}
                    if(direction==1) {player.transform(  0,50/2,0);player2.transform(  0,50/2,0); ypos+=50/2;}
                    if(direction==2) {player.transform(-50/2, 0,0);player2.transform(-50/2, 0,0); xpos-=50/2;}
                    if(direction==3) {player.transform( 0,-50/2,0);player2.transform( 0,-50/2,0); ypos-=50/2;}
         }
          // The camera target follows the cell corner; its z stays 300.
          camerapos.x=xpos;
          camerapos.y=ypos;
      // Turbo
        if(turbo>0){
        	// On the last turbo step the colours are swapped back.
        	if(turbo==1){
                    player.change(pcolor2,pcolor);player2.change(pcolor2,pcolor);
        	}
		turbo--;
		}


        //-------------------------------------------- PUNKTE-------------------------
          int xtest=(int)xpos/50;
          // The cell under the corner is tested after moving. Example: moving -x from 100, xpos
          // 87.5 gives cell 1 at the first quarter step; moving +x from 50, cell 2 is reached only
          // when xpos hits 100.
          int ytest=(int)ypos/50;
          if(xtest>=0 && xtest<30 && ytest>=0 && ytest<18){
          // An eaten cell becomes 6, so it counts once even when both players reach it in the same
          // step; the item leaves both views.
          if(screen[xtest][ytest]==0){
             screen[xtest][ytest]=6;
             treasures--;
             eng.remove(groupscreen [xtest][ytest]);
             eng2.remove(groupscreen2 [xtest][ytest]);
          }
          // TURBO
          if(screen[xtest][ytest]==5){
              // A power-up also queues 160 turbo steps and recolours both copies of player 1.
              screen[xtest][ytest]=6;
              treasures--;
          	  turbob=160;
              player.change(pcolor,pcolor2);
              player2.change(pcolor,pcolor2);
              eng.remove(groupscreen [xtest][ytest]);
              eng2.remove(groupscreen2 [xtest][ytest]);
          }
          }
      // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
      boolean safe2=true;
            // ---------------------- Noch keine Bewegung ----------------------
        if(drive2==0 && phase2==0){
            // Player 2 repeats the standing, turning, moving, turbo and eating logic with the 2
            // fields, moving playerb and playerb2.
            if(driveb2!=0){
                drive2=driveb2;
                direction2=directionb2;
                driveb2=0;
            }
            else{
            	int screencondition2=0;
            	int xtest2=(int)xpos2/50;
            	int ytest2=(int)ypos2/50;
                if(xtest2>=0 && xtest2<30 && ytest2>=0 && ytest2<18){
                if(direction2==0 && !(xtest2>=29)){if(screen[xtest2+1][ytest2]==1 || screen[xtest2+1][ytest2]==2) screencondition2=1;}
                if(direction2==1 && !(ytest2>=17)){if(screen[xtest2][ytest2+1]==1 || screen[xtest2][ytest2+1]==2) screencondition2=1;}
                if(direction2==2 && !(xtest2<1)){if(screen[xtest2-1][ytest2]==1 || screen[xtest2-1][ytest2]==2) screencondition2=1;}
                if(direction2==3 && !(ytest2<1)){if(screen[xtest2][ytest2-1]==1 || screen[xtest2][ytest2-1]==2) screencondition2=1;}
                }
               	if(turbob2>0){
               		turbo2=turbob2;
               		turbob2=0;
               	}
                phase2=4;
                if(screencondition2!=0){
                    phase2=0;
				}

            }
            // -------------------------- Drehen ------------
          }
          if(drive2>0){

            playerb.transform(-xpos2-25,-ypos2-25,-25);
                 playerb.rotLeft(Math.PI/2/4);
                 playerb.transform(xpos2+25,ypos2+25,25);

            playerb2.transform(-xpos2-25,-ypos2-25,-25);
                 playerb2.rotLeft(Math.PI/2/4);
                 playerb2.transform(xpos2+25,ypos2+25,25);

                 drive2--;
          }
          if(drive2<0){

            playerb.transform(-xpos2-25,-ypos2-25,-25);
                 playerb.rotLeft(-Math.PI/2/4);
                 playerb.transform(xpos2+25,ypos2+25,25);

        	 playerb2.transform(-xpos2-25,-ypos2-25,-25);
                 playerb2.rotLeft(-Math.PI/2/4);
                 playerb2.transform(xpos2+25,ypos2+25,25);

                 drive2++;
          }


            // -------------- Bewegen
          if(phase2>0 && turbo2==0){
        	phase2--;
                if(phase2>0){
                if(direction2==0) {playerb.transform( 50.0/4, 0,0);playerb2.transform( 50.0/4, 0,0);xpos2+=50.0/4;}
                if(direction2==1) {playerb.transform(  0,50.0/4,0);playerb2.transform(  0,50.0/4,0);ypos2+=50.0/4;}
                if(direction2==2) {playerb.transform(-50.0/4, 0,0);playerb2.transform(-50.0/4, 0,0);xpos2-=50.0/4;}
                if(direction2==3) {playerb.transform( 0,-50.0/4,0);playerb2.transform(  0,-50.0/4,0);ypos2-=50.0/4;}
                }
                else{
        	if(direction2==0) {playerb.transform( 50.0/4, 0,0);playerb2.transform( 50.0/4, 0,0);xpos2+=50.0/4;}
		if(direction2==1) {playerb.transform( 0, 50.0/4,0);playerb2.transform(  0,50.0/4,0);ypos2+=50.0/4;}
		if(direction2==2) {playerb.transform(-50.0/4, 0,0);playerb2.transform(-50.0/4, 0,0);xpos2-=50.0/4;}
                if(direction2==3) {playerb.transform( 0,-50.0/4,0);playerb2.transform(  0,-50.0/4,0);ypos2-=50.0/4;}
                }
            }
                                                                // Turbo
        	if(phase2>0 && turbo2>0){
                    phase2-=2;
                    if(direction2==0) {playerb.transform( 50/2, 0,0);playerb2.transform( 50/2, 0,0); xpos2+=50/2;}
                    if(direction2==1) {playerb.transform(  0,50/2,0);playerb2.transform(  0,50/2,0); ypos2+=50/2;}
                    if(direction2==2) {playerb.transform(-50/2, 0,0);playerb2.transform(-50/2, 0,0); xpos2-=50/2;}
                    if(direction2==3) {playerb.transform( 0,-50/2,0);playerb2.transform( 0,-50/2,0); ypos2-=50/2;}

         }


          camerapos2.x=xpos2;
          camerapos2.y=ypos2;

                                                // Turbo
        if(turbo2>0){
        	if(turbo2==1){
                    playerb.change(pcolor2,pcolor);playerb2.change(pcolor2,pcolor);
        	}
		turbo2--;
		}


        //-------------------------------------------- PUNKTE-------------------------
          int xtest2=(int)xpos2/50;
          int ytest2=(int)ypos2/50;
          if(xtest2>=0 && xtest2<30 && ytest2>=0 && ytest2<18){
          if(screen[xtest2][ytest2]==0){
             screen[xtest2][ytest2]=6;
             treasures--;
             eng.remove(groupscreen [xtest2][ytest2]);
             eng2.remove(groupscreen2 [xtest2][ytest2]);
          }
          // TURBO
          if(screen[xtest2][ytest2]==5){
              screen[xtest2][ytest2]=6;
              treasures--;
          	  turbob2=160;
                  playerb.change(pcolor,pcolor2);
                  playerb2.change(pcolor,pcolor2);
                  eng.remove(groupscreen [xtest2][ytest2]);
                  eng2.remove(groupscreen2 [xtest2][ytest2]);
          }
          }

        // Each active path is tested against both players at its current target point and then
        // advanced by one frame; a path made inactive is removed from both views once, guarded by
        // first.
        for(Path path=pp.start;path!=null;path=path.next){
		if(path.active==false && path.first==true ){
		path.first=false;
                                    eng.remove(path.gegner);
                                    eng2.remove(path.gegner2);
		}
        if(path.active==true){
		// cur indexes the point the enemy heads for; entries at cur-1 are read below, so cur must
		// be at least 1 here.
		int length=path.xpoint.length;
		int cur=path.cur;
			if(cur<length){
            // Spieler 1 trifft auf Gegner
            if(	Math.sqrt( (xpos-path.xpoint[cur])*(xpos-path.xpoint[cur]) + (ypos-path.ypoint[cur])*(ypos-path.ypoint[cur]) )<40){
                // A hit is any distance under 40 to the target point. Example: player at
                // (100,150), target (100,175) gives 25, a hit; a neighbouring cell 50 away is not.
                // With turbo the enemy is disabled, otherwise player 1 loses a life below.
                if(turbo>0){
                    path.active=false;
                }
                else{
                	 safe=false;
                	}
           }
           // Spieler 2 trifft auf Gegner
            if(Math.sqrt( (xpos2-path.xpoint[cur])*(xpos2-path.xpoint[cur]) + (ypos2-path.ypoint[cur])*(ypos2-path.ypoint[cur]) )<40){
                if(turbo2>0){
                    path.active=false;
                }
                else{
                	 safe2=false;
                   }
           }
               // drive[cur-1] holds the remaining turn steps at the previous point: while nonzero
               // the enemy turns π/8 per frame about that cell's centre; at 0 it jumps by the full
               // difference, e.g. (100,150) to (150,150) moves it 50 in x, and cur advances.
               if(path.drive[cur-1]==0){
				path.cur++;


				path.gegner.transform(path.xpoint[cur]-path.xpoint[cur-1],path.ypoint[cur]-path.ypoint[cur-1],0);
				path.gegner2.transform(path.xpoint[cur]-path.xpoint[cur-1],path.ypoint[cur]-path.ypoint[cur-1],0);

			}
              else if(path.drive[cur-1]>0){
				path.drive[cur-1]-=1;

                	path.gegner.transform(-path.xpoint[cur-1]-25,-path.ypoint[cur-1]-25,-25);
                 		path.gegner.rotLeft(Math.PI/2/4);
                 		path.gegner.transform(path.xpoint[cur-1]+25,path.ypoint[cur-1]+25,25);
                                path.gegner2.transform(-path.xpoint[cur-1]-25,-path.ypoint[cur-1]-25,-25);
                 		path.gegner2.rotLeft(Math.PI/2/4);
                 		path.gegner2.transform(path.xpoint[cur-1]+25,path.ypoint[cur-1]+25,25);

			}
              else if(path.drive[cur-1]<0){
				path.drive[cur-1]+=1;

                	   path.gegner.transform(-path.xpoint[cur-1]-25,-path.ypoint[cur-1]-25,-25);
                 		path.gegner.rotLeft(-Math.PI/2/4);
                 		path.gegner.transform(path.xpoint[cur-1]+25,path.ypoint[cur-1]+25,25);
                                path.gegner2.transform(-path.xpoint[cur-1]-25,-path.ypoint[cur-1]-25,-25);
                 		path.gegner2.rotLeft(-Math.PI/2/4);
                 		path.gegner2.transform(path.xpoint[cur-1]+25,path.ypoint[cur-1]+25,25);

			}
		}
			else{
				// When the point list is used up, newpath is called and cur advanced.
				path.newpath();
                        path.cur++;
		}
		}
		}
        	// --------------------------------------------------------------------------
		if(xpos<0||xpos>=30*50) {safe=false;}
		// Leaving the 1500 by 900 area also costs a life.
		if(ypos<0||ypos>=18*50) {safe=false;}
		if(xpos2<0||xpos2>=30*50) {safe2=false;}
		if(ypos2<0||ypos2>=18*50) {safe2=false;}
        	// ----------------------- Sieg -----------
        	if(treasures==0) {ol.la.setText("You won!");


                // The pellets of both players count together toward the win; ending hides and
                // removes zp from ol and shows p.
                if(endfirst){
                endfirst=false;
            		running=false;
			ol.zp.setVisible(false);
			ol.remove(ol.zp);
                        ol.p.setVisible(true);
        		}
        	}

            // ----------------------- Niederlage Spieler1 -----------
        	if(safe==false){
        		// At most one life is lost per step, however many enemies hit in it.
        		lifes--;
            		if(lifes<=0) {ol.la.setText("You lost!");
            	if(endfirst){
            		endfirst=false;
            		running=false;
			        ol.zp.setVisible(false);
			        ol.remove(ol.zp);
                    ol.p.setVisible(true);
        		}
        	}
        		else{
                	// Respawn: finish any unfinished turn with one rotation of π/8 times drive
                	// about the cell centre, so the figure faces direction, then move both copies
                	// to the start cell and stop all motion.
                	player.transform(-xpos-25, -ypos-25, 0);
                	player2.transform(-xpos-25, -ypos-25, 0);
                	player.rotLeft(Math.PI/2/4*drive);
                	player2.rotLeft(Math.PI/2/4*drive);
                	player.transform(xpos+25, ypos+25, 0);
                	player2.transform(xpos+25, ypos+25, 0);
                	player.transform(xstart-xpos, ystart-ypos, 0);
                	player2.transform(xstart-xpos, ystart-ypos, 0);
                	xpos=xstart;
			ypos=ystart;
			xdrift=0;
			ydrift=0;
			drive=0;
			phase=0;
		}
        	}
            // ----------------------- Niederlage Spieler2 -----------
        	if(safe2== false){
        		// Same loss handling for player 2, who also respawns at xstart and ystart.
        		lifes2--;

            		if(lifes2<=0) {ol.la.setText("You lost!");
            			if(endfirst){
                			endfirst=false;
            				running=false;
							ol.zp.setVisible(false);
							ol.remove(ol.zp);
                            ol.p.setVisible(true);
        			}
        		}
        		else{
                	playerb.transform(-xpos2-25, -ypos2-25, 0);
                        playerb2.transform(-xpos2-25, -ypos2-25, 0);
                	playerb.rotLeft(Math.PI/2/4*drive2);
                        playerb2.rotLeft(Math.PI/2/4*drive2);
                	playerb.transform(xpos2+25, ypos2+25, 0);
                        playerb2.transform(xpos2+25, ypos2+25, 0);
                	playerb.transform(xstart-xpos2, ystart-ypos2, 0);
                        playerb2.transform(xstart-xpos2, ystart-ypos2, 0);
                	xpos2=xstart;
			ypos2=ystart;
			xdrift2=0;
			ydrift2=0;
			drive2=0;
			phase2=0;
		}
        		}


        }


}
