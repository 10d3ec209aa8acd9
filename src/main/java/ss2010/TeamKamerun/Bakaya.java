package ss2010.TeamKamerun;

import java.awt.Color;
import java.io.IOException;

import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.MessageEvent;
import robocode.ScannedRobotEvent;
import robocode.TeamRobot;
import robocode.WinEvent;

public class Bakaya extends TeamRobot {

	/**
	 * count is the number of gun sweeps since a non-teammate was last scanned; onScannedRobot
	 * resets it to 0.
	 */
	int count = 0, puissance = 3; // puissance: Feuerfrequenz
	double gunTurnAmt;
	String enemie; // Name of Robot to track
	long lastWallHit;

	/**
	 * Bakaya main run method
	 */
	public void run() {
		setBodyColor(Color.green);
		setGunColor(Color.red);
		setRadarColor(Color.yellow);
		setBulletColor(Color.yellow);
		setScanColor(Color.cyan);

		enemie = null; // Initialize

		setAdjustGunForRobotTurn(true); // Keep gun still when we turn
		gunTurnAmt = 10; // Initialize gunTurn to 10

		// Loop forever
		while (true) {
			// Turn the gun
			turnGunRight(gunTurnAmt);
			// After 3 sweeps without a scan the gun swings back left, after 6 it swings right
			// again, and after 12 the target is dropped so the next scan picks a new one.
			count++; // Increase our count

			// If we have not seen our target for 2 turns, look left
			if (count > 2)
				gunTurnAmt = -10;

			// If we have not seen our target for 5 turns, look right
			if (count > 5)
				gunTurnAmt = 10;

			// If we have not seen our target for 11 turns, start over
			if (count > 11)
				enemie = null;
		}
	}

	/**
	 * Ziel erhalten: just found a robot. Methode aufrufen
	 */
	public void onScannedRobot(ScannedRobotEvent e) {
		// Teammates are skipped, so they never become the target and never reset count.
		if (isTeammate(e.getName()))
			return;
		// Have we identified a target yet?
		if (enemie == null) {
			enemie = e.getName(); // set our ziel
			out.println("Tracking " + enemie);
		}

		// If we found our target, reset our count
		count = 0;
		// Absolute bearing of the target at the scan, before the body turns toward it
		double zielRichtung = e.getBearing() + getHeading();

		// This is our target.
		// If our target is too far away, turn and move toward it.
		if (e.getDistance() > 200) {
			// fire with low power if it's far away
			fire(1);
			// Calculate gun turn towards the target
			gunTurnAmt = calculangle(zielRichtung - getRadarHeading());

			// Turn the gun to turn right or left
			turnGunRight(gunTurnAmt);

			// Turn towards the enemy
			turnRight(e.getBearing());

			// Move closer to the enemy
			ahead(e.getDistance() - 140);
		}

		// Our target is close at a good range, so fire!!!

		gunTurnAmt = calculangle(zielRichtung - getRadarHeading());
		turnGunRight(gunTurnAmt);

		// Fire with power derived from puissance
		fire(4 * puissance + 2 * (puissance - 1));
		// This second shot is extra: power 2 beyond 50 units and 3 within it.
		if (e.getDistance() > 50)
			fire(2);
		else
			fire(3);
	}

	/**
	 * onHitByBullet: What to do when you're hit by a bullet
	 */
	public void onHitByBullet(HitByBulletEvent e) {
		try {
			// A message is sent only when the bullet came from a teammate. A failed send is only
			// logged.
			if (isTeammate(e.getName()))
				broadcastMessage("STOP FIRE");
		} catch (IOException e1) {
			out.println("Fehler beim Senden der Nachricht von" + getName());
		}
		// Calculate the bullet's bearing
		double bearing = e.getBearing() + getHeading() - getGunHeading();
		// Turn the gun so we point roughly at the bullet
		turnGunRight(calculangle(bearing));
	}

	public void onMessageReceived(MessageEvent e) {
		if (e.getMessage().equals("STOP FIRE"))
			run();
	}

	public void message(String msg) {
		out.println("ich sage :" + "STOP FIRE");
	}

	/**
	 * onHitRobot: Set him as our new target
	 */
	public void onHitRobot(HitRobotEvent e) {
		// Only print if he's not already our target.
		if (enemie != null && !enemie.equals(e.getName())) {
			out.println("Tracking " + e.getName() + " due to collision");
		}
		// Set the target
		enemie = e.getName();
		// Turn to face the robot
		gunTurnAmt = calculangle((e.getBearing() + (getHeading() - getGunHeading())));
		turnGunRight(gunTurnAmt);
		// Fire hard!
		fire(3);
	}

	/**
	 * onHitWall: Handle collision with wall.
	 */
	public void onHitWall(HitWallEvent e) {
		// lastWallHit holds the time of the previous wall hit. Two hits within 100 ticks trigger the
		// escape: back off, turn away from the wall and run 300. lastWallHit starts at 0, so any hit
		// before tick 100 also triggers it.
		long now = getTime();
		if (now - lastWallHit < 100) {
			back(100);
			turnRight(calculangle(e.getBearing() + 180));
			ahead(300);
		}
		lastWallHit = now;
	}

	/**
	 * onWin: Celebrate.
	 */
	public void onWin(WinEvent e) {
		// Victory dance
		setBodyColor(Color.black);
		setGunColor(Color.black);
		setRadarColor(Color.black);
	}

	// normalizes an angle to the range (-180, 180]
	public double calculangle(double num) {
		// Values already in range return unchanged. The loops handle any size, for example 540
		// becomes 180 and -180 becomes 180.
		if (num > -180 && num <= 180)
			return num;
		double val = num;
		while (val <= -180)
			val += 360;

		while (val > 180)
			val -= 360;

		return val;
	}

}
