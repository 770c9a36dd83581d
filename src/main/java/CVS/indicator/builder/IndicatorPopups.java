/*
 * Keeps assistant hint items for the indicator-building steps, keyed by string id, each created
 * from the IndicatorBuilder message texts and added to the base Assistant in the constructor.
 * Callers show an item beside a component or a button group, select it, or test whether it is
 * current. After release, the show methods and the selection test return early.
 */
package CVS.indicator.builder;

import CVS.i18n.Messages;
import CVS.ui.Assistant;
import CVS.ui.AssistantItem;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.ButtonGroup;

class IndicatorPopups
	   extends Assistant
{
	private HashMap popups =
		new HashMap(1);

	public IndicatorPopups()
	{
		registerPopup("id_popup_click_here_to_create_new_indicator",
					  "id_popup_click_here_to_create_new_indicator");

		registerPopup("id_popup_set_indicator_name",
					  "id_popup_set_indicator_name");
		registerPopup("id_popup_indicator_draw_question",
					  "id_popup_indicator_draw_question");
		// Two ids map to separate items built from the same click-ok text, so each can be shown
		// and tested on its own.
		registerPopup("id_indicator_popup_click_ok", "id_popup_click_ok");

		registerPopup("id_popup_create_component", "id_popup_create_component");
		registerPopup("id_popup_set_component_name", "id_popup_set_component_name");
		registerPopup("id_popup_click_ok", "id_popup_click_ok");
		registerPopup("id_popup_write_new_component_formula",
					  "id_popup_write_new_component_formula");
		registerPopup("id_popup_rebuild_custom_indicator",
					  "id_popup_rebuild_custom_indicator");

		registerPopup("id_popup_drag_drop_indicator_on_chart",
					  "id_popup_drag_drop_indicator_on_chart");
	}

	@Override
	public void release()
	{
		if (isReleased2())
			return;
		popups.clear();
		popups = null;
		super.release();
	}

	private void registerPopup(String func, String hint)
	{
		if (func == null)
			return;
		AssistantItem item = new AssistantItem(Messages.getMessage(
			   "IndicatorBuilder", hint));
		this.popups.put(func, item);
		super.addItem(item);
	}

	public void showPopup(String func, Component where, int hint)
	{
		// Returns quietly once release has nulled the map, and ids never registered are ignored.
		if (popups == null) return;

		if (popups.containsKey(func))
			super.register( (AssistantItem) this.popups.get(func), where, hint);
	}

	/**
	 * Works like showPopup, but registers the item with a ButtonGroup through registerGroup.
	 */
	public void showPopupInGroup(String func, ButtonGroup group, int where)
	{
		if (popups == null) return;

		if (popups.containsKey(func))
			super.registerGroup( (AssistantItem) this.popups.get(func), group,
								where);
	}

	public AssistantItem getPopup(String func)
	{
		return func == null ? null : (AssistantItem) popups.get(func);
	}

	public void hidePopup(String func)
	{
		if (func == null)
			return;
		super.select(this.getPopup(func));
	}

	public boolean isPopupSelected(String func)
	{
		if (popups == null) return false;
		if (!popups.containsKey(func))
			return false;
		// Identity comparison against the base's current item decides whether this popup is the
		// selected one.
		return (AssistantItem) this.popups.get(func) == super.current();
	}
}
