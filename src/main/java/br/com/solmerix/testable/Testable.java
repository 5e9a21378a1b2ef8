/*
 * Contract for types that report which properties differ from another object.
 */
package br.com.solmerix.testable;

public interface Testable {

  Equality isEqualTo(Object that);

}
