/*
 * Passes combo-box value events to the template dialog. When the type selection changes, the
 * dialog rebuilds its layout so the editor for the new type is shown, and then runs its action
 * handling. String and boolean values are ignored.
 */
package CVS.contingency3;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.contingency.OrderType;

import java.util.Objects;

class DialogTypeListener implements ValueListener
{
    final TemplateDialog dialog;

    DialogTypeListener(TemplateDialog parent)
    {
        super();
        Objects.requireNonNull(parent);
        this.dialog = parent;
    }

    //          -------- methods ----------

    public void onTypeChanged(String action, OrderType orderType)
    {
        dialog.rebuildLayout();
        dialog.onAction();
    }

    //          -------- ValueListener ----------

    @Override
    public void putString(String action, String value)
    {
    }

    @Override
    public void putBoolean(String action, boolean value)
    {
    }

    @Override
    public void putObject(String action, Object object)
    {
        // The object is cast to OrderType, so a value of any other class throws ClassCastException
        // here.
        onTypeChanged(action, (OrderType) object);
    }
}
