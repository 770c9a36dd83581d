/*
 * Defines three columns by identifier. Selected has an empty header, width 20 and no resizing.
 * Strategy and Quoted Instrument get localized headers and widths of 300 and 600, which
 * StrategyTable rescales by font size.
 */
package CVS.contract.lookup2;

import CVS.ComponentsV2.model.ManagedColumnModel;
import CVS.i18n.Messages;

class StrategyColumns extends ManagedColumnModel
{
  public StrategyColumns()
  {
    addNamedColumn("Selected","");
    addNamedColumn("Strategy",Messages.getMessage("TableHeaders","id_strategy"));
    addNamedColumn("Quoted Instrument",Messages.getMessage("TableHeaders","id_quoted_instrument"));
    findColumn("Selected").setPreferredWidth(20);
    findColumn("Strategy").setPreferredWidth(300);
    findColumn("Quoted Instrument").setPreferredWidth(600);
    findColumn("Selected").setResizable(false);
  }

}
