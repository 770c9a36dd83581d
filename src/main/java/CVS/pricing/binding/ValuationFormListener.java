/*
 * Callback that receives the whole settings object after a bound control changes it.
 */
package CVS.pricing.binding;

import CVS.look.settings2.LookSettings;

public interface ValuationFormListener {

    public void onChanged(LookSettings bridge);

}
