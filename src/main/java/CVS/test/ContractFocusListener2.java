/*
 * Sends the splitter window the "contract" command whenever the contract field loses focus, so the
 * quantity editor is given whatever contract is now entered.
 */
package CVS.test;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class ContractFocusListener2 extends FocusListenerAdapter
{
    final TestVwapQuantitySplitter owner;
    
    ContractFocusListener2(TestVwapQuantitySplitter owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    
    @Override
    public void handleFocusLost(FocusEvent e)
    {
        owner.onCommand("contract");
    }
}
