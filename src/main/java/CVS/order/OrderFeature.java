package CVS.order;

/**
 * Enumeration of order features.
 */
public enum OrderFeature
{
  /**
   * Routing depends on isRoutable below, so a new non-routable feature has to be added to that
   * check as well.
   */
  ICEBERG,
  ADV_ICEBERG,
  VTI,
  SYNTHETIC,
  TIMED,
  PARKED,
  QTS,
  AON,
  TRAILING,
  EFP,
  EFR,
  ENLT,
	GIVE_UP,
  FORCE_ORDER;

	// false for PARKED, EFP, EFR, ENLT and GIVE_UP, true otherwise (also for null)
	public static boolean isRoutable(OrderFeature orderFeature)
	{
		return orderFeature != PARKED && orderFeature != EFP && orderFeature != EFR && orderFeature != ENLT && orderFeature != GIVE_UP;
	}
}
