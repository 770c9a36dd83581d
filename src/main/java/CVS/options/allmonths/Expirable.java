/*
 * Contract for items a StaleEntryReaper expires once their timestamp ages.
 */
package CVS.options.allmonths;

interface Expirable {
   void expire();

   long getTimestamp();
}
