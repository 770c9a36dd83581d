/*
 * A Contract defined by a SynthSpreadInfo of weighted legs. resolve turns the legs into a formula
 * string and looks up a matching formula instrument, falling back to the underlying. getContracts
 * pairs that result with the base contract, and getExchange derives one asset class from them.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

public class SyntheticContract extends Contract implements ContractSource {
   private SynthSpreadInfo definition;

   public SyntheticContract(SynthSpreadInfo definition) {
      // Only the product reaches the superclass; pricing and settings are passed as null.
      super(definition.getProduct(), null, null);
      this.definition = definition;
   }

   public Contract getBaseContract() {
      return this.definition.getUnderlying();
   }

   public Contract resolve() {
      // formula of weighted legs, e.g. "2*A-1*B"
      StringBuffer formula = new StringBuffer();

      for(int i = 0; i < this.definition.getLegCount(); ++i) {
         int coefficient = this.definition.getLegCoefficient(i);
         Contract leg = this.definition.getLeg(i);
         if (coefficient != 0 && leg != null) {
            // Zero coefficients and null legs are skipped. "+" goes only between terms, and
            // negative coefficients bring their own minus sign, so coefficients 1 and -2 give
            // "1*X-2*Y".
            if (coefficient > 0 && formula.length() > 0) {
               formula.append('+');
            }

            formula.append(coefficient);
            formula.append('*');
            formula.append(leg.toString());
         }
      }

      FormulaInstrument instrument = ContractFactory.getInstance().findFormula(formula.toString());
      if (instrument == null) {
         return this.definition.getUnderlying();
      } else {
         return instrument;
      }
   }

   @Override
   public AssetClass getExchange() {
      AssetClass assetClass = null;
      ObjectListView contracts = this.getContracts();

      try {
         // Returns the shared asset class only when each contract reports the same instance, and
         // null when any differs. After a reported exception, it returns the first contract's
         // class if that was already read.
         if (contracts.size() > 0) {
            assetClass = ((Contract)contracts.first()).getExchange();

            for(int i = 1; i < contracts.size(); ++i) {
               if (((Contract)contracts.get(i)).getExchange() != assetClass) {
                  return null;
               }
            }

            return assetClass;
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "Synth - determine the asset class");
      }

      return assetClass;
   }

   public int getComponentCount() {
      return this.definition.getLegCount();
   }

   public Contract getComponent(int index) {
      return this.definition.getLeg(index);
   }

   @Override
   public ObjectListView getContracts() {
      Contract base = this.getBaseContract();
      Contract resolved = this.resolve();
      ObjectList contracts = new ObjectList(2);
      contracts.add(base);
      // resolved is added only when indexOfEqual finds no equal entry, so the view holds the base
      // and at most one other contract.
      if (contracts.indexOfEqual(resolved) < 0) {
         contracts.add(resolved);
      }

      return contracts.getView();
   }
}
