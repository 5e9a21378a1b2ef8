/*
 * Holds a configured mail Session and sends each Mail through it; instances come from builder.
 */
package br.com.solmerix.mail;

import javax.mail.Session;

public class Server {

  private final Session session;

  Server(Session session) {
    this.session = session;
  }

  public static ServerBuilder builder() {
    return new ServerBuilderPojo();
  }

  public void deliver(Mail mail) {
    mail.deliver(session);
  }

}
