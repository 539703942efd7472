/*
 * Sends one email on a background thread from the first string argument, with a fixed sender and
 * recipient.
 */
package com.didi.nikimanager.Utils;

import android.os.AsyncTask;

public class SendMailTask extends AsyncTask<String , Void ,Void> {


        @Override
        protected Void doInBackground(String... messages) {
            String title,msg;
            String senderEmail = "sender@mail.example";
            // The password is not kept in the app; it is read from the mail.password setting.
            String userPassword = System.getProperty("mail.password");
            // A leading ═ marks a contact message, and the rest of the string is the body.
            // Otherwise the string must hold name[count]details, with [ before ]; e.g. Alpha[12]A
            // 5, B 7 gives name Alpha, count 12 and details A 5, B 7.
            if(messages[0].startsWith("═")){
                title = "יצירת קשר";
                msg = messages[0].substring(1);

            }

            else {
                String BigGroupName, BigGroupGroupsSum, BigGroupSum;
                BigGroupName = messages[0].substring(0, messages[0].indexOf("["));
                BigGroupSum = messages[0].substring(messages[0].indexOf("[") + 1, messages[0].indexOf("]"));
                BigGroupGroupsSum = messages[0].substring(messages[0].indexOf("]") + 1);
                title = "קבוצה: " + " " + BigGroupName + " מספר שחקנים: " + BigGroupSum;
                msg = "" + title + "\n\n" + BigGroupGroupsSum + "\n" + "סך הכל" + ": " + BigGroupSum + " " + "שחקנים. " + "\n\n" + "©Example Products.";


            }
                GMailSender sender = new GMailSender(senderEmail, userPassword);
                // Send failures are only printed, and the task returns null either way.
                try {
                    sender.sendMail(title, msg, senderEmail, "recipient@mail.example");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            return null;
        }
}
