/*
 * Contract for a cached cell component restyled for each value and selection.
 */
package CVS.chart;

interface CellItem {
    void configure(Object obj, boolean active);
}
