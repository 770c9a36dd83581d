/*
 * Forwards every check change it hears to its editor's updateEnabled and ignores the check id and
 * value, so the dependent controls follow the check box.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class EditorCheckListener implements CheckListener {

  final QccbEditor editor;

  EditorCheckListener(QccbEditor editor) {
    super();
    Objects.requireNonNull(editor);
    this.editor = editor;
  }


  @Override
  public void checkPerformed(String checkID, boolean checked) {
    this.editor.updateEnabled();
  }
}
