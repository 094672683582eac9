/*
 * Checks BorderData's geometry on a border centred at 0,0 with radius 100. The square test keeps
 * its edges inside, while the round test puts a point exactly on the circle outside. Other tests
 * cover the border's own shape overriding the flag, how getCorrectedPosition pulls an outside
 * point back inside by a margin, and that a copy's centre can move without changing the original.
 */
package com.bellevio.betterwithborder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BorderDataTest {
    /**
     * JUnit Jupiter makes a new test instance for each method by default, so setShape in one test
     * does not reach the others.
     */
    private final BorderData border = new BorderData(0, 0, 100);

    @Test
    void squareIncludesItsEdgesAndRoundDoesNot() {
        assertTrue(border.insideBorder(100, -100, false));
        assertFalse(border.insideBorder(100.5, 0, false));
        // On the circle counts as outside: 100² + 0² equals 100², while 70,70 gives 9800 (inside)
        // and 71,71 gives 10082 (outside).
        assertFalse(border.insideBorder(100, 0, true));
        assertTrue(border.insideBorder(70, 70, true));
        assertFalse(border.insideBorder(71, 71, true));
        assertTrue(border.insideBorder(99, 5, true));
        assertFalse(border.insideBorder(0, -101, true));
    }

    @Test
    void theBordersOwnShapeDecidesAndNoShapeIsSquare() {
        assertTrue(border.insideBorder(90, 90));
        border.setShape(true);
        // The point 90,90 lies inside the square, but 90² + 90² = 16200 is more than 10000, so it
        // falls outside once the border is round.
        assertFalse(border.insideBorder(90, 90));
    }

    @Test
    void squareCorrectionClampsEachAxis() {
        // Each axis is clamped on its own to ±(100 − 3) = ±97. A point on the edge, such as x =
        // 100, is still pulled in to 97.
        assertArrayEquals(new double[] { -97, 97 }, border.getCorrectedPosition(-105, 120, false, 3), 1e-9);
        assertArrayEquals(new double[] { 97, 40 }, border.getCorrectedPosition(100, 40, false, 3), 1e-9);
    }

    @Test
    void roundCorrectionPullsTowardsTheCentre() {
        assertArrayEquals(new double[] { 97, 0 }, border.getCorrectedPosition(120, 0, true, 3), 1e-9);
        // The point -120,160 is 200 from the centre, so it is scaled by 100/200 onto the circle. A
        // margin of 3 instead gives radius 97, as with 120,0 → 97,0.
        assertArrayEquals(new double[] { -60, 80 }, border.getCorrectedPosition(-120, 160, true, 0), 1e-9);
        assertArrayEquals(new double[] { 0, 0 }, border.getCorrectedPosition(0, 0, true, 3), 1e-9);
    }

    @Test
    void copiesAndCentreChangesKeepTheBoundsRight() {
        BorderData copy = border.copy();
        copy.setCenterX(50);
        copy.setCenterZ(-50);
        // Bounds follow the moved centre: maxX = 50 + 100 = 150 and minZ = -50 − 100 = -150, while
        // the original keeps maxX 100.
        assertEquals(150, copy.getMaxX());
        assertEquals(-150, copy.getMinZ());
        assertTrue(copy.insideBorder(140, -140, false));
        assertEquals(100, border.getMaxX());
        assertFalse(border.insideBorder(140, -140, false));
    }
}
