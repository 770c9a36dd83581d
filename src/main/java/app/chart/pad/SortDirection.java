/*
 * Sort direction, stored by OapSettings as descending or ascending.
 */
package app.chart.pad;

enum SortDirection
{
    DESCENDING,
    ASCENDING
}
