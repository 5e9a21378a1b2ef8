/*
 * Tests Server delivery against a fresh Inbox per case. The lambda given to Inbox configures the
 * SMTP server side; the Server under test is pointed at its port; the assertions then read the
 * messages the inbox parsed. The cases cover plain text with several recipients, HTML in UTF-8,
 * login, implicit SSL and STARTTLS, settings read from system properties, and failures that
 * surface as a RuntimeException whose cause is the JavaMail exception.
 */
package br.com.solmerix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.server.Session;
import org.subethamail.smtp.server.SessionHandler;

public class DeliveryTest {

  /**
   * Shared by the cases whose message content does not matter.
   */
  private static final Mail MAIL = Mail.builder()
      .from("Ann", "ann@example.org")
      .to("Bob", "bob@example.org")
      .subject("Hi")
      .body("Hello")
      .build();

  @BeforeClass
  public static void trustTestKey() {
    // Replaces the JVM-wide default, so connections using the default SSL setup trust the
    // certificate the inbox presents; it stays in place for the rest of the JVM run.
    SSLContext.setDefault(Inbox.TLS);
  }

  @Test
  public void deliversPlainTextToSeveralRecipients() throws Exception {
    // Returning the builder unchanged gives a plain SMTP server with no login and no TLS.
    try (Inbox inbox = new Inbox(settings -> settings)) {
      Server.builder().host("localhost").port(inbox.port()).build().deliver(Mail.builder()
          .from("Ann", "ann@example.org")
          .to("Bob", "bob@example.org")
          .to("Cy", "cy@example.org")
          .toAll(Arrays.asList(Recipient.of("Di", "di@example.org")))
          .subject("Report %d of %s", 7, "May")
          .body("Hello")
          .build());

      assertEquals(1, inbox.messages.size());
      MimeMessage message = inbox.messages.get(0);
      assertEquals("Ann <ann@example.org>", InternetAddress.toString(message.getFrom()));
      // Recipients accumulate in call order across to and toAll, so all three end up in one TO
      // header.
      assertEquals("Bob <bob@example.org>, Cy <cy@example.org>, Di <di@example.org>",
          InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)));
      // The subject takes format arguments: the pattern with 7 and the second argument yields the
      // expected text.
      assertEquals("Report 7 of May", message.getSubject());
      // Trimmed so trailing whitespace on the received content does not break the comparison.
      assertEquals("Hello", ((String) message.getContent()).trim());
    }
  }

  @Test
  public void deliversHtmlInUtf8() throws Exception {
    try (Inbox inbox = new Inbox(settings -> settings)) {
      Server.builder().host("localhost").port(inbox.port()).build().deliver(Mail.builder()
          .from("Ann", "ann@example.org")
          .to("Bob", "bob@example.org")
          .subject("Hi")
          .html("<p>Ação concluída</p>")
          .build());

      MimeMessage message = inbox.messages.get(0);
      // html sets both the HTML type and the utf-8 charset, which the non-ASCII text needs to come
      // back unchanged.
      assertEquals("text/html; charset=utf-8", message.getContentType());
      assertEquals("<p>Ação concluída</p>", ((String) message.getContent()).trim());
    }
  }

  @Test
  public void logsIn() {
    // This inbox refuses mail until the client logs in with exactly these credentials.
    try (Inbox inbox = new Inbox(settings -> settings.requireAuth()
        .authenticationHandlerFactory(Inbox.login("ann", "secret")))) {
      Server.builder().host("localhost").port(inbox.port())
          .username("ann").password("secret")
          .build().deliver(MAIL);

      assertEquals(1, inbox.messages.size());
    }
  }

  @Test
  public void deliversOverSslAndStarttls() {
    // Here the server socket speaks TLS from the first byte, matching ssl(); the next inbox starts
    // plain and upgrades on request, matching starttls().
    try (Inbox inbox = new Inbox(settings -> settings.serverSocketFactory(Inbox.TLS))) {
      Server.builder().host("localhost").port(inbox.port()).ssl().build().deliver(MAIL);

      assertEquals(1, inbox.messages.size());
    }
    try (Inbox inbox = new Inbox(settings -> settings.requireTLS()
        .startTlsSocketFactory(Inbox.TLS))) {
      Server.builder().host("localhost").port(inbox.port()).starttls().build().deliver(MAIL);

      assertEquals(1, inbox.messages.size());
    }
  }

  @Test
  public void takesSettingsFromSystemProperties() {
    // The inbox demands both STARTTLS and login, so delivery only succeeds if every property below
    // is read.
    try (Inbox inbox = new Inbox(settings -> settings.requireTLS()
        .startTlsSocketFactory(Inbox.TLS)
        .requireAuth()
        .authenticationHandlerFactory(Inbox.login("ann", "secret")))) {
      System.setProperty("test.mail.host", "localhost");
      // An unparsable port must fall back to the default, the inbox port. The host and username
      // properties override their defaults, the unset password property leaves the default in
      // place, and TRUE in capitals must still turn STARTTLS on.
      System.setProperty("test.mail.port", "not a number");
      System.setProperty("test.mail.username", "ann");
      System.setProperty("test.mail.starttls", "TRUE");
      Server.builder()
          .host("test.mail.host", "nowhere.invalid")
          .port("test.mail.port", inbox.port())
          .username("test.mail.username", "bob")
          .password("test.mail.password", "secret")
          .starttls("test.mail.starttls", false)
          .build().deliver(MAIL);

      assertEquals(1, inbox.messages.size());
    }
    try (Inbox inbox = new Inbox(settings -> settings)) {
      // The inbox is plain, so delivery only succeeds if yes counts as false rather than falling
      // back to the default true.
      System.setProperty("test.mail.ssl", "yes");
      Server.builder().host("localhost").port(inbox.port())
          .ssl("test.mail.ssl", true)
          .build().deliver(MAIL);

      assertEquals(1, inbox.messages.size());
    } finally {
      // Clears the properties set above so later tests in the same JVM do not see them.
      for (String key : Arrays.asList("host", "port", "username", "starttls", "ssl")) {
        System.clearProperty("test.mail." + key);
      }
    }
  }

  @Test
  public void failedDeliveryThrowsUnchecked() throws Exception {
    int port;
    // Binds a free loopback port and closes it again, leaving a port where nothing listens.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      port = socket.getLocalPort();
    }
    Server nobody = Server.builder().host("localhost").port(port).build();
    assertTrue(assertThrows(RuntimeException.class, () -> nobody.deliver(MAIL)).getCause()
        instanceof MessagingException);

    try (Inbox inbox = new Inbox(settings -> settings.requireAuth()
        .authenticationHandlerFactory(Inbox.login("ann", "secret")))) {
      Server refused = Server.builder().host("localhost").port(inbox.port())
          .username("ann").password("wrong")
          .build();
      // A wrong password must fail with AuthenticationFailedException as the cause and leave the
      // inbox empty.
      assertTrue(assertThrows(RuntimeException.class, () -> refused.deliver(MAIL)).getCause()
          instanceof AuthenticationFailedException);
      assertTrue(inbox.messages.isEmpty());
    }

    // Counted down when the server-side session ends, which shows the client closed its connection
    // after the failure.
    CountDownLatch ended = new CountDownLatch(1);
    // With one recipient allowed, the second recipient is refused and sending fails with
    // SendFailedException.
    try (Inbox inbox = new Inbox(settings -> settings.maxRecipients(1)
        .sessionHandler(new SessionHandler() {
          public SessionAcceptance accept(Session session) {
            return SessionAcceptance.success();
          }

          public void onSessionEnd(Session session) {
            ended.countDown();
          }
        }))) {
      Server server = Server.builder().host("localhost").port(inbox.port()).build();
      Mail toTwo = Mail.builder()
          .from("Ann", "ann@example.org")
          .to("Bob", "bob@example.org")
          .to("Cy", "cy@example.org")
          .subject("Hi")
          .body("Hello")
          .build();
      assertTrue(assertThrows(RuntimeException.class, () -> server.deliver(toTwo)).getCause()
          instanceof SendFailedException);
      // Waits up to five seconds for the session end; if the connection stays open, the wait times
      // out and the test fails.
      assertTrue("connection closed", ended.await(5, TimeUnit.SECONDS));
    }
  }

}
