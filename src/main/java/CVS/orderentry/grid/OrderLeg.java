/*
 * Carries one leg's action text, quantity and contract from the MultiLegOrder to an OrderGridItem
 * while a row is built.
 */
package CVS.orderentry.grid;

import CVS.contract.Contract;

import java.util.Objects;

class OrderLeg
{
  private String buySell;
  private int quantity;
  private Contract contract;
  
  /**
   * The parent must be non-null but is not kept.
   */
  OrderLeg(OrderGridItem parent) { Objects.requireNonNull(parent); }
  

  String getBuySell()
  {
    return this.buySell;
  }
  
  void setBuySell(String buySell)
  {
    this.buySell = buySell;
  }
  
  int getQuantity()
  {
    return this.quantity;
  }
  
  void setQuantity(int quantity)
  {
    this.quantity = quantity;
  }
  
  Contract getContract()
  {
    return this.contract;
  }
  
  void setContract(Contract contract)
  {
    this.contract = contract;
  }
}
