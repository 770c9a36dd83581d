package CVS.ui.options;

/**
 * Three-way position marker with constants UNDER, LEVEL and ABOVE, declared in that order.
 */
public enum Moneyness {
    UNDER,
    LEVEL,
    ABOVE
}
