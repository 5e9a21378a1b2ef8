/*
 * Supplies a fixed username and password to the mail Session whenever it asks for credentials,
 * returning the same PasswordAuthentication created once in of.
 */
package br.com.solmerix.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SimpleAuthenticator extends Authenticator {

  private final PasswordAuthentication passwordAuthentication;

  private SimpleAuthenticator(PasswordAuthentication passwordAuthentication) {
    this.passwordAuthentication = passwordAuthentication;
  }

  public static SimpleAuthenticator of(String username, String password) {
    return new SimpleAuthenticator(new PasswordAuthentication(username, password));
  }

  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    return passwordAuthentication;
  }

}
