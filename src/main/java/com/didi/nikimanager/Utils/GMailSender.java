/*
 * Sends plain-text mail over SMTP with a login. The constructor builds one Session and registers
 * this object as its Authenticator. When the session connects, it asks getPasswordAuthentication
 * for the stored user and password. sendMail builds a UTF-8 message and sends it through that
 * session, blocking until the send completes.
 */
package com.didi.nikimanager.Utils;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail through SMTP with authentication. The defaults are Gmail's SMTP settings; each
 * mail.smtp.* Java system property overrides the setting of the same name.
 */
public class GMailSender extends Authenticator {
    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        Properties props = new Properties();
        props.setProperty("mail.transport.protocol", "smtp");
        props.setProperty("mail.smtp.host", "smtp.gmail.com");
        props.setProperty("mail.smtp.port", "465");
        props.setProperty("mail.smtp.auth", "true");
        props.setProperty("mail.smtp.ssl.enable", "true");
        // Applied after the defaults so they win; for example -Dmail.smtp.host=localhost with a
        // matching port points every send at a local server.
        for (String name : System.getProperties().stringPropertyNames())
            if (name.startsWith("mail.smtp."))
                props.setProperty(name, System.getProperty(name));
        // Passing this means authentication always uses the credentials given to the constructor.
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * recipients may hold several addresses separated by commas.
     */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        // InternetAddress.parse throws on a malformed list, so nothing is sent; the caller gets
        // the exception through the throws clause.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        // Transport.send connects, authenticates, sends and closes in one blocking call, so on
        // Android it has to run off the main thread.
        Transport.send(message);
    }
}
