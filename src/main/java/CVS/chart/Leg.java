/*
 * Describes one leg of a spread that a SpreadDescriptor owns: a symbol name resolved through
 * ContractFactory, a price, a side character and the currency of the leg's primary contract.
 * bindSymbol splits the found contract into a primary contract (the base) and a secondary contract
 * (the resolved one), which feed the name getters. Session and view contracts clear all three
 * references. Equality is decided by symbol name and price.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.GoContractView;
import CVS.contract.GoDerivedContract;
import CVS.contract.Money;
import CVS.contract.SessionContract;
import CVS.contract.SyntheticContract;
import CVS.G.expression.Expression2;

import java.util.Objects;
import java.util.Vector;

public class Leg{

		private double price;
		private char side;
		/**
		 * Contract found for the name given to the constructor; null when the lookup finds nothing
		 * or the contract is a session or view contract.
		 */
		private 	 Contract symbol;
		private 	 Contract primarySymbol;
		private 	 Contract secondarySymbol;
		private 	 Money format;
        final SpreadDescriptor owner;

		Leg(SpreadDescriptor owner, String symb, double price, char side){

            super();
            Objects.requireNonNull(owner);
            this.owner = owner;
			// Must run before format is read, because format comes from primarySymbol.
			this.bindSymbol(symb);	
			this.price = price;
			this.side = side; 
			this.format = primarySymbol.getCurrency();

		}

		public String getSymbolName(){
			if (symbol == null)
				return "";
			else
				return symbol.toString();
		}

		public String getDisplayName(){
			 // A lone leg whose primary contract is a formula shows its single variable name, or
			 // else the expression's canonical form.
			 if (this.owner.legs.size() == 1 && ContractFactory.getInstance().isFormula(primarySymbol)) {	
				String name = getPrimaryName();
				Expression2 e = new Expression2(name);
					Vector varNames = e.copyNames();
					if (varNames.size() == 1)
								return  (String)varNames.firstElement();
							return e.getCanonicalForm();	
				}
			return getSymbolName();
		}
		
		/**
		 * Falls back to getSymbolName, so an unbound leg yields the same result as an unbound
		 * symbol.
		 */
		public String getPrimaryName(){
			if (primarySymbol!=null)
				return primarySymbol.toString();
			else
				return getSymbolName();
		}

		public String getSecondaryName(){
			if (secondarySymbol!=null)
				return secondarySymbol.toString();
			else
				return getSymbolName();
		}

		public double getPrice(){ return price;}

		public char getSide() { return side;}

		@Override
		public boolean equals(Object o){
		  // A null or non-Leg argument fails the cast and lands in the catch, giving false.
		  try{
			Leg l = (Leg)o; 
			if (!(l.getSymbolName().equals( getSymbolName())) || (l.getPrice() != getPrice())) return false;
		  }catch(Throwable e){
				return false;
			}
				return true;
		}


    @Override
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + Double.hashCode(price);
        result = prime * result + Objects.hashCode(symbol);
        return result;
    }
	private void bindSymbol(String symbolName) {
		symbol = ContractFactory.getInstance().findContract(symbolName);
		primarySymbol = secondarySymbol = symbol;

		// Derived contracts use their base for both names; synthetic contracts use the base as
		// primary and the resolved contract as secondary.
		if (symbol instanceof GoDerivedContract) {
			primarySymbol = ((GoDerivedContract)symbol).getBaseContract();
			secondarySymbol = primarySymbol;
		} else if (symbol instanceof SyntheticContract) {
			SyntheticContract synthetic = (SyntheticContract)symbol;
			primarySymbol = synthetic.getBaseContract();
			secondarySymbol = synthetic.resolve();
		} else if ((symbol instanceof SessionContract) ||
				(symbol instanceof GoContractView)) {
			symbol = null;
			secondarySymbol = null;
			primarySymbol = null;
		}
	}

	public Money getFormat(){return this.format; }

}
