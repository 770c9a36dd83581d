/*
 * The bar styles BarRenderer2 draws: three fixed sizes plus SCALABLE, sized by setSize.
 */
package CVS.chart.renderer;

public enum BarSize {
    SMALL,
    MEDIUM,
    LARGE,
    SCALABLE
}
