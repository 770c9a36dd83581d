/*
 * Names the three per-account lists a cache clear can target.
 */
package CVS.oak;

enum OakCacheKind {
	ORDERS,
	
	FILLS,
	
	POSITIONS;
}
