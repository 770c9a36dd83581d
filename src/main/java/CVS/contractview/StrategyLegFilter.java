/*
 * Leg-shape rules that ContractStrategyCollector applies to each strategy's legs.
 */
package CVS.contractview;

public enum StrategyLegFilter
{
	LEGS_ARE_FUTURES_OR_PACKS,
	ALL_LEGS_ARE_FUTURES,
	FIRST_LEG_IS_FUTURES,
	ALL_LEGS_ARE_OPTIONS,
	FIRST_LEG_IS_OPTIONS
}
