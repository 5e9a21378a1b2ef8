/*
 * Builds a reusable comparison for one type as a list of checks: each check maps a pair of objects
 * to the names of the properties that differ, and test runs every check in the order added and
 * concatenates their results. Use of, then add calls, then build, then test as often as needed.
 * build returns the same instance, so a check added after build still takes part in later tests.
 */
package br.com.solmerix.testable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Compares two objects of one type, property by property. A Testable property is compared with its
 * isEqualTo, a list element by element in order, anything else with equals.
 */
public final class Tester<T> {

  private final Class<T> type;
  private final List<BiFunction<T, T, List<String>>> checks = new ArrayList<>();

  private Tester(Class<T> type) {
    this.type = type;
  }

  public static <T> Tester<T> of(Class<T> type) {
    return new Tester<>(type);
  }

  /**
   * Folds in an equality already computed, such as the superclass's.
   */
  public Tester<T> add(Equality equality) {
    // The lambda ignores both objects and yields the stored names unchanged, with no prefix; a
    // superclass result of [id] contributes id.
    checks.add((self, that) -> equality.differences);
    return this;
  }

  public Tester<T> add(String name, Function<T, ?> property) {
    checks.add((self, that) -> differences(name, property.apply(self), property.apply(that)));
    return this;
  }

  public Tester<T> build() {
    return this;
  }

  public Equality test(T self, Object that) {
    // isInstance is false for null, so comparing with null reports only class, and no property is
    // looked at.
    if (!type.isInstance(that)) {
      return new Equality(Collections.singletonList("class"));
    }
    List<String> differences = new ArrayList<>();
    for (BiFunction<T, T, List<String>> check : checks) {
      // This cast cannot fail once isInstance has passed.
      differences.addAll(check.apply(self, type.cast(that)));
    }
    return new Equality(differences);
  }

  private static List<String> differences(String name, Object self, Object that) {
    List<String> differences = new ArrayList<>();
    // A Testable property reports its own differences under this name as a prefix: a nested class
    // difference under builder becomes builder.class. An equal nested value adds nothing.
    if (self instanceof Testable) {
      for (String difference : ((Testable) self).isEqualTo(that).differences) {
        differences.add(name + "." + difference);
      }
    } else if (!same(self, that)) {
      differences.add(name);
    }
    return differences;
  }

  private static boolean same(Object self, Object that) {
    if (self instanceof Testable) {
      // Only list elements reach this branch, since differences handles a Testable property before
      // calling same.
      return ((Testable) self).isEqualTo(that).isEqual();
    }
    if (self instanceof List && that instanceof List) {
      List<?> selfList = (List<?>) self;
      List<?> thatList = (List<?>) that;
      if (selfList.size() != thatList.size()) {
        return false;
      }
      for (int i = 0; i < selfList.size(); i++) {
        if (!same(selfList.get(i), thatList.get(i))) {
          return false;
        }
      }
      return true;
    }
    // Also the fallback when only one side is a list, and two nulls count as equal.
    return Objects.equals(self, that);
  }

}
