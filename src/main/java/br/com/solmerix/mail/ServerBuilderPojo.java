/*
 * Single mutable object behind every server-building step: each call records one setting and
 * returns this under the next step's interface. build turns the settings into SMTP session
 * properties. Overloads taking a key read the system property of that name and fall back to the
 * given value, so a property set at launch replaces the value written in code.
 */
package br.com.solmerix.mail;

import java.util.Objects;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Session;

class ServerBuilderPojo
implements
    ServerBuilder,
    ServerBuilder.HostBuilder,
    ServerBuilder.PortBuilder,
    ServerBuilder.UsernameBuilder,
    ServerBuilder.PasswordBuilder,
    ServerBuilder.SslBuilder,
    ServerBuilder.StarttlsBuilder {

  /**
   * Used when host or port is never called.
   */
  private String host = "localhost";
  private int port = 25;
  private String username;
  private String password;
  private boolean ssl;
  private boolean starttls;

  @Override
  public Server build() {
    Properties props = new Properties();

    props.put("mail.transport.protocol", "smtp");

    props.put("mail.smtp.host", host);
    props.put("mail.smtp.port", Integer.toString(port));

    // Authentication is switched on only when a username was given; otherwise the session gets no
    // authenticator.
    Authenticator authenticator = null;
    if (username != null) {
      props.put("mail.smtp.auth", "true");
      props.put("mail.smtp.user", username);

      authenticator = SimpleAuthenticator.of(username, password);
    }

    // Both flags are always written, as "true" or "false".
    props.put("mail.smtp.ssl.enable", Boolean.toString(ssl));
    props.put("mail.smtp.starttls.enable", Boolean.toString(starttls));

    Session session = Session.getInstance(props, authenticator);

    return new Server(session);
  }

  @Override
  public HostBuilder host(String host) {
    this.host = Objects.requireNonNull(host);
    return this;
  }

  @Override
  public HostBuilder host(String key, String host) {
    return host(System.getProperty(key, host));
  }

  @Override
  public PasswordBuilder password(String password) {
    this.password = Objects.requireNonNull(password);
    return this;
  }

  @Override
  public PasswordBuilder password(String key, String password) {
    return password(System.getProperty(key, password));
  }

  @Override
  public PortBuilder port(int number) {
    this.port = number;
    return this;
  }

  @Override
  public PortBuilder port(String key, int number) {
    // Integer.getInteger returns number when the property is missing or not a valid integer; a
    // property of "587" yields 587.
    return port(Integer.getInteger(key, number));
  }

  @Override
  public SslBuilder ssl() {
    this.ssl = true;
    return this;
  }

  @Override
  public SslBuilder ssl(boolean value) {
    // Passing false leaves an earlier true in place rather than clearing it.
    return value ? ssl() : this;
  }

  @Override
  public SslBuilder ssl(String key, boolean value) {
    return ssl(booleanProperty(key, value));
  }

  @Override
  public StarttlsBuilder starttls() {
    this.starttls = true;
    return this;
  }

  @Override
  public StarttlsBuilder starttls(boolean value) {
    return value ? starttls() : this;
  }

  @Override
  public StarttlsBuilder starttls(String key, boolean value) {
    return starttls(booleanProperty(key, value));
  }

  @Override
  public UsernameBuilder username(String username) {
    this.username = Objects.requireNonNull(username);
    return this;
  }

  @Override
  public UsernameBuilder username(String key, String username) {
    return username(System.getProperty(key, username));
  }

  /**
   * Boolean.parseBoolean gives true only for "true" in any letter case, so a property of "yes"
   * yields false even when value is true; a missing property keeps value.
   */
  private boolean booleanProperty(String key, boolean value) {
    boolean ret = value;

    String property = System.getProperty(key);
    if (property != null) {
      try {
        ret = Boolean.parseBoolean(property);
      } catch (IllegalArgumentException unexpected) {
      } catch (NullPointerException unexpected) {}
    }

    return ret;
  }

}
