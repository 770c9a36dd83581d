/*
 * Names the three outcomes of an ordering comparison, from lowest to highest.
 */
package CVS.quotes;

enum ComparisonResult
{
    LOWER, 
    SAME, 
    HIGHER;
}
