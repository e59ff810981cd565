/*
 * Turns each PDU of an incoming SMS broadcast into a message and pulls a four-character code from
 * it when the body matches one of three known wordings. Then, for every part, whether or not a
 * code was found, it sends an app-local "otpAction" broadcast. Any code that was found is saved
 * under "otpVerificationCode" in the shared preferences.
 */
package com.welnolio.easyconnect.task.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.elitecorelib.core.EliteSession;

import unnamed.AppConfig;

/**
 * <code>IncomingSmsReceiver</code> is a task that receives <code>SMS</code> messages
 * and reads the OTP code from them.
 */
public class IncomingSmsReceiver extends BroadcastReceiver {
    /**
     * Each SMS part is handled on its own, so every part sends its own broadcast and a part with
     * a code replaces the stored code.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();
        try {
            if (bundle != null) {
                EliteSession.eLog.debug("Inset","Calling listner");
                final String TAG = IncomingSmsReceiver.class.getSimpleName();
                // "pdus" holds one byte array per message part; a missing key gives null, and
                // reading its length then lands in the outer catch.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    String senderNum = currentMessage.getDisplayOriginatingAddress();
                    String message = currentMessage.getDisplayMessageBody();
                    String otpCode ="";
                    if (message.startsWith("Your WiFi PIN is ")) {
                        try {
                            // The prefix is 17 characters long, so indexes 17 to 20 hold the code:
                            // "Your WiFi PIN is 4821 ..." yields "4821". A shorter body throws
                            // here and leaves the code empty.
                            otpCode = message.substring(17, 21);
                        } catch (Exception ce) {
                            EliteSession.eLog.error
                                    (TAG, "Error while fitler of OTP code from Message" + ce.getMessage());
                        }
                    }else if (message.contains
                            ("Your OTP is ")) {
                        try {
                            // "OTP is " is 7 characters, so this takes the four characters after
                            // the first "OTP" in the body; for example, "Your OTP is 9034" gives
                            // "9034".
                            otpCode = message.substring(message.indexOf
                                    ("OTP") + 7, message.indexOf("OTP") + 11);
                        } catch (Exception ce) {
                            EliteSession.eLog.error
                                    (TAG,"Error while fitler of OTP code from Message"+ce.getMessage());
                        }
                    }else if (message.contains("is your WiFi UAE PIN.")) {
                        try {
                            // Here the code leads the text, as in "5172 is your WiFi UAE PIN.",
                            // which gives "5172".
                            otpCode = message.substring(0, 4);
                        } catch (Exception ce) {
                            EliteSession.eLog.error
                                    (TAG,"Error while fitler of OTP code from Message"+ce.getMessage());
                        }
                    } else {
                        otpCode ="";
                    }
                    // The message body and the OTP code are not logged
                    EliteSession.eLog.debug
                            (TAG,"Sender Mobile No : " + senderNum + " ; OTP message received");
                    Intent otpIntent = new Intent();
                    otpIntent.setAction("otpAction");
                    otpIntent.setPackage(context.getPackageName());
                    // The extra carries the whole message body, not the extracted code; setPackage
                    // keeps the broadcast inside this app.
                    otpIntent.putExtra("otpVerificationCode",message);
                    context.sendBroadcast(otpIntent);
                    // Only a code that was found is stored, so another message keeps the earlier code.
                    if (otpCode.length() > 0) {
                        AppConfig.getInstance().getPreferences().setString
                                ("otpVerificationCode",otpCode);
                    }

                }
            }
        } catch (Exception e) {
            // Any failure, including a malformed PDU, stops the handling of the remaining parts of
            // this broadcast.
            EliteSession.eLog.error("MSG","Exception smsReceiver"+ e);
        }
    }


}
