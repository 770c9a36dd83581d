/*
 * Popup content that shows one fixed explanatory line above an Ok/Cancel bar for adding a user
 * action. On Ok, onCommand validates by building a fresh UserAction and gathering its tooltip and
 * label strings as errors. With no errors the panel records acceptance and hides; otherwise each
 * error opens its own message window and the panel stays open. isAccepted and buildAction expose
 * the outcome.
 */
package CVS.orderchart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.chart.ui.FormRowFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.chart.overlay.BaseOverlay;
import CVS.chart.overlay.UserAction;

import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

class ActionInfoPanel extends PopupContent
{
    private GridDescriptor context;
    private IntPair contingency;
    private OkCancelPane buttonBar;
    private boolean accepted;

    public ActionInfoPanel(GridDescriptor ctx, IntPair pos,
            UserAction action)
    {
	context = ctx;
	contingency = pos;
	accepted = false;
	buildLayout(action);
    }

    @Override
    public void destroy()
    {
	context = null;
	contingency = null;
	buttonBar.destroy();
	super.destroy();
    }

    private void buildLayout(UserAction action)
    {
	FormRowFactory factory = new FormRowFactory();
	ComponentPanel labelRow = factory.createLabelRow(
		"This window will add an user action to your scenario.");

	buttonBar = new OkCancelPane(0, 10, "Ok","Cancel");
	buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	buttonBar.updateFont(getActionListener());

	setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	add(labelRow);
	add(buttonBar);
    }

    @Override
    protected void onCommand(String actionCommand)
    {
	// Cancel, or any command other than Ok, closes the popup without touching accepted, so
	// accepted stays false from construction.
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

    public UserAction buildAction()
    {
	UserAction action = new UserAction(context);
	((BaseOverlay) action).setPosition(contingency);
	// The action is placed at the given position, then shifted right by a third of the grid width
	// and down by all rows but one; for example, width 900 with 5 rows of 20 gives moveBy(300,
	// 80).
	int x = (context.getWidth()) / 3;
	int y = (context.getRowCount() - 1) * context.getRowHeight();
	action.moveBy(x, y);
	return action;
    }

    private ObjectList collectErrors()
    {
	// Each buildAction call makes a new UserAction, so the tooltip list of one object receives the
	// label strings of another. Only empty strings are dropped; duplicates remain.
	ObjectList errList = buildAction().createTooltip();

	for (Iterator i = buildAction().createLabel().iterator();
		i.hasNext();)
	    errList.add((String)i.next());

	ObjectList uniqueErrs = new ObjectList();
	for (String err : (Iterable<String>) errList)
	    if (!"".equals(err))
		uniqueErrs.add(err);
	return uniqueErrs;
    }
}
