/*
 * Checked exception that carries a message and the underlying cause.
 */
package unnamed;

public class WrappedException extends Exception {
  public WrappedException(final String message, final Throwable e) { super(message, e); }
}
