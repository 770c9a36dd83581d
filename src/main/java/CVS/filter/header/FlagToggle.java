/*
 * Holds one mutable on/off flag; the owner and product arguments are not stored.
 */
package CVS.filter.header;

class FlagToggle
{
	private boolean enabled;
	
	FlagToggle(ProductFlags owner, ProductType product, boolean enabled)
	{
		this.enabled = enabled;
	}
	
	final boolean isEnabled()
	{
		return enabled;
	}
	
	final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
