/*
 * Popup for creating or editing an exit attached to a contingency overlay. buildControls fills a
 * combo with ten exit order types and prebuilds one LinkedOverlay per type in exitsByType, copying
 * the edited exit into the entry for its own type. Changing the combo makes refreshExitType swap
 * in the selected exit's own editing component. On Ok the selected exit, positioned by buildExit,
 * supplies the errors; with none the panel records acceptance and hides. A disabled Group checkbox
 * mirrors whether the contingency is active and is read through isGroupExit.
 */
package CVS.orderchart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.contingency.OrderType;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.chart.overlay.ContingencyFactory;
import CVS.chart.overlay.LinkedOverlay;
import CVS.chart.overlay.Overlay;

import java.awt.Font;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class ExitContingencyPanel extends PopupContent
{
    /**
     * Holds the position passed in, not the grid; its first value sets the x of each prebuilt
     * exit.
     */
    private IntPair context;
    private Overlay contingency;
    private TextComboBox exitTypeCombo;
    private ComponentPanel typePanel, nameRow, typeRow;
    private OkCancelPane buttonBar;
    private ContingencyFactory exitFactory;
    private NullSafeHashtable exitsByType;
    private boolean accepted;
    private CVSCheckBox groupCheckBox;
    private TypeComboListener exitTypeListener;

    public ExitContingencyPanel(GridDescriptor grid, IntPair pos,
            Overlay cont, LinkedOverlay exit)
    {
	context = pos;
	contingency = cont;
	accepted = false;
	// The checkbox, listener and factory must exist before buildControls, which registers the
	// listener, builds the group row and asks the factory for exits.
	groupCheckBox = new CVSCheckBox("group_exit_contingency_checkbox", "Group");
	exitTypeListener = new TypeComboListener(value -> refreshExitType((OrderType) exitTypeCombo.getSelectedItem()));
	exitFactory = new ContingencyFactory();
	buildControls(grid, exit);
	// Rebuilds the panel once, using the checkbox's current state in place of the state from
	// construction; the two match at this point.
	refreshExitType((OrderType)exitTypeCombo.getSelectedItem());
    }

    @Override
    public void destroy()
    {
	// When canClose() reports true, the method returns at once, releasing nothing and skipping
	// super.destroy().
	if(canClose())
	    return;
	context = null;
	contingency = null;
	exitTypeCombo.dispose();
	exitTypeCombo.removeComboListener(exitTypeListener);
	typePanel.destroy();
	nameRow.destroy();
	typeRow.destroy();
	buttonBar.destroy();
	super.destroy();
    }

    private void buildControls(GridDescriptor grid, LinkedOverlay exit)
    {
	FormRowFactory rowFactory = new FormRowFactory();
	exitTypeCombo = new TextComboBox("");
	exitTypeCombo.applyWidth(220);
	exitTypeCombo.addItem(OrderType.OCO_TIMED_BRACKET_EXIT);
	exitTypeCombo.addItem(OrderType.OCO_SPLIT_BRACKET_EXIT);
	exitTypeCombo.addItem(OrderType.OCO_STOP_LOSS_OR_PROFITABLE_EXIT);
	exitTypeCombo.addItem(OrderType.OCO_TRAILING_STOP_OR_PROFITABLE_EXIT);
	exitTypeCombo.addItem(OrderType.PROFITABLE_EXIT);
	exitTypeCombo.addItem(OrderType.STOP_LOSS_EXIT);
	exitTypeCombo.addItem(OrderType.SYNTHETIC_MIT_EXIT);
	exitTypeCombo.addItem(OrderType.SYNTHETIC_STOP_EXIT);
	exitTypeCombo.addItem(OrderType.TIMED_EXIT);
	exitTypeCombo.addItem(OrderType.TRAILING_STOP_EXIT);
	if(exit == null)
	{
	    // A new exit defaults to the stop-loss type; an edited exit selects its own style.
	    exitTypeCombo.setSelectedItem(OrderType.STOP_LOSS_EXIT);
	}
	else
	{
	    OrderType type = exit.getStyle();
	    exitTypeCombo.setSelectedItem(type);
	}
	// The listener is registered only after the initial selection, so that selection cannot reach
	// refreshExitType before typePanel and exitsByType below exist.
	exitTypeCombo.addComboListener(exitTypeListener);
	typeRow = rowFactory.createFieldRow("Contingency Type",
		exitTypeCombo);

	String str1 = ((OrderType)exitTypeCombo.getSelectedItem()).toString();
	nameRow = rowFactory.createTrailingRow("Name:", new JLabel(str1));

	typePanel = new ComponentPanel();
	typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.Y_AXIS));
	typePanel.add(typeRow);
	typePanel.add(nameRow);

	// A new exit offers the type chooser, an existing one only shows its name.
	if(exit == null)
	{
	    typeRow.setVisible(true);
	    nameRow.setVisible(false);
	}
	else
	{
	    typeRow.setVisible(false);
	    nameRow.setVisible(true);
	}
	// One exit per type; the edited exit is bound to its current type.
	exitsByType = new NullSafeHashtable();
	for(int i = 0; i < exitTypeCombo.getItemCount(); ++i)
	{
	    OrderType type = (OrderType)exitTypeCombo.getItemAt(i);
	    LinkedOverlay e = exitFactory.createExit(type, contingency, grid);
	    // Every exit starts one past the position's first value; for example, a first value of 12
	    // gives x 13.
	    e.setX(context.getFirst() + 1);
	    // Only the entry for the selected type, which for an edited exit is its own style, copies
	    // the edited exit; the other entries keep the factory defaults.
	    if(exit != null && type ==
		    (OrderType) exitTypeCombo.getSelectedItem())
		e.copyFrom(exit);
	    exitsByType.put(type, e);
	}

	buttonBar = new OkCancelPane(0, 10, "Ok","Cancel");
	buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	buttonBar.updateFont(getActionListener());

	boolean active;
	if(contingency == null)
	    active = false;
	else
	    active =contingency.isActive();
	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	add(typePanel);
	add(getExitRow());
	add(buildGroupRow(active));
	add(buttonBar);
    }

    private ComponentPanel buildGroupRow(boolean active)
    {
	groupCheckBox.setSelected(active);
	ComponentPanel panel = new ComponentPanel();
	panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
	Font font = FontFactory.getFontByFamily(
		FontFamily.FAMILY_ARIAL, 11.0f, FontStyle.STYLE_PLAIN);
	groupCheckBox.setFont(font);
	// The box is display only, so isGroupExit reflects the value set here from the contingency's
	// active flag, or false without a contingency.
	groupCheckBox.setEnabled(false);
	panel.add(groupCheckBox);
	panel.add(Box.createHorizontalGlue());

	return panel;
    }

    private void refreshExitType(OrderType exitType)
    {
	// Clearing and re-adding the parts in the original order keeps the layout set in buildControls
	// while replacing the exit component with a fresh one from getExitRow. getExitRow reads the
	// selection from the combo itself.
	removeAll();
	add(typePanel);
	add(getExitRow());
	add(buildGroupRow(isGroupExit()));
	add(buttonBar);
    }

    @Override
    protected void onCommand(String actionCommand)
    {
	boolean close = true;
	if (actionCommand.equals("Ok"))
	{
	    ObjectList errList = collectErrors();
	    if (errList.size() == 0)
	    {
		accepted = true;
		close = true;
	    }
	    else
	    {
		for (String e : (Iterable<String>) errList)
		{
		    accepted = false;
		    close = false;
		    MessageWindow w = new MessageWindow(e, true, MessageWindow.errorLevel);
		    w.showPopupTitled(getParent(), Messages.getMessage("General",
				    "Error"), true);
		}
	    }
	}
	if (close)
	    hidePopup();
    }

    public boolean isAccepted()
    {
	return accepted;
    }

    /**
     * Moves and sizes the selected type's exit to the contingency's point and copies its active
     * flag. Returns null when no exit is stored for the selection. Without a contingency the exit
     * is returned unmoved.
     */
    public LinkedOverlay buildExit()
    {
	OrderType exitType = (OrderType)exitTypeCombo.getSelectedItem();
	// Returns the stored instance, so moving it here changes the entry kept for that type, and
	// repeated calls return the same object.
	LinkedOverlay exit = (LinkedOverlay)exitsByType.get(exitType);
	if(exit == null)
	    return null;

	if(contingency != null)
	{
	    IntPair contingencyLoc = contingency.getPoint();
	    exit.moveTo(contingencyLoc);
	    exit.adjustTo(contingencyLoc);
	    exit.setEnabled3(contingency.isActive());
	}
	return exit;
    }

    private ComponentPanel getExitRow()
    {
	OrderType exitType = (OrderType)exitTypeCombo.getSelectedItem();
	// Relies on every combo item having an entry, which the loop in buildControls provides; a new
	// component is made on each call.
	return ((LinkedOverlay)exitsByType.get(exitType)).createComponent();
    }

    private ObjectList collectErrors()
    {
	// Both buildExit calls return the same stored exit, so its tooltip list gains its own label
	// strings before empty strings are dropped.
	ObjectList errList = buildExit().createTooltip();

	for (Iterator i = buildExit().createLabel().iterator();
		i.hasNext();)
	    errList.add((String)i.next());

	ObjectList uniqueErrs = new ObjectList();
	for (String err : (Iterable<String>) errList)
	    if (!"".equals(err))
		uniqueErrs.add(err);
	return uniqueErrs;
    }

    public boolean isGroupExit()
    {
	return groupCheckBox.isSelected();
    }
}
