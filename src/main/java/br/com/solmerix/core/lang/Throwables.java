package br.com.solmerix.core.lang;

public final class Throwables {

  private Throwables() {}

  /**
   * Never returns normally: an unchecked throwable is thrown as it is, any other is thrown as the
   * cause of a RuntimeException.
   */
  public static RuntimeException propagate(Throwable throwable) {
    if (throwable instanceof RuntimeException) {
      throw (RuntimeException) throwable;
    }
    if (throwable instanceof Error) {
      throw (Error) throwable;
    }
    throw new RuntimeException(throwable);
  }

}
