/*
 * Builds an SMTP session authenticated by this object, wraps the body and each file as MIME parts,
 * and sends the message in one call to Transport.send.
 */
package com.velmevel.secretgallery.utils;

import java.io.File;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail with attachments through Gmail's SMTP server. The system properties
 * "gmail.smtp.host" and "gmail.smtp.port" point it at another server.
 */
public class GMailSender extends Authenticator {
	private String user;
	private String password;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// The session calls this when the server asks for a login, and it answers with the pair
		// given to the constructor.
		return new PasswordAuthentication(user, password);
	}

	/**
	 * recipients may list several addresses, separated by commas.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients, File[] attachments) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("gmail.smtp.host", "smtp.gmail.com"));
		// Port 587 goes with the STARTTLS setting below: the connection starts plain and is
		// upgraded before login.
		props.put("mail.smtp.port", System.getProperty("gmail.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");

		// Passing this as the Authenticator is what makes the session use
		// getPasswordAuthentication.
		MimeMessage message = new MimeMessage(Session.getInstance(props, this));
		message.setSender(new InternetAddress(sender));
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		// InternetAddress.parse throws on a malformed list, and, like every other failure here,
		// the exception reaches the caller.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		multipart.addBodyPart(text);
		// The text part comes first, so n attachments give n + 1 parts. An empty array sends only
		// the body, and a null one throws.
		for (File file : attachments) {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(file);
			multipart.addBodyPart(part);
		}
		message.setContent(multipart);

		Transport.send(message);
	}
}
