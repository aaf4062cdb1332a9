/*
 * Plays a real game end to end: startGame runs Game.main, takes the game from the first component
 * of the last listed frame, and waits until its loader has finished and its scene shows. Input
 * goes through the event queue straight to the game's own components, and waitFor polls the game's
 * fields until play reaches the expected state. Most tests change the logic's settings before the
 * first '5' starts play, so the change is in place when play starts. closeGame stops the game and
 * disposes its frame after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/** Plays the game as Game.main joins it, with input sent to its own components. */
public class GameTest {

	Frame	frame;
	Game	game;

	void startGame() throws Exception {
		Game.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		frame = frames[frames.length - 1];
		game = (Game) frame.getComponent(0);
		// Loading happens in the background, so every test would race the loader without this wait
		// of up to ten seconds.
		waitFor("the loader", 10, () -> game.loader.isFinished && game.scene.isShowing());
	}

	@After
	public void closeGame() {
		game.stop();
		frame.dispose();
	}

	/**
	 * Checks the condition before the deadline, so a condition already true returns at once.
	 * Otherwise it polls every 50 ms and fails with the given name once the time is up. The long
	 * multiply keeps a large seconds value from overflowing int.
	 */
	void waitFor(String what, int seconds, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	void send(Component target, java.awt.AWTEvent event) throws Exception {
		// invokeAndWait runs the dispatch on the event thread and blocks until the handlers
		// return, so the lines after a send see what they did.
		EventQueue.invokeAndWait(() -> target.dispatchEvent(event));
	}

	void type(Component target, char c) throws Exception {
		// Sends only a KEY_PRESSED event, with no modifiers and the key code derived from the
		// character.
		send(target, new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.getExtendedKeyCodeForChar(c), c));
	}

	/**
	 * The property's pattern gets the level as argument {0} and the score as argument {1}.
	 */
	String format(String key) {
		return new MessageFormat(game.properties.getProperty(key)).format(
				new Object[] {new Integer(game.level), new Integer(game.score)});
	}

	@Test
	public void startShowsTheBattlefieldUnderTheTitle() throws Exception {
		startGame();
		assertEquals(game.properties.getProperty("Game.title"), game.label.getText());
		assertEquals(game.label.getText(), frame.getTitle());
		// A width above zero shows the numpad image was really loaded.
		assertTrue(game.numpad.imageUp.getWidth(null) > 0);
	}

	@Test
	public void digitsAndNumpadFireOnlyWhatTheAmmoAllows() throws Exception {
		startGame();
		type(game.label, 'a');
		assertNull("a letter starts no game", game.animator);

		// Set before the '5' starts play, so the right side begins with exactly 3 shots.
		game.logic.ammoRight = 3;
		type(game.label, '5');
		waitFor("the game to start", 5, () -> game.gameRunning && game.numpad.number == 0);
		type(game.scene, '0');
		// '0' must fire nothing: ammo stays at 3 and the tank stays on its base.
		Thread.sleep(300);
		assertEquals(3, game.ammoRight.getValue());
		assertEquals(game.tankRight.base.x, game.tankRight.position.x);

		Rectangle key = game.numpad.numRect[3];
		// Presses one pixel inside key 3's rectangle, which is relative to the numpad's position
		// on the scene.
		send(game.scene, new MouseEvent(game.scene, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
				game.numpad.position.x + key.x + 1, game.numpad.position.y + key.y + 1, 1, false));
		waitFor("the shot", 5, () -> game.ammoRight.getValue() == 0);
		assertEquals(3, game.coverRight.getValue());
	}

	@Test
	public void thePlayerWinsTheFirstMeetingOnLevelOne() throws Exception {
		startGame();
		int ammo = game.logic.getAmmoLeft(0);
		type(game.scene, '5');
		waitFor("the computer's shot", 5, () -> game.coverNumLeft.getValue() > 0);
		int enemy = game.coverNumLeft.getValue();
		waitFor("the meeting", 60, () -> game.ammoLeft.getValue() < ammo);
		// A computer shot of 5 also earns a fifth of the bonus: with a bonus of 50 the score would
		// be 5 + 10 = 15.
		int bonus = enemy == 5 ? game.logic.getScoreBonus() / 5 : 0;
		assertEquals(enemy + bonus, game.score);
		assertEquals(ammo - enemy, game.ammoLeft.getValue());
		assertEquals(1, game.level);
		assertEquals(format("Status.format"), game.label.getText());
	}

	@Test
	public void capturingTheLeftBunkerWinsTheLevel() throws Exception {
		startGame();
		// One left shot per level, so the level can be won quickly.
		game.logic.ammoLeftStart = new int[] {1};
		type(game.scene, '5');
		waitFor("level 2", 90, () -> game.level == 2);
	}

	@Test
	public void theComputerTakesAFlagWhenItsTankReachesTheRightBunker() throws Exception {
		startGame();
		game.logic.ammoLeftLoop = new int[] {25};
		game.logic.startLevel = 6;	// one flag, and the computer always fires its best
		type(game.scene, '5');
		waitFor("one flag", 5, () -> game.flags == 1);
		waitFor("the capture", 60, () -> game.flags == 0);
		assertTrue(game.gameRunning);
	}

	@Test
	public void noRightAmmoEndsTheGame() throws Exception {
		startGame();
		game.logic.ammoRight = 0;
		type(game.scene, '5');
		// Game over is reached when the animator thread has been started and has ended.
		waitFor("game over", 10, () -> game.animator != null && !game.animator.isAlive());
		assertEquals(format("GameOver.format"), game.label.getText());
	}

	@Test
	public void closingPrintsTheGameOverLine() throws Exception {
		startGame();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The autoflushing stream captures what showGameOver prints, and the finally block
		// restores System.out even if that call throws.
		System.setOut(new PrintStream(printed, true));
		try {
			game.showGameOver();
		}
		finally {
			System.setOut(out);
		}
		assertEquals(format("GameOver.format"), game.label.getText());
		// trim drops the line separator that println adds.
		assertEquals(format("GameOver.format"), printed.toString().trim());
	}
}
