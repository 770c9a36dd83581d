package CVS.contractview;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: A link to the settlements page.
 * </p>
 */
class SettlementsLink extends HeaderLink {

  public SettlementsLink(LookSettings settings) {
    // The label and target are fixed; only the look settings vary between instances.
    super("View Settlements", "http://www.cmegroup.com/market-data/settlements/", settings);
  }

}
