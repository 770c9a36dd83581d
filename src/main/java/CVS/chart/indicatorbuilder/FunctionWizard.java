/*
 * Hosts a step-by-step popup for defining a new function. It starts with a single naming screen,
 * can append a formulas screen, and shows one screen at a time in the center of a border layout.
 * One FunctionWizardListener is shared by all screens; updateButtons registers it on each screen
 * after every change to the screen list, so the screens' navigation commands reach it.
 * addFormulasScreen adds the formulas screen and goBack drops the last screen again.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.indicator.builder.EditorColorSettings;
import CVS.indicator.builder.IndicatorFormula;

import java.awt.BorderLayout;

public class FunctionWizard extends PopupContent {
    /**
     * Ordered screens. The constructor puts the naming screen first, and addFormulasScreen appends
     * the formulas screen after it.
     */
    ObjectList screens;
    boolean finished;
    private EditorColorSettings config;
    public IndicatorFormula function;
    private FunctionWizardListener listener;
    FunctionNamePage infoScreen;
    ChartFunctionPage formulasScreen;

    boolean showingFormulas = false;

    public FunctionWizard(EditorColorSettings config) {
        this.config = config;
        // Starts with no function, so the naming page built below receives null.
        this.function = null;
        this.listener = new FunctionWizardListener(this);

        screens = new ObjectList();

        infoScreen = new FunctionNamePage("id1", Messages.getMessage("IndicatorBuilder", "id_new_function_wizard"),
                Messages.getMessage("IndicatorBuilder", "id_information"), function);
        screens.add(infoScreen);

        updateButtons();

        setLayout(new BorderLayout());
        showScreen((WizardScreen)screens.first());
    }

    /**
     * Builds the formulas page around the given formula, which shadows the config field here. It
     * applies the shared editor colour settings through this.config and appends the page.
     * updateButtons then labels it as the last screen.
     */
    void addFormulasScreen(IndicatorFormula config) {
        formulasScreen = new ChartFunctionPage("id2", Messages.getMessage("IndicatorBuilder", "id_new_function_wizard"),
                Messages.getMessage("IndicatorBuilder", "id_formulas"), config);
        formulasScreen.setOptions(this.config);
        screens.add(formulasScreen);
        showingFormulas = true;
        updateButtons();
    }
    
    final void goBack(){
        // Removes only the last screen, undoing one addFormulasScreen call.
        screens.remove(screens.last());
        showingFormulas = false;
        updateButtons();
    }
    /**
     * Runs after each change to the screen list. The isDirty check removes the listener before
     * adding it again, so repeated calls leave one copy per screen. On the first call the listener
     * is simply added; on the second it is removed and re-added.
     */
    private void updateButtons() {
        ((WizardScreen)screens.first()).setNextLabel("Yes");

        // With two or more screens, the last one gets the Cancel action selected and its No
        // control relabelled with the finish text.
        if(screens.size()>1) {
            ((WizardScreen)screens.last()).setNextLabel("Cancel");
            ((WizardScreen)screens.last()).addButton("No", Messages.getMessage("IndicatorBuilder", "id_finish"));
        }
        for(WizardScreen screen : (Iterable<WizardScreen>) screens){
            if(screen.isDirty())
                screen.removeStep(listener);
            screen.addStep(listener);
        }
    }
    @Override
    public void destroy() {
        if( canClose() ) return;

        for(WizardScreen screen : (Iterable<WizardScreen>) screens) screen.removeStep(listener);
        screens.release();
        
        super.destroy();
    }
    public boolean isFinished() {
        return finished;
    }
    public IndicatorFormula getFunction() {
        return function;
    }

    /**
     * Linear search by screen name; returns -1 when no screen matches.
     */
    int indexOfScreen(String id) {
        for(int i=0; i<screens.size(); i++)
            if(id.equals(((WizardScreen)screens.get(i)).getScreenName()))
                return i;

        return-1;
    }

    void showScreen(WizardScreen screen) {
        if(screen == null)
            return;
        // Clears the previous screen first so only one screen occupies the center.
        removeAll();
        add(screen, BorderLayout.CENTER);
        setTitle(screen.getTitle());
        repaint();
        screen.requestFocusInWindow();
        // Formula pages also get requestFocus, in addition to the requestFocusInWindow call above.
        if(screen instanceof ChartFunctionPage) ((ChartFunctionPage)screen).requestFocus();
    }
}
