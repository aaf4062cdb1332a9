/*
 * Fades an image into the scene behind it by blending the two pixel by pixel. load captures the
 * background under the actor from the scene's offscreen image, creates an animated memory image
 * over offPixels, and shows the image at full strength. Each next call lowers a shared blend
 * factor, rebuilds offPixels from the unmodified image, then pushes the new pixels to the image
 * that paintActor draws.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Properties;

public class Explosion extends Estate  {
  public Explosion(Actor parent, String name, Scene scene) {
    super(parent, name);
    this.scene = scene;
  }
  Image offScreen;
  int bgPixels[];
  float factor = 1.0f;
  public void load(Properties prop) throws LoadException {
    super.load(prop);
    // tamanho do buffer
	// +++ alocação!
    bgPixels = new int[base.width*base.height];

    // Must precede start, since next calls newPixels on the source created here, and follows
    // super.load so base and position are already set.
    offScreen = createEmptyImage();
    start();
  }
  public void paint(Graphics g) {
  	g.drawImage(offScreen,0,0,this);
  }
  public void paintActor(Graphics g) {
    Point ref = new Point(position); 
    if (parent != null) {
        ref.translate(parent.position.x,parent.position.y);
    }
    g.drawImage(offScreen,ref.x,ref.y,this); // os pontos do plano vão para os filhos
  }
    public void start() {
      factor = 1.0f;
      grabBgPixels(scene.offScreen);
      next(0.0f);
    }
    public void next(float step) {
      //  repintura no offscren
      factor = Math.max(factor - step,0.0f);
      // Re-grabbing the source each time makes the factor absolute: after three next(0.25f) calls
      // the result is 25 percent image, not compounded.
      grabOffPixels(image);
      // modificação de offPixels
      alphaFilter(factor);
      // image update
      offSource.newPixels();  // notifies the consumers that the pixel array changed
    }
  int offPixels[];
  MemoryImageSource offSource ;
  Scene scene;
  protected Image createEmptyImage() {
    offPixels   = new int[base.width*base.height];
    offSource = new MemoryImageSource( base.width, base.height,
                        offPixels, 0, base.width);


    offSource.setAnimated(true);
    return scene.createImage(offSource);
  }
  protected void grabBgPixels(Image image) {
    Point ref = new Point(position);
    if (parent != null) {
      ref.translate(parent.position.x,parent.position.y);
    }
    // Reads the area at the actor's on-scene location into bgPixels, with scan width base.width so
    // rows pack without gaps.
    PixelGrabber pg = new PixelGrabber( image, 
        ref.x, ref.y, 
        base.width, base.height,
    						// pixes,off,scan
        bgPixels, 0,base.width);
    try {
        pg.grabPixels();
    } catch (InterruptedException e) {
        System.err.println("interrupted waiting for pixels!");
    }
    if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
        System.err.println("image fetch aborted or errored");
    }
  }
  protected void grabOffPixels(Image image) {
    PixelGrabber pg = new PixelGrabber( image, 
        0, 0, 
        base.width, base.height,
    						// pixes,off,scan
        offPixels, 0,base.width);
    try {
        pg.grabPixels();
    } catch (InterruptedException e) {
        System.err.println("interrupted waiting for pixels!");
    }
    if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
        System.err.println("image fetch aborted or errored");
    }
  }
  protected void alphaFilter(float alpha) {
      for(int i = 0; i < bgPixels.length;i++) {
          int bg = bgPixels[i];
          int off = offPixels[i];
          int a = off&0xff000000;
          // Channels stay in place inside the word; the final masks drop fraction bits that spill
          // below a channel, e.g. red 0xff0000 times 0.5 is 0x7f8000, kept as 0x7f0000. Alpha is
          // copied unchanged from the image.
          int r = (int) ((bg&0x00ff0000)*(1.0f-alpha) + (off&0x00ff0000)*alpha );
          int g = (int) ((bg&0x0000ff00)*(1.0f-alpha) + (off&0x0000ff00)*alpha );
          int b = (int) ((bg&0x000000ff)*(1.0f-alpha) + (off&0x000000ff)*alpha );
          int rgb = (r&0x00ff0000)|(g&0x0000ff00)|(b&0x000000ff);
          offPixels[i] = a | rgb;
      }
  }
}
