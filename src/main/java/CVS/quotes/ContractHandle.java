/*
 * Wraps one contract together with two stores built for it and two separate reference counts, A
 * and B. The stores come either from the contract or, through the copying constructor that clone
 * uses, from another handle's stores. Each retain or release call changes its count and logs both
 * counts, and release releases both stores once.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.FxContract;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Objects;

class ContractHandle extends LifecycleObject {
  private FxContract contract;
  /**
   * Package-visible so that ContractDispatcher can read both stores directly and feed them
   * simulated updates.
   */
  QuoteSnapshot2 primaryStore;
  CountedHandle secondaryStore;
  private int refCountA;
  private int refCountB;
  final ContractManager owner;

  public ContractHandle(ContractManager parent, FxContract contract) {
    super();
    this.owner = Objects.requireNonNull(parent);
    this.contract = contract;
    this.primaryStore = new QuoteSnapshot2(contract);
    this.secondaryStore = new CountedHandle(contract);
    this.refCountA = 0;
    this.refCountB = 0;
  }

  /**
   * The new handle shares the source's contract but gets new stores constructed from the source's
   * stores, and both counts restart at 0 instead of being copied.
   */
  public ContractHandle(ContractManager parent, ContractHandle source) {
    super();
    this.owner = Objects.requireNonNull(parent);
    this.contract = source.contract;
    this.primaryStore = new QuoteSnapshot2(source.primaryStore);
    this.secondaryStore = new CountedHandle(source.secondaryStore);
    this.refCountA = 0;
    this.refCountB = 0;
  }

  @Override
  public void release() {
    if (this.isReleased2()) {
      return;
    }
    this.primaryStore.release();
    this.secondaryStore.release();
    super.release();
  }

  @Override
  public Object clone() {
    return new ContractHandle(this.owner, this);
  }

  public MarketDepthFeed getPrimaryStore() {
    return this.primaryStore;
  }

  public void retainA() {
    int oldRefCountA = this.refCountA;
    // Math.max keeps the result at 1 or more: 0 becomes 1, and a sum that wraps past
    // Integer.MAX_VALUE is reset to 1 rather than turning negative.
    this.refCountA = Math.max(1, this.refCountA + 1);
    this.logState(oldRefCountA, this.refCountB);
  }

  public void releaseA() {
    int oldRefCountA = this.refCountA;
    // Clamped at 0, so an extra release leaves the count at 0 and the log line shows no sign
    // before TD.
    this.refCountA = Math.max(0, this.refCountA - 1);
    this.logState(oldRefCountA, this.refCountB);
  }

  public int getRefCountA() {
    return this.refCountA;
  }

  public ObservableDataSet getSecondaryStore() {
    return this.secondaryStore;
  }

  public void retainB() {
    int oldRefCountB = this.refCountB;
    this.refCountB = Math.max(1, this.refCountB + 1);
    this.logState(this.refCountA, oldRefCountB);
  }

  public void releaseB() {
    int oldRefCountB = this.refCountB;
    this.refCountB = Math.max(0, this.refCountB - 1);
    this.logState(this.refCountA, oldRefCountB);
  }

  public int getRefCountB() {
    return this.refCountB;
  }

  /**
   * Writes, after the contract, text such as "(+TD=1, BA=0)": a count gets + if it rose from the
   * old value, - if it fell and no sign if unchanged. The builder is returned to the pool only
   * after its text is printed.
   */
  private void logState(int oldRefCountA, int oldRefCountB) {
    StringBuilder sb = StringBuilderPool.borrow();
    sb.append("[..........]FX-CVS-DS: ");
    sb.append(this.contract);
    sb.append(" (");
    if (oldRefCountA < this.refCountA) {
      sb.append('+');
    } else if (oldRefCountA > this.refCountA) {
      sb.append('-');
    }
    sb.append("TD=");
    sb.append(this.refCountA);
    sb.append(", ");
    if (oldRefCountB < this.refCountB) {
      sb.append('+');
    } else if (oldRefCountB > this.refCountB) {
      sb.append('-');
    }
    sb.append("BA=");
    sb.append(this.refCountB);
    sb.append(')');
    ConsoleLogger.println(sb.toString());
    StringBuilderPool.recycle(sb);
  }
}
