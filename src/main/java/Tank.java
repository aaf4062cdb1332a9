/*
 * An actor that loads a numbered run of frame images and moves horizontally by velocity each step
 * until it reaches the stop x coordinate, choosing its frame from its x position so frames cycle
 * as it moves.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * 位置に応じて画像をループで切り替えながら走る Tank
 */
public class Tank extends Actor{

	Image[] imgs;

	//-----------------------------------------------------------------------
	// メインコンストラクタ
	//-----------------------------------------------------------------------
	public Tank(Actor parent,String name){
		super(parent,name);
	}

	//-----------------------------------------------------------------------
	// 設定ファイルの読み込み
	//-----------------------------------------------------------------------
	/** Named Property から情報を読み込み、画像を用意する。
	 * 失敗すると Actor.LoadException を投げる。
	 */
	public void load(Properties prop) throws LoadException{
		super.load(prop);

		try{
			// Format is "from to pattern": the default loads t1.gif, t2.gif and t3.gif into
			// imgs[0] to imgs[2]; parse errors and missing tokens end up as a LoadException.
			String images=prop.getProperty(this.name+".images","1 3 t{0}.gif");
			StringTokenizer lex=new StringTokenizer(images);
			int from=Integer.parseInt(lex.nextToken());
			int to=Integer.parseInt(lex.nextToken());
			MessageFormat mf=new MessageFormat(lex.nextToken());

			imgs=new Image[to-from+1];
			MediaTracker tracker=new MediaTracker(this);
			int i=0;
			for(int index=from;index<=to;index++){
				String imgsrc=mf.format(new Object[]{Integer.toString(index)});
				imgs[i]=getImage(imgsrc);
				tracker.addImage(imgs[i],0);
				i++;
			}

			tracker.waitForAll();
			if(tracker.isErrorAny()){
				throw new Exception("MediaTracker");
			}

		}catch(Exception ex){
			ex.printStackTrace();
			throw new LoadException(this,ex.getMessage());
		}
	}

	public void paint(Graphics g){
		g.drawImage(imgs[getBounds().x % imgs.length],0,0,this);
	}

	public void paintActor(Graphics g){
		Point ref=new Point(position);
		if(parent!=null){
			ref.translate(parent.position.x,parent.position.y);
		}
		// With width 40, x 5 and three frames, 45 % 3 picks imgs[0]; a negative sum gives a
		// negative remainder, clamped to frame 0.
		int index=(base.width+ref.x) % imgs.length;
		if(index<0)index=0;
		g.drawImage(imgs[index],ref.x,ref.y,this);
	}

	//=======================================================================
	// 移動関係
	//=======================================================================

	int velocity=0;
	int stop=0;

	/** 動かなければ true */
	public boolean isStopped(){
		if(velocity==0) return true;
		// Stopped once x reaches or passes stop in the direction of travel, so steps can
		// overshoot: velocity -2 from x 13 with stop 10 goes to 11, then 9, then halts.
		if(velocity<0 && position.x <= stop) return true;
		if(velocity>0 && position.x >= stop) return true;
		return false;
	}

	public void step(){
		if(!isStopped()){
			position.x+=velocity;
		}
	}
}
