/*
 * Declares a single method that maps one value of any type to another.
 */
package unnamed;

public interface Converter {
   Object convert(Object value);
}
