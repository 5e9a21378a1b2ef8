/*
 * Final step of the mail chain for plain-text content: reuses the earlier builder's sender,
 * recipients and subject, and sets the stored text as the message body after the base class has
 * written the header.
 */
package br.com.solmerix.mail;

import br.com.solmerix.testable.Equality;
import br.com.solmerix.testable.Tester;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

class TextMailBuilder extends AbstractMailBuilder implements MailBuilder.BodyBuilder {

  private final String body;

  public TextMailBuilder(AbstractMailBuilder builder, String text) {
    super(builder);
    this.body = Objects.requireNonNull(text);
  }

  @Override
  public Equality isEqualTo(Object that) {
    // Equality combines the base comparison of from, toList and subject with the body field.
    return Tester.of(TextMailBuilder.class)
	 .add(super.isEqualTo(that))
	 .add("body", m -> m.body)
	 .test(this, that);
  }

  @Override
  public MimeMessage toMimeMessage(Session session)
      throws MessagingException, UnsupportedEncodingException {
    MimeMessage message = super.toMimeMessage(session);
    message.setText(body);
    return message;
  }

}
