/*
 * Owns the alarm machinery of one chart panel and keeps its two views, AlarmTrackWidget and
 * SelectionMarkerLayer, in step with the alarm list held by AlarmLeg. Alarm events reach AlarmLeg
 * through CursorHandler, and updateState then pushes the list into both views and turns the panel
 * on or off. CursorHandler and InfoBinder hold a back reference to the panel for repaints and
 * settings sync. Settings arrive from ChartSettings2 through bindTo, go back through unbind, and
 * alarms travel as an XML node.
 */
package CVS.chart;

import CVS.chart.alarm.ChartAlarm;
import CVS.LifecycleObject;
import CVS.xml.XmlNode;

import java.awt.Component;

class AlarmPanel
extends LifecycleObject {
    private ChartPanelModel host;
    private AlarmTrackWidget selectionModel;
    private SelectionMarkerLayer statusView;
    private ContractList inputHandler;
    private AlarmLeg zoomController;
    private InfoBinder infoBinder;
    private CursorHandler cursorHandler;

    /**
     * Build order is fixed because each helper takes the one made just before it: ContractList
     * feeds AlarmLeg, AlarmLeg feeds CursorHandler, CursorHandler feeds AlarmTrackWidget, and so
     * on. Moving a line would pass a still-null field.
     */
    public AlarmPanel(Component parent, ChartSettings2 data, ChartPanelModel host, ViewModel provider, byte pointsPerPixel) {
        this.host = host;
        this.inputHandler = new ContractList(this, parent, provider);
        this.zoomController = new AlarmLeg(this.inputHandler);
        this.cursorHandler = new CursorHandler(this, parent, provider, this.zoomController);
        this.selectionModel = new AlarmTrackWidget(data, this.cursorHandler);
        this.infoBinder = new InfoBinder(this, parent, provider, this.selectionModel);
        this.statusView = new SelectionMarkerLayer(data, this.infoBinder);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Helpers are released in the reverse of build order, each before the helper it was built
        // from; the isReleased2 check above makes a second call do nothing.
        this.statusView.release();
        this.infoBinder.release();
        this.selectionModel.release();
        this.cursorHandler.release();
        this.zoomController.release();
        this.inputHandler.release();
        this.host = null;
        super.release();
    }

    public boolean isEnabled() {
        return this.selectionModel.isReleased();
    }

    public void setEnabled(boolean status) {
        if (this.selectionModel.isReleased() == status) {
            return;
        }
        // Both views get the same flag so they never disagree, and then the host repaints.
        this.selectionModel.setReleased(status);
        this.statusView.setReleased(status);
        this.host.refresh();
    }

    public void clearAlarms() {
        this.selectionModel.markLayoutDirty();
    }

    public void attachChart(AbstractChart chart) {
        this.zoomController.bindChart(chart);
        this.selectionModel.setChart(chart);
        this.statusView.setChart(chart);
    }

    public void refresh() {
        // release sets host to null, so refresh requests that arrive afterwards are dropped.
        if (this.host == null) {
            return;
        }
        this.host.refresh();
    }

    public void syncFromSelection() {
        this.statusView.setSettings(this.selectionModel.getSettings());
    }

    public void resetZoom() {
        this.zoomController.resetZoom();
    }

    final void updateState() {
        // Both views receive the alarm list from AlarmLeg. The panel is then enabled exactly when at
        // least one alarm exists.
        this.selectionModel.setAlarms(this.zoomController.getAlarms());
        this.selectionModel.refreshLayout();
        this.statusView.setEntries(this.zoomController.getAlarms());
        this.statusView.reset();
        if (this.zoomController.getAlarms().size() > 0) {
            if (!this.isEnabled()) {
                this.setEnabled(true);
            }
        } else if (this.isEnabled()) {
            this.setEnabled(false);
        }
        // This is true only when alarms exist, since the block above has just enabled the panel in
        // that case and disabled it otherwise.
        if (this.isEnabled()) {
            this.clearAlarms();
            this.refresh();
        }
    }

    public XmlNode createAlarmsEntry() {
        XmlNode golfGroup = new XmlNode("alarms");
        this.selectionModel.saveAlarms(golfGroup);
        return golfGroup;
    }

    public void removeAlarms(XmlNode golfGroup) {
        // A null node is ignored; otherwise selectionModel reads the alarms from it through
        // loadAlarms.
        if (golfGroup == null) {
            return;
        }
        this.selectionModel.loadAlarms(golfGroup);
    }

    public void bindTo(ChartSettings2 chart) {
        AlarmSettings settings = chart.getAlarmsSettings();
        this.selectionModel.setSettings(settings);
        this.statusView.setSettings(settings);
    }

    public void unbind(ChartSettings2 chart) {
        // Values are copied into the chart's existing settings object, with selectionModel's
        // settings as the source.
        chart.getAlarmsSettings().copyFrom(this.selectionModel.getSettings());
    }

    public AbstractChartBox getSelectionModel() {
        return this.selectionModel;
    }

    public BaseChartBox getStatusView() {
        return this.statusView;
    }

    private void addRecord(ChartAlarm alarm) {
        this.selectionModel.addAlarm(alarm);
    }

    private void removeRecord(ChartAlarm alarm) {
        this.selectionModel.removeAlarm(alarm);
    }

}
