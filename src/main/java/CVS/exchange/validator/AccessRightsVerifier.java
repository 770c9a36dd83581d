/*
 * Creates and connects an ExchangeValidator on the first fetchRights call, then turns its
 * validated exchanges into a ValidationResult, or into an error result saying why none are
 * available. The validator is created and released under this object's lock, with a re-check
 * inside. Concurrent callers therefore build at most one validator, and a released verifier builds
 * none.
 */
package CVS.exchange.validator;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Iterator;

/**
 * An access rights verifier
 * Verifies the rights to access certain exchanges
 */
public class AccessRightsVerifier extends LifecycleObject
{
  private ConnectionSettings settings;
  private ExchangeValidator validator;

  /** Constructor */
  public AccessRightsVerifier(ConnectionSettings settings)
  {
    this.settings = settings;
  }

  @Override
  public void release()
  {
    if(isReleased2())
      return;

    if(validator != null)
    {
      synchronized(this)
      {
        if(validator != null)
        {
          validator.release();
          validator = null;
        }
      }
    }
    super.release();
  }

  /** Fetch the rights from the provider */
  public ValidationResult fetchRights()
  {
    if(validator == null)
    {
      synchronized(this)
      {
        if(validator == null && !isReleased2())
        {
          validator = new ExchangeValidator(settings);
          validator.connect();
        }
      }
    }

    ValidationResult result = null;

    // Read once into a local, so a concurrent release that nulls the field cannot change it
    // between the check and the calls below.
    ExchangeValidator validator = this.validator;

    if(validator != null)
    {
      Iterator enablements = validator.getEnablements();
      if(enablements != null)
      {
        ObjectList exchanges = new ObjectList();
        // ValidationResult copies the view into its own list, so this temporary list can be
        // released straight away.
        exchanges.addAll(enablements);
        result = new ValidationResult(exchanges.getView());
        exchanges.release();
      }
      else
      {
        // No enablements: the message says whether the validator is online without loaded
        // enablements, or offline, which includes after a failed login because that leaves the
        // state OFFLINE.
        ConnectionState state = validator.getState();
        if(state == ConnectionState.ONLINE)
          result = new ValidationResult("The enablements are not loaded");
        else
          result = new ValidationResult("The validator is offline");
      }
    }
    else
      result = new ValidationResult("The accessed rights verifier is released");

    return result;
  }

}
