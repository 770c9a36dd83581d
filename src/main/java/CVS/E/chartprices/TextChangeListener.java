/*
 * Calls the owning tester's refreshTable after each insert into or removal from a text area's
 * document, so the table follows typing; attribute changes are ignored.
 */
package CVS.E.chartprices;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextChangeListener implements DocumentListener {
  final ChartPricesTester owner;

  TextChangeListener(ChartPricesTester owner) {
    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    owner.refreshTable();
    
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
	  owner.refreshTable();
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
  }

}
