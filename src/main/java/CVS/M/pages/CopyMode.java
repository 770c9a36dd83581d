/*
 * Defines three clipboard copy scopes. Each has a fixed English label returned by toString, which
 * CopyActionListener matches against action commands, and a message key for display.
 */
package CVS.M.pages;

import CVS.i18n.Messages;

enum CopyMode
	{
	SELECTED("Copy selected","id_copy_selected"),
	PAGE("Copy page","id_copy_page"),
	ALL("Copy all","id_copy_all")
	;

	private String label;
	private String labelKey;
	
	private CopyMode(final String label,final String labelKey)
		{
		this.label=label;
		this.labelKey=labelKey;
		}

	public String getLocalizedLabel()
		{
		// The key is resolved in the "OrderEntry" bundle on every call.
		return Messages.getMessage("OrderEntry",labelKey);
		}
	
	@Override
	public String toString()
		{
		return this.label;
		}
	}
