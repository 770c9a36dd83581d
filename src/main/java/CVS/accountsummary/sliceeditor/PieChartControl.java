/*
 * Callbacks that a chart host implements: PieChartPreview reports slice clicks and reads colors
 * through it, and PieEditorDialog implements it to pass slice, title and type events on to its
 * settings panel.
 */
package CVS.accountsummary.sliceeditor;

import CVS.chart.view.ChartType;

import java.awt.Color;

/**
 * Provides slice & chart events.
 */
interface PieChartControl {

    void sliceRemoved(int sliceIndex);

    void sliceAdded(int sliceIndex);

    void titleChanged(String text);

    void slicesChanged();

    void sliceSelected(int sliceIndex);

    void chartTypeChanged(ChartType chartType);

    void sliceClicked(int sliceIndex);
    
    Color getBackgroundColor();

    Color getForegroundColor();

    void setOkEnabled(boolean enabled);

    ChartType getChartType();

    void updateSize();
}
