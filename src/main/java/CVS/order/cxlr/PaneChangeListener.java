/*
 * A ValueListener that AccountPreviewPane registers on its combo. Only putObject reacts, by
 * calling the pane's notifyListeners; string and boolean puts are ignored.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * listens for changes to the combo box
 */
class PaneChangeListener implements ValueListener
{
    final AccountPreviewPane pane;

    PaneChangeListener(AccountPreviewPane owner)
    {
        Objects.requireNonNull(owner);
        pane = owner;
    }

    @Override
    public void putString(String key, String value)
    {
    }

    @Override
    public void putBoolean(String key, boolean value)
    {
    }

    @Override
    public void putObject(String key, Object value)
    {
        pane.notifyListeners();
    }
}
