/*
 * Wraps a finished message builder and sends it. Server.deliver passes in a Session, and deliver
 * opens that session's transport, builds the MimeMessage, sends it to every address on the message
 * and closes the transport. Mail.builder starts the fluent chain from an empty Start builder.
 */
package br.com.solmerix.mail;

import br.com.solmerix.core.lang.Throwables;
import br.com.solmerix.testable.Equality;
import br.com.solmerix.testable.Testable;
import br.com.solmerix.testable.Tester;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

public class Mail implements Testable {

  private static final Tester<Mail> TESTER = Tester.of(Mail.class)
      .add("builder", m -> m.builder)
      .build();

  private final MimeMessageBuilder builder;

  Mail(MimeMessageBuilder builder) {
    this.builder = builder;
  }

  public static MailBuilder builder() {
    return new Start();
  }

  @Override
  public Equality isEqualTo(Object that) {
    return TESTER.test(this, that);
  }

  void deliver(Session session) {
    try {
      Transport transport = session.getTransport();
      transport.connect();
      try {
        MimeMessage message = builder.toMimeMessage(session);
        transport.sendMessage(message, message.getAllRecipients());
      } finally {
        // Runs once connect has succeeded, whether building or sending the message fails or not.
        transport.close();
      }
    } catch (NoSuchProviderException e) {
      Throwables.propagate(e);
    } catch (MessagingException e) {
      Throwables.propagate(e);
    } catch (UnsupportedEncodingException e) {
      Throwables.propagate(e);
    }
  }

  private static class Start extends AbstractMailBuilder {

    @Override
    public MimeMessage toMimeMessage(Session session)
	throws MessagingException, UnsupportedEncodingException {
      // Start holds no body, so it cannot produce a message; the chain must go through body or
      // html first.
      throw new UnsupportedOperationException();
    }

  }

}
