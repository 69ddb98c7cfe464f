package app.shop;

import app.core.PlatformService;

/**
 * One offer pack: the shop item it sells, the id of its title sprite, and the time it ends (-999 for
 * a pack with no timer).
 */
public class PackItem {
	public String packId;
	public String itemId;
	public int title;
	public long endTime = -999L;
	public boolean visible = true;
	public boolean showPending;

	public String getRemainingTimeText() {
		// With endTime -999 the gap is negative, so the text reads "Instant".
		return TimeFormat.format(endTime - PlatformService.currentTimeMillis());
	}
}
