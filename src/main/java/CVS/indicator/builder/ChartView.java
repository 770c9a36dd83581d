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
    JComponent asComponent();

    XmlNode toXmlSettings();
    void loadSettings(XmlNode model);

    /**
     * Runs the named toolbar command
     * @param key command id
     * @return true - handled,  false - left to the host
     */
    boolean handleAction(String key);

    void repaintEditors();

    void onResize(WorkspaceFrame settings);

    void loadIndicatorFromXml(XmlNode model);

    IndicatorEditor showEditorFor(String formulaText, ScopeKind kind);

    void onFontChanged(int startIndex, int endIndex, Font font);

    void applySettings();

    void destroy();
}
