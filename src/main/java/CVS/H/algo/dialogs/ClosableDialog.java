/*
 * Base class for popups whose only action is a Close button. The constructor stores the data,
 * creates the button bar and asks the subclass for its content. On destroy, that content goes back
 * to the subclass through disposeContent before the buttons are torn down.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Диалог, который ограничивается кнопкой закрыть.
 */
public abstract class ClosableDialog extends PopupContent {

  private ControlPane buttons;
  private ComponentPanel content;
  private Object data;

  public ClosableDialog(String title, Object data) {
    this.data = data;
    this.setTitle(title);
    createButtons();

    // layoutContent calls createContent from this constructor, before any subclass fields are
    // initialized, so implementations can rely only on the data argument.
    layoutContent();
  }

  @Override
  public void destroy() {
    if (canClose()) return;

    disposeContent(content);

    buttons.removeListener(getActionListener());
    buttons.destroy();
    super.destroy();
  }

  protected void layoutContent() {
    content = createContent(data);
    this.setLayout(new BorderLayout(10, 10));
    this.add(content, BorderLayout.CENTER);
    this.add(buttons, BorderLayout.SOUTH);
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  /**
   * The same action listener is added here and removed in destroy.
   */
  private void createButtons() {
    buttons = new ControlPane(SwingConstants.CENTER);
    buttons.addTextButton("id_close", Messages.getMessage("General", "id_close"));
    buttons.setControlUI("id_close", StyledButtonUI.createRegular());
    buttons.addListener(getActionListener());
  }

  public Object getData() {
    return data;
  }

  @Override
  public void requestClose() {
    super.requestClose();
  }

  protected abstract ComponentPanel createContent(Object data);

  protected abstract void disposeContent(ComponentPanel panel);

  @Override
  protected void onCommand(String ident) {
    // Close is handled here; any other command goes on to PopupContent's handling.
    if ("id_close".equals(ident)) {
      requestClose();
    } else {
      super.onCommand(ident);
    }
  }

}
