/*
 * Shared contract for labeled parameter editors: a dialog reads titles and editors, pushes values,
 * toggles input and aligns label sizes through it.
 */
package CVS.H.algo.dialogs;

import java.awt.Dimension;

import javax.swing.JComponent;

import qst.trading.params.Value;

interface ParamComponent
{
    String getTitle();
    JComponent getEditorComponent();
    void setValue(Value value);
    void setInputEnabled(boolean enabled);
    int getLabelWidth();
    void setLabelSize(Dimension size);
}
