/*
 * Outcome of the fractal test: high peak, low trough, or neither.
 */
package CVS.indicators;

public enum FractalDirection
{
  UP,  DOWN,  NONE
}
