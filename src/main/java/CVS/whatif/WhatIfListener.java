/*
 * Callback that WhatIfModel3 invokes through onChange after it finishes a recalculation.
 */
package CVS.whatif;

public abstract interface WhatIfListener
{
   public abstract void onChange();
}
