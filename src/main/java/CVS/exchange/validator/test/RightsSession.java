/*
 * Runs one rights check as an Executable. execute asks its own AccessRightsVerifier, built from
 * the settings, for the rights and keeps the result until release frees both. The id labels the
 * session, and getResult stays null until execute has run.
 */
package CVS.exchange.validator.test;

import CVS.LifecycleObject;
import CVS.exchange.validator.AccessRightsVerifier;
import CVS.exchange.validator.ConnectionSettings;
import CVS.exchange.validator.ValidationResult;
import CVS.util.Executable;

/**
 * Encapsulates a session for checking the exchange validation rights
 */
class RightsSession extends LifecycleObject implements Executable
{
  private Integer id;
  private ConnectionSettings settings;
  private ValidationResult result;
  private AccessRightsVerifier verifier;

  public RightsSession(Integer id, ConnectionSettings settings)
  {
    this.id = id;
    this.settings = settings;
    result = null;
    verifier = new AccessRightsVerifier(settings);
  }

  @Override
  public void release()
  {
    if(isReleased2())
      return;

    verifier.release();
    if(result != null)
      result.release();
    super.release();
  }

  public Integer getId()
  {
    return id;
  }

  /** Performs the test */
  @Override
  public void execute()
  {
    result = verifier.fetchRights();
  }

  public ValidationResult getResult()
  {
    return result;
  }

}
