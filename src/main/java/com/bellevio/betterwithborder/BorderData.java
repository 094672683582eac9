package com.bellevio.betterwithborder;

/**
 * Container for world border properties.
 */
public class BorderData {

    private double centerX;
    private double centerZ;
    private int radius;
    private Boolean shapeRound; // null = use global default, true = round, false = square

    private double maxX;
    private double minX;
    private double maxZ;
    private double minZ;

    private double radiusSquared;
    /**
     * Equals r/√2. For r = 100 that is about 70.71, so a point with both offsets below it is
     * inside without any multiplication.
     */
    private double definiteSquare; // Bounding square inscribed within circle

    public BorderData(double centerX, double centerZ, int radius) {
        this(centerX, centerZ, radius, null);
    }

    public BorderData(double centerX, double centerZ, int radius, Boolean shapeRound) {
        setData(centerX, centerZ, radius, shapeRound);
    }

    public void setData(double centerX, double centerZ, int radius, Boolean shapeRound) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.shapeRound = shapeRound;
        setRadius(radius);
    }

    /**
     * All bounds and squared values come from the current center and r, so any center change must
     * call this again.
     */
    public void setRadius(int r) {
        this.radius = r;

        this.maxX = this.centerX + r;
        this.minX = this.centerX - r;
        this.maxZ = this.centerZ + r;
        this.minZ = this.centerZ - r;

        // Widening to double before multiplying avoids int overflow once r exceeds 46340.
        this.radiusSquared = (double) r * r;
        this.definiteSquare = Math.sqrt(0.5 * this.radiusSquared);
    }

    public BorderData copy() {
        return new BorderData(centerX, centerZ, radius, shapeRound);
    }

    /**
     * Check if a position is inside the border.
     * @param x X position
     * @param z Z position
     * @param shapeRound true for circular, false for rectangular
     * @return true if inside the border
     */
    public boolean insideBorder(double x, double z, boolean shapeRound) {
        // Square borders include their edges, but the round test below is strict. With center 0,0
        // and r = 100, the point (100, 0) is inside a square border and outside a round one.
        if (x < minX || x > maxX || z < minZ || z > maxZ) {
            return false;
        }

        if (!shapeRound) {
            return true;
        }

        double dX = Math.abs(x - centerX);
        double dZ = Math.abs(z - centerZ);

        if (dX < definiteSquare && dZ < definiteSquare) {
            return true;
        }

        return dX * dX + dZ * dZ < radiusSquared;
    }

    public boolean insideBorder(double x, double z) {
        // A null shape counts as square here, while WorldBorderManager falls back to its global
        // setting instead.
        return insideBorder(x, z, shapeRound != null ? shapeRound : false);
    }

    /**
     * Get corrected position for a player outside the border.
     * @param x Current X
     * @param z Current Z
     * @param shapeRound Border shape
     * @param knockback Distance to knock back
     * @return Array {correctedX, correctedZ}
     */
    public double[] getCorrectedPosition(double x, double z, boolean shapeRound, double knockback) {
        // Round: the offset is scaled onto a circle of radius minus knockback. With center 0,0, r
        // = 100 and knockback 3, a player at (120, 0) lands at (97, 0).
        if (shapeRound) {
            double dX = x - centerX;
            double dZ = z - centerZ;
            double dist = Math.sqrt(dX * dX + dZ * dZ);

            // Guards the division below by sending the player to the center.
            if (dist == 0) {
                return new double[] { centerX, centerZ };
            }

            double targetDist = radius - knockback;
            double ratio = targetDist / dist;

            return new double[] {
                centerX + dX * ratio,
                centerZ + dZ * ratio
            };
        } else {
            // Square: each axis is clamped on its own, so a corner overshoot moves both. With minX
            // = -100 and knockback 3, x = -105 becomes -97.
            double newX = x;
            double newZ = z;

            if (x <= minX) {
                newX = minX + knockback;
            } else if (x >= maxX) {
                newX = maxX - knockback;
            }

            if (z <= minZ) {
                newZ = minZ + knockback;
            } else if (z >= maxZ) {
                newZ = maxZ - knockback;
            }

            return new double[] { newX, newZ };
        }
    }

    // Getters
    public double getCenterX() { return centerX; }
    public double getCenterZ() { return centerZ; }
    public int getRadius() { return radius; }
    public Boolean getShape() { return shapeRound; }
    public double getMaxX() { return maxX; }
    public double getMinX() { return minX; }
    public double getMaxZ() { return maxZ; }
    public double getMinZ() { return minZ; }

    public void setCenterX(double x) {
        this.centerX = x;
        setRadius(this.radius);
    }

    public void setCenterZ(double z) {
        this.centerZ = z;
        setRadius(this.radius);
    }

    public void setShape(Boolean shapeRound) {
        this.shapeRound = shapeRound;
    }
}
