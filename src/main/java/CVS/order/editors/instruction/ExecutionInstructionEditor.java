/*
 * An abstract editor for part of a MultiLegOrder. Subclasses fill the panel this class owns with
 * controls, implement loading from and saving to an order, and may override the font, opacity and
 * type hooks, whose defaults touch only the panel.
 */
package CVS.order.editors.instruction;

import CVS.LifecycleObject;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ExecutionInstructionEditor extends LifecycleObject {
    /**
     * Created eagerly, so getPanel never returns null unless a subclass overrides it.
     */
    private JComponent panel = new JPanel();


    //------------------------------------------------------------------------------
    public abstract void loadInstruction(MultiLegOrder ord);


    //------------------------------------------------------------------------------
    public void setEditorOpaque(boolean b) {
        try {
            if (getPanel() != null) {
                getPanel().setOpaque(b);
            }
        } catch (Throwable t) {
            // Failures are reported, not rethrown.
            ErrorReporter.report(t, this.getClass(), "AExecutionInstructionEditor.setEditorOpaque() - ");
        }
    }

    //-----------------------------------------------------------------------

    public abstract void saveInstruction(MultiLegOrder ord);

    //-----------------------------------------------------------------------
    public JComponent getPanel() {
        return panel;
    }

    //-----------------------------------------------------------------------
    public void setEditorFont(Font f) {
        getPanel().setFont(f);
    }
    //-----------------------------------------------------------------------


    public int getEditorType() {
        return 1;
    }

    @Override
    public void release() {
        // A repeat call returns early, so release work runs at most once.
        if (isReleased2()) {
            return;
        }

        super.release();
    }
}
