/*
 * Runs Bakaya and Etoo handlers directly, with no battle. Each robot gets a proxy peer that logs
 * every call as the method name followed by its arguments. The proxy answers from a map keyed by
 * method name, and console output is captured in a buffer. Each test sets answers, calls handlers,
 * and then compares the filtered call log or the printed text.
 */
package ss2010.TeamKamerun;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.MessageEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;
import robocode.robotinterfaces.ITeamEvents;
import robocode.robotinterfaces.peer.ITeamRobotPeer;

/** The robots' own rules outside a battle, against a test peer that records calls and returns set answers. */
public class RulesTest {

	/**
	 * Entries look like "setFire[3.0]", or a bare name when the method takes no arguments.
	 */
	List<String> calls = new ArrayList<>();
	/**
	 * An answer can be a plain value, a Supplier evaluated on every call, or a Throwable that is
	 * thrown from the call.
	 */
	Map<String, Object> answers = new HashMap<>();
	ByteArrayOutputStream printed = new ByteArrayOutputStream();

	<T extends TeamRobot> T robot(T robot) {
		robot.setPeer((ITeamRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITeamRobotPeer.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					Object answer = answers.get(method.getName());
					if (answer instanceof Supplier)
						answer = ((Supplier<?>) answer).get();
					if (answer instanceof Throwable)
						throw (Throwable) answer;
					Class<?> type = method.getReturnType();
					// Unanswered calls return 0 for double or long, false for boolean, and null
					// for anything else.
					return answer != null ? answer : type == double.class ? 0.0 : type == long.class ? 0L
							: type == boolean.class ? false : null;
				}));
		// Autoflush is on, so printed text is visible in the buffer straight away.
		robot.setOut(new PrintStream(printed, true));
		return robot;
	}

	List<String> calls(String... names) {
		// Entries match by prefix and keep their call order.
		return calls.stream().filter(c -> Arrays.stream(names).anyMatch(c::startsWith)).collect(Collectors.toList());
	}

	/** The sum of the radians that the robot asked the peer to turn by, through turnBody or turnGun. */
	double turned(String turn) {
		// The method name and the brackets are cut off, so "turnBody[0.5]" gives 0.5. The values
		// of all matching calls are then added up.
		return calls(turn + "[").stream().mapToDouble(c -> Double.parseDouble(c.substring(turn.length() + 1, c.length() - 1))).sum();
	}

	@Test
	public void anglesAreNormalisedToMinus180Exclusive180Inclusive() {
		// Each pair is an input and its expected result. 540 gives 180, -180 gives 180 and -190
		// gives 170, so the range is (-180, 180].
		for (double[] angle : new double[][] { { 90, 90 }, { 540, 180 }, { -180, 180 }, { -190, 170 } }) {
			assertEquals(angle[1], new Bakaya().calculangle(angle[0]), 0);
			assertEquals(angle[1], new Etoo().caculangle(angle[0]), 0);
		}
	}

	@Test
	public void smartFireTakesPowerFromDistanceAndEnergy() {
		Etoo etoo = robot(new Etoo());
		// The expected powers, in call order, are 3 at distance 150, 1 at 200 and 2 at 201. After
		// energy drops to 15, the power is 1 at distance 100.
		answers.put("getEnergy", 16.0);
		etoo.smartFire(150);
		etoo.smartFire(200);
		etoo.smartFire(201);
		answers.put("getEnergy", 15.0);
		etoo.smartFire(100);
		assertEquals(List.of("setFire[3.0]", "setFire[1.0]", "setFire[2.0]", "setFire[1.0]"), calls("setFire"));
	}

	@Test
	public void bakayaEscapesOnlyOnWallHitsWithin100Ticks() {
		Bakaya bakaya = robot(new Bakaya());
		List<String> moves = new ArrayList<>();
		// Each hit is compared with the previous one. The gaps of 150, 99 and 100 ticks give no
		// escape, an escape and no escape. The first hit, at tick 50, also escapes.
		for (long tick : new long[] { 50, 200, 299, 399 }) {
			answers.put("getTime", tick);
			// Clearing the log here means each entry in moves holds only the calls from that one
			// hit.
			calls.clear();
			bakaya.onHitWall(new HitWallEvent(Math.PI / 2));
			moves.add(calls("move", "turnBody").toString());
		}
		// The wall is on the right, so the escape turns left, away from it
		String escape = "[move[-100.0], turnBody[" + -Math.PI / 2 + "], move[300.0]]";
		assertEquals(List.of(escape, "[]", escape, "[]"), moves);
	}

	@Test
	public void bakayaAimsAtAFarTargetWhereItWasScannedAfterTurningTowardIt() {
		Bakaya bakaya = robot(new Bakaya());
		// The radar turns with the gun, the body only by turnBody
		answers.put("getBodyHeading", (Supplier<Double>) () -> turned("turnBody"));
		answers.put("getRadarHeading", (Supplier<Double>) () -> turned("turnGun"));
		// The event has energy 100, a bearing of 30 degrees, a distance of 300, heading 0,
		// velocity 0 and is not a sentry.
		bakaya.onScannedRobot(new ScannedRobotEvent("sample.Walls", 100, Math.toRadians(30), 300, 0, 0, false));
		// The body turns by the bearing. The gun then turns only the remaining angle, and the two
		// must each add up to 30 degrees.
		assertEquals(Math.toRadians(30), turned("turnBody"), 1e-9);
		assertEquals(Math.toRadians(30), turned("turnGun"), 1e-9);
	}

	@Test
	public void collisionsRetargetPrintOnAChangeAndFireHard() {
		for (TeamRobot robot : new TeamRobot[] { robot(new Bakaya()), robot(new Etoo()) }) {
			calls.clear();
			for (String name : new String[] { "sample.Crazy", "sample.Crazy", "sample.Walls" })
				robot.onHitRobot(new HitRobotEvent(name, 0, 100, false));
			// Three collisions print only one line, but each of them fires at power 3.
			assertEquals("Tracking sample.Walls due to collision" + System.lineSeparator(), printed.toString());
			assertEquals(List.of("setFire[3.0]", "setFire[3.0]", "setFire[3.0]"), calls("setFire"));
			printed.reset();
		}
	}

	@Test
	public void stopFireIsBroadcastOnlyForATeammatesBulletAndAFailedSendIsPrinted() {
		for (TeamRobot robot : new TeamRobot[] { robot(new Bakaya()), robot(new Etoo()) }) {
			HitByBulletEvent hit = new HitByBulletEvent(0, new Bullet(0, 0, 0, 1, "x", "y", true, 1));
			// Clearing the answers makes isTeammate return false, so the first hit broadcasts
			// nothing.
			answers.clear();
			calls.clear();
			robot.onHitByBullet(hit);
			answers.put("isTeammate", true);
			robot.onHitByBullet(hit);
			assertEquals(List.of("broadcastMessage[STOP FIRE]"), calls("broadcastMessage"));
			// The proxy throws this from broadcastMessage, and the robot has to catch it and print
			// the failure.
			answers.put("broadcastMessage", new IOException());
			robot.onHitByBullet(hit);
			assertTrue(printed.toString().contains("Fehler beim Senden der Nachricht"));
			printed.reset();
		}
	}

	@Test
	public void bakayaRunsAgainOnStopFireOnly() {
		// The robot is typed as ITeamEvents so that onMessageReceived can be called directly.
		ITeamEvents bakaya = robot(new Bakaya());
		// The first turnGun call inside run() throws, so the test ends at that point instead of
		// looping forever.
		answers.put("turnGun", new IllegalStateException("the loop of run() is left here"));
		bakaya.onMessageReceived(new MessageEvent("ss2010.TeamKamerun.Etoo", "hallo"));
		// A message other than STOP FIRE makes no peer call at all.
		assertEquals(List.of(), calls);
		assertThrows(IllegalStateException.class,
				() -> bakaya.onMessageReceived(new MessageEvent("ss2010.TeamKamerun.Etoo", "STOP FIRE")));
		// The first peer call after STOP FIRE sets the body colour to green.
		assertEquals("setBodyColor[" + Color.green + "]", calls.get(0));
	}
}
