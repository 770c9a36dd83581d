/*
 * Popup that walks through a fixed list of ImportWizard steps, showing one at a time.
 * selectContract moves to the step after the named one. It first lets the previous step and then
 * the new one apply their selection to a fresh OverlaySettings, and schedules loading the new step
 * on the event thread. When no next step is found, it copies the last step's descriptor, type,
 * active flag and offset and closes. selectPreviousContract steps back the same way. show blocks
 * its caller until the popup closes, after which the getters report the result.
 */
package CVS.chart;

import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectListView;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.util.Vector;

class ContractSelectionPanel extends PopupContent {

    private ObjectListView contracts;
    private Vector visitedContractIds = new Vector();
    /**
     * Reset at the start of every selectContract and set only when that call ends in the closing
     * branch.
     */
    private boolean loaded = false;

    private SeriesDescriptor currentItem;
    private ImportType currentDataSource;
    private boolean active;
    private int currentOffset;
    private WizardStepListener listener;

    public ContractSelectionPanel(String title, ObjectListView contracts) {
        setTitle(title);
        this.contracts = contracts;
        // One shared listener is added to every step and removed again in destroy.
        this.listener = new WizardStepListener(this);
        for (int i = 0; i < contracts.size(); i++) {
            ((ImportWizard) contracts.get(i)).addStep(listener);
        }
        if (contracts.size() > 0) {
            showPanel((ImportWizard) contracts.first());
        }
    }

    @Override
    public void destroy() {
        // When canClose() reports true the steps are neither detached nor destroyed.
        if (canClose()){
            return;
        }
        for (int i = 0; i < contracts.size(); i++) {
            ImportWizard wizard = (ImportWizard) contracts.get(i);
            wizard.removeStep(listener);
            wizard.destroy();
        }
        contracts = null;
        super.destroy();
    }

    // Blocks until the popup is closed.
    @Override
    public void show() {
        super.show();
        try {
            // Polls every 100 ms; any throwable, including interruption, just ends the wait.
            while (isPopupVisible()) {
                Thread.sleep(100L);
            }
        } catch (Throwable e) {
        }
    }

    void showPanel(ImportWizard panel) {
        // Each call replaces the whole content with the single given step.
        removeAll();
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        revalidate();
        updateUI();
        repaint();
        setTitle(panel.getTitle());
    }

    void selectContract(String contractName) {
        loaded = false;

        if (!visitedContractIds.contains(contractName)) {
            visitedContractIds.add(contractName);
        }

        int index = -1;
        if (contracts != null) {
            for (int i = 0; i < contracts.size(); i++) {
                // Steps are matched by getWizardId(), and the first match wins.
                if (((ImportWizard) contracts.get(i)).getWizardId().equals(contractName)) {
                    index = i;
                    break;
                }
            }
        }
        // move on to the step after the current one
        if (index >= 0) {
            // With steps a, b, c, naming "b" finds index 1 and moves to 2, so c is loaded after b
            // has applied its selection first.
            index++;
        }

        ImportWizard panel = (contracts != null ? (ImportWizard) contracts.get(index) : null);
        if (panel != null) {
            ExcelImportStep tmp = null;
            if (contracts != null && index > 0) {
                tmp = (ExcelImportStep) contracts.get(index - 1);
            }

            if (tmp != null) {
                OverlaySettings settings = new OverlaySettings(this);
                tmp.applySelection(settings);
                ((ChartImportBase) panel).applySelection(settings);

                StepLoadTask task = new StepLoadTask(this, panel);
                SwingUtils.invokeLater(task);
            }
        }
        else {
            // Results are read from the last step of the list, not from the named one.
            currentItem = ((ChartImportBase) contracts.last()).getDescriptor();
            currentDataSource = ((ChartImportBase) contracts.last()).getType();
            active = ((ChartImportBase) contracts.last()).isActive();
            currentOffset = ((ChartImportBase) contracts.last()).getOffset();
            loaded = true;
            requestClose();
        }
    }

    final void selectPreviousContract(String contractName) {
        int index = -1;
        if (contracts != null) {
            for (int i = 0; i < contracts.size(); i++) {
                if (((ImportWizard) contracts.get(i)).getWizardId().equals(contractName)) {
                    index = i;
                    break;
                }
            }
        }
        // The first step stays put: naming "a" in a, b, c reloads a, while naming "c" goes back to
        // b.
        if (index > 0) {
            index--;
        }

        ImportWizard panel = (contracts != null ? (ImportWizard) contracts.get(index) : null);
        if (panel != null) {
            StepLoadTask task = new StepLoadTask(this, panel);
            SwingUtils.invokeLater(task);
        }
        else {
            currentItem = null;
            requestClose();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public SeriesDescriptor getCurrentItem() {
        return currentItem;
    }

    public ImportType getCurrentDataSource() {
        return currentDataSource;
    }

    public boolean isActive() {
        return active;
    }

    public int getCurrentOffset() {
        return currentOffset;
    }

}
