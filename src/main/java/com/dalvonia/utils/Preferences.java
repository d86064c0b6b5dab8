/*
 * Stores the app's small persistent values in one private SharedPreferences file named
 * FireWalletApplication, through static getter and setter pairs, one pair per key. Each setter
 * writes with commit(), which blocks the caller until the value is saved. Each getter returns a
 * fixed default when the key was never written. All callers share the same stored state, so a
 * value set in one place is seen by every later read anywhere.
 */
package com.dalvonia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;

import java.io.IOException;

/**
 * Has only static members and is never instantiated.
 */
public class Preferences {

    /**
     * Public so that other classes can use this key name; every other key name here is private.
     */
    public final static String REFERMOBILENOGET = "ReferMobileNoGet";
    private static final String RATINGDATE="RatingdateDialog";
    private static final String RATINGOPENCLOSE="RatingOpenCloseDialog";
    /**
     * These strings are the stored key names. Renaming one makes reads look under the new name and
     * return the default, while values saved under the old name remain unread.
     */
    private static final String GCM_ID = "gcm_id";
    private static final String USERDETAILS = "userDetails";
    private static final String MAIN_BALANCE = "main_balance";
    private static final String timer = "timer";
    private static final String MaxAdClick = "MaxAdClick";
    private static final String CurrentClick = "CurrentClick";
    private static final String KEY1 = "key1";
    private static final String KEY2 = "key2";
    private static final String KEY3 = "key3";
    private static final String KEY4 = "key4";
    private static final String KEY5 = "key5";
    private static final String KEY6 = "key6";
    private static final String USERID = "user_id";
    private static final String DATE = "date";

    /**
     * Looked up again on every call through the application context. getSharedPreferences returns
     * the same shared file for the same name, so all the methods here work on one store.
     */
    private static SharedPreferences get() {
        return FireWalletApplication.getAppContext().getSharedPreferences("FireWalletApplication",Context.MODE_PRIVATE);
    }

    /**
     * The only setter that returns commit's result: true when the value was written. Because of
     * the declared IOException, callers must catch it or declare it.
     */
    public static boolean setUserDetails(String response) throws IOException {
        return get().edit().putString(USERDETAILS, response).commit();
    }

    /**
     * Returns an empty string when nothing has been saved. Callers must handle both declared
     * checked exceptions.
     */
    public static String getUserDetails() throws ClassNotFoundException, IOException {
        return get().getString(USERDETAILS,"");
    }

    /**
     * Saved as whatever string the caller passes; no date parsing is done here, so the caller sets
     * the format.
     */
    public static void setRatingDateDialog(String CurrDate){
        get().edit().putString(RATINGDATE,CurrDate).commit();
    }
    public static String getRatingDateDialog(){
       return get().getString(RATINGDATE,"");
    }

    public static void setRatingDialogOpenClose(Boolean isOpenDialog){
        get().edit().putBoolean(RATINGOPENCLOSE,isOpenDialog).commit();
    }
    public static Boolean getRatingDialogOpenClose(){
        // Unset reads as false.
        return get().getBoolean(RATINGOPENCLOSE,false);
    }
    public static String getMainBalance() {
        // An unset balance reads as the R.string.rs text followed by "0". The resource is looked
        // up on every read, not stored.
        return get().getString(MAIN_BALANCE, FireWalletApplication.getAppContext().getString(R.string.rs) + "0");
    }

    public static void setMainBalance(String main_balance) {
        get().edit().putString(MAIN_BALANCE, main_balance).commit();
    }

    public static String getGCMID() {
        return get().getString(GCM_ID,"");
    }

    public static void setGCMID(String GCMID) {
        get().edit().putString(GCM_ID, GCMID).commit();
    }

    /**
     * Stores the long exactly as given, with no unit conversion; unset reads as 0.
     */
    public static void setTimer(long seconds) {
        get().edit().putLong(timer, seconds).commit();
    }

    public static long getTimer() {
        return get().getLong(timer, 0);
    }

    public static void setReferMobileNo( String referMobileNo) {
        get().edit().putString(REFERMOBILENOGET, referMobileNo).commit();
    }

    public static String getReferMobileNo() {
        return get().getString(REFERMOBILENOGET,"");
    }

    /**
     * CurrentClick defaults to 0.
     */
    public static void setCurrentClick(int CurrClick) {
        get().edit().putInt(CurrentClick, CurrClick).commit();
    }

    public static int getCurrentClick() {
        return get().getInt(CurrentClick, 0);
    }
    public static void setMaxAdClick(int maxAdClick) {
        get().edit().putInt(MaxAdClick, maxAdClick).commit();
    }

    public static int getMaxAdClick() {
        // Until setMaxAdClick is called, this reads as 7.
        return get().getInt(MaxAdClick, 7);
    }

    public static void setDate(String CurrDate){
        get().edit().putString(DATE, CurrDate).commit();
    }
    public static String getDate(){
        return get().getString(DATE, "");
    }

    /**
     * Every key getter returns "" when unset, so an unset key and a stored empty string look the
     * same.
     */
    public static String getKey1() {
        return get().getString(KEY1, "");
    }
    public static void setKey1(String key1) {
        get().edit().putString(KEY1, key1).commit();
    }

    public static String getKey2() {
        return get().getString(KEY2, "");
    }
    public static void setKey2(String key2) {
        get().edit().putString(KEY2, key2).commit();
    }

    public static String getKey3() {
        return get().getString(KEY3, "");
    }
    public static void setKey3(String key3) {
        get().edit().putString(KEY3, key3).commit();
    }

    public static String getKey4() {
        return get().getString(KEY4, "");
    }
    public static void setKey4(String key4) {
        get().edit().putString(KEY4, key4).commit();
    }

    public static String getKey5() {
        return get().getString(KEY5, "");
    }
    public static void setKey5(String key5) {
        get().edit().putString(KEY5, key5).commit();
    }

    public static String getKey6() {
        return get().getString(KEY6, "");
    }
    public static void setKey6(String key6) {
        get().edit().putString(KEY6, key6).commit();
    }
    public static String getUserId() {
        // Unset reads as an empty string.
        return get().getString(USERID, "");
    }
    public static void setUserId(String UserId) {
        get().edit().putString(USERID, UserId).commit();
    }


}
