/*
 * Immutable name-and-address pair for the sender or a recipient, created through of, which rejects
 * null values. While a message is assembled, the builder calls acceptFrom for the sender and
 * acceptTo for each recipient. Both turn the pair into an InternetAddress with the name as its
 * personal part.
 */
package br.com.solmerix.mail;

import br.com.solmerix.testable.Equality;
import br.com.solmerix.testable.Testable;
import br.com.solmerix.testable.Tester;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class Recipient implements Testable {

  private static final Tester<Recipient> TESTER = Tester.of(Recipient.class)
      .add("name", r -> r.name)
      .add("address", r -> r.address)
      .build();

  private final String name;
  private final String address;

  private Recipient(String name, String address) {
    this.name = name;
    this.address = address;
  }

  public static Recipient of(String name, String address) {
    Objects.requireNonNull(name);
    Objects.requireNonNull(address);

    return new Recipient(name, address);
  }

  @Override
  public Equality isEqualTo(Object that) {
    return TESTER.test(this, that);
  }

  void acceptFrom(MimeMessage message)
      throws UnsupportedEncodingException, MessagingException {
    message.setFrom(internetAddress());
  }

  void acceptTo(MimeMessage message)
      throws UnsupportedEncodingException, MessagingException {
    message.addRecipient(Message.RecipientType.TO, internetAddress());
  }

  private InternetAddress internetAddress()
      throws UnsupportedEncodingException {
    // Encoding the personal name can throw UnsupportedEncodingException, which both accept methods
    // pass on to their caller.
    return new InternetAddress(address, name);
  }

}
