/*
 * Contract for anything that can render its collected state as a MimeMessage bound to a given
 * Session.
 */
package br.com.solmerix.mail;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

interface MimeMessageBuilder {

  MimeMessage toMimeMessage(Session session)
      throws MessagingException, UnsupportedEncodingException;
}
