/*
 * Holds a message key, its text resolved once from the MDP group with the given parameters, and
 * whether the user may suppress it.
 */
package CVS.quotes;

import CVS.i18n.Messages;

import java.util.HashMap;

public class MdpMessage 
{

	private String key;
	private String text;
	private boolean enabled;
	
	public MdpMessage(String key, HashMap params, boolean enabled)
	{
		this.key = key;
		this.text = Messages.getMessage("MDP", key, params);
		this.enabled = enabled;
	}
	
	public String getKey() 
	{
		return key;
	}
	
	public String getText() 
	{
		return text;
	}
	
	public boolean isEnabled() 
	{
		return enabled;
	}
}
