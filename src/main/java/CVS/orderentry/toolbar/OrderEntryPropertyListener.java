/*
 * Updates the order entry toolbar when properties change, choosing the action by property name.
 * The two quantity properties rebuild the workspace focus order, and the quantity type switches
 * which of the two quantity fields is visible. Paper trading and the two contingent settings
 * refresh buttons and template visibility, and the spread fills setting is logged before the legs
 * toggle is updated. Names that match none of these are ignored.
 */
package CVS.orderentry.toolbar;

import CVS.CVSApplication;
import CVS.properties.Property;
import CVS.properties.PropertyListener;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;

import java.util.Objects;

class OrderEntryPropertyListener
    implements PropertyListener
{
    final OrderEntryToolbar panel;

    OrderEntryPropertyListener(OrderEntryToolbar panel)
    {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void propertyChanged(Property property)
    {
        if (property.getName().equals("Most recent quantity") ||
            property.getName().equals("Default quantity for all orders"))
        {
            // A failure to rebuild the focus order is reported and does not stop property
            // handling.
            try
            {
                CVSApplication.getInstance().getWorkspacesFrame().invalidateFocusOrder();
            }
            catch(Throwable e)
            {
                ErrorReporter.report(e, getClass(), "update focusable components");
            }
        }
        else
        if (property.getName().equals("Quantity type"))
        {
            // The value is expected to be a String; a value matching none of the three choices
            // leaves both fields as they are.
            String value = (String) property.getValue();
            if (value.equals("Use default quantity"))
            {
                panel.defaultQuantityField.setVisible(true);
                panel.mostRecentQuantityField.setVisible(false);
            }
            else
            if (value.equals("Use most recent quantity"))
            {
                panel.mostRecentQuantityField.setVisible(true);
                panel.defaultQuantityField.setVisible(false);
            }
            else
            if (value.equals("Use custom quantity"))
            {
                // A custom quantity hides both preset fields.
                panel.defaultQuantityField.setVisible(false);
                panel.mostRecentQuantityField.setVisible(false);
            }
        }
        else
        if (property.getName().equals("Paper Trading"))
        {
            // The paper trading editor is hidden once the panel leaves paper mode, then the
            // buttons and the panel are refreshed.
            if (!panel.isPaperMode() && panel.paperTradingEditor != null)
            {
                panel.paperTradingEditor.setVisible(false);
            }
            panel.updateTradingButtons();
            panel.runLater();
            panel.updateContingentButton();
        }
        else
        if (property.getName().equals("Enable contingent orders"))
        {
            panel.updateContingentButton();
            panel.updateTemplateVisibility();
        }
        else
        if (property.getName().equals("Enable contingent orders templates"))
        {
            panel.updateTemplateVisibility();
        }
        else
        if (property.getName().equals("Show Electronic Spread Fills"))
        {
            EventReporter.report("Property changed: " + property.getName() + " = " + property.getValue(), panel.getClass());
            panel.updateLegsToggle();
        }
    }
}
