package CVS.indicator.builder;

import CVS.WindowLifecycle;
import CVS.formula.validation.ScopeKind;
import CVS.workspace.WorkspaceFrame;
import CVS.xml.XmlNode;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Contract for a viewer pane. As a WindowLifecycle it also takes part in that lifecycle, and
 * getPanel supplies its Swing component.
 */
interface ChartView extends WindowLifecycle {
    /**
     * Gets the panel representing the UI part of the viewer
     * @return the panel representing the UI part of the viewer
     */
    JComponent getPanel();

    XmlNode getModel();
    void setModel(XmlNode model);

    /**
     * Check to see if group/series name has already been entered into this 
     * pane
     * @param key group/series name to check
     * @return true - entered,  false - never used
     */
    boolean containsName(String key);

    void refresh();

    void setSettings(WorkspaceFrame settings);

    void applyModel(XmlNode model);

    IndicatorEditor findEntry(String formulaText, ScopeKind kind);

    void setCellFont(int startIndex, int endIndex, Font font);

    void reset();
}
