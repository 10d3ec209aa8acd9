/*
 * Runs one three-round battle once before any test, on an 800 by 600 field. A listener fills
 * shared static maps and sets while it runs, and the tests only read them afterwards. Because of
 * this, every test depends on fight() having completed first.
 */
package ss2010.TeamKamerun;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.RoundEndedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Three rounds of the team jar against sample.SittingDuck in the real engine, in the home that the build lays out. A
 * teammate's bullet can send Bakaya back into run() from its message handler, where it misses onWin, and a round can
 * end before Etoo fires: what one round misses is looked for in the others.
 */
public class BattleTest {

	static final String BAKAYA = "ss2010.TeamKamerun.Bakaya", ETOO = "ss2010.TeamKamerun.Etoo";
	/**
	 * team keeps each robot's team name as last seen. output joins every turn's output snapshot in
	 * order, across all rounds, into one string per robot.
	 */
	static Map<String, String> team = new HashMap<>(), output = new HashMap<>();
	static Map<String, Integer> bodyColor = new HashMap<>();
	/**
	 * roundEndBodyColors holds the robot name followed by the RGB int, such as the name plus
	 * -16777216 for black. A pair seen at the end of any round is therefore kept.
	 */
	static Set<String> firing = new HashSet<>(), roundEndBodyColors = new HashSet<>();
	static BattleResults first;

	@BeforeClass
	public static void fight() {
		// The engine home is a path relative to the working directory.
		RobocodeEngine engine = new RobocodeEngine(new File("target/robocode"));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
				for (IRobotSnapshot r : robots) {
					team.put(r.getName(), r.getTeamName());
					// On a robot's first turn the snapshot is stored as is. On later turns it is
					// appended to what is already there.
					output.merge(r.getName(), r.getOutputStreamSnapshot(), String::concat);
					bodyColor.put(r.getName(), r.getBodyColor());
				}
				// The owner index points into the robots array of the same snapshot. Explosions
				// are left out, so only bullets in flight mark a robot as firing.
				for (IBulletSnapshot b : e.getTurnSnapshot().getBullets())
					if (!b.isExplosion())
						firing.add(robots[b.getOwnerIndex()].getName());
			}

			public void onRoundEnded(RoundEndedEvent e) {
				// Body colours here are the ones last recorded at a turn end before the round
				// ended.
				bodyColor.forEach((name, color) -> roundEndBodyColors.add(name + color));
			}

			public void onBattleCompleted(BattleCompletedEvent e) {
				// Results are sorted, so index 0 is the top entry of the battle.
				first = e.getSortedResults()[0];
			}
		});
		// Passing true waits until the battle is over. This makes sure the static fields are
		// filled before any test reads them.
		engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("ss2010.TeamKamerun.Kamerun,sample.SittingDuck")), true);
		engine.close();
	}

	@Test
	public void teamLoadsFromTheJarWithBothMembersAndScores() {
		// Only the prefix of the team name is checked.
		assertTrue(team.get(BAKAYA).startsWith("ss2010.TeamKamerun.Kamerun"));
		assertEquals(team.get(BAKAYA), team.get(ETOO));
		assertEquals(team.get(BAKAYA), first.getTeamLeaderName());
		assertTrue(first.getScore() > 0);
	}

	@Test
	public void bakayaTracksTheEnemyNotItsTeammateAndBothFire() {
		// The joined output is split into lines, and each line must equal the text exactly.
		assertTrue(output.get(BAKAYA).lines().anyMatch("Tracking sample.SittingDuck"::equals));
		assertFalse(output.get(BAKAYA).lines().anyMatch(("Tracking " + ETOO)::equals));
		assertTrue(firing.containsAll(Set.of(BAKAYA, ETOO)));
	}

	@Test
	public void victoryDanceTurnsBakayaBlackAndEtooYellow() {
		// The expected entries are built the same way onRoundEnded builds them: the name followed
		// by the RGB int.
		assertTrue(roundEndBodyColors.containsAll(Set.of(BAKAYA + Color.black.getRGB(), ETOO + Color.yellow.getRGB())));
	}
}
