/*
 * Base for status bar items that show one field in a sized text component padded by 5-pixel
 * struts. initialize builds the property bridge, value listener and text component, so it must run
 * before createContent, applyFont or release use them. When the value listener reports a change,
 * onValueChanged compares the property with getFieldName and, on a match, calls the subclass's
 * beginUpdate and repaints the host component. release unhooks the listener, disposes the text
 * component and drops the references.
 */
package CVS.chart;

import CVS.properties.Property;

import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Abstract base class for status bar panels that display a field value.
 * 
 * Provides common functionality for refreshing the field when its property changes.
 */
abstract class FieldRowPanel extends CVS.tabs.StatusBarItem
{
  protected ChartOperations model;
  protected JComponent component;
  protected SizedComponent textField;
  protected PropertyBridge fieldListener;
  private FieldValueListener valueListener;

  protected FieldRowPanel(ChartOperations model, JComponent component)
  {
    super();
    this.model = model;
    this.component = component;
  }

  @Override
  protected void initialize()
  {
    fieldListener = new PropertyBridge(this);
    valueListener = new FieldValueListener(this);
    textField = new SizedComponent(this, getFieldName(), getDisplayFormat());
    textField.addCheckListener(valueListener);
  }

  @Override
  public void release()
  {
    // A second release returns here, so the fields nulled below are not touched again.
    if(isReleased() == true)
      return;
    super.release();
    fieldListener.reset();
    fieldListener = null;
    textField.removeCheckListener(valueListener);
    textField.dispose();
    valueListener = null;
    model = null;
    component = null;
  }
  @Override
  public void applyFont(Font font)
  {
    if(font == null)
      return;
    super.applyFont(font);
    textField.setFont(font);
  }
  @Override
  protected JPanel createContent()
  {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(Box.createHorizontalStrut(5));
    p.add(textField);
    p.add(Box.createHorizontalStrut(5));
    return p;
  }

  @Override
  public int getPreferredHeight()
  {
    return getPreferredSize().height;
  }

  //-- property refresh logic

  final void onValueChanged(String property, boolean anySize)
  {
    // The anySize flag is not consulted; only the property name decides whether to update.
    if(getFieldName().equals(property))
    {
      beginUpdate();
      component.repaint();
    }
  }

  //-- methods for properties management

  protected abstract String getFieldName();
  protected abstract String getDisplayFormat();
  protected abstract void beginUpdate();
  protected abstract void applyPreference(Property p);
}
