/*
 * A ChartFrame for spread charts whose state is the SpreadDescriptor of the chart pane's price
 * panel. New charts come from a NewSpreadDialog, and an accepted dialog is loaded on a
 * SpreadLoadTask worker. Contract renames and formula refreshes instead build a changed descriptor
 * and load it on the calling thread with the current data source. Failures are reported to
 * ErrorReporter rather than thrown.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import load.descriptors.Descriptor;
import load.descriptors.TargetDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;

public class SpreadChartPanel
extends ChartFrame {
    public SpreadChartPanel(ResourceDescriptor resourceDescriptor, SettingsStore settingsStore) {
        super(resourceDescriptor, settingsStore);
    }

    @Override
    protected void performAction(String string) {
        try {
            if (string.equals("New Chart")) {
                // A null command opens the spread dialog with no preset command.
                this.updateActionIcon((String)null);
            } else if (string.equals("Copy to clipboard")) {
                // Selection mode copies the pane's own content; otherwise an image of this frame
                // goes to the clipboard.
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
            ErrorReporter.report(throwable, this.getClass(), "action perfeormed: " + string);
        }
    }

    @Override
    public void updateActionIcon(String string) {
        try {
            SeriesDescriptor seriesDescriptor = this.chartPane.getPricePanel();
            // Without a price panel, the dialog starts with no spread.
            SpreadDescriptor spreadDescriptor = seriesDescriptor == null ? null : seriesDescriptor.getSpreadDescriptor();
            NewSpreadDialog newSpreadDialog = new NewSpreadDialog(spreadDescriptor, this.chartPane.getChart(), this.chartPane.getStore());
            // A non-null string is applied to the dialog as a quick command before the dialog is
            // shown.
            if (string != null) {
                newSpreadDialog.handleQuickCommand(string);
            }
            newSpreadDialog.showDialog(this, true);
            // Only an accepted dialog starts a load. The dialog itself is handed to the worker,
            // which builds the spread from it.
            if (newSpreadDialog.isAccepted()) {
                new SpreadLoadTask(this, "Spread Charts - load spread", newSpreadDialog).start();
            }
            newSpreadDialog.dispose();
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "new chart dialog");
        }
    }

    @Override
    public ObjectListView getContractList() {
        // The list gets one entry per leg, in leg order.
        ObjectList objectList = new ObjectList(2);
        try {
            SpreadDescriptor spreadDescriptor = this.chartPane.getPricePanel().getSpreadDescriptor();
            ContractFactory contractFactory = ContractFactory.getInstance();
            for (int i = 0; i < spreadDescriptor.getLegCount(); ++i) {
                objectList.add(contractFactory.findContract(spreadDescriptor.getLeg(i).getSymbolName()));
            }
        }
        catch (Throwable throwable) {
            // on failure the contracts collected so far are returned
        }
        return objectList.getView();
    }

    /**
     * The table maps old contracts to new ones, and its keys are matched to legs by their string
     * form.
     */
    @Override
    public void replaceContracts(Hashtable hashtable) {
        try {
            SeriesDescriptor seriesDescriptor = this.chartPane.getPricePanel();
            if (seriesDescriptor == null) {
                return;
            }
            SpreadDescriptor spreadDescriptor = seriesDescriptor.getSpreadDescriptor();
            // Renames go to a clone, so the current descriptor stays unchanged until
            // loadSpreadChart.
            SpreadDescriptor spreadDescriptor2 = (SpreadDescriptor) spreadDescriptor.clone();
            boolean bl = false;
            // Example: for a leg named by old contract A, a table entry from A to B renames that
            // leg to B on the clone. A mapping to the same name, or no matching key, leaves the
            // leg alone.
            for (int i = 0; i < spreadDescriptor.getLegCount(); ++i) {
                String string = spreadDescriptor.getLeg(i).getSymbolName();
                String string2 = null;
                Enumeration enumeration = hashtable.keys();
                while (enumeration.hasMoreElements()) {
                    Contract contract = (Contract)enumeration.nextElement();
                    if (!contract.toString().equals(string)) continue;
                    string2 = ((Contract)hashtable.get(contract)).toString();
                    break;
                }
                if (string2 == null || string2.equals(string)) continue;
                spreadDescriptor2.renameLeg(string, string2);
                bl = true;
            }
            // The clone is loaded only when at least one leg changed, and it keeps the current
            // data source.
            if (bl) {
                this.chartPane.loadSpreadChart(spreadDescriptor2, this.chartPane.getPricePanel().getDataSource(), false);
            }
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "replace active contracts");
        }
    }

    @Override
    public void notifyContractChanged() {
        // Runs the contract-change handling on a separately named worker thread.
        new SpreadLoadTaskNotify(this, "Spread Charts - notify contract changed ").start();
    }

    @Override
    public Descriptor getCurrentDescriptor() {
        if (this.canClose2()) {
            return null;
        }
        SeriesDescriptor seriesDescriptor = this.chartPane.getPricePanel();
        SpreadDescriptor spreadDescriptor = null;
        if (seriesDescriptor != null) {
            spreadDescriptor = seriesDescriptor.getSpreadDescriptor();
        }
        // A shown spread is saved as a TargetDescriptor; otherwise the base class descriptor is
        // used.
        if (spreadDescriptor != null) {
            return new TargetDescriptor(spreadDescriptor);
        }
        return super.getCurrentDescriptor();
    }

    /**
     * Reloads the spread on the given formula's current text, keeping its period, lookback and
     * data source.
     */
    public void refreshFormula(FormulaInstrument formula) {
        try {
            SeriesDescriptor seriesDescriptor = this.chartPane.getPricePanel();
            SpreadDescriptor spreadDescriptor = seriesDescriptor == null ? null : seriesDescriptor.getSpreadDescriptor();
            // With no price panel or no spread shown, there is nothing to reload.
            if (spreadDescriptor == null) {
                return;
            }
            this.chartPane.loadSpreadChart(spreadDescriptor.withFormula(formula.getFormula()), seriesDescriptor.getDataSource(), false);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass(), "refresh formula");
        }
    }
}
