/*
 * A team robot that drives around the battlefield edges and fires at any non-teammate it scans.
 * run first aligns to a wall, then loops forever along the walls, turning right at each corner.
 * The peek flag is true while driving along a wall, and the scan handler reads it. Bullet power
 * depends on distance and own energy, and a teammate's hit sets off a broadcast.
 */
package ss2010.TeamKamerun;

import java.awt.Color;
import java.io.IOException;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.MessageEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;
import robocode.WinEvent;

public class Etoo extends TeamRobot {

	int count = 0;
	double gunTurnAmt;
	String enemie;
	double moveAmount;
	boolean peek;
	double enemiDist;

	public void run() {

		setBodyColor(Color.green);
		setGunColor(Color.red);
		setRadarColor(Color.yellow);
		setBulletColor(Color.yellow);
		setScanColor(Color.white);

		// The larger field dimension means each ahead call always runs until a wall stops the
		// robot.
		moveAmount = Math
				.max(getBattleFieldWidth(), getBattleFieldHeight());
		peek = false;
		// Turns to a multiple of 90; e.g. heading 100 turns left 10 to face 90.
		turnLeft(getHeading() % 90);
		ahead(moveAmount);
		peek = true;
		turnGunRight(90);
		turnRight(90);
		while (true) {
			peek = true;
			ahead(moveAmount);
			peek = false;
			turnRight(90);
		}

	}

	/**
	 * onScannedRobot: What to do when we see another robot
	 */
	public void onScannedRobot(ScannedRobotEvent e) {

		if (isTeammate(e.getName()))
			return;
		smartFire(e.getDistance());
		// Calling scan here raises another scan event if the enemy is still in view.
		if (peek)
			scan();
	}

	/**
	 * onHitRobot: Set him as our new target
	 */
	public void onHitRobot(HitRobotEvent e) {
		if (enemie != null && !enemie.equals(e.getName())) {
			out
					.println("Tracking " + e.getName()
							+ " due to collision");
		}
		enemie = e.getName();
		// Normalized to (-180, 180] so the gun turns the shorter way.
		gunTurnAmt = caculangle((e.getBearing() + (getHeading() - getRadarHeading())));
		turnGunRight(gunTurnAmt);

		fire(3);

	}

	/**
	 * onHitByBullet: What to do when we're hit by a bullet
	 */
	public void onHitByBullet(HitByBulletEvent e) {
		try {
			// Broadcasts only when the shooter is a teammate; a send failure is only logged.
			if (isTeammate(e.getName()))
				broadcastMessage("STOP FIRE");
		} catch (IOException e1) {
			out.println("Fehler beim Senden der Nachricht von"
					+ getName());
		}
		// Leaves the shooter at bearing 90: bearing -30 gives turnLeft(120).
		turnLeft(90 - e.getBearing());
	}

	public void onMessageReceived(MessageEvent e) {
		if (e.getMessage().equals("STOP FIRE"))
			return;
	}

	/**
	 * onWin: Do a victory dance
	 */
	public void onWin(WinEvent e) {

		// Victory dance
		setBodyColor(Color.yellow);
		setGunColor(Color.yellow);
		setRadarColor(Color.yellow);
	}

	// normalizes an angle to the range (-180, 180]
	public double caculangle(double num) {
		// In-range values return unchanged; 450 becomes 90, -190 becomes 170.
		if (num > -180 && num <= 180)
			return num;
		double val = num;
		while (val <= -180)
			val += 360;

		while (val > 180)
			val -= 360;
		return val;
	}

	public void smartFire(double distance) {
		enemiDist = distance;
		// Power 3 needs energy above 15 and distance up to 150; beyond 200 gives 2 whatever the
		// energy; every other case gives 1.
		if (getEnergy() > 15 && enemiDist <= 150) {
			fire(3);
		} else if (enemiDist > 200) {
			fire(2);
		} else
			fire(1);
	}
}
