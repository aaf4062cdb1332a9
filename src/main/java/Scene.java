/*
 * Keeps an off-screen copy of what Estate paints, made once in load, and draws that copy instead
 * of repainting; paste draws actors into it permanently and resetOffScreen draws Estate's paint
 * over it again.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.Properties;

/**
 * Estate に、
 * オフスクリーンの状態を保持するコンポーネントを追加したもの。
 */
public class Scene extends Estate{
	Image offScreen;
	Graphics offGraphics;

	public Scene(Actor parent,String name){
		super(parent,name);
	}

	/** Named Property から情報を読み込み、ハードコピーを用意する。
	 * 失敗すると Actor.LoadException を投げる。
	 */
	public void load(Properties prop) throws LoadException{
		super.load(prop);
		// Sized from base set by super.load; paint, paste and paintActor need this to have run.
		offScreen=createImage(base.width,base.height);
		offGraphics=offScreen.getGraphics();
		super.paint(offGraphics);
	}

	/** offScreen を描画する。 */
	public void paint(Graphics g){
		g.drawImage(offScreen,0,0,this);
	}

	public void paintActor(Graphics g){
		Point ref=new Point(position);
		if(parent!=null){
			ref.translate(parent.position.x,parent.position.y);
		}
		g.drawImage(offScreen,ref.x,ref.y,this);
	}

	/** offScreen に actor を描き込む。 */
	public void paste(Actor actor){
		actor.paintActor(offGraphics);
	}

	/** offScreen を更新する。 */
	public void resetOffScreen(){
		super.paint(offGraphics);
	}
}
