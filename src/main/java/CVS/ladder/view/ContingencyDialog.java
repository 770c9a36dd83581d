/*
 * Popup that lists contingency order types as radio buttons and, on Ok, hands the chosen type's
 * command string and the Result model to an OrderMenu. The constructor creates the option list,
 * the Ok/Cancel row and the button group before buildOptions, which needs all three to make the
 * radio buttons and lay out the panel. Button presses reach onCommand through the action listener
 * registered on the button row.
 */
package CVS.ladder.view;

import CVS.ProductConfig;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.orderentry3.OrderMenu;
import CVS.q.u.H.listener.Result;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JRadioButton;

public class ContingencyDialog extends PopupContent
{
    /**
     * May be null; the dialog then closes on Ok without passing anything to the menu.
     */
    private Result model;
    private OrderMenu orderMenu;

    private ObjectListView options;
    private ButtonGroup optionGroup;
    private ContingencyButtons buttons;

    public ContingencyDialog(Result model)
    {
        setTitle(Messages.getMessage("OrderEntry", "Contingencies"));
        this.model = model;

        options = createOptions();
        buttons = new ContingencyButtons(this);
        buttons.addCommandListener(getActionListener());

        orderMenu = new OrderMenu();

        optionGroup = new ButtonGroup();
        buildOptions();
    }

    @Override
    public void releaseResources()
    {
        if (canClose())
        {
            return;
        }
        // The listener is removed before the button row releases its own resources.
        buttons.removeCommandListener(getActionListener());
        buttons.releaseResources();
        super.releaseResources();
    }

    private void buildOptions()
    {
        ComponentPanel panel = new ComponentPanel();
        // A GridLayout with zero rows and one column stacks one radio button per row, however many
        // options there are.
        panel.setLayout(new GridLayout(0, 1));

        for (ContingencyOption option : (Iterable<ContingencyOption>) options)
        {
            String text = option.label;
            JRadioButton radioButton = new JRadioButton(text);
            radioButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
            // The action command is the untranslated command string, so onCommand gets a stable
            // key whatever the label language.
            radioButton.setActionCommand(option.actionCommand);
            // One ButtonGroup allows at most one selection, and none is selected at first.
            optionGroup.add(radioButton);
            panel.add(radioButton);
        }
        panel.setBorder(BorderFactory.createTitledBorder(""));
        LabeledControlPanel controls=new LabeledControlPanel(buttons,
                "CVS.Modules.MarketDepth.ContingencyDialog");
        setLayout(new BorderLayout(10, 10));
        add(panel,BorderLayout.CENTER);
        add(controls,BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
    }

    private ObjectListView createOptions()
    {
        ObjectList options = new ObjectList();
        // Product type 18 offers only Iceberg and Timed Entry; every other type gets all nine
        // options, shown in the order they are added.
        if ( ProductConfig.getProductType() == 18 )
        {
          options.add(new ContingencyOption(this, "New Iceberg", Messages.getMessage("OrderEntry", "New Iceberg")));
          options.add(new ContingencyOption(this, "New Timed Entry", Messages.getMessage("OrderEntry", "New Timed Entry")));
        }
        else
        {
          options.add(new ContingencyOption(this, "New Iceberg", Messages.getMessage("OrderEntry", "New Iceberg")));
          options.add(new ContingencyOption(this, "New Scale-In", Messages.getMessage("OrderEntry", "New Scale-In")));
          options.add(new ContingencyOption(this, "New Timed Entry", Messages.getMessage("OrderEntry", "New Timed Entry")));
          options.add(new ContingencyOption(this, "New Trailing Limit (Chase The Market)", Messages.getMessage("OrderEntry", "New Trailing Limit (Chase The Market)")));
          options.add(new ContingencyOption(this, "New Trailing Stop (Chase The Market)", Messages.getMessage("OrderEntry", "New Trailing Stop (Chase The Market)")));
          options.add(new ContingencyOption(this, "New Spread Legger", Messages.getMessage("OrderEntry", "New Spread Legger")));
          options.add(new ContingencyOption(this, "New Synthetic OCO Stop Loss or Profitable", Messages.getMessage("OrderEntry", "New Synthetic OCO Stop Loss or Profitable")));
          options.add(new ContingencyOption(this, "New TWAP", Messages.getMessage("OrderEntry", "New TWAP")));
          options.add(new ContingencyOption(this, "New VWAP", Messages.getMessage("OrderEntry", "New VWAP")));
        }

        return options.getView();
    }

    @Override
    protected void onCommand(String command)
    {
        if (command.equals("Ok"))
        {
            ButtonModel selection = optionGroup.getSelection();
            // Ok with nothing selected returns before requestClose, so the dialog stays open; any
            // other command, such as Cancel, falls through and closes it.
            if ( selection == null )
            {
                return;
            }
            String actionCommand = selection.getActionCommand();
            if ( model != null )
            {
                // Example: choosing New TWAP passes "New TWAP" and the model to
                // OrderMenu.onResult, then the dialog closes.
                orderMenu.onResult(actionCommand, model);
            }
        }
        requestClose();
    }
}
