/*
 * The five lifecycle stages, declared from idle to concluded.
 */
package CVS;

enum LifecycleState
{
   IDLE, PREPARING, PREPARED, CONCLUDING, CONCLUDED; 
}
