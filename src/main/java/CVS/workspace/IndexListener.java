/*
 * Receives the new integer index whenever a tracked index changes.
 */
package CVS.workspace;

public interface IndexListener
{
   void onIndexChanged(int index);    
}
