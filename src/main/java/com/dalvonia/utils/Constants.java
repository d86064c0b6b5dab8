/*
 * Holds the server base address, the relative endpoint paths of the form Group/Action, and the
 * plain key strings, most of them equal to their own field name. The paths carry no leading slash
 * and MainUrl ends with one, so appending a path to MainUrl gives exactly one separator, for
 * example the base followed by Registration/generate_otp. There is no logic here, only shared
 * string values that any class can read.
 */
package com.dalvonia.utils;

/**
 * Only the fields marked final, from One_Day_User_Block onward, are fixed at compile time. Every
 * other field is public, static and assignable, so any code can replace its value at runtime, and
 * every later reader sees the new value.
 */
public class Constants {

    /**
     * The trailing slash is the only separator between the base and a path, because no path
     * constant starts with a slash.
     */
    public static String MainUrl="https://api.example/";
    /**
     * A plain key field holds a single word and no slash; a path field always contains one slash
     * between its group and its action.
     */
    public static String flag="flag";
    public static String version="version";
    public static String message="message";
    public static String data="data";

    public static String generate_otp="Registration/generate_otp";
    /**
     * The key is spelled exactly as the string reads, so respelling the value changes the key
     * itself, not just the field name.
     */
    public static String refrell_code="refrell_code";
    public static String mobile_no="mobile_no";
    public static String mob_imei="mob_imei";
    public static String mob_imei2="mob_imei2";

    public static String check_login="Registration/check_login";
    /**
     * These share their values with the private KEY1 to KEY6 in Preferences, but they are separate
     * fields, so changing one set does not change the other.
     */
    public static String key1="key1";
    public static String key2="key2";
    public static String key3="key3";
    public static String key4="key4";
    public static String key5="key5";
    public static String key6="key6";
    public static String gcm_id="gcm_id";

    public static String Forgot_Psw_generate_otp="Forgot/Forgot_Psw_generate_otp";
    public static String Forgot_Password="Forgot/Forgot_Password";

    public static String user_registration="Registration/user_registration";
    public static String otp="otp";
    public static String user_name="user_name";
    public static String user_password="user_password";
    public static String name="name";
    public static String HARDWARE="HARDWARE";
    public static String SERIAL="SERIAL";
    public static String ID="ID";
    public static String code="code";
    public static String from_id="from_id";
    public static String unique_id="unique_id";

    public static String get_detail="Registration/get_detail";
    public static String Maximum_Fake_Click="Maximum_Fake_Click";
    public static String version_code="version_code";
    public static String is_hard_update="is_hard_update";

    public static String download_status="download_status";
    public static String App_List="Application/App_List";
    public static String app_name="app_name";
    public static String url="url";
    public static String logo_url="logo_url";
    public static String package_name="package_name";

    public static String Offer_History="Application/Offer_History";
    public static String DownloadApplication="Application/DownloadApplication";


    public static String get_main_balance="Registration/get_main_balance";
    public static String main_balance="main_balance";


    public static String withdrawal="Bank/withdrawal";
    public static String bank="bank";
    public static String account="account";


    public static String installdate="installdate";
    public static String date="date";
    public static String status="status";
    public static String withdrawal_History="Bank/withdrawal_History";
    public static String transaction_amount="transaction_amount";

    public static String wallet_request="Wallet/wallet_request";
    public static String wallet_name="wallet_name";
    public static String transfer_charge="transfer_charge";
    public static String amount="amount";
    public static String admin_charge="admin_charge";
    public static String Pending_History_Wallet="Wallet/Pending_History_Wallet";
    public static String transaction_mobile="transaction_mobile";
    public static String wallet_logo="wallet_logo";
    public static String Wallet_Name_List="Wallet/Wallet_Name_List";
    public static String wallet_verification="Wallet/wallet_verification";

    public static String NApp="NApp";
    public static String user_unique_id="user_unique_id";
    public static String get_single_final_status="Debit/get_single_final_status";
    /**
     * id and ID differ only in case and are distinct keys.
     */
    public static String id="id";
    public static String Entertainment_List="Entertainment/Entertainment_List";
    public static String title="title";
    public static String video_url="video_url";
    public static String thumb_image_url="thumb_image_url";

    public static String Images_List="DashBoard/Images_List";
    public static String image_url="image_url";
    public static String Recharge="Debit/Recharge";
    public static String operator_name="operator_name";
    public static String recharge_type="recharge_type";
    public static String type="type";
    public static String balance="balance";
    public static String mobile_number="mobile_number";
    public static String description="description";
    public static String key="key";
    /**
     * add, select and report look like plain words, but each one holds a group-qualified path:
     * Help_Support/add, News/select and Help_Support/report.
     */
    public static String add="Help_Support/add";
    public static String help_que="help_que";
    public static String help_ans="help_ans";

    public static String ApplicationShareMsg="Registration/ApplicationShareMsg";
    public static String application_name="application_name";
    public static String Earned_Histry="Credit/Earned_Histry";
    public static String income="income";
    public static String referral="referral";
    public static String Prediction="Prediction";
    public static String download_app="download_app";

    public static String recharge="recharge";
    public static String bank_withdrawal="bank_withdrawal";
    public static String wallet_withdrawal="wallet_withdrawal";
    public static String select="News/select";
    public static String notification="notification";
    public static String report="Help_Support/report";
    /**
     * From here on, several paths are final and cannot be reassigned, unlike the path fields
     * above.
     */
    public static final String One_Day_User_Block="Registration/One_Day_User_Block";
    public static String check_network="Registration/check_network";
    public static String check_advance_network="Registration/check_advance_network";
    public static final String AppDownloadListAndroid="Download/AppDownloadListAndroid";
    public static final String AdsDownloadApplication="Download/AdsDownloadApplication";
    public static final String History="Debit/History";
    public static final String Earned_history="Credit/Earned_Histry";
    public static final String advertise_fack_view="Credit/advertise_fack_view";
    public static final String advertise_view="Credit/advertise_view";
    public static final String impression_view="Impression/impression_view";

    public static String user_count="user_count";
    public static String join_date="join_date";
    public static String TodayDashBoard="DashBoard/TodayDashBoard";
    public static String second="second";


}
