package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractListener;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Turns text entered in the contract editor into contracts for the selected row, or asks the user
 * to choose when several match.
 */
class ContractEditorListener extends LifecycleObject implements  ContractListener
{
    private ContractEditorField editor;
    final QuoteTable table;

    /**
     * Construct a {@code ContractEditorListener}.
     *
     * @param table Reference to quotes table.
     * @param editor Reference to contract editor.
     */
    public ContractEditorListener(final QuoteTable table, final ContractEditorField editor)
    {
        super();
        this.table = Objects.requireNonNull(table);
        this.editor = editor;
        editor.addContractListener(this);
    }

    /**
     * Release this {@code ContractEditorListener}, freeing its resources.
     */
    @Override
    public void release()
    {
        if (isReleased2()) {
            return;
        }

        // Unregister before dropping the reference; the guard above keeps this from running twice.
        editor.removeContractListener(this);
        editor = null;
        super.release();
    }

    /**
     * Handle the {@code setTextSilently()} listener callback event.
     *
     * @param text contract text to be processed.
     */
    @Override
    public void setTextSilently(final String text)
    {
        // The row is saved before the editor is removed so the contract goes to the row that was
        // being edited.
        final int saveRow = table.getSelectedRow();
        table.removeEditor();
        ObjectList contracts =  editor.parseContracts(text);

        // More than one parsed contract lets the user choose later; otherwise the text is set
        // directly on the saved row.
        if(contracts != null && contracts.size() > 1)
            SwingUtils.invokeLater(new ContractSelectionTask(table, contracts.getView(), saveRow));
        else
        {
            table.model.setContract(text, saveRow);
            // Selection moves to the next row so entries can be typed one after another.
            table.selectRowSafely(saveRow + 1);
            table.requestFocus();
        }
    }

    /**
     * Handle the {@code submitContracts()} listener callback event.
     *
     * @param listView The list view containing the contracts for the user
     *                 to select from.
     */
    @Override
    public void submitContracts(final ObjectListView listView)
    {
        final int saveRow = table.getSelectedRow();
        table.removeEditor();
        // The selection task works on its own list, not on the view passed in.
        ObjectList contracts = new ObjectList(listView.size());
        contracts.addAll(listView);

        // Let the user select from the contracts later on the event thread.
        SwingUtils.invokeLater(new ContractSelectionTask(table, contracts.getView(), saveRow));
    }

}
