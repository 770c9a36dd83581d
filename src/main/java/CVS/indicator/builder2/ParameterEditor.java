/*
 * Base panel for the per-type editors shown in the indicator builder dialog. The constructor loads
 * the plain default font and its metrics, adds whatever getType builds, then calls copyFrom with
 * the initial parameter. Subclasses must therefore create every widget in getType before copyFrom
 * touches them. Subclasses get fixed-size rows from createLabeledField and createPairedFields, and
 * they receive checkbox toggles in onCheckPerformed through the shared OwnerCheckListener.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.listener.CheckListener;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

abstract class ParameterEditor extends ComponentPanel
{
  private Font font;
  private FontMetrics metrics;

  /**
   * Initialized before the constructor body runs, so getCheckListener is non-null when subclasses
   * call it from getType.
   */
  private OwnerCheckListener checkListener = new OwnerCheckListener(this);

  public ParameterEditor(Parameter initial)
  {
    font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    metrics = CachedFont.getMetrics(font);

    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

    // getType and copyFrom run here, before any subclass field initializer or constructor body
    // runs.
    add(getType());

    copyFrom(initial);
  }

  @Override
  public void destroy()
  {
    if (canClose()) return;

    super.destroy();
  }

  public abstract JComponent getType();
  public abstract Parameter getId();

  public abstract void copyFrom(Parameter parameter);

  public ComponentPanel createLabeledField(String label, JComponent field)
  {
    // Uses the same sizing as the dialog's version, without widening for combo boxes. Example: a
    // 'W' width of 10 gives 10 * 6 + 30 = 90 pixels.
    int w = metrics.charWidth('W') * 6 + 30;
    int h = Math.max(metrics.getHeight() + 6, 20);

    Dimension preferredSize = new Dimension(w, h);

    field.setFont(font);
    field.setMinimumSize(preferredSize);
    field.setPreferredSize(preferredSize);
    field.setMaximumSize(preferredSize);

    JLabel labelComp = new JLabel(label);
    labelComp.setFont(font);

    ComponentPanel container = new ComponentPanel();
    container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
    container.add(Box.createHorizontalStrut(5));
    container.add(labelComp);
    container.add(Box.createHorizontalStrut(20));
    container.add(Box.createHorizontalGlue());
    container.add(field);
    container.add(Box.createHorizontalStrut(5));

    return container;
  }

  public ComponentPanel createPairedFields(JComponent primary, JComponent dependent)
  {
    int w = metrics.charWidth('W') * 6 + 30;
    int h = Math.max(metrics.getHeight() + 6, 20);

    Dimension preferredSize = new Dimension(w, h);

    // Only the dependent field gets a fixed size; the checkbox keeps its natural size.
    dependent.setFont(font);
    dependent.setMinimumSize(preferredSize);
    dependent.setPreferredSize(preferredSize);
    dependent.setMaximumSize(preferredSize);

    primary.setFont(font);

    ComponentPanel container = new ComponentPanel();
    container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
    container.add(Box.createHorizontalStrut(5));
    container.add(primary);
    container.add(Box.createHorizontalStrut(20));
    container.add(Box.createHorizontalGlue());
    container.add(dependent);
    container.add(Box.createHorizontalStrut(5));

    return container;
  }

  /**
   * The default ignores the event; editors that have checkboxes override it.
   */
  protected void onCheckPerformed(String id, boolean check)
  {
  }

  public CheckListener getCheckListener()
  {
    return checkListener;
  }
}
