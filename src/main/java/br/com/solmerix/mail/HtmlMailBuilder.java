/*
 * Final step of the mail chain for HTML content: keeps the fields copied from the previous builder
 * and, when the message is built, sets the HTML string as its body after the base class has filled
 * in sender, recipients and subject.
 */
package br.com.solmerix.mail;

import br.com.solmerix.testable.Equality;
import br.com.solmerix.testable.Tester;

import java.io.UnsupportedEncodingException;
import java.util.Objects;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

class HtmlMailBuilder extends AbstractMailBuilder implements MailBuilder.HtmlBuilder {

  private final String html;

  public HtmlMailBuilder(AbstractMailBuilder builder, String html) {
    super(builder);
    this.html = Objects.requireNonNull(html);
  }

  @Override
  public Equality isEqualTo(Object that) {
    return Tester.of(HtmlMailBuilder.class)
	 .add(super.isEqualTo(that))
	 .add("html", m -> m.html)
	 .test(this, that);
  }

  @Override
  public MimeMessage toMimeMessage(Session session)
      throws MessagingException, UnsupportedEncodingException {
    MimeMessage message = super.toMimeMessage(session);
    // Marks the body as UTF-8 text/html.
    message.setText(html, "utf-8", "html");
    return message;
  }

}
