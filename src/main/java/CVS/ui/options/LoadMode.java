/*
 * Chooses how an option chain descriptor is loaded; descriptors default to LOAD_DEFAULT.
 */
package CVS.ui.options;

public enum LoadMode
{
  LOAD_DEFAULT, LOAD_DROPPED
}
