package CVS.quotes;

import CVS.i18n.Messages;

/**
 * Combo box item whose displayed text is the translation of its key.
 */
class DataSourceAction
{
	private String key;
	
	public DataSourceAction(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return key;
	}

	@Override
	public String toString()
	{
		return Messages.getMessage("General", key);
	}
}
