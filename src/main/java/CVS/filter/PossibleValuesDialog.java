/*
 * Popup that lists the known values of one filter column, taken from a FilterSource, and lets the
 * user confirm one with OK or dismiss the popup with Cancel. The constructor stores the column and
 * the source before building the content, because buildContent reads both to fill a
 * PossibleValuesListModel. Callers check isConfirmed after the popup hides and then read
 * selectedValue.
 */
package CVS.filter;

import CVS.ComponentsV2.ActionValueList;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class PossibleValuesDialog extends PopupContent {

   private PossibleValuesListModel valueList;
   private OkCancelPane     buttonPanel;
   private ActionValueList       valueView;
   private FilterField     column;
   private FilterSource     valueSource;
   private boolean        confirmed = false;

   public PossibleValuesDialog(FilterField column, FilterSource valueSource) {
   super();
   buttonPanel = new OkCancelPane(BoxLayout.X_AXIS, 5);
   buttonPanel.addActionListener(getActionListener());
   this.column = column;
   this.valueSource = valueSource;
   setTitle(Messages.getMessage("OrderEntry", "Possible Values"));


    buildContent(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
}
/**
 * Detaches the listener added in the constructor, disposes the list view, empties the values and
 * drops the column and source references.
 */
@Override
public void releaseResources() {
   buttonPanel.removeActionListener(getActionListener());
   buttonPanel.releaseResources();
   valueView.dispose();
   valueList.values.clear();
   valueSource = null;
   column = null;
   super.releaseResources();
}
private void buildContent(Font font) {
   ComponentPanel content = new ComponentPanel();
   content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

   JLabel title = new JLabel(Messages.getMessage("OrderEntry", "Possible Values"), JLabel.LEFT);
   title.setFont(font);

   // Values go straight into the model's list before the model is installed on the view. A null
   // iterator leaves the list empty.
   valueList = new PossibleValuesListModel(this);
   Iterator iter = valueSource.namesFor(column.getName());
   if(iter != null) {
      while(iter.hasNext()) {
         String s = (String)iter.next();
         valueList.values.add(s);
      }
   }
   valueView = new ActionValueList("");
   valueView.setModel(valueList);
   // Preselects the first value. Any Throwable raised here is swallowed, so the content is still
   // built.
   try {
      valueView.setSelectedIndex(0);
   } catch (Throwable e) {

   }

   JScrollPane valuePane = new JScrollPane(valueView, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

   content.add(Box.createVerticalStrut(5));
   content.add(title);
   content.add(Box.createVerticalStrut(5));
   content.add(valuePane);
   content.add(Box.createVerticalStrut(5));

   content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
   buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

   setLayout(new BorderLayout());
   add(content, BorderLayout.CENTER);
   add(buttonPanel, BorderLayout.SOUTH);
}
/**
 * Both buttons record the choice and hide the popup. Other commands go to the base class.
 */
@Override
protected void onCommand(String command) {
   if(command.equals("Ok")) {
      confirmed = true;
      hidePopup();
   }
   else if(command.equals("Cancel")) {
      confirmed = false;
      hidePopup();
   }
   else
      super.onCommand(command);
}
/**
 * Resets the flag on each showing, so a confirmation from an earlier showing is not reported
 * again.
 */
@Override
protected void beforeShow() {
   confirmed = false;
   super.beforeShow();
}
public boolean isConfirmed() {
   return confirmed;
}
/**
 * Returns an empty string when nothing is selected.
 */
public String selectedValue() {
   String value = "";
   int i = valueView.getSelectedIndex();
   if(i != -1)
      value = valueList.valueAt(i).toString();
   return value;
}
}
