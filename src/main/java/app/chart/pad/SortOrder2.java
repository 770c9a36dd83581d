/*
 * Item ordering, stored by OapSettings as by_time or by_price.
 */
package app.chart.pad;

enum SortOrder2
{
    BY_TIME,
    BY_PRICE
}
