/*
 * Enumerates three constants, APPLY, LOAD and SAVE, in that order.
 */
package CVS.ComponentsV2;

public enum ConfigAction {

   APPLY,
   LOAD,
   SAVE;
}
