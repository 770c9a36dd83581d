/*
 * Base popup for a multi-step import dialog that stacks a header message, a content panel supplied
 * by the subclass and a mode-dependent button bar from top to bottom. The constructor runs the
 * onCreate hook, asks createSeparator for the content panel, builds the button bar and layout, and
 * creates the step list last, so hooks called during construction must not touch steps. Button and
 * key commands arrive through onCommand: Next and Finish notify every registered StringSink of
 * completion when canAdvance allows it, and Prev notifies them of going back, each call carrying
 * the wizard id.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.util.ErrorReporter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

abstract class ImportWizard extends PopupContent {
    private String wizardId;
    private ControlPane buttonBar;
    private ComponentPanel contentPanel;
    private ObjectList steps;

    public ImportWizard(String wizardId, String title, String message, byte mode) {
        this.wizardId = wizardId;
        this.setTitle(title);
        this.onCreate();
        this.contentPanel = this.createSeparator();
        this.contentPanel.setHeight2(this.computeWidth());
        this.buttonBar = new WizardButtonBar(this, mode);
        this.buildLayout(message, mode);
        this.buttonBar.addListener(this.getActionListener());
        this.steps = new ObjectList(1);
    }

    // Scales the width linearly with the default font size.
    public int computeWidth() {
        int minWidth = 320;
        // The step is integer division, so 520 / 27 gives 19 before it becomes a float; a 12-point
        // default font yields (12 - 9) * 19 + 320 = 377, and a 9-point font yields exactly 320.
        float step = (840 - minWidth) / 27;
        return (int)((FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN).getSize() - 9) * step + (float)minWidth);
    }

    protected void onCreate() {
    }

    @Override
    public void destroy() {
        if (this.canClose()) {
            return;
        }
        this.steps.release();
        this.buttonBar.removeListener(this.getActionListener());
        this.buttonBar.destroy();
        super.destroy();
    }

    public String getWizardId() {
        return this.wizardId;
    }

    private void buildLayout(String message, byte mode) {
        EmptyChartMessage header = new EmptyChartMessage(this, message, mode);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(header);
        this.add(this.contentPanel);
        this.add(this.buttonBar);
        this.buttonBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.contentPanel.setBorder(BorderFactory.createEtchedBorder());
    }

    /**
     * Called from the constructor before the button bar and step list exist, so an implementation
     * can only rely on the wizard id and title.
     */
    protected abstract ComponentPanel createSeparator();

    @Override
    protected void onCommand(String command) {
        if (command.equals("Next")) {
            if (this.canAdvance()) {
                this.fireComplete();
            }
        } else if (command.equals("Prev")) {
            this.goBack();
        } else if (command.equals("Finish")) {
            if (this.canAdvance()) {
                this.fireComplete();
            }
        } else {
            super.onCommand(command);
        }
    }

    protected boolean canAdvance() {
        return true;
    }

    public void addStep(StringSink step) {
        this.steps.add(step);
    }

    public void removeStep(StringSink step) {
        this.steps.removeIdentity(step);
    }

    private void fireComplete() {
        StringSink step;
        int i = 0;
        while (i < this.steps.size()) {
            step = (StringSink)this.steps.get(i);
            try {
                // A failing step is reported with the wizard id and the loop goes on, so later
                // steps are still notified.
                step.onConfigurationComplete(this.wizardId);
            }
            catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Modules/Charts/ImportWizardScreen - configurationComplete " + this.wizardId);
            }
            ++i;
        }
    }

    private void goBack() {
        StringSink step;
        int i = 0;
        while (i < this.steps.size()) {
            step = (StringSink)this.steps.get(i);
            try {
                step.onGoBack(this.wizardId);
            }
            catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Modules/Charts/ImportWizardScreen - goBack " + this.wizardId);
            }
            ++i;
        }
    }

    ControlPane getButtonPanel() {
        return this.buttonBar;
    }
}
