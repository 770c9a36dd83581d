/*
 * Marker subtype of AlgoListener that Algorithm's listener methods accept; it adds no members.
 */
package CVS.K.algo;

public interface AlgorithmListener extends AlgoListener
{
}
