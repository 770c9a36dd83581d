/*
 * Popup that wraps a QuantityExitPanel editing the order held by an OrderItem, with an Ok/Cancel
 * bar below. On Ok, onCommand gathers errors from the item's tooltip and label strings. With no
 * errors it records acceptance, copies the editor's built configuration into the item through
 * applyValues and hides; otherwise each error opens a message window and the popup stays open.
 * getModel returns the same item that was passed in.
 */
package CVS.orderchart;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import trading.ui.exitform.QuantityExitPanel;
import CVS.chart.overlay.OrderItem;

import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

public class ListInputPanel extends PopupContent
{

    private OkCancelPane buttonBar;
    private boolean accepted;
    private OrderItem model;
    private QuantityExitPanel editor;

    public ListInputPanel(OrderItem i, boolean isCreate)
    {
        model = i;
        accepted = false;
        buildLayout(isCreate);
    }

    @Override
    public void destroy()
    {
        buttonBar.destroy();
        super.destroy();
    }

    private void buildLayout(boolean isCreate)
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // isCreate is passed straight to the editor; this panel itself behaves the same either
        // way.
        editor = new QuantityExitPanel(model.getOrder(), isCreate);
        add(editor);

        buttonBar = new OkCancelPane(0, 10, "Ok", "Cancel");
        buttonBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonBar.updateFont(getActionListener());
        add(buttonBar);
    }

    @Override
    protected void onCommand(String actionCommand)
    {
        boolean close = true;
        if (actionCommand.equals("Ok"))
        {

            // Errors come from the model as it stands, before applyValues writes the editor's
            // values into it.
            ObjectList errList = collectErrors();
            if (errList.size() == 0)
            {
                accepted = true;
                close = true;
                // This runs only on success, so Cancel or a failed Ok leaves the item's order
                // untouched.
                applyValues();
            }
            else
            {
                for (String e : (Iterable<String>) errList)
                {
                    accepted = false;
                    close = false;
                    MessageWindow w = new MessageWindow(e, true,
                            MessageWindow.errorLevel);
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

    private void applyValues()
    {
        model.setOrder(editor.buildConfig());
    }

    public OrderItem getModel()
    {
        return model;
    }

    private ObjectList collectErrors()
    {
        // The tooltip list receives the label strings, and then everything except empty strings is
        // copied; duplicates stay.
        ObjectList errList = model.createTooltip();
        for (Iterator i = model.createLabel().iterator();
                i.hasNext();)
            errList.add((String) i.next());

        ObjectList uniqueErrs = new ObjectList();
        for (String err : (Iterable<String>) errList)
            if (!"".equals(err))
                uniqueErrs.add(err);

        return uniqueErrs;
    }

}
