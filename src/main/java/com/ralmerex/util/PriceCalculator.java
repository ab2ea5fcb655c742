/*
 * Adds or subtracts doubles through BigDecimals built from their decimal strings, so 0.1 + 0.2
 * gives 0.3 rather than 0.30000000000000004.
 */
package com.ralmerex.util;

import java.math.BigDecimal;

/**
 * 金额的精确加减
 */
public class PriceCalculator {

	public static double add(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double subtract(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}
}
