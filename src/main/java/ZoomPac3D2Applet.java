/*
 * Runs a two-player, split-screen 3D maze game on a 30 by 18 grid of 50-unit cells. loadScreen
 * reads the level codes into screen, build places the matching models in two engines, and a thread
 * then repeats step plus the camera work. Each engine holds models of both players; eng is drawn
 * from player 1's camera and eng2 from player 2's. screen is shared by both players and by the
 * enemy paths, and key codes pass from the AWT event thread to the game thread through a
 * synchronized field. Winning, losing, escape and a failed level load all end the loop by clearing
 * running.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.io.InputStream;

class ZoomPac3D2Applet extends Panel implements Runnable {
	
	Thread t;
	/**
	 * Player 1's position in world units; its cell is (int)xpos/50, so xpos 62.5 lies in column 1.
	 */
	double xpos,ypos;
	int xdrift,ydrift;
	double xpos2,ypos2;
	int xdrift2,ydrift2;
	
	String name;
	
	/**
	 * Cell codes as indexed [x][y]: 0 pellet, 1 soft stone, 2 hard stone, 5 power pill, 6 eaten;
	 * codes 3 and 4 are turned into 0 while loading.
	 */
	int screen[][];
	/**
	 * The removable model per cell in eng, which eating takes out; groupscreen2 holds the same for
	 * eng2.
	 */
	Group groupscreen[][];
	Group groupscreenb[][];
	/**
	 * player and playerb are players 1 and 2 as drawn in eng; player2 and playerb2 below are the
	 * same two players as drawn in eng2, so every move is applied to a pair.
	 */
	Group player,playerb;
	Group groupscreen2[][];
	Group groupscreenb2[][];
	Group player2,playerb2;
	
	int width,height;
	int lifes=3;
	int lifes2=3;
	int points;
	/**
	 * Count of edible cells left; reaching 0 wins the game.
	 */
	int treasures;
	int xstart,ystart;
	
	/**
	 * inverse flags record that a camera has been flipped over the top, which swaps what the up
	 * and down keys do to its elevation.
	 */
	boolean wall=true,inverse=false,inverse2=false;
	/**
	 * While true the arrow keys steer player 1; while false they turn its camera.
	 */
	boolean moveplayer=true;
	/**
	 * alpha is the camera's angle around the player in radians, kept in 0..2π; beta is its
	 * elevation, starting at π/4.
	 */
	double alpha,beta=Math.PI/4;
	boolean moveplayer2=true;
	double alpha2,beta2=Math.PI/4;
	
	Vektor camerapos,cameraposplus,camerapos2,cameraposplus2;
	PathPath pp;
	Bomb bombs[]=new Bomb[100];
	
	EngineZoomPac3D2 eng;
	EngineZoomPac3D2 eng2;
	OpenLevelZoomPac3D2Applet ol;
	
	/**
	 * Makes the win or loss teardown of the game panel run only once, even if both players lose in
	 * the same step.
	 */
	boolean endfirst=true;
	boolean running=true;
	
	public ZoomPac3D2Applet(OpenLevelZoomPac3D2Applet ol,String name) {
		resize(800,440);
		this.setLayout(null);
		
		this.ol=ol;

		pcolor=new Color(255,255,0);
		pcolor2=new Color(255,0,0);
		
		eng=new EngineZoomPac3D2();
		eng.setStatus("");
		
		this.add(eng);
		// eng fills the left half and eng2 the right half, below a 40-pixel strip.
		eng.reshape(0,40,400,400);
		eng2=new EngineZoomPac3D2();
		eng2.setStatus("");
		this.add(eng2);
		eng2.reshape(400,40,400,400);
		this.show();
			
		this.name=name;
		pp=new PathPath();
		
		screen=new int[30][18];
		groupscreen=new Group[30][18];
		groupscreenb=new Group[30][18];
		
		groupscreen2=new Group[30][18];
		groupscreenb2=new Group[30][18];
		
		player=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
		// Moves the model's point (25,25,25) to the origin, turns it a quarter turn there and
		// moves it back, so it turns in place.
		player.transform(-25,-25,-25);
		player.rotLeft(Math.PI/2);
		player.transform(25,25,25);
		
		playerb=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
		playerb.transform(-25,-25,-25);
		playerb.rotLeft(Math.PI/2);
		playerb.transform(25,25,25);
		
		player2=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
		player2.transform(-25,-25,-25);
		player2.rotLeft(Math.PI/2);
		player2.transform(25,25,25);
		
		playerb2=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
		playerb2.transform(-25,-25,-25);
		playerb2.rotLeft(Math.PI/2);
		playerb2.transform(25,25,25);
		
		// Order matters: the player models must be pre-turned before loadScreen places them, build
		// needs the codes that loadScreen has rewritten, and the thread starts last so run finds
		// the cameras set.
		loadScreen();
		build();
		t =new Thread(this);
		t.start();
	}
	public void setWallOn() {
		wall=true;
	}
	public void setWallOff() {
		wall=false;
	}
	public void loadScreen() {
		try (InputStream in=OpenLevelZoomPac3D2Applet.getInputStream(name)) {
			// Reads 540 bytes, with x in the outer loop and y in the inner. At end of stream
			// read() returns -1, which matches no cell code, so build() places nothing there. Any
			// exception ends loading and the game, and the level panel tells so.
			for(int i=0; i<30; i++) {
				for(int j=0; j<18; j++) {
					screen[i][j]=in.read();
					// Start cells (3) and enemy starts (4) are counted further down instead,
					// because they are rewritten to 0 and then receive a pellet in build.
					if ((screen[i][j]==0)||(screen[i][j]==5)) treasures++;
					if (screen[i][j]==3) {
						xpos=i*50;
						ypos=j*50;
						xstart=(int)xpos;
						ystart=(int)ypos;
						// Both players begin on the same cell, with their cameras 300 units above
						// it.
						camerapos=new Vektor(xpos+25,ypos+25,300);
						cameraposplus=new Vektor(-300*Math.cos(alpha),-300*Math.sin(alpha),0);
						player.transform(xpos,ypos,0);
						playerb.transform(xpos,ypos,0);
						eng.add(player);
						eng.add(playerb);
						xpos2=i*50;
						ypos2=j*50;
						camerapos2=new Vektor(xpos2+25,ypos2+25,300);
						cameraposplus2=new Vektor(-300*Math.cos(alpha2),-300*Math.sin(alpha2),0);
						player2.transform(xpos2,ypos2,0);
						playerb2.transform(xpos2,ypos2,0);
						eng2.add(player2);
						eng2.add(playerb2);
						treasures++;
						screen[i][j]=0;
					}
					// Startpunkt eines Gegners
					if (screen[i][j]==4) {
						treasures++;
						screen[i][j]=0;
						// The enemy receives both engines and the shared screen; the Path list is
						// walked in step.
						Path p=new Path(eng,eng2,screen,i,j);
						pp.add(p);
					}
				}
			}
		}
		catch (Exception e) {
			// Because this runs before the thread starts, run sees running false and never enters
			// its loop.
			running=false;
			ol.la.setText("Cannot read "+name);
		}
	}
	public void run() {
		// Frame counter; every 100 frames a garbage collection is requested.
		int f=0;
		while (running) {
			step();
			if (f>=100) {
				f=0;
				System.gc();
			}
			f++;
			int k;
			// Reads and clears the key under the lock, so each press is handled once; a second
			// press arriving before this point replaces the first.
			synchronized (this) { k=keycode; keycode=0; }
			if (k!=0) processb(k);
			// The camera sits 300 units from the player in the direction alpha and 300 units up,
			// since camerapos.z stays 300 and cameraposplus.z 0.
			cameraposplus.x=300*Math.cos(alpha);
			cameraposplus.y=300*Math.sin(alpha);	
			double xt=camerapos.x+cameraposplus.x;
			double yt=camerapos.y+cameraposplus.y;
			double zt=camerapos.z+cameraposplus.z;
			double tempbeta=beta;

			setWallOn();
			// Moves the whole scene into camera space: shift by minus the camera position, turn by
			// -(alpha+π) and tilt by beta, wrapping the angle to at most 2π.
			eng.transform(-xt,-yt,-zt);
			double tempalpha2=alpha;
			tempalpha2+=Math.PI;
			if (tempalpha2>2*Math.PI) tempalpha2-=2*Math.PI;
			eng.rotLeft(-tempalpha2);
			eng.rotUp(tempbeta);
			eng.setOn();
			
			cameraposplus2.x=300*Math.cos(alpha2);
			cameraposplus2.y=300*Math.sin(alpha2);	
			double xt2=camerapos2.x+cameraposplus2.x;
			double yt2=camerapos2.y+cameraposplus2.y;
			double zt2=camerapos2.z+cameraposplus2.z;
			double tempbetab=beta2;

			eng2.transform(-xt2,-yt2,-zt2);
			double tempalpha2b=alpha2;
			tempalpha2b+=Math.PI;
			if (tempalpha2b>2*Math.PI) tempalpha2b-=2*Math.PI;
			eng2.rotLeft(-tempalpha2b);
			eng2.rotUp(tempbetab);
			eng2.setOn();

			eng2.move();
			
			eng.move();
			
			eng2.repaint();
			eng.repaint();
			
			try {
				// The pause of 100 ms sets the game's pace, so turbo counts (160) and move steps
				// are measured in these frames.
				Thread.sleep(100);
			}
			catch (Exception e) {}
		
			// Undoes the camera transform in exact reverse order, so step always moves the models
			// in world coordinates; skipping this would make the scene drift every frame.
			eng.setOff();
			eng.rotUp(-tempbeta);
			eng.rotLeft(tempalpha2);
			eng.transform(xt,yt,zt);
			eng2.setOff();
			eng2.rotUp(-tempbetab);
			eng2.rotLeft(tempalpha2b);
			eng2.transform(xt2,yt2,zt2);
			
			setWallOff();
		}
	}
	public static void main(String argv[]) {
		new OpenLevelZoomPac3D2Applet();
	}
	public boolean handleEvent(Event evt) {
		if (evt.id==Event.WINDOW_DESTROY) {
			// Closing the window ends the whole program while the game is still undecided; after a
			// win or a loss only this panel is hidden.
			if (treasures>0 && lifes>0) System.exit(0);
			hide();
			running=false;
		}
		if ((evt.id==Event.KEY_PRESS)||(evt.id==Event.KEY_ACTION)) {
			int k=evt.key;
			// When the key map is enabled, the raw key is translated before use.
			if ((ol!=null)&&(ol.km!=null)&&(ol.km.applyb)) k=ol.km.getKeyCode(k);
			synchronized (this) { keycode=k; }
			// Escape stops the loop and puts the level panel back; the key is still stored, but
			// the loop will not read it.
			if ((k==KeyEvent.VK_ESCAPE)||(k==Event.ESCAPE)) { 
				running=false;
				ol.la.setText("You used user exit!");
				ol.zp.hide();
				ol.remove(ol.zp);
				ol.p.show();
			}
		}
		// Returning false reports every event as not handled.
		return false;
	}
	Color pcolor,pcolor2;
	/**
	 * drive is the remaining quarter-turn steps (positive left, negative right), direction 0..3
	 * means +x, +y, -x, -y, phase the remaining movement steps in the current cell, turbo the
	 * remaining fast frames; the b fields hold a queued turn or turbo.
	 */
	int turbo,drive,direction,turbob,driveb,directionb,phase=4;
	int turbo2,drive2,direction2,turbob2,driveb2,directionb2,phase2=4;
	/**
	 * Last key pressed, written by the event thread and read by run, both under the lock.
	 */
	int keycode;
	/**
	 * Arrow keys, Delete, and the letters x, s, c, y, a give player 1 and player 2 the same set of
	 * controls; in camera mode each press turns by π/90.
	 */
	public void processb(int k) {
		if (k==Event.DOWN) { if (moveplayer) keyPressed(-4); else {
		 	if (!inverse) {
				beta+=Math.PI/90;	
				// Going past straight up clamps the elevation just inside the limit, turns the
				// view half around and flips the inverse state, so further presses continue the
				// motion over the top.
				if (beta>Math.PI/2) {
					beta=1.53588974175501;
					alpha+=Math.PI;	
					if (alpha>2*Math.PI) alpha-=2*Math.PI;
					inverse=true;
					eng.setInverseOn();	
				}
			}
			else {
				beta-=Math.PI/90;	
				if (beta<-Math.PI/2) {
					beta=-1.53588974175501;
					alpha+=Math.PI;	
					if (alpha>2*Math.PI) alpha-=2*Math.PI;
					inverse=false;
					eng.setInverseOff();	
				}
			}
		}}
		if (k==Event.UP)  { if (moveplayer) keyPressed(-3); else {
			if (inverse) {
				beta+=Math.PI/90;	
				if (beta>Math.PI/2) {
					beta=1.53588974175501;
					alpha+=Math.PI;	
					if (alpha>2*Math.PI) alpha-=2*Math.PI;
					inverse=false;
					eng.setInverseOff();	
				}
			}
			else {
				beta-=Math.PI/90;	
				if (beta<-Math.PI/2) {
					beta=-1.53588974175501;
					alpha+=Math.PI;	
					if (alpha>2*Math.PI) alpha-=2*Math.PI;
					inverse=true;
					eng.setInverseOn();	
				}
			}
		}}
		// With alpha 0.02, one press gives about -0.015, which is then wrapped up to about 6.27.
		if (k==Event.RIGHT) { if (moveplayer) keyPressed(-1); else {
			alpha-=Math.PI/90;	
			if (alpha<0) alpha+=2*Math.PI;
		}}
		if (k==Event.LEFT) { if (moveplayer) keyPressed(-2); else {
			alpha+=Math.PI/90;	
			if (alpha>2*Math.PI) alpha-=2*Math.PI;
		}}
		// Delete switches player 1 between steering and camera mode.
		if (k==Event.DELETE) {		
			if (moveplayer) moveplayer=false; else moveplayer=true;
		}
		
		// Player 2's keys drive alpha2, beta2, inverse2 and eng2 in the same way as the arrows do
		// for player 1.
		if (k=='x') { if (moveplayer2) keyPressed(-4); else {
		 	if (!inverse2) {
				beta2+=Math.PI/90;	
				if (beta2>Math.PI/2) {
					beta2=1.53588974175501;
					alpha2+=Math.PI;	
					if (alpha2>2*Math.PI) alpha2-=2*Math.PI;
					inverse2=true;
					eng2.setInverseOn();	
				}
			}
			else {
				beta2-=Math.PI/90;	
				if (beta2<-Math.PI/2) {
					beta2=-1.53588974175501;
					alpha2+=Math.PI;	
					if (alpha2>2*Math.PI) alpha2-=2*Math.PI;
					inverse2=false;
					eng2.setInverseOff();	
				}
			}
		}}
		if (k=='s')  { if (moveplayer2) keyPressed(-3); else {
			if (inverse2) {
				beta2+=Math.PI/90;	
				if (beta2>Math.PI/2) {
					beta2=1.53588974175501;
					alpha2+=Math.PI;	
					if (alpha2>2*Math.PI) alpha2-=2*Math.PI;
					inverse2=false;
					eng2.setInverseOff();	
				}
			}
			else {
				beta2-=Math.PI/90;	
				if (beta2<-Math.PI/2) {
					beta2=-1.53588974175501;
					alpha2+=Math.PI;	
					if (alpha2>2*Math.PI) alpha2-=2*Math.PI;
					inverse2=true;
					eng2.setInverseOn();	
				}
			}
		}}
		if (k=='c') { if (moveplayer2) keyPressed(-5); else {
			alpha2-=Math.PI/90;	
			if (alpha2<0) alpha2+=2*Math.PI;
		}}
		if (k=='y') { if (moveplayer2) keyPressed(-6); else {
			alpha2+=Math.PI/90;	
			if (alpha2>2*Math.PI) alpha2-=2*Math.PI;
		}}
		if (k=='a') {		
			if (moveplayer2) moveplayer2=false; else moveplayer2=true;
		}
	}
	// -1/-2: Spieler 1 drehen, -5/-6: Spieler 2 drehen
	public void keyPressed(int k) {
		if (k==-1) {
			driveb=4;
			directionb=direction+1;
			if (directionb>3) directionb=0;
		}
		if (k==-2) {
			driveb=-4;
			directionb=direction-1;
			if (directionb<0) directionb=3;
		}
		if (k==-5) {
			driveb2=4;
			directionb2=direction2+1;
			if (directionb2>3) directionb2=0;
		}
		if (k==-6) {
			driveb2=-4;
			directionb2=direction2-1;
			if (directionb2<0) directionb2=3;
		}
	}

	/**
	 * Adds a floor tile and the cell's own model to both engines for codes 0, 1, 2 and 5; other
	 * codes, such as -1 from a short file, get nothing.
	 */
	public void build() {
		for(int x=0; x<30; x++) 
			for(int y=0; y<18; y++) {
				if (x>=0&&y>=0&&x<30&&y<18) {
					if (screen[x][y]==0) {
						Group g=ObjectGenerator.getBoden();
						g.transform(x*50,y*50,0);
						eng.add(g);
						groupscreen[x][y]=ObjectGenerator.getKugel1();
						groupscreen[x][y].transform(x*50,y*50,0);
						eng.add(groupscreen[x][y]);
						
						Group g2=ObjectGenerator.getBoden();
						g2.transform(x*50,y*50,0);
						eng2.add(g2);
						groupscreen2[x][y]=ObjectGenerator.getKugel1();
						groupscreen2[x][y].transform(x*50,y*50,0);
						eng2.add(groupscreen2[x][y]);
					}
										
					if (screen[x][y]==1) {
						groupscreen[x][y]=ObjectGenerator.getSoftStone();
						groupscreen[x][y].transform(x*50,y*50,0);
						Group g=ObjectGenerator.getBoden();
						g.transform(x*50,y*50,0);
						eng.add(groupscreen[x][y]);
						eng.add(g);
						
						groupscreen2[x][y]=ObjectGenerator.getSoftStone();
						groupscreen2[x][y].transform(x*50,y*50,0);
						Group g2=ObjectGenerator.getBoden();
						g2.transform(x*50,y*50,0);
						eng2.add(groupscreen2[x][y]);
						eng2.add(g2);
					}
					
					if (screen[x][y]==2) {
						groupscreen[x][y]=ObjectGenerator.getHardStone();
						groupscreen[x][y].transform(x*50,y*50,0);
						Group g=ObjectGenerator.getBoden();
						g.transform(x*50,y*50,0);
						eng.add(groupscreen[x][y]);
						eng.add(g);
						
						groupscreen2[x][y]=ObjectGenerator.getHardStone();
						groupscreen2[x][y].transform(x*50,y*50,0);
						Group g2=ObjectGenerator.getBoden();
						g2.transform(x*50,y*50,0);
						eng2.add(groupscreen2[x][y]);
						eng2.add(g2);
					}
					
					if (screen[x][y]==5) {
						Group g=ObjectGenerator.getBoden();
						g.transform(x*50,y*50,0);
						eng.add(g);
						groupscreen[x][y]=ObjectGenerator.getKugel2();
						groupscreen[x][y].transform(x*50,y*50,0);
						eng.add(groupscreen[x][y]);
						
						Group g2=ObjectGenerator.getBoden();
						g2.transform(x*50,y*50,0);
						eng2.add(g2);
						groupscreen2[x][y]=ObjectGenerator.getKugel2();
						groupscreen2[x][y].transform(x*50,y*50,0);
						eng2.add(groupscreen2[x][y]);
					}
				}
			}
	}
	/**
	 * Advances one frame: player 1, then player 2, then the enemies, then checks for leaving the
	 * grid, winning and lost lives.
	 */
	public void step() {
		// Only at a cell boundary with no turn in progress is a queued turn taken, or else the
		// next cell tested.
		if (drive==0&&phase==0) {
			if (driveb!=0) {
				drive=driveb;
				direction=directionb;
				driveb=0;
			}
			else {
				boolean blocked=false;
				// The cast applies to xpos alone before dividing, so -12.5 gives -12/50 = 0.
				int x=(int)xpos/50;
				int y=(int)ypos/50;
				if (x>=0&&y>=0&&x<30&&y<18) {
					// Only stones (1 and 2) block; in the border column or row nothing is tested,
					// so the player can move off the grid and lose a life at the bounds check.
					if (direction==0&&x<29) if (screen[x+1][y]==1||screen[x+1][y]==2) blocked=true;
					if (direction==1&&y<17) if (screen[x][y+1]==1||screen[x][y+1]==2) blocked=true;				
					if (direction==2&&x>=1) if (screen[x-1][y]==1||screen[x-1][y]==2) blocked=true;
					if (direction==3&&y>=1) if (screen[x][y-1]==1||screen[x][y-1]==2) blocked=true;				
				}
				if (turbob>0) {
					turbo=turbob;
					turbob=0;
				}
				// A free move takes phase 4 to 0; a blocked one leaves phase 0, so the player
				// waits there and the test repeats each frame.
				phase=4;
				if (blocked==true) phase=0;
			}
		}
		// Four steps of π/8 make the quarter turn that drive=4 asks for, each turned about the
		// model's center.
		if (drive>0) {
			player.transform(-xpos-25,-ypos-25,-25);
			player.rotLeft(Math.PI/8);
			player.transform(xpos+25,ypos+25,25);
			
			player2.transform(-xpos-25,-ypos-25,-25);
			player2.rotLeft(Math.PI/8);
			player2.transform(xpos+25,ypos+25,25);
			
			drive--;
		}
		if (drive<0) {
			player.transform(-xpos-25,-ypos-25,-25);
			player.rotLeft(-Math.PI/8);
			player.transform(xpos+25,ypos+25,25);
			
			player2.transform(-xpos-25,-ypos-25,-25);
			player2.rotLeft(-Math.PI/8);
			player2.transform(xpos+25,ypos+25,25);
			
			drive++;
		}
		// Normal speed: four frames of 12.5 units cover one 50-unit cell.
		if (phase>0&&turbo==0) {
			phase--;
			if (phase>0) {
				if (direction==0) {
					player.transform(12.5,0,0);
					player2.transform(12.5,0,0);
					xpos+=12.5;
				}
				if (direction==1) {
					player.transform(0,12.5,0);
					player2.transform(0,12.5,0);
					ypos+=12.5;
				}
				if (direction==2) {
					player.transform(-12.5,0,0);
					player2.transform(-12.5,0,0);
					xpos-=12.5;
				}
				if (direction==3) {
					player.transform(0,-12.5,0);
					player2.transform(0,-12.5,0);
					ypos-=12.5;
				}
			}
			else {
				if (direction==0) {
					player.transform(12.5,0,0);
					player2.transform(12.5,0,0);
					xpos+=12.5;
				}
				if (direction==1) {
					player.transform(0,12.5,0);
					player2.transform(0,12.5,0);
					ypos+=12.5;
				}
				if (direction==2) {
					player.transform(-12.5,0,0);
					player2.transform(-12.5,0,0);
					xpos-=12.5;
				}
				if (direction==3) {
					player.transform(0,-12.5,0);
					player2.transform(0,-12.5,0);
					ypos-=12.5;
				}
			}
		}
		// Turbo: phase drops by 2, so two frames of 25 units cover the cell.
		if (phase>0&&turbo>0) {
			phase-=2;
			if (direction==0) {
				player.transform(25,0,0);
				player2.transform(25,0,0);
				xpos+=25;
			}
			if (direction==1) {
				player.transform(0,25,0);
				player2.transform(0,25,0);
				ypos+=25;
			}
			if (direction==2) {
				player.transform(-25,0,0);
				player2.transform(-25,0,0);
				xpos-=25;
			}
			if (direction==3) {
				player.transform(0,-25,0);
				player2.transform(0,-25,0);
				ypos-=25;
			}
		}
		// The camera follows the player's corner position each frame.
		camerapos.x=xpos;
		camerapos.y=ypos;

		// The colors switch back in the turbo's last frame.
		if (turbo>0) {
			if (turbo==1) {
				player.change(pcolor2,pcolor);
				player2.change(pcolor2,pcolor);
			}
			turbo--;
		}
		
		boolean hit=false;
		// Fressen
		int x=(int)xpos/50;	
		int y=(int)ypos/50;
		if (x>=0&&y>=0&&x<30&&y<18) {
			if (screen[x][y]==0) {
				screen[x][y]=6;
				treasures--;
				eng.remove(groupscreen[x][y]);
				eng2.remove(groupscreen2[x][y]);
			}
		
			// Kraftpille
			if (screen[x][y]==5) {
				screen[x][y]=6;
				treasures--;
				// The turbo is only queued here and starts at the next cell boundary.
				turbob=160;
				player.change(pcolor,pcolor2);
				player2.change(pcolor,pcolor2);
				eng.remove(groupscreen[x][y]);
				eng2.remove(groupscreen2[x][y]);
			}
		}		
		// Player 2 repeats the same movement, turbo and eating logic using its own fields, and its
		// playerb/playerb2 models, on the shared screen.
		if (drive2==0&&phase2==0) {
			if (driveb2!=0) {
				drive2=driveb2;
				direction2=directionb2;
				driveb2=0;
			}
			else {
				boolean blocked2=false;
				int x2=(int)xpos2/50;
				int y2=(int)ypos2/50;
				if (x2>=0&&y2>=0&&x2<30&&y2<18) {
					if (direction2==0&&x2<29) if (screen[x2+1][y2]==1||screen[x2+1][y2]==2) blocked2=true; 
					if (direction2==1&&y2<17) if (screen[x2][y2+1]==1||screen[x2][y2+1]==2) blocked2=true; 
					if (direction2==2&&x2>=1) if (screen[x2-1][y2]==1||screen[x2-1][y2]==2) blocked2=true; 
					if (direction2==3&&y2>=1) if (screen[x2][y2-1]==1||screen[x2][y2-1]==2) blocked2=true; 
				}
				if (turbob2>0) {
					turbo2=turbob2;
					turbob2=0;
				}
				phase2=4;
				if (blocked2==true) phase2=0;
			}
		}
		if (drive2>0) {
			playerb.transform(-xpos2-25,-ypos2-25,-25);
			playerb.rotLeft(Math.PI/8);
			playerb.transform(xpos2+25,ypos2+25,25);
			
			playerb2.transform(-xpos2-25,-ypos2-25,-25);
			playerb2.rotLeft(Math.PI/8);
			playerb2.transform(xpos2+25,ypos2+25,25);
			
			drive2--;
		}
		if (drive2<0) {
			playerb.transform(-xpos2-25,-ypos2-25,-25);
			playerb.rotLeft(-Math.PI/8);
			playerb.transform(xpos2+25,ypos2+25,25);
			
			playerb2.transform(-xpos2-25,-ypos2-25,-25);
			playerb2.rotLeft(-Math.PI/8);
			playerb2.transform(xpos2+25,ypos2+25,25);
			
			drive2++;
		}
		if (phase2>0&&turbo2==0) {
				phase2--;
				if (phase2>0) {
					if (direction2==0) {
						playerb.transform(12.5,0,0);
						playerb2.transform(12.5,0,0);
						xpos2+=12.5;
					}
					if (direction2==1) {
						playerb.transform(0,12.5,0);
						playerb2.transform(0,12.5,0);
						ypos2+=12.5;
					}
					if (direction2==2) {
						playerb.transform(-12.5,0,0);
						playerb2.transform(-12.5,0,0);
						xpos2-=12.5;
					}
					if (direction2==3) {
						playerb.transform(0,-12.5,0);
						playerb2.transform(0,-12.5,0);
						ypos2-=12.5;
					}
				}
				else {
					if (direction2==0) {
						playerb.transform(12.5,0,0);
						playerb2.transform(12.5,0,0);
						xpos2+=12.5;
					}
					if (direction2==1) {
						playerb.transform(0,12.5,0);
						playerb2.transform(0,12.5,0);
						ypos2+=12.5;
					}
					if (direction2==2) {
						playerb.transform(-12.5,0,0);
						playerb2.transform(-12.5,0,0);
						xpos2-=12.5;
					}
					if (direction2==3) {
						playerb.transform(0,-12.5,0);
						playerb2.transform(0,-12.5,0);
						ypos2-=12.5;
					}
				}
		}
		if (phase2>0&&turbo2>0) {
			phase2-=2;
			if (direction2==0) {
				playerb.transform(25,0,0);
				playerb2.transform(25,0,0);
				xpos2+=25;
			}
			if (direction2==1) {
				playerb.transform(0,25,0);
				playerb2.transform(0,25,0);
				ypos2+=25;
			}
			if (direction2==2) {
				playerb.transform(-25,0,0);
				playerb2.transform(-25,0,0);
				xpos2-=25;
			}
			if (direction2==3) {
				playerb.transform(0,-25,0);
				playerb2.transform(0,-25,0);
				ypos2-=25;
			}
		}
		camerapos2.x=xpos2;
		camerapos2.y=ypos2;
		if (turbo2>0) {
			if (turbo2==1) {
				playerb.change(pcolor2,pcolor);
				playerb2.change(pcolor2,pcolor);
			}
			turbo2--;
		}
		
		boolean hit2=false;
		// Fressen
		int x2=(int)xpos2/50;
		int y2=(int)ypos2/50;
		if (x2>=0&&y2>=0&&x2<30&&y2<18) {
			if (screen[x2][y2]==0) {
				screen[x2][y2]=6;
				treasures--;
				eng.remove(groupscreen[x2][y2]);
				eng2.remove(groupscreen2[x2][y2]);
			}
		
			// Kraftpille
			if (screen[x2][y2]==5) {
				screen[x2][y2]=6;
				treasures--;
				turbob2=160;
				playerb.change(pcolor,pcolor2);
				playerb2.change(pcolor,pcolor2);
				eng.remove(groupscreen[x2][y2]);
				eng2.remove(groupscreen2[x2][y2]);
			}
		}
		
			// Walks the enemy list; each enemy is drawn in both engines as gegner and gegner2.
			Path p=pp.start;
			while (p!=null) {
				// A defeated enemy has its models removed from both engines once, guarded by
				// first.
				if (p.active==false&&p.first==true) {
					p.first=false;
					eng.remove(p.gegner);
					eng2.remove(p.gegner2);
				}
				if (p.active) {
					int m=p.xpoint.length;
					int c=p.cur;
					// Once the waypoints are used up, a new path is requested.
					if (c>=m) {
						p.newpath();
						p.cur++;
					}
					else {
						// Closer than 40 units to the enemy's waypoint: in turbo the enemy is
						// defeated, otherwise the player loses a life below.
						if (Math.sqrt((xpos-p.xpoint[c])*(xpos-p.xpoint[c])+(ypos-p.ypoint[c])*(ypos-p.ypoint[c]))<40)
							if (turbo>0) p.active=false; else hit=true;
						if (Math.sqrt((xpos2-p.xpoint[c])*(xpos2-p.xpoint[c])+(ypos2-p.ypoint[c])*(ypos2-p.ypoint[c]))<40)
							if (turbo2>0) p.active=false; else hit2=true;
						// drive[c-1] counts pending turn steps at the previous waypoint, so cur
						// must be at least 1 here; while it is zero the enemy jumps to the next
						// waypoint instead.
						if (p.drive[c-1]==0) {
							p.cur++;
							p.gegner.transform(p.xpoint[c]-p.xpoint[c-1],p.ypoint[c]-p.ypoint[c-1],0);
							p.gegner2.transform(p.xpoint[c]-p.xpoint[c-1],p.ypoint[c]-p.ypoint[c-1],0);
						}
						else if (p.drive[c-1]>0) {
							p.drive[c-1]=p.drive[c-1]-1;
							p.gegner.transform(-p.xpoint[c-1]-25,-p.ypoint[c-1]-25,-25);
							p.gegner.rotLeft(Math.PI/8);
							p.gegner.transform(p.xpoint[c-1]+25,p.ypoint[c-1]+25,25);
							p.gegner2.transform(-p.xpoint[c-1]-25,-p.ypoint[c-1]-25,-25);
							p.gegner2.rotLeft(Math.PI/8);
							p.gegner2.transform(p.xpoint[c-1]+25,p.ypoint[c-1]+25,25);
						}
						else if (p.drive[c-1]<0) {
							p.drive[c-1]=p.drive[c-1]+1;
							p.gegner.transform(-p.xpoint[c-1]-25,-p.ypoint[c-1]-25,-25);
							p.gegner.rotLeft(-Math.PI/8);					
							p.gegner.transform(p.xpoint[c-1]+25,p.ypoint[c-1]+25,25);
							p.gegner2.transform(-p.xpoint[c-1]-25,-p.ypoint[c-1]-25,-25);
							p.gegner2.rotLeft(-Math.PI/8);					
							p.gegner2.transform(p.xpoint[c-1]+25,p.ypoint[c-1]+25,25);
						}
					}
				}
				p=p.next;

			}
			// The grid spans 30×50 = 1500 by 18×50 = 900 units; leaving it costs a life.
			if (xpos<0||xpos>=1500) hit=true;
			if (ypos<0||ypos>=900) hit=true;
			if (xpos2<0||xpos2>=1500) hit2=true;
			if (ypos2<0||ypos2>=900) hit2=true;
			// Winning is checked before lives, so a frame that both clears the last cell and costs
			// the last life shows "You lost!".
			if (treasures==0) {
				ol.la.setText("You won!");
				if (endfirst) {
					endfirst=false;
					running=false;
					ol.zp.hide();
					ol.remove(ol.zp);
					ol.p.show();
				}
			}
			if (hit) {
				lifes--;
				if (lifes<=0) {
					ol.la.setText("You lost!");
					if (endfirst) {
						endfirst=false;
						running=false;
						ol.zp.hide();
						ol.remove(ol.zp);
						ol.p.show();
					}
				}
				else {		
					// Completes any turn still pending on the model, π/8 per remaining drive step,
					// so its facing matches direction before the reset.
					player.transform(-xpos-25,-ypos-25,0);
					player2.transform(-xpos-25,-ypos-25,0);
					player.rotLeft(Math.PI/8*drive);
					player2.rotLeft(Math.PI/8*drive);
					player.transform(xpos+25,ypos+25,0);
					player2.transform(xpos+25,ypos+25,0);
					
					// Returns the model to the start cell by the difference between start and
					// current position.
					player.transform(xstart-xpos,ystart-ypos,0);
					player2.transform(xstart-xpos,ystart-ypos,0);
					
					xpos=xstart;
					ypos=ystart;
					xdrift=0;
					ydrift=0;
					drive=0;
					phase=0;
				}
			}
			// Player 2 is also sent back to the shared start cell xstart, ystart.
			if (hit2) {
				lifes2--;
				if (lifes2<=0) {
					ol.la.setText("You lost!");
					if (endfirst) {
						endfirst=false;
						running=false;
						ol.zp.hide();
						ol.remove(ol.zp);
						ol.p.show();
					}
				}
				else {		
					playerb.transform(-xpos2-25,-ypos2-25,0);
					playerb2.transform(-xpos2-25,-ypos2-25,0);
					playerb.rotLeft(Math.PI/8*drive2);
					playerb2.rotLeft(Math.PI/8*drive2);
					playerb.transform(xpos2+25,ypos2+25,0);
					playerb2.transform(xpos2+25,ypos2+25,0);
					
					playerb.transform(xstart-xpos2,ystart-ypos2,0);
					playerb2.transform(xstart-xpos2,ystart-ypos2,0);
					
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
