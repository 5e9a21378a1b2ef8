package br.com.solmerix.mail;

/**
 * Declares the typed steps of mail building, each interface exposing only the calls allowed next:
 * from, then one or more to, then subject, then body or html, then build.
 */
public interface MailBuilder {

  FromBuilder from(Recipient recipient);

  FromBuilder from(String name, String address);

  interface BodyBuilder extends CanBuild {}

  interface CanBuild {
    Mail build();
  }

  interface CanBuildTo {
    ToBuilder to(Recipient to);

    ToBuilder to(String name, String address);

    ToBuilder toAll(Iterable<Recipient> recipients);
  }

  interface FromBuilder extends CanBuildTo {}

  interface HtmlBuilder extends CanBuild {}

  interface SubjectBuilder {
    BodyBuilder body(String text);

    HtmlBuilder html(String html);
  }

  interface ToBuilder extends CanBuildTo {
    SubjectBuilder subject(String subject);

    SubjectBuilder subject(String format, Object...args);
  }

}
