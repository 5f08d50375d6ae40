/*
 * Runs a two-player, split-screen 3D maze game on a 30 by 18 grid of 50-unit cells read from a
 * level file, where each player steers one pac and also has a camera of their own, shown in a
 * separate engine view. The constructor builds the pac meshes, loads the grid with loadScreen,
 * adds floor, wall and pellet meshes with build, then starts a thread. That thread's run loop
 * takes at most one pending key from process, advances the game with step, and renders both views
 * about every 100 ms. Both pacs share the grid, the treasure count and the list of enemy paths,
 * and each pac has a mesh in both engines, so each view shows both of them.
 */
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;

import javax.swing.JPanel;

/**
 * process stores keys into keycode under the object lock, and the game thread takes them from
 * there; the rest of the game state changes inside run.
 */
class ZoomPac3D2Swing extends JPanel implements Runnable 
{

 private static final long serialVersionUID = -5705138282998632948L;
 Thread t;
 /**
  * World position of the lower corner of the first pac's 50-unit cell; the cell index is this
  * divided by 50, and during a move it changes in steps of 12.5, or 25 under turbo.
  */
 double xpos = 0;  
 double ypos =0; 
 int xdrift = 0;
 int ydrift = 0;
 /**
  * The same position for the second pac.
  */
 double xpos2 = 0;  
 double ypos2 =0; 
 int xdrift2 = 0;
 int ydrift2 = 0;
 String name;
 /**
  * Level grid indexed [column][row]: 0 is a pellet, 1 and 2 are walls, 5 is a turbo pellet and 6
  * is eaten; loadScreen rewrites start (3) and enemy (4) cells to 0.
  */
 int[][] screen;
 /**
  * Pellet or stone mesh of each cell in the left engine, kept so step can remove an eaten pellet;
  * groupscreen2 holds the copies in the right engine.
  */
 Group[][]groupscreen;
 Group[][]groupscreenb;
 /**
  * player and player2 are the first pac's meshes in the left and right engines, and playerb and
  * playerb2 are the second pac's; step moves each pair together.
  */
 Group player;
 Group playerb;
 Group[][]groupscreen2;
 Group[][]groupscreenb2;
 Group player2;
 Group playerb2;
 int width=0; 
 int height=0; 
 int lifes=3;  
 int lifes2=3;
 int points=0;  
 /**
  * Pellets left on the board, shared by both pacs; the game is won when it reaches 0.
  */
 int treasures=0;
 /**
  * Corner of the start cell, where both pacs respawn after losing a life.
  */
 int xstart=0;
 int ystart=0;
 boolean wall=true;
 /**
  * Set once the camera has been tilted past vertical and flipped to the other side; it swaps which
  * of the up and down keys raises the tilt.
  */
 boolean inverse=false;  
 boolean inverse2=false;
 /**
  * When true, the first player's arrow keys steer the pac; otherwise they move its camera.
  */
 boolean moveplayer=true;  
 /**
  * Camera bearing around the pac, in radians. beta is the tilt: it starts at 45 degrees and moves
  * in 2-degree steps, and passing 90 degrees either way resets it to 87 degrees on that side.
  */
 double alpha=0;
 double beta=Math.PI/4.0; 
 boolean moveplayer2=true;
 double alpha2=0;
 double beta2=Math.PI/4.0; 
 /**
  * Point the camera orbits, at height 300; step keeps its x and y equal to the pac's position.
  * cameraposplus is the 300-unit horizontal offset of the viewpoint from it.
  */
 Vektor camerapos;
 Vektor cameraposplus;
 Vektor camerapos2;
 Vektor cameraposplus2;
 /**
  * Linked list of enemy paths, one for each cell coded 4 in the level file.
  */
 PathPath pp;
 Bomb[] bombs=new Bomb[100];
 EngineZoomPac3D2 eng;
 EngineZoomPac3D2 eng2;
 OpenLevelZoomPac3D2Swing ol;
 /**
  * Makes the end-of-game teardown happen only once, even if a win and a loss land in the same
  * tick.
  */
 boolean endfirst=true;
 /**
  * Ends the run loop; it is cleared on a read failure, on ESCAPE and when the game ends.
  */
 boolean running=true;  
 /**
  * Normal and turbo colours of the pac meshes, swapped by change when a turbo pellet is eaten and
  * again when turbo runs out.
  */
 Color pcolor;
 Color pcolor2;
 /**
  * Ticks of turbo left; while positive, a cell takes two 25-unit steps instead of four 12.5-unit
  * ones, and touching an enemy deactivates it.
  */
 int turbo = 0; 
 /**
  * Remaining pi/8 rotation ticks of the current turn, with the sign giving the turn side; four
  * ticks make a quarter turn.
  */
 int drive = 0; 
 /**
  * Heading: 0 is +x, 1 is +y, 2 is -x, 3 is -y.
  */
 int direction = 0; 
 /**
  * Queued turbo, turn and heading; step copies them into the live fields only when the pac is idle
  * on a cell.
  */
 int turbob = 0; 
 int driveb = 0; 
 int directionb = 0; 
 /**
  * Part of the current cell move still to go: 4 at its start and 0 when idle. Starting at 4 makes
  * the first tick begin a +x move without a wall check.
  */
 int phase = 4; 
 int turbo2 = 0; 
 int drive2 = 0; 
 int direction2 = 0; 
 int turbob2 = 0; 
 int driveb2 = 0; 
 int directionb2 = 0; 
 int phase2 = 4;
 /**
  * Last key stored by process and not yet taken by run; 0 means none, and a newer key replaces one
  * that has not been taken.
  */
 int keycode=0;
 
 /**
  * Lays out the two 400 by 400 engine views side by side below a 40-pixel strip, creates the four
  * pac meshes, loads and builds the level, and starts the game thread; build must come after
  * loadScreen because it reads screen.
  */
 public ZoomPac3D2Swing(OpenLevelZoomPac3D2Swing ol,String name) 
 {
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
   screen=new int[30][18];
   groupscreen=new Group[30][18];
   groupscreenb=new Group[30][18];
   groupscreen2=new Group[30][18];
   groupscreenb2=new Group[30][18];
   player=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
   // Turns the mesh a quarter turn about the point (25,25,25), the centre of its cell, by moving
   // that point to the origin, rotating and moving back; step uses the same pattern for every
   // turn.
   player.transform(-25,-25,-25);
   player.rotLeft(Math.PI/2.0);
   player.transform(25,25,25);
   playerb=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
   playerb.transform(-25,-25,-25);
   playerb.rotLeft(Math.PI/2.0);
   playerb.transform(25,25,25);
   player2=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
   player2.transform(-25,-25,-25);
   player2.rotLeft(Math.PI/2.0);
   player2.transform(25,25,25);
   playerb2=ObjectGenerator.getPac(pcolor,Color.darkGray,new Color(254,0,0),Color.blue);
   playerb2.transform(-25,-25,-25);
   playerb2.rotLeft(Math.PI/2.0);
   playerb2.transform(25,25,25);
   loadScreen();
   build();
   t=new Thread(this);
   t.start();
  }
  
  public void setWallOn()
  {
   this.wall=true;
  }
  public void setWallOff()
  {
   this.wall=false;
  }  
  

  
  
  
  /**
   * Reads one byte per cell, column by column, from the file named name. Start and enemy cells
   * become ordinary pellet cells and are counted once, so treasures equals the number of pellet
   * meshes build will create. read returns -1 past the end of the file, and such cells match none
   * of the codes build handles.
   */
  public void loadScreen()
  {
   try(FileInputStream is=new FileInputStream(name))
   {
    for(int i=0;i<30;i++)
    {
     for(int j=0;j<18;j++)
     {
      screen[i][j]=is.read();
      if((screen[i][j]==0)||(screen[i][j]==5))
      {
       treasures++;
      }
      if(screen[i][j]==3)
      {
       // Both pacs start on this cell: their meshes are moved onto it, and each engine gets one
       // mesh of each pac.
       xpos=50*i;
       ypos=50*j;
       xstart=(int)xpos;
       ystart=(int)ypos;
       camerapos=new Vektor(xpos+25.0,ypos+25.0,300.0);
       cameraposplus=new Vektor(-300.0*Math.cos(alpha),-300.0*Math.sin(alpha),0.0);
       player.transform(xpos,ypos,0.0);
       playerb.transform(xpos,ypos,0.0);
       eng.add(player);
       eng.add(playerb);
       xpos2=50*i;
       ypos2=50*j;
       camerapos2=new Vektor(xpos2+25.0,ypos2+25.0,300.0);
       cameraposplus2=new Vektor(-300.0*Math.cos(alpha2),-300.0*Math.sin(alpha2),0.0);
       player2.transform(xpos2,ypos2,0.0);
       playerb2.transform(xpos2,ypos2,0.0);
       eng2.add(player2);
       eng2.add(playerb2);
       treasures++;
       // Rewritten to 0 after the count above, so the start cell holds a pellet and the code-4
       // test below cannot match.
       screen[i][j]=0;
      }  
      if(screen[i][j]==4)
      {
       treasures++;
       screen[i][j]=0; 
       Path pt=new Path(eng,eng2,screen,i,j);
       pp.add(pt);
      }
     }              
    }  
   }
   catch(Exception e)
   {
    // With running cleared, the game thread's loop exits before its first tick.
    running=false;
    ol.la.setText("Cannot read "+name);
   }  

  }
 
 
 
  
  /**
   * Game loop: each tick takes one queued key and advances the game with step. Then, for each
   * view, it moves the world so the viewpoint sits at the origin, rotates it to the camera bearing
   * and tilt, renders, and sleeps 100 ms before applying the inverse operations in reverse order.
   * The inverse puts the meshes back in world coordinates, which step relies on; without it, the
   * camera transforms would pile up in the meshes.
   */
  public void run()
  {
   int r=0;
   while(running)
   {
    int k;
    // Reads and clears the key under the same lock as process, so a key stored between the read
    // and the clear is not lost.
    synchronized(this)
    {
     k=keycode;
     keycode=0;
    }
    if(k!=0)
    {
     process2(k);
    }
    step();
    // Requests a garbage collection every 100 ticks.
    if(r>=100)
    {
     r=0;
     System.gc();
    }
    r++;
    // The viewpoint sits 300 units from camerapos along bearing alpha, at camerapos's height; for
    // alpha 0 and a pac at (100,200), it is (400,200,300).
    cameraposplus.x=300*Math.cos(alpha);  
    cameraposplus.y=300*Math.sin(alpha);
    double rvx=camerapos.x+cameraposplus.x;  
    double rvy=camerapos.y+cameraposplus.y;
    double rvz=camerapos.z+cameraposplus.z;
    double a=alpha;
    double b=beta;
    setWallOn();
    eng.transform(-rvx,-rvy,-rvz);
    // alpha plus pi is the bearing from the viewpoint back to the pac, kept at most 2 pi.
    a+=Math.PI;
    if(a>2.0*Math.PI)a-=2.0*Math.PI;
    eng.rotLeft(-a);
    eng.rotUp(b);
    eng.setOn();
    
    cameraposplus2.x=300*Math.cos(alpha2);  
    cameraposplus2.y=300*Math.sin(alpha2);
    double rvx2=camerapos2.x+cameraposplus2.x;  
    double rvy2=camerapos2.y+cameraposplus2.y;
    double rvz2=camerapos2.z+cameraposplus2.z;
    double a2=alpha2;
    double b2=beta2;
    eng2.transform(-rvx2,-rvy2,-rvz2);
    a2+=Math.PI;
    if(a2>2.0*Math.PI)a2-=2.0*Math.PI;
    eng2.rotLeft(-a2);
    eng2.rotUp(b2);
    eng2.setOn();
    eng2.move();
    eng.move();
    eng2.repaint();
    eng.repaint();     
    try
    {
     Thread.sleep(100);
    }
    catch(Exception e)
    {
    }
    // Undoes the view calls above in exact reverse order.
    eng.setOff();
    eng.rotUp(-b);
    eng.rotLeft(a);
    eng.transform(rvx,rvy,rvz);
    eng2.setOff();
    eng2.rotUp(-b2);
    eng2.rotLeft(a2);
    eng2.transform(rvx2,rvy2,rvz2);
    setWallOff();
   }
  }
  
  public static void main(String[] args) 
  {
   new OpenLevelZoomPac3D2Swing();
  }
  
  /**
   * Only the latest key stored before the next tick is handled.
   */
  public synchronized void process(int key)
  {
   keycode=key;  
  }
  
  /**
   * Handles one key. The arrows, DELETE and ESCAPE belong to the first player; X, S, C, Y and A
   * belong to the second. In steering mode a side key queues a turn through keyPressed; in camera
   * mode the keys change bearing or tilt by pi/90, which is 2 degrees.
   */
  public void process2(int key)
  {
    if(key==KeyEvent.VK_DOWN)
    {
     if(this.moveplayer)
     {                         
      keyPressed(-4);
     }
     else 
     {                             
      // Tilting past 90 degrees carries on over the top: the tilt resets to 87 degrees, the
      // bearing turns half a circle and inverse flips, so later DOWN presses lower the tilt
      // instead. For example, from 45 degrees the 23rd press gives 91, which becomes 87 with
      // inverse set.
      if(!this.inverse)
      {
       this.beta+=Math.PI/90.0; 
       if(this.beta>Math.PI/2.0)
       {
        this.beta=Math.PI/2.0-30.0*Math.PI/1800.0; 
        this.alpha+=Math.PI;
        if(this.alpha>2.0*Math.PI)
        {
         this.alpha-=2.0*Math.PI;
        }
        this.inverse=true; 
        eng.setInverseOn();
       }
      }
      else
      {
       this.beta-=Math.PI/90.0;  
       if(this.beta<-Math.PI/2.0)
       {
        this.beta=-Math.PI/2.0+30.0*Math.PI/1800.0; 
        this.alpha+=Math.PI;
        if(this.alpha>2.0*Math.PI)
        {
         this.alpha-=2.0*Math.PI;
        }  
        this.inverse=false;           
        eng.setInverseOff();
       }           
      }  
     }
    }
    if(key==KeyEvent.VK_UP)
    {
     if(this.moveplayer)
     {                         
      keyPressed(-3);
     }
     else 
     {                             
      // UP mirrors DOWN: it raises the tilt while inverse is set and lowers it otherwise, with the
      // same flip at plus or minus 90 degrees.
      if(this.inverse) 
      {
       this.beta+=Math.PI/90.0; 
       if(this.beta>Math.PI/2.0)
       {
        this.beta=Math.PI/2.0-30.0*Math.PI/1800.0; 
        this.alpha+=Math.PI;
        if(this.alpha>2.0*Math.PI)
        {
         this.alpha-=2.0*Math.PI;
        }
        this.inverse=false; 
        eng.setInverseOff();
       }
      }
      else
      {
       this.beta-=Math.PI/90.0;  
       if(this.beta<-Math.PI/2.0)
       {
        this.beta=-Math.PI/2.0+30.0*Math.PI/1800.0; 
        this.alpha+=Math.PI;
        if(this.alpha>2.0*Math.PI)
        {
         this.alpha-=2.0*Math.PI;
        }
        this.inverse=true;           
        eng.setInverseOn();
       }
      }  
     }
    }
    if(key==KeyEvent.VK_RIGHT)
    {
     if(this.moveplayer)
     {                         
      keyPressed(-1);
     }
     else 
     {                             
      // Bearing drops by 2 degrees, and a value below 0 is wrapped up by 2 pi.
      this.alpha-=Math.PI/90.0; 
      if(this.alpha<0.0)this.alpha+=2.0* Math.PI;
     }  
    }
    if(key==KeyEvent.VK_LEFT)
    {
     if(this.moveplayer)
     {                         
      keyPressed(-2);
     }
     else 
     {                             
      this.alpha+=Math.PI/90.0; 
      if(this.alpha>2.0*Math.PI)this.alpha-=2.0* Math.PI;
     }  
    }
    // Switches the first player's arrows between steering the pac and moving its camera.
    if(key==KeyEvent.VK_DELETE)
    {
     if(this.moveplayer)
     {                     
      this.moveplayer=false; 
     }
     else 
     {                             
      this.moveplayer=true;   
     } 
    }  
    // Stops the loop and runs the same teardown as at the end of the game.
    if(key==KeyEvent.VK_ESCAPE)
    {
     this.running=false;
     ol.la.setText("You used user exit!");
     ol.zp.setVisible(false);
     ol.remove(ol.zp);
     ol.p.setVisible(true);
    }       
    if(key==KeyEvent.VK_ENTER)
    {
     if(moveplayer)
     {   
     }
    }  
     
     
    // The second player's keys mirror the first's: X acts as DOWN, S as UP, C as RIGHT, Y as LEFT
    // and A as DELETE, on alpha2, beta2, inverse2 and eng2.
    if(key==KeyEvent.VK_X)
    {
     if(this.moveplayer2)
     {                         
      keyPressed(-4);
     }
     else 
     {                             
      if(!this.inverse2)
      {
       this.beta2+=Math.PI/90.0; 
       if(this.beta2>Math.PI/2.0)
       {
        this.beta2=Math.PI/2.0-30.0*Math.PI/1800.0; 
        this.alpha2+=Math.PI;
        if(this.alpha2>2.0*Math.PI)
        {
         this.alpha2-=2.0*Math.PI;
        }
        this.inverse2=true; 
        eng2.setInverseOn();
       }
      }
      else
      {
       this.beta2-=Math.PI/90.0;  
       if(this.beta2<-Math.PI/2.0)
       {
        this.beta2=-Math.PI/2.0+30.0*Math.PI/1800.0; 
        this.alpha2+=Math.PI;
        if(this.alpha2>2.0*Math.PI)
        {
         this.alpha2-=2.0*Math.PI;
        }  
        this.inverse2=false;           
        eng2.setInverseOff();
       }           
      }  
     }
    }
    if(key==KeyEvent.VK_S)
    {
     if(this.moveplayer2)
     {                         
      keyPressed(-3);
     }
     else 
     {                             
      if(this.inverse2) 
      {
       this.beta2+=Math.PI/90.0; 
       if(this.beta2>Math.PI/2.0)
       {
        this.beta2=Math.PI/2.0-30.0*Math.PI/1800.0; 
        this.alpha2+=Math.PI;
        if(this.alpha2>2.0*Math.PI)
        {
         this.alpha2-=2.0*Math.PI;
        }
        this.inverse2=false; 
        eng2.setInverseOff();
       }
      }
      else
      {
       this.beta2-=Math.PI/90.0;  
       if(this.beta2<-Math.PI/2.0)
       {
        this.beta2=-Math.PI/2.0+30.0*Math.PI/1800.0; 
        this.alpha2+=Math.PI;
        if(this.alpha2>2.0*Math.PI)
        {
         this.alpha2-=2.0*Math.PI;
        }
        this.inverse2=true;           
        eng2.setInverseOn();
       }
      }  
     }
    }
    if(key==KeyEvent.VK_C)
    {
     if(this.moveplayer2)
     {                         
      keyPressed(-5);
     }
     else 
     {                             
      this.alpha2-=Math.PI/90.0; 
      if(this.alpha2<0.0)this.alpha2+=2.0* Math.PI;
     }  
    }
    if(key==KeyEvent.VK_Y)
    {
     if(this.moveplayer2)
     {                         
      keyPressed(-6);
     }
     else 
     {                             
      this.alpha2+=Math.PI/90.0; 
      if(this.alpha2>2.0*Math.PI)this.alpha2-=2.0* Math.PI;
     }  
    }
    if(key==KeyEvent.VK_A)
    {
     if(this.moveplayer2)
     {                     
      this.moveplayer2=false; 
     }
     else 
     {                             
      this.moveplayer2=true;   
     } 
    }  
    
  }                    
  
  
 /**
  * Queues a quarter turn for a pac: -1 and -2 are for the first pac, -5 and -6 for the second, and
  * other codes change nothing. The new heading is the current one plus or minus 1 modulo 4, and
  * the queued drive is plus or minus 4 ticks; for example, heading 3 with -1 gives heading 0 and
  * drive 4. A later call before the pac is idle replaces the queued turn.
  */
 public void keyPressed(int key) 
 {
    if(key==-1) 
    {
     driveb = 4;	
     directionb = direction + 1;
     if(directionb > 3) 
     {
      directionb = 0;
     }	
    }

    if(key==-2) 
    {
     driveb = -4;	
     directionb = direction - 1;
     if(directionb < 0) 
     {
      directionb = 3;
     }	
    }
    if(key==-5) 
    {
     driveb2 = 4;	
     directionb2 = direction2 + 1;
     if(directionb2 > 3) 
     {
      directionb2 = 0;
     }	
    }

    if(key==-6) 
    {
     driveb2 = -4;	
     directionb2 = direction2 - 1;
     if(directionb2 < 0) 
     {
      directionb2 = 3;
     }	
    }
 }            
 
 /**
  * Adds a floor tile plus the cell's pellet, turbo pellet or stone to both engines for every cell
  * coded 0, 1, 2 or 5, each at the cell's corner; cells with other codes get no mesh. Pellet
  * meshes are kept in groupscreen and groupscreen2 so step can remove them.
  */
 public void build()
 {
  for(int i=0;i<30;i++)
  {
   for(int j=0;j<18;j++)
   {
    if( (i>=0) && (j>=0) && (i<30) && (j<18) )
    {
     if(screen[i][j]==0)
     {
      Group boden=ObjectGenerator.getBoden();
      boden.transform(i*50,j*50,0.0);
      eng.add(boden);
      groupscreen[i][j]=ObjectGenerator.getKugel1();
      groupscreen[i][j].transform(i*50,j*50,0.0);
      eng.add(groupscreen[i][j]);
      Group boden2=ObjectGenerator.getBoden();
      boden2.transform(i*50,j*50,0.0);
      eng2.add(boden2);
      groupscreen2[i][j]=ObjectGenerator.getKugel1();
      groupscreen2[i][j].transform(i*50,j*50,0.0);
      eng2.add(groupscreen2[i][j]);
     }
     if(screen[i][j]==1)
     {
      groupscreen[i][j]=ObjectGenerator.getSoftStone();
      groupscreen[i][j].transform(i*50,j*50,0.0);  
      Group boden=ObjectGenerator.getBoden();
      boden.transform(i*50,j*50,0.0);
      eng.add(groupscreen[i][j]);
      eng.add(boden);
      groupscreen2[i][j]=ObjectGenerator.getSoftStone();
      groupscreen2[i][j].transform(i*50,j*50,0.0);  
      Group boden2=ObjectGenerator.getBoden();
      boden2.transform(i*50,j*50,0.0);
      eng2.add(groupscreen2[i][j]);
      eng2.add(boden2);
     }
     if(screen[i][j]==2)
     {
      groupscreen[i][j]=ObjectGenerator.getHardStone();
      groupscreen[i][j].transform(i*50,j*50,0.0);  
      Group boden=ObjectGenerator.getBoden();
      boden.transform(i*50,j*50,0.0);
      eng.add(groupscreen[i][j]);
      eng.add(boden);
      groupscreen2[i][j]=ObjectGenerator.getHardStone();
      groupscreen2[i][j].transform(i*50,j*50,0.0);  
      Group boden2=ObjectGenerator.getBoden();
      boden2.transform(i*50,j*50,0.0);
      eng2.add(groupscreen2[i][j]);
      eng2.add(boden2);
     }
     if(screen[i][j]==5)
     {
      Group boden=ObjectGenerator.getBoden();
      boden.transform(i*50,j*50,0.0);
      eng.add(boden);
      groupscreen[i][j]=ObjectGenerator.getKugel2();
      groupscreen[i][j].transform(i*50,j*50,0.0);
      eng.add(groupscreen[i][j]);
      Group boden2=ObjectGenerator.getBoden();
      boden2.transform(i*50,j*50,0.0);
      eng2.add(boden2);
      groupscreen2[i][j]=ObjectGenerator.getKugel2();
      groupscreen2[i][j].transform(i*50,j*50,0.0);
      eng2.add(groupscreen2[i][j]);
     }
    }    
   }
  }
 }
 
  /**
   * Advances one tick: it moves the first pac and handles its pickups, does the same for the
   * second pac, moves the enemies and checks contact, then checks the board edges, a win and lost
   * lives. A pac is idle when drive and phase are both 0, and only then does it take a queued turn
   * or start the next cell move. As a result, turns and moves never overlap, and idle positions
   * stay multiples of 50.
   */
  public void step() 
  { 
    int hit;
    int hit2;
    int x,y; 
    if(drive == 0 && phase == 0) 
    {
     // A queued turn comes first; the heading changes at once, while the mesh turns over the next
     // four ticks.
     if(driveb != 0) 
     {
      drive = driveb;
      direction = directionb;
      driveb = 0;
     }
     else 
     {
      hit = 0;
      // Otherwise it looks at the neighbour in the heading: a wall cell (1 or 2) blocks the move
      // and leaves phase at 0, so the check repeats next tick. At the grid edge nothing is
      // checked, and the pac walks off, which the range test at the end counts as a hit.
      x = ((int)xpos)/50;
      y = ((int)ypos)/50;
      if((x < 0) || (x >= 30) || (y < 0) || (y >= 18)) 
      {
      }
      else 
      {
       if((direction == 0) &&(x < 29)) 
       {
        if((screen[x+1][y] == 1) || (screen[x+1][y] == 2)) 
        {
         hit = 1;
        }
       }
       if((direction == 1) &&(y < 17)) 
       {
        if((screen[x][y+1] == 1) || (screen[x][y+1] == 2)) 
        {
         hit = 1;
        }
       }
       if((direction == 2) &&(x >= 1)) 
       {
        if((screen[x-1][y] == 1) || (screen[x-1][y] == 2)) 
        {
         hit = 1;
        }
       }
       if((direction == 3) &&(y >= 1)) 
       {
        if((screen[x][y-1] == 1) ||(screen[x][y-1] == 2)) 
        {
         hit = 1;
        }
       }
      }
      // Queued turbo starts only at the start of a cell move, which keeps phase even while turbo
      // is on.
      if(turbob > 0) 
      {
       turbo = turbob; 
       turbob = 0;
      }
      phase = 4;
      if(hit != 0) phase = 0;
     }
    } 
    if(drive > 0) 
    {
     // Turns the first pac's meshes by pi/8 about the centre of its cell.
     player.transform(-xpos-25.0,-ypos-25.0,-25.0);
     player.rotLeft(Math.PI/8.0);
     player.transform(xpos+25.0,ypos+25.0,25.0);  
     player2.transform(-xpos-25.0,-ypos-25.0,-25.0);
     player2.rotLeft(Math.PI/8.0);
     player2.transform(xpos+25.0,ypos+25.0,25.0);  
     drive--;
    }
    if(drive < 0) 
    {
     player.transform(-xpos-25.0,-ypos-25.0,-25.0);
     player.rotLeft(-Math.PI/8.0);
     player.transform(xpos+25.0,ypos+25.0,25.0);
     player2.transform(-xpos-25.0,-ypos-25.0,-25.0);
     player2.rotLeft(-Math.PI/8.0);
     player2.transform(xpos+25.0,ypos+25.0,25.0);
     drive++;
    }
    // Normal speed: four ticks of 12.5 units cover one cell, and both branches of the inner test
    // step the same way.
    if((phase > 0) && (turbo == 0)) 
    {
     phase--;  
     if(phase > 0) 
     {
      if(direction == 0) 
      {
       player.transform(12.5,0.0,0.0);
       player2.transform(12.5,0.0,0.0);
       xpos += 12.5;
      }	
      if(direction == 1) 
      {
       player.transform(0.0,12.5,0.0);
       player2.transform(0.0,12.5,0.0);
       ypos += 12.5;
      }	
      if(direction == 2) 
      {
       player.transform(-12.5,0.0,0.0);
       player2.transform(-12.5,0.0,0.0);
       xpos -= 12.5;
      }	
      if(direction == 3) 
      {
       player.transform(0.0,-12.5,0.0);
       player2.transform(0.0,-12.5,0.0);
       ypos -= 12.5;
      }	
     }
     else 
     {
     if(direction == 0) 
     {
      player.transform(12.5,0.0,0.0);
      player2.transform(12.5,0.0,0.0);
      xpos += 12.5;
     }	
     if(direction == 1) 
     {
      player.transform(0.0,12.5,0.0);
      player2.transform(0.0,12.5,0.0);
      ypos += 12.5;
     }	
     if(direction == 2) 
     {
      player.transform(-12.5,0.0,0.0);
      player2.transform(-12.5,0.0,0.0);
      xpos -= 12.5;
     }	
     if(direction == 3) 
     {
      player.transform(0.0,-12.5,0.0);
      player2.transform(0.0,-12.5,0.0);
      ypos -= 12.5;
     }	
    }
   }
   // Turbo: phase goes from 4 to 2 to 0, moving 25 units each time. If turbo ends after the first
   // half, the normal branch finishes with two 12.5-unit steps, still 50 in total.
   if((phase > 0) && (turbo > 0)) 
   { 
    phase -= 2;  
    if(direction == 0) 
    {
     player.transform(25.0,0.0,0.0);
     player2.transform(25.0,0.0,0.0);
     xpos += 25.0;
    }	
    if(direction == 1) 
    {
     player.transform(0.0,25.0,0.0);
     player2.transform(0.0,25.0,0.0);
     ypos += 25.0;
    }	
    if(direction == 2) 
    {
     player.transform(-25.0,0.0,0.0);
     player2.transform(-25.0,0.0,0.0);
     xpos -= 25.0;
    }	
    if(direction == 3) 
    {
     player.transform(0.0,-25.0,0.0);
     player2.transform(0.0,-25.0,0.0);
     ypos -= 25.0;
    }
   }
   camerapos.x=xpos;
   camerapos.y=ypos;
   if(turbo > 0) 
   {
    // On the last turbo tick the colours swap back.
    if(turbo == 1) 
    {
     player.change(pcolor2,pcolor);
     player2.change(pcolor2,pcolor);
    }
    turbo--;
   }
   // From here on, hit means a lost life, not a blocked move.
   hit = 0;
   // Pickup test on the cell holding the pac's corner. Moving +x from 50, cell 2 is reached only
   // at 100, but moving -x from 100, the pac is in cell 1 after its first 12.5 step. The cast and
   // the division truncate toward zero, so positions above -50 and below 0 map to cell 0.
   x = ((int)xpos)/50; 
   y = ((int)ypos)/50;
   if((x < 0) || (x >= 30) || (y < 0) || (y >= 18)) 
   {
   }
   else 
   {
    if(screen[x][y] == 0) 
    {
     // Marking the cell 6 makes the pellet count only once, and the turbo test below cannot then
     // match.
     screen[x][y] = 6; 
     treasures--;
     eng.remove(groupscreen[x][y]);
     eng2.remove(groupscreen2[x][y]);
    }
    if(screen[x][y] == 5) 
    {
     screen[x][y] = 6; 
     treasures--;
     // Turbo pellet: 160 turbo ticks are queued and begin with the pac's next cell move, while the
     // colour changes now.
     turbob = 160;
     player.change(pcolor,pcolor2);
     player2.change(pcolor,pcolor2);
     eng.remove(groupscreen[x][y]);
     eng2.remove(groupscreen2[x][y]);
    }
   }
   
   
   // Second pac: the same logic on xpos2, ypos2, the fields ending in 2 and playerb/playerb2,
   // eating from the same grid and treasure count.
   if(drive2 == 0 && phase2 == 0) 
   {
    if(driveb2 != 0) 
    {
     drive2 = driveb2;
     direction2 = directionb2;
     driveb2 = 0;
    }
    else 
    {
     hit2=0;
     x=((int)xpos2)/50;
     y=((int)ypos2)/50;
     if((x < 0) || (x >= 30) || (y < 0) || (y >= 18) ) 
     {
     }
     else 
     {
      if( (direction2 == 0) && (x < 29) ) 
      {
       if( (screen[x+1][y] == 1)
        || (screen[x+1][y] == 2)) 
       {
        hit2 = 1;
       }
      }
      if( (direction2 == 1) && (y < 17) ) 
      {
       if( (screen[x][y+1] == 1)
        || (screen[x][y+1] == 2)) 
       {
        hit2 = 1;
       }
      }
      if( (direction2 == 2) && (x >= 1) ) 
      {
       if( (screen[x-1][y] == 1)
        ||(screen[x-1][y] == 2) ) 
       {
        hit2 = 1;
       }
      }
      if( (direction2 == 3) && (y >= 1) ) 
      {
       if( (screen[x][y-1] == 1)
        ||(screen[x][y-1] == 2) ) 
       {
        hit2 = 1;
       }
      }
     }
     if(turbob2 > 0) 
     {
      turbo2 = turbob2; 
      turbob2 = 0;
     }
     phase2 = 4;
     if(hit2 != 0) phase2 = 0;
    }
   } 
   if(drive2 > 0) 
   {
    playerb.transform(-xpos2-25,-ypos2-25,-25);
    playerb.rotLeft(Math.PI/8.0);
    playerb.transform(xpos2+25,ypos2+25,25);  
    playerb2.transform(-xpos2-25,-ypos2-25,-25);
    playerb2.rotLeft(Math.PI/8.0);
    playerb2.transform(xpos2+25,ypos2+25,25);  
    drive2--;
   }
   if(drive2 < 0) 
   {
    playerb.transform(-xpos2-25,-ypos2-25,-25);
    playerb.rotLeft(-Math.PI/8.0);
    playerb.transform(xpos2+25,ypos2+25,25);
    playerb2.transform(-xpos2-25,-ypos2-25,-25);
    playerb2.rotLeft(-Math.PI/8.0);
    playerb2.transform(xpos2+25,ypos2+25,25);
    drive2++;
   }
   if( (phase2 > 0) && (turbo2 == 0) ) 
   {
    phase2--;  
    if(phase2 > 0) 
    {
     if(direction2 == 0) 
     {
      playerb.transform(12.5,0,0);
      playerb2.transform(12.5,0,0);
      xpos2 += 12.5;
     }	
     if(direction2 == 1) 
     {
      playerb.transform(0,12.5,0);
      playerb2.transform(0,12.5,0);
      ypos2 += 12.5;
     }	
     if(direction2 == 2) 
     {
      playerb.transform(-12.5,0,0);
      playerb2.transform(-12.5,0,0);
      xpos2 -= 12.5;
     }	
     if(direction2 == 3) 
     {
      playerb.transform(0,-12.5,0);
      playerb2.transform(0,-12.5,0);
      ypos2 -= 12.5;
     }	
    }
    else 
    {
    if(direction2 == 0) 
    {
     playerb.transform(12.5,0,0);
     playerb2.transform(12.5,0,0);
     xpos2 += 12.5;
    }	
    if(direction2 == 1) 
    {
     playerb.transform(0,12.5,0);
     playerb2.transform(0,12.5,0);
     ypos2 += 12.5;
    }	
    if(direction2 == 2) 
    {
     playerb.transform(-12.5,0,0);
     playerb2.transform(-12.5,0,0);
     xpos2 -= 12.5;
    }	
    if(direction2 == 3) 
    {
     playerb.transform(0,-12.5,0);
     playerb2.transform(0,-12.5,0);
     ypos2 -= 12.5;
    }	
   }
  }
  if( (phase2 > 0) && (turbo2 > 0) ) 
  {
   phase2 -= 2;  
   if(direction2 == 0) 
   {
    playerb.transform(25,0,0);
    playerb2.transform(25,0,0);
    xpos2 += 25;
   }	
   if(direction2 == 1) 
   {
    playerb.transform(0,25,0);
    playerb2.transform(0,25,0);
    ypos2 += 25;
   }	
   if(direction2 == 2) 
   {
    playerb.transform(-25,0,0);
    playerb2.transform(-25,0,0);
    xpos2 -= 25;
   }	
   if(direction2 == 3) 
   {
    playerb.transform(0,-25,0);
    playerb2.transform(0,-25,0);
    ypos2 -= 25;
   }
  }
  camerapos2.x = xpos2;
  camerapos2.y = ypos2;
  if(turbo2 > 0) 
  {
   if(turbo2 == 1) 
   {
    playerb.change(pcolor2,pcolor);
    playerb2.change(pcolor2,pcolor);
   }
   turbo2--;
  }
  hit2=0;
  x=((int)xpos2)/50; 
  y=((int)ypos2)/50;
  if((x < 0) || (x >= 30) || (y < 0) || (y >= 18)) 
  {
  }
  else 
  {
   if(screen[x][y] == 0) 
   {
    screen[x][y] = 6; 
    treasures--;
    eng.remove(groupscreen[x][y]);
    eng2.remove(groupscreen2[x][y]);
   }
   if(screen[x][y] == 5) 
   {
    screen[x][y] = 6; 
    treasures--;
    turbob2 = 160;
    playerb.change(pcolor,pcolor2);
    playerb2.change(pcolor,pcolor2);
    eng.remove(groupscreen[x][y]);
    eng2.remove(groupscreen2[x][y]);
   }
  }
  // Enemies: cur indexes the waypoint the enemy is stepping onto, and drive[cur-1] holds the turn
  // ticks still to spend at the previous waypoint; indexing cur-1 needs cur to be at least 1.
  Path pt=pp.start;
  while(pt!=null)
  {
   if(pt.active || pt.first)
   {
    // A deactivated enemy's meshes are removed from both engines once, with first as the flag.
    if((!pt.active) && pt.first)
    {
     pt.first=false;
     eng.remove(pt.gegner);
     eng2.remove(pt.gegner2);
    }
    if(pt.active)
    {
     int nn=pt.xpoint.length;
     int c=pt.cur;
     // Past the last waypoint, the enemy spends the tick on newpath, without moving or contact
     // checks.
     if(c>=nn)
     {
      pt.newpath();
      pt.cur++; 
     }
     else
     {
      int ppx=pt.xpoint[c]/50;
      int ppy=pt.ypoint[c]/50;
      double pdis;
      // Distance from a pac's corner to the enemy's target waypoint; under 40 counts as contact,
      // so 37.5 apart in one axis touches but a full cell of 50 does not. With turbo the enemy is
      // deactivated; otherwise the pac loses a life.
      pdis=Math.sqrt( (xpos-pt.xpoint[c])*(xpos-pt.xpoint[c]) 
             + (ypos-pt.ypoint[c])*(ypos-pt.ypoint[c]) );
      if(pdis<40.0)
      {
       if(turbo>0)
       {
        pt.active=false;
       }
       else
       {
        hit=1;
       }
      }
      double pdis2;
      pdis2=Math.sqrt( (xpos2-pt.xpoint[c])*(xpos2-pt.xpoint[c]) 
             + (ypos2-pt.ypoint[c])*(ypos2-pt.ypoint[c]) );
      if(pdis2<40.0)
      {
       if(turbo2>0)
       {
        pt.active=false;
       }
       else
       {
        hit2=1;
       }
      }
      // With no turn ticks left, the enemy moves by the difference between the two waypoints and
      // cur advances; otherwise it turns pi/8 about the previous waypoint's cell centre and uses
      // up one turn tick.
      if(pt.drive[c-1]==0)
      {
       pt.cur++;
       pt.gegner.transform(pt.xpoint[c]-pt.xpoint[c-1],pt.ypoint[c]-pt.ypoint[c-1],0.0);
       pt.gegner2.transform(pt.xpoint[c]-pt.xpoint[c-1],pt.ypoint[c]-pt.ypoint[c-1],0.0);
      }
      else
      if(pt.drive[c-1]>0)
      {
       pt.drive[c-1]=pt.drive[c-1]-1;
       pt.gegner.transform(-pt.xpoint[c-1]-25,-pt.ypoint[c-1]-25,-25.0);
       pt.gegner.rotLeft(Math.PI/8.0);
       pt.gegner.transform(pt.xpoint[c-1]+25,pt.ypoint[c-1]+25,25.0);
       pt.gegner2.transform(-pt.xpoint[c-1]-25,-pt.ypoint[c-1]-25,-25.0);
       pt.gegner2.rotLeft(Math.PI/8.0);
       pt.gegner2.transform(pt.xpoint[c-1]+25,pt.ypoint[c-1]+25,25.0);
      }
      else
      if(pt.drive[c-1]<0)
      {
       pt.drive[c-1]=pt.drive[c-1]+1;
       pt.gegner.transform(-pt.xpoint[c-1]-25,-pt.ypoint[c-1]-25,-25.0);
       pt.gegner.rotLeft(-Math.PI/8.0);
       pt.gegner.transform(pt.xpoint[c-1]+25,pt.ypoint[c-1]+25,25.0);
       pt.gegner2.transform(-pt.xpoint[c-1]-25,-pt.ypoint[c-1]-25,-25.0);
       pt.gegner2.rotLeft(-Math.PI/8.0);
       pt.gegner2.transform(pt.xpoint[c-1]+25,pt.ypoint[c-1]+25,25.0);
      }
     }
    }
   }
   pt=pt.next;  
  }
  
  
  
  // The board spans 30 times 50 = 1500 by 18 times 50 = 900 units; a pac outside it loses a life.
  if( (xpos<0) || (xpos>=1500) )
  {
   hit=1;
  }
  if( (ypos<0) || (ypos>=900) )
  {
   hit=1;
  }
  if( (xpos2<0) || (xpos2>=1500) )
  {
   hit2=1;
  }
  if( (ypos2<0) || (ypos2>=900) )
  {
   hit2=1;
  }
  if(treasures==0)
  {
   ol.la.setText("You won!");
   // The label is set even when the teardown has already run, and the loss tests come after this
   // one, so a loss in the same tick leaves "You lost!" shown.
   if(endfirst)
   {
    endfirst=false;
    running=false;
    ol.zp.setVisible(false);
    ol.remove(ol.zp);
    ol.p.setVisible(true);
   }
  }
  if(hit != 0) 
  {
   // One life is lost per tick, even if both an enemy and the edge caused a hit.
   lifes--;
   if(lifes<=0)
   {
    ol.la.setText("You lost!");
    if(endfirst)
    {
     endfirst=false;
     running=false;
     ol.zp.setVisible(false);
     ol.remove(ol.zp);
     ol.p.setVisible(true);
    }
   }
   else
   {
    // Respawn: the rotation left in drive is applied at once so the mesh heading matches
    // direction, then the meshes and the position move to the start cell and movement is cleared;
    // turbo is kept.
    player.transform(-xpos-25.0,-ypos-25.0,0.0);
    player2.transform(-xpos-25.0,-ypos-25.0,0.0);
    player.rotLeft(Math.PI/8.0*drive);
    player2.rotLeft(Math.PI/8.0*drive);
    player.transform(xpos+25.0,ypos+25.0,0.0);
    player2.transform(xpos+25.0,ypos+25.0,0.0);
    player.transform(xstart-xpos,ystart-ypos,0.0);
    player2.transform(xstart-xpos,ystart-ypos,0.0);
    xpos=xstart;
    ypos=ystart;
    xdrift=0;
    ydrift=0;
    drive=0;
    phase=0;
   }  
  }
  // The second pac is handled the same way and respawns on the same start cell.
  if(hit2 != 0) 
  {
   lifes2--;
   if(lifes2<=0)
   {
    ol.la.setText("You lost!");
    if(endfirst)
    {
     endfirst=false;
     running=false;
     ol.zp.setVisible(false);
     ol.remove(ol.zp);
     ol.p.setVisible(true);
    }
   }
   else
   {
    playerb.transform(-xpos2-25.0,-ypos2-25.0,0.0);
    playerb2.transform(-xpos2-25.0,-ypos2-25.0,0.0);
    playerb.rotLeft(Math.PI/8.0*drive2);
    playerb2.rotLeft(Math.PI/8.0*drive2);
    playerb.transform(xpos2+25.0,ypos2+25.0,0.0);
    playerb2.transform(xpos2+25.0,ypos2+25.0,0.0);
    playerb.transform(xstart-xpos2,ystart-ypos2,0.0);
    playerb2.transform(xstart-xpos2,ystart-ypos2,0.0);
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
