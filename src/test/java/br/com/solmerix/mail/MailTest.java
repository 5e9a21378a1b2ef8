/*
 * Checks that isEqualTo on Mail and Recipient names exactly the properties that differ, and that
 * factories and builders refuse null with NullPointerException.
 */
package br.com.solmerix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MailTest {

  /**
   * Returns the builder stage after the first recipient, so a case can add more recipients or go
   * on to the subject.
   */
  private static MailBuilder.ToBuilder toBob() {
    return Mail.builder().from("Ann", "ann@example.org").to("Bob", "bob@example.org");
  }

  @Test
  public void comparesMailsAndRecipients() {
    Mail mail = toBob().subject("Hi").body("Hello").build();

    assertTrue(mail.isEqualTo(toBob().subject("Hi").body("Hello").build()).isEqual());
    // A different address inside the recipient list is reported as the whole list under builder,
    // not as the recipient.
    assertEquals("differs in [builder.toList]", mail.isEqualTo(Mail.builder()
        .from("Ann", "ann@example.org").to("Bob", "bob@example.net")
        .subject("Hi").body("Hello").build()).toString());
    assertEquals("differs in [builder.toList]",
        mail.isEqualTo(toBob().to("Cy", "cy@example.org").subject("Hi").body("Hello").build())
            .toString());
    assertEquals("differs in [builder.subject]",
        mail.isEqualTo(toBob().subject("Bye").body("Hello").build()).toString());
    assertEquals("differs in [builder.body]",
        mail.isEqualTo(toBob().subject("Hi").body("Bye").build()).toString());
    // Setting html instead of body yields a builder of another class, so the difference shows as
    // builder.class rather than as body.
    assertEquals("differs in [builder.class]",
        mail.isEqualTo(toBob().subject("Hi").html("Hello").build()).toString());
    assertFalse(mail.isEqualTo(null).isEqual());

    Recipient ann = Recipient.of("Ann", "ann@example.org");
    assertTrue(ann.isEqualTo(Recipient.of("Ann", "ann@example.org")).isEqual());
    // A Recipient is compared directly, so its difference has no builder prefix.
    assertEquals("differs in [address]",
        ann.isEqualTo(Recipient.of("Ann", "ann@example.net")).toString());
  }

  @Test
  public void refusesNulls() {
    assertThrows(NullPointerException.class, () -> Recipient.of(null, "ann@example.org"));
    assertThrows(NullPointerException.class, () -> Recipient.of("Ann", null));
    assertThrows(NullPointerException.class, () -> Server.builder().host(null));
    assertThrows(NullPointerException.class, () -> toBob().subject("Hi").body(null));
    assertThrows(NullPointerException.class, () -> toBob().subject("Hi").html(null));
  }

}
