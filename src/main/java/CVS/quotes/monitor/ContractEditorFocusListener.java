package CVS.quotes.monitor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

/**
 * Leaves multi-select mode when the contract editor gains focus.
 */
class ContractEditorFocusListener implements FocusListener
{
    final ContractEditorField editor;

    ContractEditorFocusListener(final ContractEditorField editor)
    {
        this.editor = Objects.requireNonNull(editor);
    }

    /**
     * Only register gained focus events.
     *
     * @param event FocusEvent to be processed.
     */
    @Override
    public void focusLost(final FocusEvent event)
    {
    }

    /**
     * Undo the multi-select if active when focus is gained.
     *
     * @param event FocusEvent to be processed.
     */
    @Override
    public void focusGained(final FocusEvent event)
    {
        // Disable multi-select and restore selection.
        if(editor.table.isMultiSelectEnabled())
        {
            // restoreSelection brings the earlier selection back and turns multi-select off.
            editor.table.restoreSelection();
        }
    }
}
