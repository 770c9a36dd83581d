package CVS.crashreport;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.tabs.StatusBarItem;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  <code>LabelPanel</code> content is a <code>ComponentPanel</code> which will track
 *  User double click MouseEvent on label inside this panel. API are provided
 *  to alter label's font and text value
 */
public class LabelPanel extends StatusBarItem {
    private DoubleClickListener clickListener;
    /**
     * Label being displayed
     * */
    private JLabel label;
    
    /**Free memory*/
    @Override
    public void release()
    {
    	// Detach the listener while the label is still set. After release the panel must not be
    	// used again, since setText and applyFont dereference the label.
    	label.removeMouseListener(clickListener);
    	clickListener = null;
    	label = null;
    	super.release();
    }

    @Override
    protected void initialize() {
        label = new JLabel();
        clickListener = new DoubleClickListener(this);
        label.addMouseListener(clickListener);
    }

    @Override
    protected JPanel createContent() {
        ComponentPanel contentPanel = new ComponentPanel();
        contentPanel.setLayout(new GridLayout(1, 1));
        contentPanel.add(label);
        return contentPanel;
    }

    public void setText(String textValue) {
        // The label is touched only on the event thread. Other threads block until the task has
        // run there, so the width is already updated when setText returns.
        if (SwingUtils.isOnEventThread()) {
            label.setText(textValue);
            beginUpdate();
        } else {
           SwingUtils.invokeAndWait(new SetTextTask(this,textValue));
        }
        
    }

    @Override
    public void applyFont(Font font) {
        super.applyFont(font);
        // A null font still reaches the superclass but leaves the label and width unchanged.
        if(font==null)return;
        label.setFont(font);
        beginUpdate();
    }

    /**Set the width based on the label's text and font*/
    private void beginUpdate() {
        if(label==null)return;
        if(label.getFont()==null)return;
        String str = this.label.getText();
        // Two extra "W" widths give a margin. For example, text 40 px wide plus 10 px per W gives
        // 60.
        int nWidth = FallbackFont.getMetrics(label.getFont()).
                        stringWidth(str+"WW");
        this.setItemWidth(nWidth);
    }
}
