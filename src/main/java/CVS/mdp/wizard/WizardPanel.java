/*
 * Base wizard popup that shows one step at a time from the list built by buildSteps, with a step
 * indicator above and navigation buttons below. currentStep indexes that list; when no step is
 * returned, the outcome flag selects a success or failure message instead. Next disables itself
 * and submits a NextStepTask to the "Wizard" context. Cancel either closes the popup after the
 * step agrees, or, on the failure screen, rewinds to step 0 for re-configuration. Listeners hear
 * about step changes and completion.
 */
package CVS.mdp.wizard;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.SwingConstants;

/**
 * A self-contained wizard UI panel.
 */
abstract class WizardPanel extends PopupContent {

    /**
     * True while the failure screen is shown; it turns the next Cancel into a rewind to step 0.
     */
    private boolean       reconfiguring;

    ObjectListView        steps;
    /**
     * Index into steps; equal to steps.size() once past the last step, when Next acts as Finish.
     */
    int                   currentStep = 0;
    /**
     * Null while the steps run; TRUE or FALSE picks the success or failure screen in
     * showCurrentStep.
     */
    Boolean               outcome     = null;

    NavigationPanel       buttons;

    /**
     * The step that caused the failure, if any.
     */
    WizardStep2           failedStep;

    private StepIndicator progress;
    private JEditorPane   messagePane;

    private ObjectList    listeners   = new ObjectList(1);

    /**
     * Set by a re-configure rewind and cleared by a normal Cancel; while set, showing the
     * DownloadStep rebuilds its UI first.
     */
    private boolean       rewinding   = false;

    public WizardPanel(Object arg) {
        // Steps are built first because initLayout sizes the StepIndicator from steps.size(), and
        // showCurrentStep needs the indicator and buttons made by initLayout.
        steps = buildSteps(arg);
        messagePane = new JEditorPane();
        messagePane.setContentType("text/html");
        messagePane.setEditable(false);
        messagePane.addHyperlinkListener(new MessageLinkListener(this));
        initLayout();
        showCurrentStep();
        skipUnneededSteps();
    }

    /**
     * Builds the list of steps shown in the wizard from the given argument.
     */
    public abstract ObjectListView buildSteps(Object arg);

    public abstract String getSuccessMessage();

    /**
     * A short message describing what went wrong.
     */
    public abstract String getFailureMessage(WizardStep2 failedStep);

    @Override
    public void dispose() {
        if (canClose())
            return;

        // Teardown goes listeners, step indicator, every step, navigation buttons, then the popup
        // itself.
        listeners.release();

        progress.dispose();
        for (int i = 0; i < steps.size(); i++) {
            WizardStep2 step = (WizardStep2) steps.get(i);
            step.dispose();
        }
        buttons.dispose();

        super.dispose();
    }

    private void initLayout() {
        progress = new StepIndicator(steps.size());

        buttons = new NavigationPanel(SwingConstants.CENTER, 10);
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttons.addListener(getActionListener());

        setLayout(new BorderLayout());
        setPopupSize(500, 450);
    }

    public void setCancelEnabled(boolean b) {
        if (buttons == null)
            return;
        // Off the event thread the change is posted as a WizardToggleTask, which calls back into
        // this method on the event thread.
        if (! SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new WizardToggleTask(this, b));
        } else if (b)
            buttons.enableControl("Cancel");
        else
            buttons.disableControl("Cancel");
    }
    
    @Override
    protected void onCommand(String command) {
        if (command.equals("Cancel")) {
            WizardStep2 curr = (WizardStep2) steps.get(currentStep);
            
            // Rewind: clears the outcome and failed step, returns to step 0 and restores the
            // Cancel and Next labels before redrawing.
            if (reconfiguring) {
                rewinding       = true;
                reconfiguring   = false;
                currentStep     = 0;
                outcome         = null;
                failedStep      = null;
                
                buttons.enableControl("Cancel");
                buttons.renameControl("Cancel", Messages.getMessage("General", "Cancel"));
                buttons.renameControl("Next", Messages.getMessage("General", "Next"));
                buttons.onAction();
                buttons.requestControlFocus("Next");

                showCurrentStep();
                if (curr != null)
                    notifyListeners(new StepInfo(curr.getName(), false));
                skipUnneededSteps();
            } else {
                rewinding = false;
                // A step can veto closing by returning false from cancel(), leaving the popup
                // open.
                if (curr != null && ! curr.cancel())
                    return;
                hidePopup();
                notifyCompleted();
            }            
        }
        else if (command.equals("Next")) {
            // Past the last step, Next finishes: it hides the popup and notifies listeners of
            // completion.
            if (currentStep == steps.size()) {
                hidePopup();
                notifyCompleted();
                return;
            }
            buttons.disableControl(command);
            // Next is disabled before submitting so a second click cannot queue another task while
            // this one runs.
            ContextRegistry.getOrCreateInstance().getContext("Wizard").submit(new NextStepTask(this, command));
        }
        else
            super.onCommand(command);
    }
    
    /**
     * Advances to the next step unless the current step is the last one.
     */
    final void skipUnneededSteps() {
        // Triggers Next, which runs asynchronously, whenever a current step exists and is not the
        // last.
        WizardStep2 step = (WizardStep2) steps.get(currentStep);
        if (step == null || step.isLastStep())
            return;
        
        onCommand("Next");
    }

    /**
     * Display the current panel and update the StepIndicator.
     * <p>
     * When there is no current step, an outcome message is shown instead.
     */
    final void showCurrentStep() {
        removeAll();
        WizardStep2 step = (WizardStep2) steps.get(currentStep);

        ComponentPanel bp = new ComponentPanel();
        bp.setLayout(new BoxLayout(bp, BoxLayout.Y_AXIS));
        bp.add(Box.createVerticalStrut(1));
        bp.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
        bp.add(Box.createVerticalStrut(1));
        bp.add(Box.createVerticalGlue());

        if (step != null) {
            // Only a re-configure rewind rebuilds the DownloadStep, so it does not keep the UI of
            // the failed run.
            if (step instanceof DownloadStep && rewinding) {
                DownloadStep ds = (DownloadStep) step;
                ds.rebuildUi();
            }
            bp.add(step.getView());
        }
        else if (outcome == Boolean.TRUE) {
            // show success message
            String html = getSuccessMessage();
            // Text containing "<html>" goes into the editor pane, whose link listener handles
            // hyperlinks; anything else is shown as plain styled text.
            if (html.indexOf("<html>") >= 0) {
                messagePane.setText(html);
                bp.add(messagePane);
            } else {
                StyledTextPanel textArea = new StyledTextPanel();
                textArea.startBlock((byte) 0);
                textArea.appendText(html);
                bp.add(new InfoPanel2(textArea));
            }
            notifyListeners(new StepInfo(html, false));
        } else if (outcome == Boolean.FALSE) {
            // show error message
            String html = getFailureMessage(failedStep);
            if (html.indexOf("<html>") >= 0) {
                messagePane.setText(html);
                bp.add(messagePane);
            } else {
                StyledTextPanel textArea = new StyledTextPanel();
                textArea.startBlock((byte) 0);
                textArea.appendText(html);
                bp.add(new InfoPanel2(textArea));
            }

            // From here the Cancel button, relabelled Re-Configure, takes the rewind branch in
            // onCommand.
            reconfiguring = true;
            buttons.enableControl("Cancel");
            buttons.renameControl("Cancel", Messages.getMessage("General", "Re-Configure"));
            buttons.onAction();
            buttons.requestControlFocus("Cancel");
            
            notifyListeners(new StepInfo(html, true));
        }
        bp.add(Box.createVerticalGlue());
        
        bp.add(Box.createVerticalStrut(1));
        bp.add(new ToolsBarSeparator(Orientation.HORIZONTAL));
        bp.add(Box.createVerticalStrut(1));

        add(progress, BorderLayout.NORTH);
        add(bp, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        revalidate();

        // The indicator shows the step name, or the localized "Finish" on the outcome screen.
        String name = step != null ? step.getName() : Messages.getMessage("General", "Finish");
        progress.setActiveStep(currentStep, name);
    }

    public boolean isSuccessful() {
        // Null outcome counts as unsuccessful, so this is false until the wizard finishes with
        // TRUE.
        return outcome != null ? outcome.booleanValue() : false;
    }

    protected void setCurrentStep(int step) {
        this.currentStep = step;
    }
    
    private void notifyListeners(StepInfo info) {
        for (int i = 0; i < listeners.size(); i++) {
            WizardListener l = (WizardListener) listeners.get(i);
            l.onStepChanged(info);
        }
    }
    
    private void notifyCompleted() {
        for (int i = 0; i < listeners.size(); i++) {
            WizardListener l = (WizardListener) listeners.get(i);
            l.onFinish();
        }
    }

}
