package CVS.whatif.plotter;

import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;

/**
 * Dynamic header describing the current chart metric and axis variable.
 */
class HeaderLabel extends TransparentPanel {

    private AutoSizeLabel label;
    private OutputMeasure measure;
    private InputVariable variable;

    /**
     * Creates the header with initial metric and variable text.
     *
     * @param measure  the vertical metric
     * @param variable the horizontal axis variable
     */
    public HeaderLabel(OutputMeasure measure, InputVariable variable) {
        // This placeholder stays only if both constructor arguments are null, since update then
        // returns early.
        label = new AutoSizeLabel("-");
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(label);
        add(Box.createHorizontalGlue());

        update(measure, variable);
    }

    /** {@inheritDoc} */
    @Override
    public void destroy() {
        if (isDestroyed()) return;
        super.destroy();
    }

    /**
     * Updates the header text when the metric or variable changes.
     *
     * @param vt the new vertical measure
     * @param hz the new horizontal variable
     */
    public void update(OutputMeasure vt, InputVariable hz) {
        // The fields start null, so the first call with any non-null value always sets the text.
        if (measure == vt && variable == hz) return;
        measure = vt;
        variable = hz;
        String sout = LabelFormatter.valueLabel(vt);
        String sinp = LabelFormatter.typeLabel(hz);
        StringBuilder text = new StringBuilder();
        // Both labels are lowercased to fit inside the sentence.
        text.append("How is the ").append(sout.toLowerCase()).append(" changing with the ")
            .append(sinp.toLowerCase()).append("?");
        label.setText(text.toString());
    }
}
