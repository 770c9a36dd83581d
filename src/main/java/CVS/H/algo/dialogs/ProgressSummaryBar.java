/*
 * Colored status strip showing a run's start time, percent progress and stop time. The constructor
 * reads the two times from the setup parameters and lays the labels out left, center and right. It
 * then registers with the progress source and shows its current value at once. Progress events
 * update the percent label until onFinished shows "Done", and destroy unregisters from the source.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.algo.ProgressListener;
import CVS.algo.ProgressSource;
import CVS.algo.SetupParams;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;

import qst.trading.params.Param;
import qst.trading.params.ValueDate;

class ProgressSummaryBar
    extends ComponentPanel
    implements ProgressListener
{
    private ProgressSource tracker;
    private AutoSizeLabel startLabel;
    private AutoSizeLabel stopLabel;
    private AutoSizeLabel percentLabel;

    public ProgressSummaryBar(SetupParams setupParams, ProgressSource tracker)
    {
        this.tracker = tracker;
        setHeight2(20);
        setBackground(new Color(80, 101, 145));

        percentLabel = new AutoSizeLabel("0%");
        percentLabel.setForeground(Color.WHITE);

        startLabel = new AutoSizeLabel("");
        startLabel.setForeground(Color.WHITE);
        stopLabel = new AutoSizeLabel("");
        stopLabel.setForeground(Color.WHITE);

        // Dates appear only if both parameters exist; otherwise both labels stay empty. Their
        // values must be ValueDate, or the casts below fail.
        Param startTime = setupParams.findParam("Start Time");
        Param stopTime = setupParams.findParam("Stop Time");
        if (startTime != null && stopTime != null)
        {
            ValueDate start = (ValueDate) setupParams.getValue(startTime);
            ValueDate stop = (ValueDate) setupParams.getValue(stopTime);

            startLabel.setText(start.toString());
            stopLabel.setText(stop.toString());
        }

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // Five-pixel struts pad the edges, and equal glue on each side of the percent label keeps
        // it centered between the dates.
        add(Box.createHorizontalStrut(5));
        add(startLabel);
        add(Box.createHorizontalGlue());
        add(percentLabel);
        add(Box.createHorizontalGlue());
        add(stopLabel);
        add(Box.createHorizontalStrut(5));

        tracker.addListener(this);
        // Showing the current progress right after registering means the label is correct even if
        // no event ever arrives.
        onProgress(tracker.getProgress());
    }

    @Override
    public void destroy()
    {
        if (canClose()) {
            return;
        }

        tracker.removeListener(this);
        super.destroy();
    }

    @Override
    public void onProgress(float value)
    {
        // String.valueOf of a float: 42.5f shows "42.5%", and 50f shows "50.0%".
        percentLabel.setText(String.valueOf(value) + "%");
    }

    @Override
    public void onFinished()
    {
        // A later onProgress call would replace "Done" with a percentage again.
        percentLabel.setText("Done");
    }

}
