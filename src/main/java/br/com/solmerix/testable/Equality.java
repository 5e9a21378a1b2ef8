package br.com.solmerix.testable;

import java.util.List;

/**
 * The result of a comparison: equal when no property differs. toString names the properties that
 * differ.
 */
public final class Equality {

  final List<String> differences;

  Equality(List<String> differences) {
    this.differences = differences;
  }

  public boolean isEqual() {
    return differences.isEmpty();
  }

  @Override
  public String toString() {
    return isEqual() ? "equal" : "differs in " + differences;
  }

}
