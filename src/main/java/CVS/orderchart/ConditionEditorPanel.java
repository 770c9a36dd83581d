/*
 * Popup editor where the user types one condition per line into a text area. On Ok, onCommand
 * splits the text into non-blank lines, stores them in conditions and validates them through a
 * TestItem built by buildCondition. Each error opens a message window and keeps the editor open;
 * with no errors the panel records acceptance and requests closing. A "howto" toggle button shows
 * the HTML from helpText in a popup through TooltipToggleListener, which keeps that popup in
 * tooltipPopup, and TooltipHoverListener untoggles the button when the mouse leaves it.
 */
package CVS.orderchart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.ToggleButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.IntPair;
import CVS.chart.overlay.BaseOverlay;
import CVS.chart.overlay.TestItem;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/** Panel used to enter custom conditions, one per line, e.g.:
 *
 *  order(#6).status == Partially Filled
 *  order(#3).quantity == order(#3).filledQuantity
 *  position(#11).offset <= 4
 *  contingency(#173).price > 1300.0
 *
 *  List of defined variables:
 *  order(#ID).status
 *  order(#ID).type
 *  order(#ID).offset
 *  order(#ID).quantity
 *  order(#ID).filledQuantity
 *  order(#ID).totalQuantity
 *  position(#ID).offset
 *  position(#ID).quantity
 *  position(#ID).orderedQuantity
 *  position(#ID).remainingQuantity
 *  contingency(#ID).status
 *  contingency(#ID).quantity
 *  contingency(#ID).price
 */

public class ConditionEditorPanel extends PopupContent
{
    private GridDescriptor context;
    private IntPair contingency;
    private OkCancelPane buttonBar;
    private boolean accepted;
    private JTextArea textArea;
    /**
     * Set only when Ok is pressed, and buildCondition passes it to the TestItem, so before any Ok
     * it is null.
     */
    private ObjectList conditions;

    public ConditionEditorPanel(GridDescriptor ctx, IntPair pos,
	    TestItem cond)
    {
	context = ctx;
	contingency = pos;
	accepted = false;
	buildLayout(cond);
	setPopupSize(250, 300);
	setResizable(true);
    }

    @Override
    public void destroy()
    {
	context = null;
	contingency = null;
	buttonBar.destroy();
	super.destroy();
    }

    private void buildLayout(TestItem cond)
    {
	ComponentPanel textPanel = new ComponentPanel();
	textPanel.setLayout(new BorderLayout());
	textPanel.setBorder(BorderFactory.createCompoundBorder(
		    BorderFactory.createEmptyBorder(5, 5, 5, 5),
		    BorderFactory.createTitledBorder("")));
	textArea = new JTextArea(10, 1);
	// Existing conditions are written one per line with a trailing newline, the same layout
	// onCommand splits on, so unchanged text yields the same list.
	if(cond != null)
	{
	    for (String str : (Iterable<String>) cond.getConditions())
	    {
		textArea.append(str + "\n");
	    }
	}
	JScrollPane js = new JScrollPane(textArea,
		ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	textPanel.add(js, BorderLayout.CENTER);

	buttonBar = new OkCancelPane(0, 11, "Ok","Cancel");
	buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	buttonBar.updateFont(getActionListener());

	ComponentPanel buttonsPanel = new ComponentPanel();
	buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
	buttonsPanel.add(textPanel);

	ComponentPanel pane = new ComponentPanel();
	pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
	ToggleButton toggleButton =
	    new ToggleButton("tooltip_togle");
	toggleButton.setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,
		    10.0f, FontStyle.STYLE_PLAIN));
	toggleButton.setText("howto");
	// TooltipToggleListener adds this 40 by 15 size to the button's screen position to anchor the
	// help popup at the button's right and bottom edges.
	toggleButton.setFixedSize(40, 15);
	JToolTip tip = new JToolTip();
	tip.setTipText(helpText());
	toggleButton.addListener(new TooltipToggleListener(this, toggleButton, tip));
	toggleButton.addMouseListener(new TooltipHoverListener(this, toggleButton));
	pane.add(Box.createHorizontalGlue());
	pane.add(toggleButton);
	pane.add(Box.createHorizontalStrut(5));
	buttonsPanel.add(pane);
	buttonsPanel.add(Box.createVerticalStrut(5));
	JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
	buttonsPanel.add(separator);

	buttonsPanel.add(buttonBar);
	setLayout(new BorderLayout());
	add(buttonsPanel, BorderLayout.CENTER);
    }

    private String helpText()
    {
	// The text is HTML so the tooltip renders bold, italics and line breaks; the variable list
	// matches the class comment except that offset comes before type.
	StringBuffer b = new StringBuffer();
	b.append("<html>");
	b.append("<b><i>E.g.</i></b><br>");
	b.append("order(#6).status == Partially Filled <br>");
	b.append("order(#3).quantity == order(#3).filledQuantity <br>");
	b.append("position(#11).offset <= 4 <br>");
	b.append("contingency(#173).price > 1300.0 <br>");
	b.append("<br>");
	b.append("<b><i>Variables >></i></b>");
	b.append("<br>");
	b.append("order(#ID).status <br>");
	b.append("order(#ID).offset <br>");
	b.append("order(#ID).type <br>");
	b.append("order(#ID).quantity <br>");
	b.append("order(#ID).filledQuantity <br>");
	b.append("order(#ID).totalQuantity <br>");
	b.append("<br>");
	b.append("position(#ID).offset <br>");
	b.append("position(#ID).quantity <br>");
	b.append("position(#ID).orderedQuantity <br>");
	b.append("position(#ID).remainingQuantity <br>");
	b.append("<br>");
	b.append("contingency(#ID).status <br>");
	b.append("contingency(#ID).quantity <br>");
	b.append("contingency(#ID).price <br>");
	b.append("</html>");
	return b.toString();
    }

    @Override
    protected void onCommand(String actionCommand)
    {
	boolean close = true;
	if (actionCommand.equals("Ok"))
	{
	    conditions = new ObjectList();
	    // The first hasMoreTokens uses the default whitespace delimiters, and nextToken("\n") then
	    // switches them to newline for every later call, so tokens are whole lines. For example,
	    // "a == 1\n  \nb > 2" gives "a == 1" and "b > 2", and the whitespace-only line is dropped.
	    // Kept lines are not trimmed.
	    StringTokenizer tokenizer = new StringTokenizer(textArea.getText());
	    while(tokenizer.hasMoreTokens())
	    {
		String strToken = tokenizer.nextToken("\n");
		if(!strToken.trim().isEmpty())
		    conditions.add(strToken);
	    }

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
	    requestClose();
    }

    public boolean isAccepted()
    {
	return accepted;
    }

    public TestItem buildCondition()
    {
	TestItem item = new TestItem(context);
	((BaseOverlay) item).setPosition(contingency);
	// The list is handed over as it stands; a later Ok replaces the field with a new list rather
	// than clearing this one.
	item.setConditions(conditions);

	// The placement is the same as in ActionInfoPanel: right by a third of the width and down by
	// all rows but one. For example, width 600 with 4 rows of 25 gives moveBy(200, 75).
	int x = (context.getWidth()) / 3;
	int y = (context.getRowCount() - 1) * context.getRowHeight();
	item.moveBy(x, y);
	return item;
    }

    private ObjectList collectErrors()
    {
	// buildCondition is called twice, making two TestItems from the same conditions. The first
	// item's tooltip list gains the second item's label strings, and then empty strings are
	// dropped.
	ObjectList errList = buildCondition().createTooltip();

	for (Iterator i = buildCondition().createLabel().iterator();
		i.hasNext();)
	    errList.add((String)i.next());

	ObjectList uniqueErrs = new ObjectList();
	for (String err : (Iterable<String>) errList)
	    if (!"".equals(err))
		uniqueErrs.add(err);
	return uniqueErrs;
    }

    /**
     * Package-visible so TooltipToggleListener can store the help popup it shows and later hide
     * and clear it; the field is null while no help is shown.
     */
    Popup tooltipPopup;
}
