/*
 * Draws a non-negative number as a row of digits cut from one strip image, each glyph a square as
 * wide as the actor is tall.
 */
import java.awt.Graphics;
import java.awt.Point;
import java.util.Properties;

public class Cover extends Estate {

  public static final int BLANK   = 0; /* blank */
  public static final int LESS   = 1; /* less */
  public static final int GREATER   = 2; /* greater */

  public Cover(Actor parent, String name) {
    super(parent, name);
  }
  protected int value = 0;
  protected int step;		// digit width, taken from the height
  protected int decimals;	// number of digits shown
  public void setValue(int val) {
    value = Math.max(val, 0);
  }
  public int getValue() {
    return value;
  }
  public void addValue(int add) {
    value = Math.max(value + add, 0);
  }
  public void nextValue() {
    value++;
    if (value > 9)
      value = 0;
  }
  public void load(Properties prop) throws LoadException {
    super.load(prop);
    step = base.height;
    // A 60x20 base gives step 20 and 3 digits; the strip must hold the glyphs 0 to 9 side by side
    // at step-wide offsets.
    decimals = base.width / base.height;
  }
  public void paintActor(Graphics g) {
    Point ref = new Point(position);
    if (parent != null) {
      ref.translate(parent.position.x, parent.position.y);
    }
    int mod = value % 10;
    int div = value / 10;
    // Fills digits from the rightmost slot leftwards: value 305 draws 5, 0, then 3; digits beyond
    // the slot count are dropped.
    for(int i = decimals - 1;i >= 0; i-- ) {
      g.drawImage(image, ref.x + i*step , ref.y, ref.x + i*step + step , ref.y + base.height,
            mod * step, 0 ,
            mod * step + step , base.height,this);
      mod = div % 10;
      div = div / 10;
    }

  }
}
