/*
 * Each Inbox starts its server in the constructor, on a port the system picks, bound to loopback.
 * The caller's operator adjusts the builder, for example login, TLS or limits, before build. Each
 * received message is parsed into a MimeMessage and appended to messages. That list is
 * copy-on-write because the handler runs on server threads while tests read it. TLS is built once,
 * when the class loads, and both tests and server use it.
 */
package br.com.solmerix.mail;

import br.com.solmerix.core.lang.Throwables;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Test helper: the SMTP server of the test dependency on a free loopback port, keeping each
 * message it receives.
 */
final class Inbox implements AutoCloseable {

  /**
   * Holds the key of localhost.p12 (password "changeit") and trusts its certificate.
   */
  static final SSLContext TLS = tls();

  final List<MimeMessage> messages = new CopyOnWriteArrayList<>();
  private final SMTPServer server;

  Inbox(UnaryOperator<SMTPServer.Builder> settings) {
    // Port 0 lets the system choose a free port; port() reports the one actually allocated.
    server = settings.apply(SMTPServer.port(0)
        .bindAddress(InetAddress.getLoopbackAddress())
        .messageHandler((context, from, to, data) -> messages.add(parse(data))))
        .build();
    // The server starts here, so port() is only read once it is listening.
    server.start();
  }

  int port() {
    return server.getPortAllocated();
  }

  @Override
  public void close() {
    server.stop();
  }

  static AuthenticationHandlerFactory login(String username, String password) {
    return new EasyAuthenticationHandlerFactory((user, pass, context) -> {
      // Credentials must match exactly; a null user fails because equals returns false.
      // LoginFailedException makes the server reject the login.
      if (!username.equals(user) || !password.equals(pass)) {
        throw new LoginFailedException();
      }
    });
  }

  private static MimeMessage parse(byte[] data) {
    try {
      return new MimeMessage(null, new ByteArrayInputStream(data));
    } catch (MessagingException e) {
      // The message handler cannot throw a checked exception, so a parse failure is rethrown
      // unchecked.
      throw Throwables.propagate(e);
    }
  }

  private static SSLContext tls() {
    char[] password = "changeit".toCharArray();
    try (InputStream in = Inbox.class.getResourceAsStream("/localhost.p12")) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(in, password);
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(store, password);
      TrustManagerFactory trust =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // The same store supplies the trust material, so the certificate that goes with the key is
      // trusted by itself.
      trust.init(store);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
      return context;
    } catch (Exception e) {
      // Any failure here escapes from static initialization, so the first use of Inbox fails with
      // an ExceptionInInitializerError.
      throw Throwables.propagate(e);
    }
  }

}
