/*
 * Adds an image to an actor: load reads the rectangle, then fetches the file named by name +
 * ".image" and blocks until it is fully loaded, turning any failure into a LoadException.
 * paintActor draws it at the position offset by the parent's.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.util.Properties;

public class Estate extends Actor {
  public Estate(Actor parent, String name) {
    super(parent, name);
  }
  Image image;
  public void load(Properties prop) throws LoadException {
    super.load(prop);
    try {
      String imgsrc  = prop.getProperty( name + ".image", "o.gif");
        MediaTracker tracker = new MediaTracker(this);
        image = getImage(imgsrc);
        tracker.addImage(image, 0);
        // Blocking here means later paint calls see complete pixel data rather than a partly
        // decoded image.
        tracker.waitForAll();
        if(tracker.isErrorAny()) throw new Exception("MediaTracker error loading");
        } catch(Exception ex) { throw new LoadException(this,ex.getMessage()); }
  }
  
  public void paint(Graphics g) {
  	g.drawImage(image,0,0,this);
  }
  public void paintActor(Graphics g) {
    Point ref = new Point(position); 
    if (parent != null) {
        ref.translate(parent.position.x,parent.position.y);
    }
    g.drawImage(image,ref.x,ref.y,this); // os pontos do plano vão para os filhos
  }
}
