/*
 * Shows a keypad image with digits 1 to 9 in a 3 by 3 grid: 7 8 9 on top, 1 2 3 at the bottom.
 * load lays out the grid and loads the up and down images. Key and mouse presses set number and
 * call postAction, which notifies listeners. paintActor overlays the chosen cell of the down
 * image.
 */
import java.awt.AWTEventMulticaster;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Properties;

/**
 * ナンバーパッド。
 */
public class Numpad extends Actor implements KeyListener,MouseListener{
	Image imageUp,imageDown;

	public boolean pause=false;
	public boolean stop=true;
	/**
	 * Selected digit; -1 until the first press, and only 1 to 9 are highlighted.
	 */
	public int number=-1;

	/**
	 * Pad-local hit areas indexed by digit; entry 0 stays empty, so a mouse press never selects 0.
	 */
	Rectangle[] numRect;

	//-----------------------------------------------------------------------
	// メインコンストラクタ
	//-----------------------------------------------------------------------

	public Numpad(Actor parent,String name){
		super(parent,name);
		numRect=new Rectangle[10];
		for(int i=0;i<numRect.length;i++){
			numRect[i] = new Rectangle();
		}
	}

	//-----------------------------------------------------------------------
	// 設定ファイルの読み込み
	//-----------------------------------------------------------------------
	/** Named Property から情報を読み込み、画像を用意する。
	 * 失敗すると Actor.LoadException を投げる。
	 */
	public void load(Properties prop) throws LoadException{
		super.load(prop);

//		位置合わせ
		int stepX=base.width/3;
		int stepY=base.height/3;
		numRect[1].setBounds(0,2*stepY,stepX,stepY);
		numRect[2].setBounds(stepX,2*stepY,stepX,stepY);
		numRect[3].setBounds(2*stepX,2*stepY,stepX,stepY);
		numRect[4].setBounds(0,stepY,stepX,stepY);
		numRect[5].setBounds(stepX,stepY,stepX,stepY);
		numRect[6].setBounds(2*stepX,stepY,stepX,stepY);
		numRect[7].setBounds(0,0,stepX,stepY);
		numRect[8].setBounds(stepX,0,stepX,stepY);
		numRect[9].setBounds(2*stepX,0,stepX,stepY);

		try{
			// waitForAll blocks until both images finish; any failure or other exception becomes a
			// LoadException with its message.
			MediaTracker tracker=new MediaTracker(this);

			String imgsrc;
			imgsrc=prop.getProperty(this.name+".up.image","o.gif");
			imageUp=getImage(imgsrc);
			tracker.addImage(imageUp,0);
			imgsrc=prop.getProperty(this.name+".down.image","o.gif");
			imageDown=getImage(imgsrc);
			tracker.addImage(imageDown,0);

			tracker.waitForAll();
			if(tracker.isErrorAny()){
				throw new Exception("MediaTracker");
			}

		}catch(Exception ex){
			throw new LoadException(this,ex.getMessage());
		}
	}

	public void paintActor(Graphics g){
		// Offset is this actor's position plus its parent's position, one level only.
		Point ref=new Point(position);
		if(parent!=null){
			ref.translate(parent.position.x,parent.position.y);
		}
		g.drawImage(imageUp,ref.x,ref.y,this);
		if(number>0 && number<10){
			Rectangle bt=numRect[number];
			// Source and destination use the same cell, so the down image must share the up
			// image's layout.
			g.drawImage(imageDown,
					ref.x+bt.x,
					ref.y+bt.y,
					ref.x+bt.x+bt.width,
					ref.y+bt.y+bt.height,
					bt.x,
					bt.y,
					bt.x+bt.width,
					bt.y+bt.height,this);
		}
	}


	public void paint(Graphics g){
		g.drawImage(imageUp,0,0,this);
	}

	//=======================================================================
	// インターフェース
	//=======================================================================

	public void keyPressed(KeyEvent key){
		char c=key.getKeyChar();
		if(Character.isDigit(c)){
			// Key '0' sets 0 and fires an action, but no cell is highlighted.
			number=c-'0';
			postAction();
		}
	}
	public void keyTyped(KeyEvent key){}
	public void keyReleased(KeyEvent key){}

	public void mousePressed(MouseEvent evt){
		Point ref=new Point(position);
		if(parent!=null){
			ref.translate(parent.position.x,parent.position.y);
		}
		Point mouse=new Point(evt.getPoint());
		// Removes the same offset paintActor draws at, matching numRect coordinates.
		mouse.translate(-ref.x,-ref.y);

		for(int i=0;i<numRect.length;i++){
			if(numRect[i].contains(mouse)){
				number=i;
				postAction();
				// First matching cell wins; a press outside every cell changes nothing.
				break;
			}
		}
	}
	public void mouseReleased(MouseEvent evt){}
	public void mouseEntered(MouseEvent evt){}
	public void mouseClicked(MouseEvent evt){}
	public void mouseExited(MouseEvent evt){}

	ActionListener actionListener=null;
	String actionCommand="";

	public void addActionListener(ActionListener l){
		actionListener=AWTEventMulticaster.add(actionListener,l);
	}
	public void removeActionListener(ActionListener l){
		actionListener=AWTEventMulticaster.remove(actionListener,l);
	}
	public void setActionCommand(String cmd){
		actionCommand=cmd;
	}
	public String getActionCommand(){
		return actionCommand;
	}
	protected void postAction(){
		if(actionListener!=null){
			actionListener.actionPerformed(
					new ActionEvent(
						this,ActionEvent.ACTION_PERFORMED,actionCommand));
		}
	}
}
