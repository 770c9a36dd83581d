/*
 * Task whose execute sets a label's text and tooltip to the values given at construction. The
 * owner is only checked for null; the component must not be null when execute runs.
 */
package CVS.uds.ui;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.util.RunnableTask;

import java.util.Objects;

class LabelUpdate extends RunnableTask {

    private AutoSizeLabel component;
    private String text;
    private String toolTip;

    public LabelUpdate(PreviewPane owner
            , AutoSizeLabel component
            , String text
            , String toolTip) {

        Objects.requireNonNull(owner);
        this.component = component;
        this.text = text;
        this.toolTip = toolTip;
    }

    @Override
    public void execute() {
        component.setText(text);
        component.setToolTipText(toolTip);
    }
}
