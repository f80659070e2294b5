/*
 * Pins BigDecimalUtl's half-up rounding, division, greater-or-equal comparison and exact sums and
 * products on decimal strings.
 */
package com.valsalio.didi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Amounts (red packets, balances, rates) are rounded half up on their exact decimal value.
 */
@RunWith(RobolectricTestRunner.class)
public class BigDecimalUtlTest {

    @Test
    public void roundGivesExactlyTheScaleHalfUp() {
        // At 8 places a ninth digit of 5 rounds up and a 4 rounds down.
        assertEquals("1.12345679", BigDecimalUtl.round("1.123456785", 8));
        assertEquals("1.12345678", BigDecimalUtl.round("1.123456784", 8));
        assertEquals("5.00", BigDecimalUtl.round("5", 2));
        // Scientific notation is read, and null reads as zero padded to the scale.
        assertEquals("0.00000001", BigDecimalUtl.round("1E-8", 8));
        assertEquals("0.00000000", BigDecimalUtl.round(null, 8));
        // 2.675 is 2.67499999... as a double; the amount as written is what counts.
        assertEquals(2.68, BigDecimalUtl.round(2.675, 2), 0.0);
    }

    @Test
    public void rateIsInvertedToEightPlaces() {
        // 1/7 = 0.142857142… rounds to 0.14285714, and 1/6 = 0.166666666… rounds up to 0.16666667.
        assertEquals("0.14285714", BigDecimalUtl.div("1.00000000", "7", 8));
        assertEquals("0.16666667", BigDecimalUtl.div("1", "6", 8));
    }

    @Test
    public void balanceCoversPriceWhenGreaterOrEqual() {
        // True when the first amount is greater than or equal to the second, whatever their
        // scales.
        assertTrue(BigDecimalUtl.compare("10", "10.00"));
        assertTrue(BigDecimalUtl.compare("10.00000001", "10"));
        assertFalse(BigDecimalUtl.compare("9.99999999", "10"));
    }

    @Test
    public void sumsAndProductsAreExact() {
        assertEquals("0.3", BigDecimalUtl.add("0.1", "0.2").toPlainString());
        // The sum keeps the larger scale, "1.5000", so trailing zeros are stripped before
        // comparing.
        assertEquals("1.5", BigDecimalUtl.add("0.0000", "1.50").stripTrailingZeros().toPlainString());
        assertEquals("12345678", BigDecimalUtl.mul("0.12345678", "100000000").stripTrailingZeros().toPlainString());
    }
}
