/*
 * Base class for one wizard page. It lays out a progress banner with the header text, a content
 * panel made by a subclass, and a navigation bar, and it forwards the bar's commands to registered
 * step listeners. One constructor builds the page around an Indicator and the other around an
 * IndicatorFormula; each calls its own build method, which calls the matching abstract factory.
 * The Yes, No and Cancel commands become stepBack, stepNext and stepSkip calls on each listener,
 * passing this page's name so a listener can tell pages apart.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ProgressBanner;
import CVS.ComponentsV2.panes.YesNoCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.IndicatorFormula;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

abstract class WizardScreen extends PopupContent{
    private String title5;
    private String header;
    private String name;
    /**
     * Only one of config and formConfig is set, depending on which constructor was used.
     */
    private Indicator config;
    private IndicatorFormula formConfig;
    /**
     * TextChangeListeners notified on navigation; filled through addStep.
     */
    private ObjectList steps;
    private YesNoCancelPane navBar;
    /**
     * True after addStep and false after removeStep; owners read it to avoid adding the same
     * listener twice.
     */
    private boolean dirty;

    public WizardScreen(String name, String title, String header, Indicator config) {
        this.name = name;
        this.title5 = title;
        this.header = header;
        this.config = config;

        setTitle(title);

        steps = new ObjectList();

        // Runs during construction, so the subclass's createConfigPanel executes before the
        // subclass's own field initializers and constructor body.
        buildConfigScreen();
    }
    public WizardScreen(String name, String title, String header, IndicatorFormula formConfig) {
        this.name = name;
        this.title5 = title;
        this.header = header;
        this.formConfig = formConfig;

        setTitle(title);

        steps= new ObjectList();

        // The same ordering applies here: createFormPanel runs before the subclass is fully
        // constructed.
        buildFormScreen();
    }
    @Override
    public void destroy() {
        if( canClose() ) return;

        navBar.destroy();
        steps.release();

        super.destroy();
    }
    public String getScreenName() {
        return name;
    }
    @Override
    public String getTitle() {
        return title5;
    }

    /**
     * Subclasses supply the central panel. Each instance calls only one of these two, chosen by
     * its constructor.
     */
    public abstract ComponentPanel createConfigPanel(Indicator config);
    public abstract ComponentPanel createFormPanel(IndicatorFormula formConfig);

    public void buildConfigScreen() {
        ProgressBanner banner = new ProgressBanner(header);
        ComponentPanel generalInfo = null;
        ComponentPanel genPanel = createConfigPanel(config);
        // The bar's controls are addressed by the keys Yes, No and Cancel in onCommand,
        // setNextLabel and addButton; the icons go on Yes and No.
        navBar = new YesNoCancelPane(BoxLayout.X_AXIS, 10, "Back", "Next", "id_skip");
        navBar.setControlIcon("Yes", IconLoader.loadIcon("<< large"));
        navBar.setControlIcon("No", IconLoader.loadIcon(">> large"));
        navBar.onAction();
        navBar.addListener(getActionListener());

        setLayout(new BorderLayout());
        add(banner, BorderLayout.NORTH);
        add(genPanel, BorderLayout.CENTER);
        add(navBar, BorderLayout.SOUTH);
        // Wraps the panel's existing border inside an etched one instead of replacing it.
        genPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), genPanel.getBorder()));
        navBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    public void buildFormScreen() {
        ProgressBanner banner = new ProgressBanner(header);
        ComponentPanel generalInfo = null;
        ComponentPanel genPanel = createFormPanel(formConfig);
        navBar = new YesNoCancelPane(BoxLayout.X_AXIS, 10, "Back", "Next", "id_skip");
        navBar.setControlIcon("Yes", IconLoader.loadIcon("<< large"));
        navBar.setControlIcon("No", IconLoader.loadIcon(">> large"));
        navBar.onAction();
        navBar.addListener(getActionListener());

        setLayout(new BorderLayout());
        add(banner, BorderLayout.NORTH);
        add(genPanel, BorderLayout.CENTER);
        add(navBar, BorderLayout.SOUTH);
        genPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), genPanel.getBorder()));
        navBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    public void addStep(TextChangeListener step) {
        steps.add(step);
        dirty = true;
    }

    public void removeStep(TextChangeListener step) {
        steps.remove(step);
        // Clears dirty regardless of how many listeners remain.
        dirty = false;
    }

    /**
     * Each listener is called inside its own try. An exception from one listener is reported with
     * this page's name, and the remaining listeners still run.
     */
    protected void onBack() {
        for(TextChangeListener step : (Iterable<TextChangeListener>) steps)
            try{
                step.stepBack(name);
            } catch(Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorBuilder/Wizard/AWizardScreen - back" + name);
            }
    }

    /**
     * Same per-listener error handling as onBack, calling stepNext.
     */
    protected void onNext() {
        for(TextChangeListener step : (Iterable<TextChangeListener>) steps)
            try{
                step.stepNext(name);
            } catch(Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorBuilder/AWizardScreen - next" + name);
            }
    }

    /**
     * Same per-listener error handling as onBack, calling stepSkip.
     */
    protected void onSkip() {
        for(TextChangeListener step : (Iterable<TextChangeListener>) steps)
            try{
                step.stepSkip(name);
            } catch(Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/Charts/IndicatorBuilder/AWizardScreen - skip" + name);
            }
    }
    
    @Override
    protected void onCommand(String command){
        // Maps bar commands to navigation: Yes goes back, No goes forward, Cancel skips, and
        // anything else goes to the parent handler.
        if(command.equals("Yes")) onBack();
        else if(command.equals("No")) onNext();
        else if(command.equals("Cancel")) onSkip();
        else super.onCommand(command);
    }
    /**
     * Selects the bar action with this key; the wizards pass Yes or Cancel.
     */
    public void setNextLabel(String nextLabel){
        navBar.selectAction(nextLabel);
    }
    /**
     * Relabels the existing bar control that has this key.
     */
    public void addButton(String key, String label){
        navBar.renameControl(key, label);
    }
    public boolean isDirty() {
        return dirty;
    }
}
