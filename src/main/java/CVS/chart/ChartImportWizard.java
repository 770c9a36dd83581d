/*
 * Runs a two-step chart import dialog and keeps what the user chose. runWizard picks a welcome
 * step and a finish step from the kind stored in ChartWizardOptions and shows them in a
 * ContractSelectionPanel over the application's active window. When the panel reports itself
 * loaded, runWizard copies the panel's current item, data source, active flag and offset into
 * fields. The getters return whatever the last run stored.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

public class ChartImportWizard
extends LifecycleObject {
    private SeriesDescriptor chartModel;
    private boolean loaded = false;
    private ImportType result;
    private boolean appendMode;
    private int selectedIndex;
    private ChartWizardOptions options;

    /**
     * The arguments pass straight to ChartWizardOptions, which drops the source name and index
     * when fromFile is false.
     */
    public ChartImportWizard(boolean bl, String string, int n, byte by) {
        this.options = new ChartWizardOptions(this, bl, string, n, by);
    }

    /**
     * The isReleased2 guard makes a second release do nothing.
     */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        super.release();
    }

    public void runWizard() {
        String string = Messages.getMessage("Charts", "Chart Import Wizard");
        ObjectList objectList = new ObjectList(2);
        ExcelImportStep excelImportStep = null;
        ChartImportBase finishStep = null;
        // Kinds 0 and 2 both use ChartColumnSelector; they differ in the byte passed and in the
        // finish panel class. Kind 1 uses a sheet importer and an entry form. Any other kind
        // leaves both steps null, and those nulls are added to the list.
        if (this.options.kind == 0) {
            excelImportStep = new ChartColumnSelector("Welcome", (byte)0, string);
            finishStep = new ChartImportPanel2("Finish", string, this.options.sourceName, this.options.sourceIndex, this.options.fromFile);
        } else if (this.options.kind == 2) {
            excelImportStep = new ChartColumnSelector("Welcome", (byte)2, string);
            finishStep = new ChartImportPanel("Finish", string, this.options.sourceName, this.options.sourceIndex, this.options.fromFile);
        } else if (this.options.kind == 1) {
            excelImportStep = new SheetChartImporter("Welcome", (byte)1, string);
            finishStep = new ChartEntryForm("Finish", string);
        }
        objectList.add(excelImportStep);
        objectList.add(finishStep);
        ContractSelectionPanel contractSelectionPanel = new ContractSelectionPanel(string, objectList.getView());
        contractSelectionPanel.show(CVSApplication.getInstance().getActiveWindow2(), true);
        if (contractSelectionPanel.isLoaded()) {
            this.chartModel = contractSelectionPanel.getCurrentItem();
            this.result = contractSelectionPanel.getCurrentDataSource();
            this.appendMode = contractSelectionPanel.isActive();
            this.selectedIndex = contractSelectionPanel.getCurrentOffset();
            this.loaded = true;
        } else {
            this.chartModel = null;
            this.result = null;
            this.loaded = false;
        }
        // The panel is disposed in both cases, after its values have been copied out.
        contractSelectionPanel.dispose();
    }

    public SeriesDescriptor getChartModel() {
        return this.chartModel;
    }

    public ImportType getResult() {
        return this.result;
    }

    public boolean isAppendMode() {
        return this.appendMode;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
