/*
 * Collects sender, recipients, subject and body through setters. send then builds a JavaMail
 * session from a snapshot of the system properties, fills a MimeMessage and hands it to Transport.
 * setTo must have been given an array before send, since send reads its length.
 */
package com.rendaza.sharewiiz;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain-text mail sent over SMTP with JavaMail. The server comes from the JavaMail properties
 * (mail.smtp.host, mail.smtp.port, ...) found in the system properties; the user and password
 * are used when those properties ask for authentication (mail.smtp.auth=true).
 */
public class Email
{
	private final String User;
	private final String Password;
	private String From;
	private String[] To;
	private String Subject = "";
	private String Body = "";

	public Email(String user, String pass)
	{
		User = user;
		Password = pass;
	}

	public void setFrom(String from)
	{
		From = from;
	}

	public void setTo(String[] to)
	{
		To = to;
	}

	public void setSubject(String subject)
	{
		Subject = subject;
	}

	public void setBody(String body)
	{
		Body = body;
	}

	public void send() throws MessagingException
	{
		Properties props = new Properties();
		// The snapshot is taken on each send, so properties set after construction still apply.
		props.putAll(System.getProperties());
		Session session = Session.getInstance(props, new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				// Supplies the constructor's credentials whenever the session asks for
				// authentication.
				return new PasswordAuthentication(User, Password);
			}
		});

		MimeMessage message = new MimeMessage(session);
		// Without a setFrom call, the user name is used as the sender address.
		message.setFrom(new InternetAddress(From != null ? From : User));
		InternetAddress[] recipients = new InternetAddress[To.length];
		for (int i = 0; i < To.length; i++)
			recipients[i] = new InternetAddress(To[i]);
		message.setRecipients(Message.RecipientType.TO, recipients);
		message.setSubject(Subject);
		// The UTF-8 charset lets the body carry non-ASCII text.
		message.setText(Body, "UTF-8");
		message.setSentDate(new Date());
		Transport.send(message);
	}
}
