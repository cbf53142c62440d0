package com.zentetix.framework;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

	/**
	 * value with scale decimals: rounded half up when roundUp, otherwise cut off. For example
	 * 3.14159 with scale 2 gives 3.14, and 2.675 gives 2.68 (roundUp) or 2.67.
	 */
	public static BigDecimal round(BigDecimal value, int scale, boolean roundUp) {
		return value.setScale(scale, roundUp ? RoundingMode.HALF_UP : RoundingMode.DOWN);
	}

	/**
	 * count / divisor rounded up, e.g. the rows needed for count items in divisor columns: 7 and
	 * 3 give 3.
	 */
	public static int roundToNextInteger(int count, int divisor) {
		return (count + divisor - 1) / divisor;
	}
}
