/*
 * Popup item that can produce a Contract; AbstractQuoteHandler.toContract relies on it.
 */
package CVS.contract;

interface ContractProvider extends PopupItem {

  public Contract getContract();

}
