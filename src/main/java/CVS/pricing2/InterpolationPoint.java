/*
 * Holds an option together with the volatility solved from its market price; the theoretical
 * computer collects up to two such points and interpolates between them.
 */
package CVS.pricing2;

import CVS.contract.ContractDetails;

class InterpolationPoint
		{
			private ContractDetails option;
			/**
			 * The point collectors create a point only when this value is not NaN.
			 */
			private double value;

			public InterpolationPoint ( TheoreticalComputer container, ContractDetails option, double value )
			{
				this.option = option;
				this.value = value;
			}	// InterpolationPoint

			public ContractDetails getOption ()
			{
				return this.option;
			}	// getOption

			public double getValue ()
			{
				return this.value;
			}	// getValue

		}	// InterpolationPoint
