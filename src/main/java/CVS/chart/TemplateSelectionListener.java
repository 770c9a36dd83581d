package CVS.chart;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//BEGIN CLASS DEFINITION
class TemplateSelectionListener implements ListSelectionListener {

    // Object fields
    // BEGIN OBJECT FIELDS
    // Dialog notified when the template selection changes
    final OverlaySpreadChartDialog dialog;

    //CONSTRUCTOR
    //BEGIN CONSTRUCTOR
    TemplateSelectionListener(OverlaySpreadChartDialog dialog)  {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }
    //END CONSTRUCTOR

    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events while the selection is still adjusting are skipped, so a template reloads once
        // per finished selection change.
        if (!e.getValueIsAdjusting())
            this.dialog.onCommand("Templates List Selection");
    }

}//END CLASS DEFINITION
