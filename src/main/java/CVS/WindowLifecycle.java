/*
 * Declares dispose and canClose for window objects to implement.
 */
package CVS;

public interface WindowLifecycle
{
   void dispose();
   boolean canClose();
}
