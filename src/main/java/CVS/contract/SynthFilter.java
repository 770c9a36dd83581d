package CVS.contract;

/** <b>Filter of symbols by the print settings.</b>
  */

class SynthFilter
{
 private PrintSettings rules;

 SynthFilter(SymbolPrintable dummy){}

 /** <b>Sets the current set of selection or print rules.</b>
   */
 public void setRules(PrintSettings rules)
 {
   this.rules = rules;
 }

 /** <b>Returns true if the symbol is allowed to be inserted by current filter settings.</b>
   */
 public boolean accepts(Security symbol)
 {
   // Precision 1 is pit-traded, 2 is electronic and 0 is composite; any other precision always
   // passes. setRules must be called first.
   if (!rules.isPrintPitTraded())
     if (symbol.getPrecision() == 1) return false;
   if (!rules.isPrintElectronic())
     if (symbol.getPrecision() == 2) return false;
   if (!rules.isPrintComposite())
     if (symbol.getPrecision() == 0) return false;
   return true;
 }

}
