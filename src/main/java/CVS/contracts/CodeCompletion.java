/*
 * Suggests strategy contracts for a text field whose code carries a year marker found by
 * YearContractUtils.indexOfYearCode. buildItems splits the code at that marker, looks up the
 * underlying product by the part before it, and keeps that product's cached strategies whose GUI
 * names start with the typed code. isAccepted and canSelect decide when the text qualifies, and
 * the base class uses the name order and the first item as the selection.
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

public class CodeCompletion extends ContractPopupBase {

  public CodeCompletion(String text, ProductCategory root, JTextComponent text2, PopupSelectionMode expand, Alignment2 align) {
    super(text, root, text2, expand, align);
  }

  @Override
  protected int compareContracts(Contract c1, Contract c2) {
    return c1.getName().compareTo(c2.getName());
  }

  @Override
  protected ObjectList buildItems(String code) {
    ObjectList list = new ObjectList();
    int pos = YearContractUtils.indexOfYearCode(code);
    // indexOfYearCode returns either -1 or a position above zero, so -1 leaves the list empty.
    if (pos > 0) {
      String name3 = code;
      String undl3 = code.substring(0, pos);
      // Example: "AB'Y24" gives pos 3, undl3 "AB" and name3 "ABY24", so names matching either
      // spelling are kept.
      if (undl3.endsWith("'")) {
        undl3 = undl3.substring(0, undl3.length() - 1);
        name3 = code.substring(0, undl3.length()) + code.substring(undl3.length() + 1);
      }
      Security undl = ExchangesData.getInstance().getProductById(undl3);
      for (Strategy other : (Iterable<Strategy>) ServerAPI.getInstance().getQuoteHandler().getOptions().getCache().getStrategiesForSymbol(undl)) {
        Strategy gui = (Strategy) ContractConverter.toGui(other);
        String text = gui.getName();
        if (text.startsWith(code))
          list.add(gui);
        else if (text.startsWith(name3)) {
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
    return (YearContractUtils.indexOfYearCode(name) >= 0);
  }

  @Override
  public boolean canSelect(String name) {
    int pos = YearContractUtils.indexOfYearCode(name);
    // True only when the marker fills the last three characters: "ABY24" has pos 2, which equals 5
    // - 3.
    return pos >= 0 && pos == name.length() - 3;
  }

}
