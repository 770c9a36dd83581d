/*
 * Base panel for forms that builds label and component rows. Each row is a GridBagLayout panel
 * holding both parts, wrapped in an outer transparent panel, and clampWidth limits a row's width
 * against the screen size.
 */
package CVS.order.cxlr;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.display.ScreenHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class FormRowBuilder extends ComponentPanel{
    protected TransparentPanel addLabeledRow(JLabel leftPart,JComponent rightPart){
        // The label's own text also serves as its tooltip.
        leftPart.setToolTipText(leftPart.getText());
        GridBagConstraints gbc=createRowConstraints();
        // The insets add three pixels of bottom spacing under each part.
        gbc.insets=new Insets(0,0,3,0);
        return addRowPanel(leftPart,rightPart,gbc);
    }
    protected GridBagConstraints createRowConstraints(){
        GridBagConstraints rc=new GridBagConstraints();
        // With gridx fixed at 0 and gridy left RELATIVE, addRowPanel places the right part below
        // the left part in a single column.
        rc.gridx=0;
        rc.anchor=GridBagConstraints.WEST;
        rc.weightx=1;
        return rc;
    }
    protected TransparentPanel addRowPanel(JComponent leftPart,JComponent rightPart,GridBagConstraints gbc){
        TransparentPanel backAtThere=new TransparentPanel();
        backAtThere.setLayout(new GridBagLayout());
        backAtThere.add(leftPart,gbc);
        backAtThere.add(rightPart,gbc);
        TransparentPanel addColumnHere=new TransparentPanel();
        addColumnHere.add(backAtThere);
        return addColumnHere;
    }
    protected int clampWidth(int leftWidth,int targetWidth,int rowWidth){
        //keep the row within 85% of the screen width
        int within=(int)(ScreenHelper.getInstance().getScreenSize(getGraphicsConfiguration()).width*0.85f);
        // Returns targetWidth when rowWidth is no wider, and shrinks rowWidth so that row plus
        // label fits the limit. Example: a 1000 screen gives a limit of 850; with left 100, target
        // 300 and row 800, 900 is at least 850, so the result is 750. A row of 200 yields 300.
        if (rowWidth<=targetWidth){
            rowWidth=targetWidth;
        }else if ((rowWidth+leftWidth)>=within){
            rowWidth=within-leftWidth;
        }
        return rowWidth;
    }
}
