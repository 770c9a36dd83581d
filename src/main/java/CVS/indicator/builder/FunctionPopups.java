/*
 * Keeps assistant hint items for the function-building steps, keyed by string id. The constructor
 * creates one item per id from the IndicatorBuilder message texts and adds it to the base
 * Assistant. Callers then attach items to components, select them, or test whether one is current.
 */
package CVS.indicator.builder;

import CVS.i18n.Messages;
import CVS.ui.Assistant;
import CVS.ui.AssistantItem;

import java.awt.Component;
import java.util.HashMap;

class FunctionPopups
	   extends Assistant
{
	private HashMap functions =
	new HashMap(1);

	public FunctionPopups()
	{
		registerFunction("id_popup_click_here_to_create_new_function",
						 "id_popup_click_here_to_create_new_function");
		registerFunction("id_popup_set_function_name",
						 "id_popup_set_function_name");
		// This id shares the generic click-ok text rather than having a text of its own.
		registerFunction("id_popup_function_click_ok", "id_popup_click_ok");
		registerFunction("id_popup_write_new_function_formula",
						 "id_popup_write_new_function_formula");
		registerFunction("id_popup_rebuild_custom_function",
						 "id_popup_rebuild_custom_function");
	}

	@Override
	public void release()
	{
		// Repeated release calls return early, so the map is cleared and the base released only
		// once.
		if (isReleased2())
			return;
		functions.clear();
		functions = null;
		super.release();
	}

	private void registerFunction(String func, String hint)
	{
		if (func == null)
			return;
		AssistantItem item = new AssistantItem(Messages.getMessage(
			   "IndicatorBuilder", hint));
		this.functions.put(func, item);
		super.addItem(item);
	}

	public void addFunctionTo(String func, Component where, int alignment)
	{
		if (func == null)
			return;
		super.register(getFunction(func), where, alignment);
	}

	public AssistantItem getFunction(String id)
	{
		return id == null ? null : (AssistantItem) functions.get(id);
	}

	public void hideFunction(String func)
	{
		if (func == null)
			return;
		super.select(this.getFunction(func));
	}

	public boolean isFunctionSelected(String func)
	{
		if (func == null)
			return false;
		// Compares by identity against the base's current item.
		return getFunction(func) == current();
	}
}
