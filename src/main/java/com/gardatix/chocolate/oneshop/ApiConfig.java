/*
 * Holds shared constants: two endpoint URLs joined from baseUrl when the class initializes, three
 * key names and one request code.
 */
package com.gardatix.chocolate.oneshop;

public class ApiConfig {
    private static String baseUrl = "http://api.example/myhome/apis/";
    public static String saveProDataUrl = baseUrl + "save_pro_data.php";
    public static String authenticateProUrl = baseUrl + "authenticate_pro.php";
    public static String proPkgNameKey = "proPkgName";
    public static String emailKey = "email";
    public static String isProActivatedKey = "isProActivated";
    public static int proRequestCode = 10001;
}
