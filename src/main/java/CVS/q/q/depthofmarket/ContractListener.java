/*
 * Reacts to any object-valued change, whatever the property, by telling the owner panel that the
 * account changed, with a true flag; string and boolean changes are ignored.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class ContractListener implements ValueListener
{
	final DepthOfMarketPanel owner;
	ContractListener(DepthOfMarketPanel owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}
	
    @Override
    public void putObject(String property, Object account) 
    {
        owner.onAccountChanged(true);
    }
    @Override
    public void putString(String property, String value) {}
    @Override
    public void putBoolean(String property, boolean value) {}
}
