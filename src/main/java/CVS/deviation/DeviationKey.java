/*
 * Key built from four prices and three counts. equals compares only the four prices with
 * Double.compare, so keys that differ only in counts are equal. Under Double.compare a NaN matches
 * NaN and 0.0 differs from -0.0, and any exception thrown during the comparison yields false.
 */
package CVS.deviation;

class DeviationKey {
    private double priceA;
    private long countA;
    private double priceB;
    private long countB;
    private double priceC;
    private long countC;
    private double priceD;

    public DeviationKey(double priceA, long countA,
                        double priceB, long countB,
                        double priceC, long countC,
                        double priceD) {
        this.priceA = priceA;
        this.countA = countA;
        this.priceB = priceB;
        this.countB = countB;
        this.priceC = priceC;
        this.countC = countC;
        this.priceD = priceD;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o == null) return false;
            if (o == this) return true;
            if (o instanceof DeviationKey == false) return false;
            DeviationKey n = (DeviationKey) o;
            // Compares priceD first, then C, A and B; the order only changes how early a mismatch
            // exits.
            if (Double.compare(priceD, n.priceD) != 0) return false;
            if (Double.compare(priceC, n.priceC) != 0) return false;
            if (Double.compare(priceA, n.priceA) != 0) return false;
            if (Double.compare(priceB, n.priceB) != 0) return false;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
