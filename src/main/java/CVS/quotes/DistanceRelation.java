/*
 * Names three outcomes of comparing distances: nearer, unchanged or farther.
 */
package CVS.quotes;

enum DistanceRelation 
{
    CLOSER,
    SAME,
    FARTHER
}
