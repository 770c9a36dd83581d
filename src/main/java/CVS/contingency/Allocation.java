/*
 * Holds a count and an amount, optionally tied to an account that the two-argument constructor
 * leaves null; toString prints them space-separated, e.g. count 3 and amount 1.5 give "3 1.5".
 */
package CVS.contingency;

import CVS.r.order.MessageView;

class Allocation {
  private MessageView account;
  private int count;
  private double amount;

  public Allocation(int count, double amount) {
    this(null, count, amount);
  }

  public Allocation(MessageView account, int count, double amount) {
    this.account = account;
    this.count = count;
    this.amount = amount;
  }

  @Override
  public String toString() {
    return count + " " + amount;
  }

  public int getCount() {
    return count;
  }

  public double getAmount() {
    return amount;
  }

  public MessageView getAccount() {
    return account;
  }
}
