/*
 * Builds the ticket entry toolbar's actions: a group action titled from the module's display name,
 * three grouped buttons with Alt shortcuts and mnemonics, and two ungrouped entries for the legs
 * type and legs count selectors. All five start hidden before reloadActions runs, and isFillGaps
 * names the XML file for this toolbar.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class OrderEntryToolbar extends ActionManager
{
  public OrderEntryToolbar(String name)
  {
    super(name);
    // The group action has an empty command and no mnemonic; each grouped entry passes it as its
    // first argument.
    ToolbarAction groupAction = new ToolbarAction(Messages.getMessage("OrderEntry", CVSModulesFactory.toDisplayName("Ticket Entry")), "", '\0');
    orderedActions.add(groupAction);
    actions.put("Video Help", new ToolbarAction(groupAction, "Video Help", Messages.getMessage("OrderMonitor", "Video Help"), Messages.getMessage("OrderMonitor", "Video Help"), "Video Help", "Video Help large", KeyStrokes.altV, 'V', false, true));
    actions.put("Help", new ToolbarAction(groupAction, "Help", Messages.getMessage("OrderEntry", "Help"), Messages.getMessage("OrderEntry", "Help"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));

    // These two carry no group, keystroke or mnemonic; TicketEntryContentPane.createButton
    // supplies its own selector components for these two command names.
    actions.put("Legs Type Selector", new ToolbarAction("Legs Type Selector", Messages.getMessage("MenuItems", "ticket_entry_legs_type"), Messages.getMessage("MenuItems", "ticket_entry_legs_type_tooltip"), "Workspaces Combo", "Workspaces Combo"));
    actions.put("Legs Number Selector", new ToolbarAction("Legs Number Selector", Messages.getMessage("MenuItems", "ticket_entry_legs_number"), Messages.getMessage("MenuItems", "ticket_entry_legs_number_tooltip"), "Workspaces Combo", "Workspaces Combo"));
    actions.put("Preferences", new ToolbarAction(groupAction, "Preferences", Messages.getMessage("OrderEntry", "id_properties"), Messages.getMessage("OrderEntry", "id_change_properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));
    setActionVisible("Video Help", false);
    setActionVisible("Help", false);
    setActionVisible("Legs Type Selector", false);
    setActionVisible("Legs Number Selector", false);
    setActionVisible("Preferences", false);
    reloadActions();
  }

  @Override
  public String isFillGaps()
  {
    return "toolsbar_order_entry_ticket.xml";
  }
}
