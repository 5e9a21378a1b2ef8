/*
 * One inbox and one Server handle both deliveries, and the messages are printed only after both
 * deliver calls return, in the order the inbox stored them.
 */
package br.com.solmerix.mail;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The library's example: delivers a plain-text and an HTML mail to the SMTP server of the test
 * dependency on loopback, then prints what the server received.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    try (Inbox inbox = new Inbox(settings -> settings)) {
      Server server = Server.builder().host("localhost").port(inbox.port()).build();

      // The first mail has two recipients and a formatted subject; the second carries HTML instead
      // of plain text.
      server.deliver(Mail.builder()
          .from("Ann", "ann@example.org")
          .to("Bob", "bob@example.org")
          .to("Cy", "cy@example.org")
          .subject("Report %d", 7)
          .body("All is well.")
          .build());
      server.deliver(Mail.builder()
          .from("Ann", "ann@example.org")
          .to("Bob", "bob@example.org")
          .subject("Welcome")
          .html("<p>Olá, Bob!</p>")
          .build());

      for (MimeMessage message : inbox.messages) {
        System.out.println("From: " + InternetAddress.toString(message.getFrom()));
        System.out.println("To: "
            + InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)));
        System.out.println("Subject: " + message.getSubject());
        System.out.println("Content-Type: " + message.getContentType());
        // Trimmed so trailing whitespace from the received content is not printed; the empty
        // println then separates messages.
        System.out.println(((String) message.getContent()).trim());
        System.out.println();
      }
    }
  }

}
