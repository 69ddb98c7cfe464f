package app.shop;

import app.core.PlatformService;

/**
 * One offer pack: the shop item it sells, its title, and the time it ends (-999 for a pack with no
 * timer).
 */
public class PackItem {
	public String packId;
	public String itemId;
	public String title;
	public long endTime = -999L;
	public boolean visible = true;
	public boolean showPending;

	public PackItem(String packId, String itemId, String title) {
		this.packId = packId;
		this.itemId = itemId;
		this.title = title;
	}

	public String getRemainingTimeText() {
		return TimeFormat.format(endTime - PlatformService.currentTimeMillis());
	}
}
