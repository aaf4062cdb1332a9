/*
 * Loads a list of actors in order while drawing a progress bar into its own area, then notifies
 * action listeners. Its own rectangle comes from the "Loader" properties at construction; callers
 * add actors, then run it, typically on a separate thread. paint redraws the bar from the shared
 * progress field, so a repaint during loading shows the current fill.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

public class ActorLoader extends Actor implements Runnable {
  Vector actors = new Vector();
  Properties properties;
  public boolean isFinished = false ;
  public ActorLoader(Properties prop) 
  {
	  super (null,"Loader") ;
    properties = prop;
    try {
		load(prop);
	} catch (LoadException ex) {
        ex.printStackTrace();
	}
  }
  public void add(Actor actor) {
    actors.addElement(actor);
  }
  int progress = 0 ;
  protected boolean processLoad(Properties prop,Graphics g) 
  {
	  try 
	  {
		  // preencher barra de progresso com a média percentual
		  g.setColor(Color.decode( prop.getProperty( name + ".fgcolor" , "#808080")));
		  g.drawRect(base.x, base.y, base.width - 1, base.height - 1);
		  // isto imprime uma barra com hashs
		  System.out.print("[");
		  // Bar width is split evenly per actor; with width 200 and 3 actors each load adds 66
		  // pixels. At least one actor must have been added, since the divisor is the list size.
		  int step = base.width / actors.size();
		  progress = 0;
		  for (int i = 0; i < actors.size(); i++) 
		  {
		      
			// load para todos os actores
			((Actor) actors.elementAt(i)).load(prop);
			
			//  popular barra
			progress += step;
			g.fillRect(base.x, base.y, progress, base.height);
		    System.out.print("#");
		  }
		  // Integer division leaves a remainder (198 of 200 above), so the bar is filled to the
		  // full width at the end.
		  progress = base.width ;
		  g.fillRect(base.x, base.y, progress, base.height);
		  System.out.println("]");
		  return true;
	  } 
	  catch (LoadException ex) 
	  {
        ex.printStackTrace();		  
        return false ;
	  }
  }
  public void paint(Graphics g) {
	  g.setColor(Color.decode( properties.getProperty( name + ".fgcolor" , "#808080")));
	  g.drawRect(base.x, base.y, base.width - 1, base.height - 1);
	  g.fillRect(base.x, base.y, progress, base.height);
  }
  // runnable
  public void run () 
  {
	  // isFinished becomes true only when every actor loaded; the first LoadException stops the
	  // remaining loads, but listeners are notified in both cases.
	  isFinished = processLoad( properties , getGraphics() );
	  // dispara um event de final do load
	  postAction() ;
  }
  
  // Multicaster
  ActionListener actionListener = null;
  String actionCommand = "";

  public void addActionListener(ActionListener l) { 
    actionListener = AWTEventMulticaster.add(actionListener, l);
  }
  public void removeActionListener(ActionListener l) {	
    actionListener = AWTEventMulticaster.remove(actionListener, l);
  }

  public void setActionCommand(String cmd)
  {
    actionCommand = cmd;
  }

  public String getActionCommand()
  {
    return actionCommand;
  }

  protected void postAction()
  {
    actionListener.actionPerformed ( new ActionEvent ( this, ActionEvent.ACTION_PERFORMED, actionCommand ) ) ; 
  }
}
