/*
 * Declares the typed steps for configuring a mail server: host, then optional port, then optional
 * username and password, and build is allowed from host onward. A username must be followed by a
 * password. SSL or STARTTLS can be chosen after port or password, and choosing either leaves only
 * build.
 */
package br.com.solmerix.mail;

public interface ServerBuilder {

  HostBuilder host(String host);

  HostBuilder host(String key, String host);

  interface CanBuild {
    Server build();
  }

  interface CanSecure {
    SslBuilder ssl();

    SslBuilder ssl(boolean value);

    SslBuilder ssl(String key, boolean value);

    StarttlsBuilder starttls();

    StarttlsBuilder starttls(boolean value);

    StarttlsBuilder starttls(String key, boolean value);
  }

  interface HostBuilder extends CanBuild {
    PortBuilder port(int number);

    PortBuilder port(String key, int number);
  }

  interface PasswordBuilder extends CanBuild, CanSecure {}

  interface PortBuilder extends CanBuild, CanSecure {
    UsernameBuilder username(String username);

    UsernameBuilder username(String key, String username);
  }

  interface SslBuilder extends CanBuild {}

  interface StarttlsBuilder extends CanBuild {}

  interface UsernameBuilder {
    PasswordBuilder password(String password);

    PasswordBuilder password(String key, String password);
  }

}
