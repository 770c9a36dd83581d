/*
 * Drives a popup wizard for building an indicator: an information screen, then one page per
 * component, a properties page and a formulas page. All pages edit the same Indicator created in
 * the constructor. Each time the component count is chosen, buildComponentScreens rebuilds the
 * component, properties and formulas pages, first removing the set built last time. updateButtons
 * registers one IndicatorWizardListener on every screen, and showScreen swaps the visible screen
 * in the center of the layout.
 */
package CVS.chart.indicatorbuilder;

import CVS.ComponentsV2.PopupContent;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.indicator.builder.EditorColorSettings;
import CVS.indicator.builder.Indicator;

import java.awt.BorderLayout;

public class IndicatorWizard extends PopupContent {
    ObjectList screens;
    boolean finished;
    /**
     * Indicator shared by every page. It is created empty here, and its components are cleared
     * when the component screens are removed.
     */
    public Indicator config;
    private EditorColorSettings settings;
    private IndicatorWizardListener listener;
    ChartComponentPage infoScreen;

    /**
     * True once buildComponentScreens has added pages; it tells the next build to remove them
     * first.
     */
    boolean formulasShown;
    /**
     * Number of component pages from the last build, so the next build knows how many screens to
     * remove.
     */
    private int componentCount;

    /**
     * Removes count component pages plus the properties and formulas pages, all taken from index
     * 1, and clears the indicator's components. A count of 0 returns at once and leaves screens
     * and components untouched.
     */
    public void removeComponentScreens(int count){
        if(count == 0) return;
        // the component screens plus the properties and formulas screens
        count+=2;

        int pos = 1;

        // pos stays 1 because each removal shifts the next screen down into that slot. For count 2
        // the loop runs four times, removing two component pages, the properties page and the
        // formulas page.
        for(int i = 0; i < count; i++){
            WizardScreen scr = (WizardScreen) screens.get(pos);
            screens.remove(scr);
        }
        config.clearComponents();

        formulasShown = false;
    }

    public IndicatorWizard(EditorColorSettings settings) {

        this.settings = settings;
        this.listener = new IndicatorWizardListener(this);

        screens = new ObjectList();

        this.config = new Indicator(null);

        infoScreen = new ChartComponentPage("id1", Messages.getMessage("IndicatorBuilder", "id_new_indicator_wizard"),
                Messages.getMessage("IndicatorBuilder", "id_information"), config);
        screens.add(infoScreen);

        updateButtons();
        
        setLayout(new BorderLayout());
        showScreen((WizardScreen)screens.first());

        formulasShown = false;
    }
    /**
     * Screen ids continue after id1 of the info screen. With 3 components, the component pages get
     * id2 to id4 at indices 1 to 3, properties gets id5 and formulas gets id6.
     */
    public void buildComponentScreens(int nComponents){
        int id = 2;
        int ind = 1;

        if(formulasShown) removeComponentScreens(componentCount);

        for (int i = 0; i < nComponents; i++) {
            IndicatorComponentPage comp = new IndicatorComponentPage("id" + id,
                    Messages.getMessage("IndicatorBuilder", "id_new_indicator_wizard"),
                    Messages.getMessage("IndicatorBuilder", "id_component") + (i + 1), config);
            // Inserted right after the info screen, in component order, ahead of the properties
            // and formulas pages appended below.
            screens.insert(comp,ind);
            id ++;
            ind++;
        }

        formulasShown = true;
        componentCount = nComponents;

        // This local shadows the settings field; the field is still reached through this.settings
        // below.
        IndicatorPropertiesPanel settings = new IndicatorPropertiesPanel("id" + id,
                Messages.getMessage("IndicatorBuilder", "id_new_indicator_wizard"),
                Messages.getMessage("IndicatorBuilder", "id_properties"), config);

        id ++;

        ChartFunctionPage formulas = new ChartFunctionPage("id" + id,
                Messages.getMessage("IndicatorBuilder", "id_new_indicator_wizard"),
                Messages.getMessage("IndicatorBuilder", "id_formulas"), config);
        formulas.setOptions(this.settings);
        // Points the properties page at the formulas page's chart panel, linking the two pages.
        settings.setCodeTextTarget(formulas.getChartPanel());

        screens.add(settings);
        screens.add(formulas);

        updateButtons();
    }
    
    private void updateButtons() {
        // A lone info screen gets the Yes action. Once more than two screens exist, the last one
        // gets Cancel selected and its No control shows the finish text. With zero components the
        // list still holds three screens, so that branch still runs.
        if(screens.size()==1)
            ((WizardScreen)screens.first()).setNextLabel("Yes");
        if(screens.size()>2) {
            ((WizardScreen)screens.last()).setNextLabel("Cancel");
            ((WizardScreen)screens.last()).addButton("No", Messages.getMessage("IndicatorBuilder", "id_finish"));
        }
        // Removing the listener before addStep whenever isDirty is set keeps a single copy on each
        // screen across repeated calls.
        for(WizardScreen screen : (Iterable<WizardScreen>) screens){
            if(screen.isDirty())
                screen.removeStep(listener);
            screen.addStep(listener);
        }
    }
    @Override
    public void destroy() {
        if(canClose()) return;


        for(WizardScreen screen : (Iterable<WizardScreen>) screens)
            screen.removeStep(listener);

        screens.release();
        
        super.destroy();
    }
    public boolean isFinished() {
        return finished;
    }
    public Indicator getConfig() {
        return config;
    }
    /**
     * Returns the index of the first screen with this name, or -1.
     */
    int indexOfScreen(String id) {
        for(int i=0; i<screens.size(); i++)
            if(id.equals(((WizardScreen)screens.get(i)).getScreenName()))
                return i;

        return-1;
    }
    void showScreen(WizardScreen screen) {
        if(screen == null) return;
        // Removes the previous screen first, so only the given screen is shown.
        removeAll();

        add(screen, BorderLayout.CENTER);
        setTitle(screen.getTitle());
        repaint();
        screen.requestFocusInWindow();
        if(screen instanceof ChartFunctionPage)
            ((ChartFunctionPage)screen).requestFocus();
    }
}
