package CVS.test;

import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Task that tests all the rfqs defined in a string
 *
 */
class RfqTestTask extends LargeOperation
{

    //panel we are linked to
    final RfqTestPanel panel;

    RfqTestTask(RfqTestPanel panel)
    {
        super();
        Objects.requireNonNull(panel);

        //keep
        this.panel=panel;
    }

    /**
     * Locks the editor and all three buttons, so the text cannot change and no second run can
     * start during the test.
     */
    @Override
    public void prepare()
    {
        //disable em
        panel.rfqEditor.setEditable(false);
        panel.rfqEditor.setEnabled(false);
        panel.importButton.setEnabled(false);
        panel.requestQuotesButton.setEnabled(false);
        panel.endTestButton.setEnabled(false);
    }

    /**
     * runTests writes the results into the editor, replacing the input.
     */
    @Override
    public void doWork()
    {
        //run the test
        panel.runTests();
    }

    /**
     * Re-enables everything and returns focus to the editor, which by then holds the results.
     */
    @Override
    public void complete()
    {
        //re-enable em
        panel.importButton.setEnabled(true);
        panel.requestQuotesButton.setEnabled(true);
        panel.endTestButton.setEnabled(true);
        panel.rfqEditor.setEditable(true);
        panel.rfqEditor.setEnabled(true);
        panel.rfqEditor.requestFocus();
    }
}
