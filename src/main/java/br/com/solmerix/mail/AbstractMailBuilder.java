/*
 * Holds the sender, recipient list and subject gathered through the fluent mail-building chain,
 * and writes them into a MimeMessage. Each setter changes this object and returns it typed as the
 * next step, so one instance serves every step up to the subject. body or html then hands the
 * collected state to a TextMailBuilder or HtmlMailBuilder, whose toMimeMessage adds the content
 * after calling this class's version. build wraps whichever builder it is called on in a Mail.
 */
package br.com.solmerix.mail;

import br.com.solmerix.testable.Equality;
import br.com.solmerix.testable.Testable;
import br.com.solmerix.testable.Tester;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

abstract class AbstractMailBuilder
implements
    MailBuilder,
    MailBuilder.CanBuild,
    MailBuilder.FromBuilder,
    MailBuilder.ToBuilder,
    MailBuilder.SubjectBuilder,
    MimeMessageBuilder,
    Testable {

  private static final Tester<AbstractMailBuilder> TESTER = Tester.of(AbstractMailBuilder.class)
      .add("from", m -> m.from)
      .add("toList", m -> m.toList)
      .add("subject", m -> m.subject)
      .build();

  Recipient from;
  final List<Recipient> toList;
  String subject;

  AbstractMailBuilder() {
    toList = new ArrayList<>();
  }

  AbstractMailBuilder(AbstractMailBuilder builder) {
    from = builder.from;
    // The list reference is passed on, not duplicated, so the new builder and this one share the
    // same recipients.
    toList = builder.toList;
    subject = builder.subject;
  }

  @Override
  public BodyBuilder body(String text) {
    return new TextMailBuilder(this, text);
  }

  @Override
  public Mail build() {
    return new Mail(this);
  }

  @Override
  public FromBuilder from(Recipient from) {
    this.from = Objects.requireNonNull(from);
    return this;
  }

  @Override
  public FromBuilder from(String name, String address) {
    return from(Recipient.of(name, address));
  }

  @Override
  public HtmlBuilder html(String html) {
    return new HtmlMailBuilder(this, html);
  }

  @Override
  public Equality isEqualTo(Object that) {
    return TESTER.test(this, that);
  }

  @Override
  public SubjectBuilder subject(String subject) {
    this.subject = subject;
    return this;
  }

  @Override
  public SubjectBuilder subject(String format, Object... args) {
    // Uses String.format with the default locale; for example subject("Order %d", 42) stores
    // "Order 42".
    return subject(String.format(format, args));
  }

  @Override
  public ToBuilder to(Recipient to) {
    toList.add(Objects.requireNonNull(to));
    return this;
  }

  @Override
  public ToBuilder to(String name, String address) {
    return to(Recipient.of(name, address));
  }

  @Override
  public ToBuilder toAll(Iterable<Recipient> recipients) {
    recipients.forEach(r -> toList.add(r));
    return this;
  }

  @Override
  public MimeMessage toMimeMessage(Session session)
      throws MessagingException, UnsupportedEncodingException {
    MimeMessage message = new MimeMessage(session);
    // Dereferences from, so a from(...) call must have set it before this runs.
    from.acceptFrom(message);

    for (Recipient to : toList) {
      to.acceptTo(message);
    }

    message.setSubject(subject);

    return message;
  }

}
