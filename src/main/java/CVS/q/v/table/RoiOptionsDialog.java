package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * NaN stands for the computed value, both as the constructor argument and from getValue.
 */
class RoiOptionsDialog extends PopupContent {
    private OkCancelPane okCancelPane;
    private RadioButton computeRadio;
    private RadioButton valueRadio;
    private PriceEditor valueField;
    private boolean confirmed;

    public RoiOptionsDialog(double value) {
        super();
        setTitle(Messages.getMessage("Options","id_roi_dlg_title"));
        
        computeRadio = new RadioButton("compute", Messages.getMessage("Options","id_roi_dlg_use_default"));
        valueRadio= new RadioButton("value", Messages.getMessage("Options","id_roi_dlg_use_value"));
        RadioGroup group = new RadioGroup();
        group.addRadio(computeRadio);
        group.addRadio(valueRadio);
        
        // NaN selects the compute option; any other value, including 0, selects the explicit
        // value.
        if(Double.isNaN(value)) computeRadio.setSelected(true);
        else valueRadio.setSelected(true);

        valueField = new PriceEditor("value");
        valueField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
        valueField.setPrice('2', 0.01);
        // Without an explicit value the field is prefilled with 5, so switching to the value
        // option starts from 5.
        valueField.setValue(Double.isNaN(value)? 5 : value);

        ComponentPanel act_line = new ComponentPanel();
        act_line.setLayout(new BoxLayout(act_line, BoxLayout.X_AXIS));
        act_line.add(computeRadio);
        act_line.add(Box.createHorizontalGlue());
        
        ComponentPanel act_line2 = new ComponentPanel();
        act_line2.setLayout(new BoxLayout(act_line2, BoxLayout.X_AXIS));
        act_line2.add(valueRadio);
        act_line2.add(Box.createHorizontalStrut(5));
        act_line2.add(valueField);
        act_line2.add(Box.createHorizontalGlue());
        
        ComponentPanel  box_main = new ComponentPanel();  // to pack the whole thing
        box_main.setLayout(new BoxLayout(box_main, BoxLayout.Y_AXIS));
        box_main.add(Box.createVerticalGlue());
        box_main.add(act_line);
        box_main.add(act_line2);
        box_main.add(Box.createVerticalGlue());
        box_main.moveBy(300, 100);

        okCancelPane = new OkCancelPane();
        // destroy removes this same listener before destroying the pane.
        okCancelPane.setListener(getActionListener());
        
        setLayout(new BorderLayout(10, 10));
        add(box_main, BorderLayout.CENTER);
        add(okCancelPane, BorderLayout.SOUTH);
     
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    @Override
    public void destroy() {
        if(canClose())
            return;
        okCancelPane.removeListener(getActionListener());
        okCancelPane.destroy();
        valueField.destroy();
        valueRadio.dispose();
        computeRadio.dispose();;
        super.destroy();
    }
    
    /**
     * True only after the dialog was closed with Ok.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    public double getValue() {
        // While compute is selected the typed value is ignored and NaN returned.
        if(computeRadio.isSelected())
            return Double.NaN;
        return valueField.getValue();
    }

    ///////////////////////////////////////////////////////////////
    // Action listener functions
    ///////////////////////////////////////////////////////////////

    @Override
    protected void onCommand(String command) {

        // Ok sets confirmed and Cancel clears it; other commands go to the superclass and leave it
        // unchanged.
        if(command.equals("Ok")) {
            confirmed = true;
            requestClose();
        } else if(command.equals("Cancel")) {
            confirmed = false;
            requestClose();
        } else {
            super.onCommand(command);
        }

    }
}
