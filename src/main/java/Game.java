/*
 * Runs a two-tank number duel as an applet, or inside a frame when started through main. init
 * reads the settings, builds the actor tree and hands every actor to an ActorLoader, and start
 * runs that loader on its own thread. When the loader reports completion, actionPerformed shows
 * the scene card; the next numpad action then starts a second thread that runs the game loop. That
 * loop is a mode state machine that steps both tanks, resolves each duel through Logic and draws
 * every frame into an off-screen buffer before copying it to the scene. The numpad's typed number
 * is shared state: processNumber consumes it and the loop clears it when it exceeds the right
 * side's ammo.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Properties;

public class Game extends Applet
	implements Runnable, ActionListener {

	/**
	 * Filled by init. Every lookup below passes a default, so values still come back if loading
	 * fails.
	 */
	Properties properties;

	Tank		tankLeft;
	Tank		tankRight;
	Cover		coverRight;
	Cover		coverNumLeft;
	Cover		coverSymLeft;
	Estate		bunkerLeft;
	Estate		bunkerRight;
	Cover		ammoLeft;
	Cover		ammoRight;
	Numpad		numpad;
	Explosion	explosion;
	Explosion	fireLeft;
	Explosion	fireRight;
	Estate		flag1;
	Estate		flag2;
	Scene		scene;
	Label		label;

	Actor		progressBar;

	Thread		animator;
	Logic		logic;
	ActorLoader loader;
	Panel		mainPanel;
	/**
	 * Span between the two bunkers, set when loading completes; the tank stop points are computed
	 * inside it.
	 */
	Rectangle	battlefield;

	/**
	 * Created at most once, so repeated applet start calls do not start the loader again.
	 */
	private	Thread	loaderThread;

	private static final int MODE_START_LEVEL		= 0;
	private static final int MODE_CONTINUE_LEVEL	= 1;
	private static final int MODE_ATTACK 			= 2;
	private static final int MODE_WAIT				= 3;
	private static final int MODE_CAPTURE			= 4;
	private static final int MODE_GAME_OVER			= 5;

	/**
	 * Holds one of the MODE constants; only the game loop and the value returned by nextLevel
	 * change it.
	 */
	int mode;

	/**
	 * Must run before start, which hands the loader created here to a thread. The first
	 * constructor argument of each actor is its owner, so covers, fires and flags are attached to
	 * their tank or bunker.
	 */
	public void init() {
		System.out.println("Tanky 1.0 (c) jdoe 2002");
		setLayout( new BorderLayout() );
		properties = new Properties();
		// Tries the classpath root first, then a path relative to this class; if both fail the
		// properties stay empty and the defaults below apply.
		try {
			URL url = getClass().getResource("/main.properties");
			InputStream in = url.openStream();
			properties.load(in);
			in.close();
		}
		catch (Exception e) {
			try {
				final InputStream in = getClass().getResourceAsStream("main.properties");
				properties.load(in);
				in.close();
			} 
			catch (Exception ex) {
				System.out.println("Java.version = " + System.getProperty("java.version"));
				ex.printStackTrace();
			}
		}

		scene		= new Scene(null, "Scene");

		bunkerLeft	= new Estate(scene, "Bunker.left");
		ammoLeft	= new Cover(bunkerLeft, "Ammo.left");
		tankLeft	= new Tank(scene, "Tank.left");
		coverNumLeft= new Cover(tankLeft, "CoverNum.left");
		coverSymLeft= new Cover(tankLeft, "CoverSym.left");
		fireLeft	= new Explosion(tankLeft, "Fire.left", scene);

		tankRight	= new Tank(scene, "Tank.right");
		fireRight	= new Explosion(tankRight, "Fire.right", scene);
		coverRight	= new Cover(tankRight, "CoverNum.right");
		bunkerRight	= new Estate(scene, "Bunker.right");
		ammoRight	= new Cover(bunkerRight, "Ammo.right");
		numpad		= new Numpad(scene, "Numpad");
		explosion	= new Explosion(tankRight, "Explosion", scene);

		flag1		= new Estate(bunkerRight, "Flag.right.1");
		flag2		= new Estate(bunkerRight, "Flag.right.2");

		progressBar = new Actor(scene, "ProgressBar");

		loader		= new ActorLoader(properties);

		loader.add(scene);

		loader.add(bunkerLeft);
		loader.add(ammoLeft);

		loader.add(tankLeft);
		loader.add(fireLeft);
		loader.add(coverNumLeft);
		loader.add(coverSymLeft);

		loader.add(tankRight);
		loader.add(fireRight);
		loader.add(coverRight);
		loader.add(bunkerRight);
		loader.add(ammoRight);
		loader.add(numpad);
		loader.add(explosion);

		loader.add(flag1);
		loader.add(flag2);

		setBackground(Color.decode(properties.getProperty("Applet.bgcolor", "#000000")));
		setForeground(Color.decode(properties.getProperty("Applet.fgcolor", "#808080")));

		label = new Label(properties.getProperty("Game.title", "G-I"));
		label.setAlignment(Label.CENTER);
		label.setFont(new Font("Helvetica", Font.BOLD, 12));

		add(label, "North");

		// Two cards: the loader view, shown first, and the scene, which actionPerformed switches
		// to once loading finishes.
		mainPanel = new Panel( new CardLayout());

		Panel	center = new Panel( new FlowLayout(FlowLayout.CENTER, 0, 0) );

		center.add(loader);
		mainPanel.add("loader", center);

		center = new Panel( new FlowLayout(FlowLayout.CENTER, 0, 0) );
		center.add(scene);
		mainPanel.add("scene", center);

		add(mainPanel, "Center");

		scene.addMouseListener(numpad);
		scene.addKeyListener(numpad);
		// Key events on the label also reach the numpad, so typing works whichever of the two
		// holds focus.
		label.addKeyListener(numpad);

		numpad.addActionListener(this);
		loader.addActionListener(this);

		logic = new Logic(properties);

		battlefield = new Rectangle();
	}

	public void start() {
		if (loaderThread == null) {
			loaderThread = new Thread(loader);
			loaderThread.start();
		}
	}

	/**
	 * Ends the game loop after its current pass; that thread then shows the game-over text. The
	 * loader thread is not touched.
	 */
	public void stop() {
		gameRunning = false;
	}

	public void run() {
		game();
	}

	/**
	 * Checked in actionPerformed so a second game thread is not started while one runs.
	 */
	protected boolean	gameRunning = false;

	protected Image		buffer;
	protected Graphics	bg;
	protected Graphics	sg;
	protected int		level	= 1;
	protected int		score	= 0;
	protected int		flags	= 2;
	/**
	 * Best score so far and the level at which it was reached; both are updated only in addScore.
	 */
	protected int		maxScore= score;
	protected int		maxLevel= level;

	public int getScore() {
		return score;
	}

	public int getLevel() {
		return level;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Runs on the animator thread until game over or stop clears gameRunning. Each pass handles
	 * the current mode, drops a number larger than the right ammo, then paints and sleeps 50 ms,
	 * so the loop runs at most about 20 frames per second.
	 */
	protected void game() {
		System.out.println("Game start");
		gameRunning = true;
		mode = MODE_START_LEVEL;
		level = logic.getStartLevel();
		score = 0;
		flags = logic.getFlagsRight(level);

		updateStatus();

		// The buffer matches the scene size; frames are drawn into bg and copied to the scene
		// through sg.
		buffer	= createImage(scene.base.width, scene.base.height);
		bg		= buffer.getGraphics();
		sg		= scene.getGraphics();

		while (gameRunning) {
			switch(mode) {
				// No break: a freshly started level falls straight into the continue step in the
				// same pass.
				case MODE_START_LEVEL :
					initLevel(level);
					mode = MODE_CONTINUE_LEVEL;
				// Tanks are put back at their bases on every pass until a number from 1 up to the
				// right ammo arrives, so they wait at home; zero or a larger number is ignored.
				case MODE_CONTINUE_LEVEL :
					if (ammoRight.value<=0) {
						mode = MODE_GAME_OVER;
						break;
					}
					continueLevel();
					initBaseScene();
					if (numpad.number>0 && numpad.number<=ammoRight.value) {
						paintActors();
						frameSleep();
						processNumber();
						// On level 1 the left draws from numbers that lose or tie against the
						// right's choice; later levels use fireLeft.
						if (level>1)
							coverNumLeft.value = logic.fireLeft(level, coverRight.value);
						else
							coverNumLeft.value = logic.fireLeftWorst(coverRight.value);
						coverSymLeft.value = Cover.BLANK;
						mode = MODE_ATTACK;
					}
					break;
				// Tanks advance toward their stop points, and the duel is resolved once both halt.
				// A number typed meanwhile is accepted only if rightCanFire holds; the meeting
				// point then moves just ahead of the left tank.
				case MODE_ATTACK :
					tankLeft.step();
					tankRight.step();
					if (tankLeft.isStopped() && tankRight.isStopped()) {
						battle();
					}
					if (numpad.number>0) {
						paintActors();
						frameSleep();
						if ( !rightCanFire() || numpad.number > ammoRight.value) {
							numpad.number = 0;
						}
						else {
							processNumber();
							adjustBattleField();
						}
					}
					// Reaching the opposing bunker ends the attack; nextLevel decides the outcome
					// once both tanks have stopped.
					if (tankLeft.getRight()>=bunkerRight.getLeft()) {
						mode = MODE_CAPTURE;
					}
					if (tankRight.getLeft()<=bunkerLeft.getRight()) {
						mode = MODE_CAPTURE;
					}
					break;
				case MODE_CAPTURE :
					tankLeft.step();
					tankRight.step();
					if (tankLeft.isStopped() && tankRight.isStopped()) {
						mode = nextLevel();
					}
					break;
				case MODE_GAME_OVER :
					gameRunning = false;
					break;
			}
			checkState();
			paintActors();
			frameSleep();
		}
		showGameOver();
		initBaseScene();
	}

	protected void checkState() {
		if (numpad.number > ammoRight.value) {
			numpad.number = 0;
		}
	}

	/**
	 * True only when the right tank stands still and the left tank's right edge is more than both
	 * tank widths short of the right bunker, leaving room for a new meeting point.
	 */
	protected boolean rightCanFire() {
		if (tankRight.velocity == 0) {
			if (tankLeft.getRight()<bunkerRight.getLeft()-tankLeft.base.width-tankRight.base.width)
				return true;
		}
		return false;
	}

	/**
	 * False once the right tank's left edge is within both tank widths of the left bunker's right
	 * edge.
	 */
	protected boolean leftCanFire() {
		if (tankRight.getLeft() <= bunkerLeft.getRight()+tankLeft.base.width+tankRight.base.width)
			return false;
		return true;
	}

	/**
	 * Called when both tanks have stopped. The still parts are pasted into the scene's base image
	 * so only the shot or explosion animates over them. Ties go to the right. A left win sends the
	 * left tank on toward the right bunker and the right tank home. A right win scores the left's
	 * number, takes it from the left ammo and sets a new meeting point one tank width further
	 * left.
	 */
	protected void battle() {

		initBaseScene();

		int winner = logic.winner(coverNumLeft.getValue(), coverRight.getValue());

		if (winner==Logic.LEFT) {
			scene.paste(tankRight);
			scene.paste(coverRight);
			scene.paste(tankLeft);
			if (coverNumLeft.getValue()<coverRight.getValue())
				coverSymLeft.setValue(Cover.LESS);
			else
				coverSymLeft.setValue(Cover.GREATER);
			scene.paste(coverSymLeft);
			if (bunkerLeft.base.contains(tankLeft.position)) {
				scene.paste(bunkerLeft);
				scene.paste(ammoLeft);
			}
			if (tankRight.getRight()>bunkerRight.getLeft()) {
				scene.paste(bunkerRight);
				scene.paste(ammoRight);
			}

			fire(fireLeft);

			initBaseScene();
			scene.paste(tankLeft);
			scene.paste(coverSymLeft);
			if (bunkerLeft.base.contains(tankLeft.position)) {
				scene.paste(bunkerLeft);
				scene.paste(ammoLeft);
			}

			explode(tankRight);

			coverSymLeft.setValue(Cover.BLANK);
			coverNumLeft.nextValue();
			// With the right tank destroyed, the left tank now drives as far as the right bunker's
			// position.
			tankLeft.stop = bunkerRight.position.x;
			tankRight.moveToBase();
			tankRight.velocity = 0;
		}
		else {
			scene.paste(tankRight);
			scene.paste(coverRight);
			scene.paste(tankLeft);
			scene.paste(coverNumLeft);
			if (bunkerLeft.base.contains(tankLeft.position)) {
				scene.paste(bunkerLeft);
				scene.paste(ammoLeft);
			}
			if (tankRight.getRight()>bunkerRight.getLeft()) {
				scene.paste(bunkerRight);
				scene.paste(ammoRight);
			}

			fire(fireRight);

			initBaseScene();
			scene.paste(tankRight);
			scene.paste(coverRight);
			if (tankRight.getRight()>bunkerRight.getLeft()) {
				scene.paste(bunkerRight);
				scene.paste(ammoRight);
			}

			explode(tankLeft);

			// The right scores the left's number. An exact tie adds a fifth of the bonus, e.g. 20
			// with the default bonus of 100.
			addScore(coverNumLeft.getValue());
			if (coverNumLeft.getValue() == coverRight.getValue()) {
				addScore(logic.getScoreBonus()/5);
			}
			coverRight.nextValue();
			// The meeting point moves one tank width toward the left bunker, and the left stop
			// keeps the gap of both widths behind it.
			tankRight.stop	-=  tankRight.base.width;
			ammoLeft.addValue(-coverNumLeft.getValue());

			tankLeft.moveToBase();
			tankLeft.stop	= 	tankRight.stop - tankLeft.base.width -
								tankRight.base.width;

			// When the left has no ammo or no room to fire, it stays home and the right tank
			// drives to the left bunker, which nextLevel counts as a won level.
			if (ammoLeft.getValue()<=0) {
				tankLeft.velocity 	= 0;
				tankRight.stop		= bunkerLeft.getLeft();
			}
			if (leftCanFire()) {
				coverNumLeft.setValue(logic.fireLeft(level, coverRight.getValue()));
			}
			else {
				tankLeft.velocity 	= 0;
				tankRight.stop		= bunkerLeft.getLeft();
			}
		}
		initBaseScene();
	}

	/**
	 * Blocks the game thread for 20 frames of at least 50 ms each, advancing the explosion by 0.06
	 * per frame. The base image carries the rest of the scene.
	 */
	protected void explode(Tank tank) {
		explosion.parent = tank;
		explosion.start();
		for (int i=0; i<20; i++) {
			scene.paint(bg);
			explosion.paintActor(bg);
			numpad.paintActor(bg);
			sg.drawImage(buffer,0,0,this);
			Toolkit.getDefaultToolkit().sync();
			explosion.next(0.06F);
			frameSleep();
		}
	}

	/**
	 * Works like explode but runs 8 frames at steps of 0.13.
	 */
	protected void fire(Explosion fire) {
		fire.start();
		for (int i=0; i<8; i++) {
			scene.paint(bg);
			fire.paintActor(bg);
			numpad.paintActor(bg);
			sg.drawImage(buffer,0,0,this);
			Toolkit.getDefaultToolkit().sync();
			fire.next(0.13F);
			frameSleep();
		}
	}

	/**
	 * The left reaching the right bunker costs a flag; with 2 flags the game ends on the third
	 * capture, as flags goes 1, 0, -1. The right reaching the left bunker wins the level: the
	 * bonus is added only while the left still has ammo, and this overrides a flag loss found
	 * above.
	 */
	protected int nextLevel() {
		int res = MODE_CONTINUE_LEVEL;
		if (tankLeft.getRight()>=bunkerRight.getLeft()) {
			flags--;
			if (flags<0)
				res = MODE_GAME_OVER;
		}
		if (tankRight.getLeft()<=bunkerLeft.getRight()) {
			if (ammoLeft.getValue()>0)
				addScore(logic.getScoreBonus());
			showCongratulation();
			incLevel();
			res = MODE_START_LEVEL;
		}
		return res;
	}

	/**
	 * The pattern receives the level as {0} and the score as {1}.
	 */
	public void updateStatus() {
		MessageFormat msg = new MessageFormat(properties.getProperty("Status.format", "{0}:{1}"));
		Object[] par = new Object[2];
		par[0] = new Integer(level);
		par[1] = new Integer(score);
		label.setText(msg.format(par));
	}

	public void showGameOver() {
		MessageFormat msg = new MessageFormat(properties.getProperty("GameOver.format", "G.O. {0}:{1}"));
		Object[] par = new Object[2];
		par[0] = new Integer(level);
		par[1] = new Integer(score);
		String text = msg.format(par);
		label.setText(text);
		System.out.println(text);
	}

	/**
	 * Holds the game thread for two seconds so the message stays visible before the next level
	 * starts.
	 */
	public void showCongratulation() {
		MessageFormat msg = new MessageFormat(properties.getProperty("Congratulation.format", "G.O. {0}:{1}"));
		Object[] par = new Object[2];
		par[0] = new Integer(level);
		par[1] = new Integer(score);
		label.setText(msg.format(par));
		try {
			Thread.sleep(2000);
		}
		catch (InterruptedException e) {
		}
	}

	protected void addScore(int delta) {
		score += delta;
		updateStatus();
		if (score>maxScore) {
			maxScore = score;
			maxLevel = level;
		}
	}

	protected void incLevel() {
		level++;
		updateStatus();
	}

	/**
	 * Rebuilds the scene's off-screen base from the parts that do not move. flag1 shows while
	 * flags is at least 1, and flag2 while it is at least 2.
	 */
	protected void initBaseScene() {
		scene.resetOffScreen();
		scene.paste(bunkerLeft);
		scene.paste(bunkerRight);
		scene.paste(numpad);
		if (flags>0)
			scene.paste(flag1);
		if (flags>1) {
			scene.paste(flag2);
		}
		scene.paste(ammoRight);
		scene.paste(ammoLeft);
	}

	/**
	 * The Logic tables are zero-based, so level 1 reads index 0; ammo and flags are reset for each
	 * level.
	 */
	protected void initLevel(int level) {
		System.out.println("Level: " + level);
		level--;
		ammoLeft.value = logic.getAmmoLeft(level);
		ammoRight.value	= logic.getAmmoRight(level);
		flags = logic.getFlagsRight(level);
		continueLevel();
	}

	/**
	 * The stops end up about two tank widths apart. With battlefield x 100, width 300 and tanks 40
	 * wide, the left stops at 190 and the right at 270.
	 */
	protected void continueLevel() {
		tankLeft.moveToBase();
		tankLeft.velocity = 1;
		tankLeft.stop = battlefield.x + (battlefield.width-3*tankLeft.base.width)/2;
		tankRight.moveToBase();
		tankRight.velocity = -1;
		tankRight.stop = battlefield.x + (battlefield.width+tankRight.base.width)/2;
	}

	/**
	 * Sets the left stop one tank width ahead of the left tank's current x, and the right stop
	 * both tank widths beyond that.
	 */
	protected void adjustBattleField() {
		tankLeft.stop = tankLeft.position.x+tankLeft.base.width;
		tankRight.stop = tankLeft.stop + tankLeft.base.width + tankRight.base.width;
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == loader) {
			((CardLayout) mainPanel.getLayout()).show(mainPanel, "scene");
			// The battlefield runs from the left bunker's right edge to the right bunker's left
			// edge.
			battlefield.x	= bunkerLeft.base.x + bunkerLeft.base.width;
			battlefield.width= bunkerRight.base.x - battlefield.x;
			initBaseScene();
			scene.repaint();
			scene.requestFocus();
		}
		else if (evt.getSource() == numpad) {
			scene.requestFocus();
			// Starts a game only when none is running and loading has finished; otherwise the
			// action just returns focus to the scene.
			if (!gameRunning && loader.isFinished) {
				animator = new Thread(this);
				animator.start();
			}
		}
	}

	/**
	 * A valid number becomes the right tank's shot: it goes on the right cover, is taken from the
	 * right ammo and sets the tank moving left. It is then cleared so it counts only once.
	 */
	protected void processNumber() {
		if (numpad.number>0 && numpad.number<=ammoRight.value) {
			coverRight.value = numpad.number;
			ammoRight.addValue(-numpad.number);
			tankRight.velocity = -1;
			initBaseScene();
			numpad.number = 0;
		}
	}

	/**
	 * Draws the tanks, then redraws a bunker and its ammo over any tank that overlaps it, so tanks
	 * appear to pass behind the bunkers. sync pushes the finished frame to the display at once.
	 */
	protected void paintActors() {
		scene.paint(bg);
		tankRight.paintActor(bg);
		coverRight.paintActor(bg);
		tankLeft.paintActor(bg);
		coverSymLeft.paintActor(bg);
		if (bunkerLeft.base.contains(tankRight.position) ||
			bunkerLeft.base.contains(tankLeft.position)) {
			bunkerLeft.paintActor(bg);
			ammoLeft.paintActor(bg);
		}
		if( tankRight.position.x + tankRight.base.width> bunkerRight.position.x ||
			tankLeft.position.x + tankLeft.base.width> bunkerRight.position.x ) {
			bunkerRight.paintActor(bg);
			ammoRight.paintActor(bg);
		}
		numpad.paintActor(bg);
		sg.drawImage(buffer,0,0,this);
		Toolkit.getDefaultToolkit().sync();
	}

	protected void frameSleep() {
		long delay	= 50; // ms
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * When run through main there is no applet stub, so the superclass call fails and the URL of
	 * main.properties is returned instead.
	 */
	public java.net.URL getCodeBase() {
		try {
			return super.getCodeBase();
		}
		catch (Exception e) {
			return getClass().getResource("main.properties");
		}
	}

	private static class WindowCloser extends WindowAdapter {

		private final Game game;

		WindowCloser(Game game) {
			this.game = game;
		}

		/**
		 * Prints the final level and score before the process exits.
		 */
		public void windowClosing(WindowEvent e) {
			game.showGameOver();
			System.exit(0);
		}
	}

	private WindowAdapter getWindowCloser() {
		return new WindowCloser(this);
	}

	/**
	 * Places the applet in a 520 by 140 frame. init runs before the frame is shown and start after
	 * it, as in a browser.
	 */
	public static void main(String[] args) {
		Game game = new Game();
		game.init();
		Frame frame = new Frame(game.properties.getProperty("Game.title", "G-I"));
		frame.addWindowListener(game.getWindowCloser());
		frame.setSize(520,140);
		frame.add("Center",game);
		frame.setIconImage(Toolkit.getDefaultToolkit().getImage(game.getClass().getResource("images/flag.gif")));
		frame.show();
		game.start();
	}
}
