/*
 * Suggests strategy contracts for a text field whose code carries a semester code found by
 * SemesterContracts.findSemesterCodeIndex. The part before that index names the underlying
 * product. Its cached strategies are converted to GUI form and kept when their names start with
 * the typed code or its apostrophe-free form. isAccepted admits text once a semester code is
 * found, and canSelect only once that code ends the text. The base class orders suggestions by
 * name and picks the first.
 */
package CVS.contracts;

import CVS.ComponentsV2.Alignment2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.Contract;
import CVS.contract.ContractPopupBase;
import CVS.contract.ExchangesData;
import CVS.contract.PopupSelectionMode;
import CVS.contract.ProductCategory;
import CVS.contract.Strategy;
import CVS.quotes.ContractConverter;
import CVS.quotes.ServerAPI;

import javax.swing.text.JTextComponent;

public class ExtendedCodeCompletion extends ContractPopupBase {

  public ExtendedCodeCompletion(String text,
                                ProductCategory root,
                                JTextComponent text2,
                                PopupSelectionMode expand,
                                Alignment2 align) {
    super(text, root, text2, expand, align);
  }

  @Override
  protected int compareContracts(Contract c1, Contract c2) {
    return c1.getName().compareTo(c2.getName());
  }

  @Override
  protected ObjectList buildItems(String code) {
    ObjectList list = new ObjectList();
    int pos = SemesterContracts.findSemesterCodeIndex(code);
    if (pos > 0) {
      String name4 = code;
      String undl4 = code.substring(0, pos);
      // A product id written with a trailing apostrophe, such as "AB'", is looked up as "AB", and
      // name4 drops that apostrophe so either spelling matches.
      if (undl4.endsWith("'")) {
        undl4 = undl4.substring(0, undl4.length() - 1);
        name4 = code.substring(0, undl4.length()) + code.substring(undl4.length() + 1);
      }
      Security undl = ExchangesData.getInstance().getProductById(undl4);
      for (Strategy other : (Iterable<Strategy>) ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol(undl)) {
        Strategy gui = (Strategy) ContractConverter.toGui(other);
        String text = gui.getName();
        if (text.startsWith(code))
          list.add(gui);
        else if (text.startsWith(name4)) {
          list.add(gui);
        }
      }
    }
    return list;
  }

  @Override
  protected Contract findSelected(ObjectListView clones) {
    return (Contract) clones.first();
  }

  @Override
  public boolean isAccepted(String name) {
    return (SemesterContracts.findSemesterCodeIndex(name) >= 0);
  }

  @Override
  public boolean canSelect(String name) {
    int pos = SemesterContracts.findSemesterCodeIndex(name);
    // The semester code must fill exactly the last four characters.
    return pos >= 0 && pos == name.length() - 4;
  }

}
