/*
 * Gives a double value and compares two doubles.
 */
package CVS.ladder.view2;

interface ValueComparator
{
    double getValue();

    int compare(double v1, double v2);
}
