/*
 * Lays out a Size in Cell radio button, an unlabelled second radio button and the qty property's
 * own editor in one row. Only the size property is written: true when the first button is
 * selected. Choosing either button also toggles which of the two properties is disabled. The
 * selection is read from the size property once at construction, with no property listener, so
 * later outside changes to it are not shown.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

public class SizeOverridePane
extends ComponentPanel
implements StringActionListener {
  // properties
  private Property sizeProperty, qtyProperty;

  // fields
  private RadioButton sizeCheckBox, qtyCheckBox;

  public SizeOverridePane (Property size, Property qty) {
    try {
      sizeProperty = size;
      qtyProperty = qty;

      // create fields
      sizeCheckBox = new RadioButton("", Messages.getMessage("Properties", "Size in Cell"));
      sizeCheckBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      qtyCheckBox = new RadioButton("", "");
      qtyCheckBox.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

      // setup group
      RadioGroup checkGroup = new RadioGroup();
      checkGroup.addRadio(sizeCheckBox);
      checkGroup.addRadio(qtyCheckBox);

      // update values
      updateFromProperty();

      // and listen to changes
      sizeCheckBox.addActionListener(this);
      qtyCheckBox.addActionListener(this);

      // create entire panel
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(sizeCheckBox);
      add(Box.createHorizontalStrut(10));
      add(qtyCheckBox);
      // The qty value is edited by the property's own component, so this pane never writes it.
      add(createValueComponent(qty));
    } catch (Throwable t) {
      // A failure part way through leaves the pane partly built; the error is reported, not
      // thrown.
      ErrorReporter.report(t, getClass(), "OverrideQtyPane - create the pane");
    }
  }

  @Override
  public void destroy () {
    try {
      if (canClose()) return;
  
      // remove listeners
      sizeCheckBox.removeActionListener(this);
      qtyCheckBox.removeActionListener(this);
      sizeCheckBox.dispose();
      qtyCheckBox.dispose();
  
      // remove references
      sizeProperty = null;
      qtyProperty = null;
  
      super.destroy();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OverrideQtyPane - release the pane");
    }
  }

  @Override
  public void setEnabled (boolean p) {
    qtyCheckBox.setEnabled(p);
    sizeCheckBox.setEnabled(p);
    // Disabling the pane disables both properties; enabling it leaves only the property of the
    // unselected option disabled.
    qtyProperty.setDisabled(!p || sizeCheckBox.isSelected());
    sizeProperty.setDisabled(!p || qtyCheckBox.isSelected());
  }

  @Override
  public void actionPerformed (String event) {
    if (qtyCheckBox.isSelected()) {
      qtyProperty.setDisabled(false);
      sizeProperty.setDisabled(true);
    } else {
      qtyProperty.setDisabled(true);
      sizeProperty.setDisabled(false);
    }
    writeToProperty();
  }

  /* internal members */

  private void updateFromProperty () {
    // get values
    Boolean bs = (Boolean)sizeProperty.getValue();
    // A null size value fails when negated on the next line. It is not caught here, but the
    // constructor's try block reports it.
    sizeCheckBox.setSelected(bs);
    qtyCheckBox.setSelected(!bs);
  }

  private void writeToProperty () {
    sizeProperty.setValue(sizeCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE);
  }

  private JComponent createValueComponent (Property p2) {
    JComponent c = p2.getOrCreateComponent();
    c.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

    // compute and prepare width / height for qty field
    FontMetrics fm = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    // The width allows six W characters plus 30 pixels, so a 10-pixel W gives 90. The height is
    // the line height plus 6.
    int w = fm.charWidth('W') * 6 + 30;
    int h = fm.getHeight() + 6;

    // update component size
    Dimension d = new Dimension(w, h);
    // Minimum, preferred and maximum are all set to the same size so that BoxLayout neither
    // stretches nor shrinks the editor.
    c.setMinimumSize(d);
    c.setPreferredSize(d);
    c.setMaximumSize(d);

    return c;
  }

}
