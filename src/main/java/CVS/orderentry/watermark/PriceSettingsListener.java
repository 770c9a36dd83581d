package CVS.orderentry.watermark;

/**
 * Callback to affect price on instruments
 */
public interface PriceSettingsListener
  {
  /**
   * Affect price on instruments
   */
  public void onPriceChanged(final double value);

  /**
   * Affect price on instruments by index
   */
  public void onIndexChanged(final int value);
  
  /**
   * Reset price of selected instruments
   */
  public void onReset();

  /**
   * Reset prices on all instruments
   */
  public void resetAll();
  
  /**
   * Load templates
   */
  public void loadTemplates();

  /**
   * Save templates
   */
  public void saveTemplates();

  /**
   * Manage templates
   */
  public void manageTemplates();
  }
