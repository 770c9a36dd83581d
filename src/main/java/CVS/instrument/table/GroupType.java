package CVS.instrument.table;

/*
 * Group row type
*/
public enum GroupType
{	EXCHANGE,
	CATEGORY,
	PRODUCT,
	KIND
}
