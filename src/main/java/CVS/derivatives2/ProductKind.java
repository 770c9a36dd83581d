package CVS.derivatives2;

/*****************************************************************************
Classifies the instrument type as either Outright or Derivative
*****************************************************************************/

public enum ProductKind
{
	/**
	 * Every ProductType has exactly one kind; the lookups and caches split products by it.
	 */
	OUTRIGHT,
	DERIVATIVE
}
