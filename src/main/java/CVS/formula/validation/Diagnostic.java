/*
 * Holds one check result: a severity, an IssueDetail location, a message and a ValidationErrorType
 * kept as confidence, which the three-argument constructor sets to UNDEFINED.
 */
package CVS.formula.validation;

import CVS.indicator.builder.ValidationErrorType;
import CVS.i18n.Messages;
import CVS.util.StringBuilderPool;

/**
* A single result of a check
*/
public class Diagnostic {

	private Severity severity;
	private ValidationErrorType confidence;
	private IssueDetail location;
	private String message;
	
	public Diagnostic(Severity severity, IssueDetail location, String message) {
		this(severity, location, message, ValidationErrorType.UNDEFINED);
	}
	
	public Diagnostic(Severity severity, IssueDetail location, String message, ValidationErrorType confidence) {
		super();
		this.severity = severity;
		this.location = location;
		this.message = message;
		this.confidence = confidence;
	}
	
	public Severity getSeverity() {
		return severity;
	}	
	
	public IssueDetail getLocation() {
		return location;
	}
	
	public ValidationErrorType getConfidence() {
		return confidence;
	}

	/**
	 * only messages with detail and a confidence other than UNDEFINED are reportable
	 */
	public boolean isReportable() {
		// A diagnostic built with the three-argument constructor keeps confidence UNDEFINED, so it
		// is never reportable, whatever its detail.
		return location.hasDetail() && confidence != ValidationErrorType.UNDEFINED;
	}
	
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		StringBuilder builder = StringBuilderPool.borrow();
		builder.append(severity == Severity.ERROR ? Messages.getMessage("General", "Error") : severity == Severity.WARNING ? Messages.getMessage("General", "Warning") : "");
		if (builder.length() > 0)
			builder.append(": ");
		if (null != location) {
			builder.append("[");
			builder.append(location.getDescription());
			if (location.getOffset() >= 0) {
				builder.append(", line ").append(location.getOffset());
			}
			builder.append("] ");
		}
		builder.append(message);
		
		String result = builder.toString();
		// The builder goes back to the pool only after toString has copied its content, so the
		// result stays valid when the builder is reused.
		StringBuilderPool.recycle(builder);
		return result;
	}
}
