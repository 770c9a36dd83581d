package CVS.quotes.monitor;

/**
 * alignment for the marker
 */
public enum Alignment
{

  // alignment left
  LEFT,

  // right
  RIGHT

}
