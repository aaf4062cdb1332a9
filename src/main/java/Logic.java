/*
 * Holds the game's rules and numbers: the left ammo for each level, read from whitespace-separated
 * property lists, the right ammo, flag counts, the score bonus and the start level. winner settles
 * each duel, and the fireLeft methods draw the left side's number from 1 to 9. A winning number
 * becomes more likely the further the level lies past the two ammo lists.
 */
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Logic {

	int[] ammoLeftStart;
	int[] ammoLeftLoop;
	int ammoRight		= 100;
	int scoreBonus	= 100;
	int startLevel	= 0;

	public static final int LEFT	= 0;
	public static final int RIGHT	= 1;

	public Logic(Properties properties) {
		initAmmo(properties);
	}

	/**
	 * A token that fails to parse leaves 0 in its slot. The three single settings share one try
	 * block, so a bad value leaves that setting and the ones after it at their field defaults.
	 */
	public void initAmmo(Properties prop) {
		String buf = prop.getProperty("Ammo.left.start", "100");
		StringTokenizer lex = new StringTokenizer(buf);
		ammoLeftStart	= new int[lex.countTokens()];
		for (int i=0; i<ammoLeftStart.length; i++) {
			try {
				ammoLeftStart[i]	= Integer.parseInt(lex.nextToken());
			}
			catch (Exception e) {
			}
		}

		buf = prop.getProperty("Ammo.left.loop", "100");
		lex = new StringTokenizer(buf);
		ammoLeftLoop	= new int[lex.countTokens()];
		for (int i=0; i<ammoLeftLoop.length; i++) {
			try {
				ammoLeftLoop[i]	= Integer.parseInt(lex.nextToken());
			}
			catch (Exception e) {
			}
		}

		try {
			buf = prop.getProperty("Ammo.right.start", "100");
			ammoRight = Integer.parseInt(buf);

			buf = prop.getProperty("Score.bonus", "100");
			scoreBonus	= Integer.parseInt(buf);

			buf = prop.getProperty("Start.level", "1");
			startLevel	= Integer.parseInt(buf);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Uses the start list once, then cycles the loop list. With start 50 60 and loop 70 80, levels
	 * 0 to 4 give 50, 60, 70, 80, 70.
	 */
	public int getAmmoLeft(int level) {
		if (level<ammoLeftStart.length)
			return ammoLeftStart[level];
		level -= ammoLeftStart.length;
		return ammoLeftLoop[level % ammoLeftLoop.length];
	}

	public int getAmmoRight(int level) {
		return ammoRight;
	}

	public int getScoreBonus() {
		return scoreBonus;
	}

	public int getStartLevel() {
		return startLevel;
	}

	/**
	 * With two start and two loop entries, levels up to 4 give 2 flags, levels 5 and 6 give 1, and
	 * higher levels give 0.
	 */
	public int getFlagsRight(int level) {
		int max = ammoLeftStart.length+ammoLeftLoop.length;
		if (level<=max)
			return 2;
		if (level<=max+ammoLeftLoop.length)
			return 1;
		return 0;
	}

	/**
	 * Equal numbers go to the right, and 0 beats 9 on either side. A pair summing to 10 goes to
	 * the smaller number, so 3 against 7 goes to the left. Otherwise the bigger wins, so 4 against
	 * 5 goes to the right.
	 */
	public int winner(int left, int right) {
		int	res = LEFT;
		if (left == right) {
			res = RIGHT;
		}
		else if (left == 0 && right == 9) {
			res = LEFT;
		}
		else if (left == 9 && right == 0) {
			res = RIGHT;
		}
		else if (left+right==10) {
			res = smaller(left, right);
		}
		else res = bigger(left, right);
		return res;
	}

	private int smaller(int left, int right) {
		return left<right?LEFT:RIGHT;
	}

	private int bigger(int left, int right) {
		return left>right?LEFT:RIGHT;
	}

	/**
	 * Picks uniformly among 1 to 9 the numbers that beat right, or returns 1 if none do.
	 */
	public int fireLeftBest(int right) {
		Vector win = new Vector(10);
		for(int i=1; i<10; i++) {
			if (winner(i, right) == LEFT) {
				win.addElement(new Integer(i));
			}
		}
		if (win.size()==0)
			return 1;
		int	select = (int)(win.size()*Math.random());
		return ((Integer)win.elementAt(select)).intValue();
	}

	/**
	 * Like fireLeftBest, but draws from the numbers that lose or tie against right.
	 */
	public int fireLeftWorst(int right) {
		Vector win = new Vector(10);
		for(int i=1; i<10; i++) {
			if (winner(i, right) == RIGHT) {
				win.addElement(new Integer(i));
			}
		}
		if (win.size()==0)
			return 1;
		int	select = (int)(win.size()*Math.random());
		return ((Integer)win.elementAt(select)).intValue();
	}

	public int fireRandom() {
		return 1+(int)(9*Math.random());
	}

	/**
	 * p is the chance of a winning pick. With two start and two loop entries, level 7 gives p =
	 * 3/4; at level 4 or below p is 0, so the pick is random.
	 */
	public int fireLeft(int level, int right) {
		level -= ammoLeftStart.length+ammoLeftLoop.length;
		int max	= 2*ammoLeftLoop.length;
		double p= 0.0;
		if (level>0) {
			p = (double)level/max;
		}
		if (p>=Math.random())
			return fireLeftBest(right);
		else
			return fireRandom();
	}
}
