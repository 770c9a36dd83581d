package CVS;

/**
 * Exception used to wrap the cause and the context in which it occurred.
 */
public class WrappedException extends Exception{
		private final String context;

		/**
		 * Create an instance.
		 * @param cause The cause.
		 * @param context The context.
		 */
		public WrappedException(Throwable cause, String context){
			super(cause);
			// The context is kept beside the cause and is not part of the exception message.
			this.context = context;
		}

		/**
		 * Get the context.
		 * @return The context.
		 */
		public String getContext(){
			return context;
		}
	}
