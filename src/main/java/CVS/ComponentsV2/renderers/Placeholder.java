/*
 * An empty class with no fields or methods.
 */
package CVS.ComponentsV2.renderers;

public class Placeholder {
}
