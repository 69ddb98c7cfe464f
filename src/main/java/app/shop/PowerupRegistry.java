/*
 * Holds five timed powerups as static fields and in one list that lookups by name scan in order;
 * initSkills must run before any other call, since the list exists only after it.
 */
package app.shop;

import app.core.ObjectList;

public class PowerupRegistry {


	/**
	 * The name must be one registered in initSkills, because findSkill returns null otherwise;
	 * note that damageBoost is registered as "damageBoost25".
	 */
	public static void startSkill(String name1,float hours) {
		findSkill(name1).start(hours);
	}

	public static TimedPowerup infiniteAmmo;
	public static TimedPowerup damageBoost;
	public static TimedPowerup doubleJump;
	public static TimedPowerup doubleCash;
	public static TimedPowerup ninjaJump;
	
	public static ObjectList skills;

	public static TimedPowerup findSkill(String name) {
		for (int i =0;i<skills.size();i++) {
			if (((TimedPowerup) skills.get(i)).name.equals(name)) {
				return (TimedPowerup) skills.get(i);
			}
		}
		return null;
	}
	
	public static ObjectList getSkills() {
		return skills;
	}
	

	
	public static void initSkills() {
		infiniteAmmo = new TimedPowerup("infiniteAmmo");
		damageBoost= new TimedPowerup("damageBoost25");
		doubleJump = new TimedPowerup("doubleJump");
		doubleCash = new TimedPowerup("doubleCash");
		ninjaJump = new TimedPowerup("ninjaJump");

		skills = new ObjectList();
		skills.add(infiniteAmmo);
		skills.add(damageBoost);
		skills.add(doubleJump);
		skills.add(doubleCash);
		skills.add(ninjaJump);
	}
	

	public static boolean hasSkill(String name) {
		return (findSkill(name) != null);
	}

	/**
	 * Builds new instances before deactivating them, so references taken from the old fields or
	 * list are no longer the registered ones.
	 */
	public static void resetSkills() {
		initSkills();
		for(int i =0;i<skills.size();i++) {
			((TimedPowerup) skills.get(i)).deactivate();
		}
	}

}
