/*
 * Carries the outcome of a certificate validation: a status fixed at construction, an optional
 * view of ValidationError values, and an exception message shown after each EXCEPTION entry.
 * describeErrors lists the errors using ValidationError.toString. toString builds a report that
 * lists the errors only for FAILED status, using localize, which asks for English text. Both
 * borrow a pooled StringBuilder and return an empty string if building fails.
 */
package CVS.remote.certificates;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * This class represents the result of a certificate validation. 
 * If the validation failed a list of errors can be retrieved.
 */
public class ValidationResult
{

    private ValidationStatus status;
    private ObjectListView errors;
    private String exceptionMessage;

    public ValidationResult(ValidationStatus status)
    {
        this.status = status;
        // Starting from an empty string lets both report methods call isEmpty without a null
        // check; setExceptionMessage ignores null to keep that.
        this.exceptionMessage = "";
    }

    public ValidationStatus getStatus()
    {
        return this.status;
    };

    public void setErrors(ObjectList value)
    {
        if (value == null)
            errors = null;
        else
            errors = value.getView();
    };
    
    public ObjectListView getErrors()
    {
        if(errors == null)
        {
            // A fresh empty view is returned instead of null, so callers can iterate without
            // checking.
            return new ObjectList(0).getView();
        }
        return errors;
    };
    
    public void setExceptionMessage(String exceptionMessage)
    {
        if(exceptionMessage != null)
            this.exceptionMessage = exceptionMessage;
    }
    
    public String describeErrors()
    {
        String res = "";
        try
        {
            StringBuilder rs = StringBuilderPool.borrow();
            // Each element is cast to ValidationError, so the list given to setErrors must hold
            // only ValidationError values.
            for(ValidationError valError : (Iterable<ValidationError>) getErrors())
            {
                rs.append("   - ").append(valError);
                if(valError == ValidationError.EXCEPTION)
                {
                    if(!exceptionMessage.isEmpty())
                        rs.append(": \n").append("     " + exceptionMessage);
                }
                rs.append("\n");
            }
            res = rs.toString();
            // The builder goes back to the pool only after its text has been copied out.
            StringBuilderPool.recycle(rs);
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }
        return res;
    }

    @Override
    public String toString()
    {
        String res = "";
        try
        {
            StringBuilder rs = StringBuilderPool.borrow();
            // A null status matches neither branch and yields an empty report.
            if (status == ValidationStatus.SUCCESSFUL)
            {
                rs.append("Certificate validated successfully");
            }
            else if (status == ValidationStatus.FAILED)
            {
                rs.append("Certificate validated failed:").append("\n");
                rs.append("For the following reasons:").append("\n");
                for(ValidationError valError : (Iterable<ValidationError>) getErrors())
                {
                    rs.append("   - ").append(valError.localize());
                    if(valError == ValidationError.EXCEPTION)
                    {
                        if(!exceptionMessage.isEmpty())
                            rs.append(": \n").append(exceptionMessage);
                    }
                    rs.append("\n");
                }
            }
            res = rs.toString();
            StringBuilderPool.recycle(rs);
        }
        catch (Exception e)
        {
            ErrorReporter.report(e, getClass());
        }
        return res;
    }
}
