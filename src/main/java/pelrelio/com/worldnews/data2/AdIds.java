/*
 * Static ad app and ad unit ID strings, public and mutable.
 */
package pelrelio.com.worldnews.data2;

public class AdIds {

    public static String adAppId = "YOUR_ADMOB_APP_ID";
    public static String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";

}
