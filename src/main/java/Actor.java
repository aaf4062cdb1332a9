/*
 * Gives a game element a named rectangle read from Properties and a movable position that starts
 * at that rectangle's corner. Subclasses call load first and then add their own state. The edge
 * getters combine the current position with the fixed base size, and getImage loads a classpath
 * image for subclasses.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.StringTokenizer;

public class Actor extends Canvas
{
	 
	/**
	 * Owner whose position subclasses add to their own when drawing; null means coordinates are
	 * absolute.
	 */
	protected Actor parent = null;
  protected String name = "Actor"; // default name, replaced by the constructor argument
  public Actor() 
  {
  }
  public Rectangle base = new Rectangle ();
  public Point position = new Point();
  public Actor(Actor parent, String name)
  {
	this();
	this.parent = parent;
	this.name = name;
  }
  public void load(Properties prop) throws LoadException 
  {
		// Expects four whitespace-separated integers, x y width height, under the key name +
		// ".base"; a missing key yields an all-zero rectangle, and a missing or non-numeric token
		// becomes a LoadException.
		String buf = prop.getProperty(name + ".base" , "0 0 0 0");
	  StringTokenizer lex = new StringTokenizer(buf);
	  try 
	  {
	  	base.x = Integer.parseInt ( lex.nextToken() );
	  	base.y = Integer.parseInt ( lex.nextToken() );
	  	base.width = Integer.parseInt( lex.nextToken() );
	  	base.height = Integer.parseInt( lex.nextToken() );
	  	setBounds(base);
	  } catch(Exception ex) 
	  {
	// isto relança parseExceptions
	  	throw new LoadException(this,ex.getMessage()); 
	  }
	  // Runs only after a successful parse, so position starts at the parsed corner.
	  moveToBase();
  }
  public void moveToBase ()
  {
	  position.x = base.x;
	  position.y = base.y;
  }
  public void paintActor(Graphics graphics) {
	  // no-op for Actor base class
  }
  public int getLeft() {
	  return position.x;
  }
  public int getRight() {
	  // Right and bottom edges use the base size, so moving an actor keeps its size; e.g.
	  // position.x 40 with width 16 gives 56.
	  return position.x + base.width;
  }
  public int getTop() {
	  return position.y;
  }
  public int getBottom()
  {
	  return position.y + base.height;
  }
  public Image getImage(String relPath) throws MalformedURLException, IOException {
   try {
      return Toolkit.getDefaultToolkit().getImage( getClass().getResource(relPath) );
    } catch (Exception e) {
    	// fall back to reading the resource bytes directly
        int buffSize = 2048;
        byte[] buff = new byte[buffSize];
        int readed = 0;
        InputStream in = getClass().getResourceAsStream(relPath);
        int r;
        do {
            r = in.read(buff, readed, buff.length - readed);
            readed += r;
            // When the buffer fills it doubles, keeping the next read's length above zero; 2048
            // bytes grow to 4096, then 8192.
            if (readed == buff.length) {
                byte[] bigger = new byte[buff.length * 2];
                System.arraycopy(buff, 0, bigger, 0, buff.length);
                buff = bigger;
            }
        } while (r >= 0);
        return Toolkit.getDefaultToolkit().createImage(buff);
    }
  }
  static class LoadException extends Exception {
    private final Actor actor ;
    public LoadException(Actor actor, String msg) {
      super("Error loading: " + actor.name + "\n" + msg);
      this.actor = actor;
    }
  }

}
