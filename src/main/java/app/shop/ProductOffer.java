/*
 * Holds a timed product offer: copies of the start and end value triples, a current triple, a
 * product id and a start/end time window, and derives a percentage-discounted start value.
 */
package app.shop;

import com.taltavik.newgameproject.GameConfigManager;

public class ProductOffer {
	public float discountPercent;
	public Vec3 startValues;
	public Vec3 endValues;
	public Vec3 currentValues;
	public String productId;
	public long startTime;
	public long endTime;

	public ProductOffer(Vec3 newValues, Vec3 valuesAtEnd, Vec3 disValues, String productId, long startTime, long endTime) {

		this.startValues = new Vec3(newValues);
		this.endValues = new Vec3(valuesAtEnd);
		// In test mode a zero start index 1 takes the end's index 0, start index 0 is cleared, and
		// both times are zeroed below.
		if (GameConfigManager.isTestMode) {
			if (this.startValues.values[1] == 0) {
				this.startValues.values[1] = valuesAtEnd.values[0];
			}
			this.startValues.values[0] = 0;
		}
		this.currentValues = new Vec3(disValues);
		this.productId = productId;

		this.startTime = startTime;
		this.endTime = endTime;
		if (GameConfigManager.isTestMode) {
			this.startTime = 0;
			this.endTime = 0;
		}
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * Index 1 selects the start time; any other index returns the end time.
	 */
	public long getTime(int i) {
		if (i == 1) {
			return startTime;
		}
		return endTime;

	}

	public float getDiscountedValue(int i) {
		// Subtracts discountPercent of the start value, e.g. start 200 at 25 percent gives 200 -
		// 50 = 150.
		float out = (this.startValues.getValue(i) - ((discountPercent * (this.startValues.getValue(i))) / 100));

		return out;
	}
}
