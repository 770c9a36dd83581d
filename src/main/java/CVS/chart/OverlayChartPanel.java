/*
 * A ChartFrame whose actions, contract lookup and saved descriptor all go through the chart pane's
 * price panel and its PFChartSpec. It handles "New Chart" and "Copy to clipboard" itself and hands
 * other actions to the base class. It disables and refuses the three overlay actions. Failures in
 * pane calls are reported to ErrorReporter, or turned into a null contract, rather than thrown.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import load.descriptors.Descriptor;
import load.descriptors.TargetDescriptor;

public class OverlayChartPanel
extends ChartFrame {
    public OverlayChartPanel(ResourceDescriptor resourceDescriptor, SettingsStore settingsStore) {
        super(resourceDescriptor, settingsStore);
    }

    /**
     * The string is handed to the pane as its time frame; failures are reported, not thrown.
     */
    @Override
    public void updateActionIcon(String string) {
        try {
            this.chartPane.setTimeFrame(string);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "trigger new chart dialog");
        }
    }

    @Override
    protected void performAction(String string) {
        try {
            if (string.equals("New Chart")) {
                this.chartPane.updateView();
            } else if (string.equals("Copy to clipboard")) {
                // In selection mode the pane copies its own content. Otherwise an image of this
                // whole frame component goes to the clipboard.
                if (this.chartPane.getZoom() == InteractionMode.SELECTION) {
                    this.chartPane.copyToClipboard();
                } else {
                    ClipboardHelper.copyComponentImage(this);
                }
            } else {
                super.performAction(string);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "action performed: " + string);
        }
    }

    @Override
    public Contract getActiveContract() {
        try {
            // Any failure along this chain, such as a missing price panel, makes the result null.
            String string = this.chartPane.getPricePanel().getPfDescriptor().getName();
            return ContractFactory.getInstance().findContract(string);
        }
        catch (Throwable throwable) {
            return null;
        }
    }

    @Override
    public void onContractReplaced(Contract contract, Contract contract2) {
        try {
            PFChartSpec entryData = this.chartPane.getPricePanel().getPfDescriptor();
            // Only a replacement of the contract this chart shows is handled. The spec name is
            // compared with the old contract's string form.
            if (!entryData.getName().equals(contract.toString())) {
                return;
            }
            PFChartSpec entryData2 = entryData.getChild(contract2.toString());
            // The renamed spec is loaded with the chart's current data source.
            this.chartPane.loadPfChart(entryData2, this.chartPane.getPricePanel().getDataSource(), false);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "replace active contract");
        }
    }

    @Override
    public Descriptor getCurrentDescriptor() {
        if (this.canClose2()) {
            return null;
        }
        SeriesDescriptor seriesDescriptor = this.chartPane.getPricePanel();
        PFChartSpec entryData = null;
        if (seriesDescriptor != null) {
            entryData = seriesDescriptor.getPfDescriptor();
        }
        // A shown spec is saved as a TargetDescriptor; without one, the base class descriptor is
        // used.
        if (entryData != null) {
            return new TargetDescriptor(entryData);
        }
        return super.getCurrentDescriptor();
    }

    @Override
    protected void suspendActions() {
        super.suspendActions();
        // The base call runs first. Without an action model, the three overlay actions are left as
        // they are.
        if (this.actionModel == null) {
            return;
        }
        this.actionModel.setActionEnabled("New Overlay Chart", false);
        this.actionModel.setActionEnabled("Swap Primary with Overlay", false);
        this.actionModel.setActionEnabled("Edit Overlay Synchronization", false);
    }

    @Override
    public boolean canPerform(String string) {
        // The three overlay actions are refused; every other action is reported as possible.
        if (string.equals("New Overlay Chart")) {
            return false;
        }
        if (string.equals("Swap Primary with Overlay")) {
            return false;
        }
        return !string.equals("Edit Overlay Synchronization");
    }
}
