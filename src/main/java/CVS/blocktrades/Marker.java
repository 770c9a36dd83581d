package CVS.blocktrades;

/**
 * Interface with no members.
 */
interface Marker {

}
