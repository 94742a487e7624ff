/*
 * Rounds a double to two decimal places, half up.
 */
package com.lorretix.organization.util;

import java.math.BigDecimal;

public class FormatUtil {
	/**
	 * 保留两位小数
	 */
    public static Double formate(double val) {
        // The exact binary value is used, so 2.675 gives 2.67.
        BigDecimal bd = new BigDecimal(val);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

    }
}
