/*
 * Tracks one powerup's expiry time and saves it as a string in GamePrefs under name + "_skill".
 */
package app.shop;

import app.core.GamePrefs;
import app.core.PlatformService;

public class TimedPowerup {
	
	public long expiryTime;
	public long duration;
	public String name;
	public boolean active;
	public String prefsKey; 
	public boolean notified = false;
	
	public TimedPowerup(String name0) {
		name = name0;
		prefsKey = name + "_skill";
	}
	
	public void start(float hours) {
		
		long now = PlatformService.currentTimeMillis();
		// an active powerup is extended from its current expiry
		long baseline = (active) ? expiryTime : now;
		
		// Hours become milliseconds, e.g. 1.5 h gives 5,400,000 ms, which is added to the baseline
		// above.
		duration = (long)(hours*60*60*1000F);
		expiryTime = baseline + duration;
		
		GamePrefs.putString(prefsKey, expiryTime+"");
		active = true;
	}
	
	
	public long getExpiry() {
		return this.expiryTime;
	}
	
	/**
	 * Formats the milliseconds left until expiry with TimeFormat.
	 */
	public String getRemainingText() {
		long gap =  getExpiry() - PlatformService.nowMillis();
			
			String value = TimeFormat.format(gap);
			
			return value; 
	}
	

	
	public boolean isActive() {
		return active;
	}
	


	public void deactivate() {
		active = false;
	}

}
