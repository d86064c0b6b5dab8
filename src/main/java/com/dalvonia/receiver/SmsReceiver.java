/*
 * Joins the bodies of the PDUs in an SMS_RECEIVED broadcast into one text and passes it to
 * otpAutomaticPut on RegisterActivity or WalletRequestActivity. The screen is chosen by comparing
 * Utils.otpFatchScreen with the Register and Wallet strings; when neither matches or that screen's
 * instance is null, the text is dropped.
 */
package com.dalvonia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import com.dalvonia.R;
import com.dalvonia.activity.RegisterActivity;
import com.dalvonia.activity.WalletRequestActivity;
import com.dalvonia.utils.Utils;

/**
 * Hands the text of a received SMS to the screen that waits for an OTP (Utils.otpFatchScreen), so
 * its OTP field fills itself.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // A long SMS arrives as several PDUs, so the bodies are appended in order.
        for (Object pdu : pdus) {
            // From M on, the "format" extra ("3gpp" or "3gpp2") chooses the decoder; older
            // releases only have the one-argument form.
            SmsMessage message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"))
                    : SmsMessage.createFromPdu((byte[]) pdu);
            text.append(message.getMessageBody());
        }
        // Comparing Utils.otpFatchScreen first makes an SMS arriving while no screen waits ("") do
        // nothing.
        if (Utils.otpFatchScreen.equals(context.getString(R.string.Register)) && RegisterActivity.instance() != null) {
            RegisterActivity.instance().otpAutomaticPut(text.toString());
        } else if (Utils.otpFatchScreen.equals(context.getString(R.string.Wallet)) && WalletRequestActivity.instance() != null) {
            WalletRequestActivity.instance().otpAutomaticPut(text.toString());
        }
    }
}
