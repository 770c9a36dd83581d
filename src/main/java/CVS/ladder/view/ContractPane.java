/*
 * Panel that frames a contract field, with a data type selector on its right and an optional QCCB
 * button on its left. It takes over the field's border so one border surrounds the whole group. A
 * single pad listener watches the field's key and focus events, the mouse on its text field, and
 * the current button. destroy detaches the listener from all of them.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contract.ContractField;
import CVS.chainpanel.QccbButton;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;

class ContractPane
extends ComponentPanel {
  ContractField contractView;
  private QccbButton qccbButton;
  private PadListener padListener;

  public ContractPane (ContractField contractView, DataTypeSelector dataTypeSelector) {
    // store components
    this.contractView = contractView;

    // prepare view
    try {
      setLayout(new BorderLayout());
      add(dataTypeSelector.getView(), BorderLayout.EAST);
      add(contractView, BorderLayout.CENTER);
      // The border moves from the field to this panel, and the field gets an empty one, so only
      // one border is drawn around the group.
      setBorder(contractView.getBorder());
      contractView.setBorder(BorderFactory.createEmptyBorder());

      moveBy(120, 20);
    } catch (Throwable t) {
      // Layout failures are reported rather than thrown, so the pad listener below is still
      // attached.
      ErrorReporter.report(t, getClass(), "PL - create contract pane");
    }

    // pad listener
    padListener = new PadListener(this);
    contractView.addKeyListener(padListener);
    contractView.addFocusListener(padListener);
    contractView.getTextField().addMouseListener(padListener);
  }
  
  @Override
  public void destroy () {
    if (canClose()) return;
    
    // remove listeners
    contractView.getTextField().removeMouseListener(padListener);
    contractView.removeFocusListener(padListener);
    contractView.removeKeyListener(padListener);
    if (qccbButton != null) {
      qccbButton.removeListener(padListener);
      qccbButton = null;
    }
    
    // call superclass
    super.destroy();
  }

  @Override
  public void setFont (Font f) {
    // The field is still null if this runs during superclass construction, before the constructor
    // assigns it.
    if (contractView != null)
      contractView.setFont(f);
    super.setFont(f);
  }

  @Override
  public void setHeight2 (int height) {
    super.setHeight2(height);
    // The field is kept two pixels shorter than the pane; for example, a height of 22 gives the
    // field 20.
    if (contractView != null) contractView.setComponentHeight(height - 2);
  }

  /* component references */

  public void setQccbButton (QccbButton button) {
    try {
      // The old button loses the listener and its place in the layout before the new one goes in
      // WEST, so at most one button is shown. Passing null only removes the current one.
      if (qccbButton != null) {
        qccbButton.removeListener(padListener);
        remove(qccbButton);
      }
      if (button != null) {
        add(button, BorderLayout.WEST);
        button.addListener(padListener);
      }

      qccbButton = button;
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - set the QCCB button");
    }
  }

  /* methods */

  final void hideQccbPad () {
    try {
      // A local copy makes the null check and the call use the same reference.
      QccbButton qb = qccbButton;
      if (qb == null) return;
      
      qb.requestPadClosing();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "PL - hide the QCCB pad");
    }
  }

}
