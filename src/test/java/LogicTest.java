/*
 * Builds a Logic from the test's own Properties and checks its winner rule, its per-level settings
 * and whether the computer's shots win or lose as intended.
 */
import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/** The level rules, on settings of the test's own. */
public class LogicTest {

	Logic logic = new Logic(settings());

	static Properties settings() {
		Properties prop = new Properties();
		// Two start values, then a three-value loop: index 5 gives loop[(5 - 2) % 3] = 20, and
		// index 8 gives 20 again.
		prop.setProperty("Ammo.left.start", "10 15");
		prop.setProperty("Ammo.left.loop", "20 25 30");
		prop.setProperty("Ammo.right.start", "40");
		prop.setProperty("Score.bonus", "50");
		prop.setProperty("Start.level", "3");
		return prop;
	}

	@Test
	public void winnerRule() {
		// Ties go right; a sum of 10 lets the smaller digit win; 0 beats 9; otherwise the bigger
		// digit wins.
		assertEquals("equal", Logic.RIGHT, logic.winner(4, 4));
		assertEquals("0 against 9", Logic.LEFT, logic.winner(0, 9));
		assertEquals("9 against 0", Logic.RIGHT, logic.winner(9, 0));
		assertEquals("sum 10", Logic.LEFT, logic.winner(3, 7));
		assertEquals("sum 10", Logic.RIGHT, logic.winner(8, 2));
		assertEquals("bigger", Logic.LEFT, logic.winner(8, 3));
		assertEquals("bigger", Logic.RIGHT, logic.winner(2, 6));
	}

	@Test
	public void levelSettings() {
		int[] left = {10, 15, 20, 25, 30, 20, 25, 30, 20};
		for (int level = 0; level < left.length; level++) {
			assertEquals("left ammo, level index " + level, left[level], logic.getAmmoLeft(level));
		}
		assertEquals(40, logic.getAmmoRight(7));
		assertEquals(50, logic.getScoreBonus());
		assertEquals(3, logic.getStartLevel());
		// Right flags fall from 2 at index 5 to 1 at 6 through 8 and to 0 at 9.
		assertEquals(2, logic.getFlagsRight(5));
		assertEquals(1, logic.getFlagsRight(6));
		assertEquals(1, logic.getFlagsRight(8));
		assertEquals(0, logic.getFlagsRight(9));
	}

	@Test
	public void computerChoices() {
		for (int right = 0; right < 10; right++) {
			// Each digit is asked 50 times, so a choice that differs between calls is still
			// checked on each call.
			for (int i = 0; i < 50; i++) {
				assertEquals("best against " + right, Logic.LEFT, logic.winner(logic.fireLeftBest(right), right));
				assertEquals("worst against " + right, Logic.RIGHT, logic.winner(logic.fireLeftWorst(right), right));
				assertEquals("high level against " + right, Logic.LEFT, logic.winner(logic.fireLeft(20, right), right));
			}
		}
	}
}
