/*
 * One row of four SummaryCards: purchases and sales shown as money, net profit and max profit as
 * profit/loss. SummaryPanel sets the four values and forwards font and theme changes, which each
 * card applies to itself.
 */
package CVS.reports.summary;

import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Money;
import CVS.ui.format.LocalizedText;
import CVS.look.settings.LookSettings;

import java.awt.Font;
import java.awt.GridLayout;

public class TotalsRow extends TransparentPanel
{
  final private SummaryCard purchases;
  final private SummaryCard sales;
  final private SummaryCard netProfit;
  final private SummaryCard maxProfit;

  public TotalsRow() {
    this.purchases = new SummaryCard(LocalizedText.text("purchases"), ValueMode.MONETARY);
    this.sales = new SummaryCard(LocalizedText.text("sales"), ValueMode.MONETARY);
    this.netProfit = new SummaryCard(LocalizedText.text("net profit"), ValueMode.PROFIT_LOSS);
    this.maxProfit = new SummaryCard(LocalizedText.text("max profit"), ValueMode.PROFIT_LOSS);
    buildLayout();
  }

  private void buildLayout() {

    // Zero rows with four columns keeps all four cards side by side at equal width.
    setLayout(new GridLayout(0, 4));
    add(this.purchases);
    add(this.sales);
    add(this.netProfit);
    add(this.maxProfit);
  }

  /**
   * These setters may be called off the event thread, because SummaryCard.setValue posts itself
   * there.
   */
  void setPurchases(Money value) {
    this.purchases.setValue(value);
  }

  void setSales(Money value) {
    this.sales.setValue(value);
  }

  void setNetProfit(Money value) {
    this.netProfit.setValue(value);
  }

  void setMaxProfit(Money value) {
    this.maxProfit.setValue(value);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // The null check covers setFont calls made before the constructor assigns the cards.
    if (this.purchases == null) {
      return;
    }
    this.purchases.setFont(font);
    this.sales.setFont(font);
    this.netProfit.setFont(font);
    this.maxProfit.setFont(font);
  }

  public void applyTheme(LookSettings settings) {
    this.purchases.applyTheme(settings);
    this.sales.applyTheme(settings);
    this.netProfit.applyTheme(settings);
    this.maxProfit.applyTheme(settings);
  }

}
