/*
 * The two kinds of trigger source, RULE and FILTER.
 */
package CVS.account.risk.monitor;

enum TriggerSource {
	RULE, 
	FILTER;
}
