/*
 * Static fields shared across the app: service-status flags, a fragment name and string list, the
 * user identifiers copied in by dashboard1, and the backend base URLs.
 */
package com.mellevel.earlycancelationdrivingtest.utilities;

import java.util.ArrayList;

// global variable container
public class Globals {

    public static boolean admin_service_status=true;
    public static boolean client_service_status=false;

    public static String fragName=null;
    public static ArrayList<String> list =new ArrayList<>();

    public static String deviceId,licence,reference;

    // where the app's backend answers: the services/ folder, and the scraping service's api/Admin
    public static String servicesUrl="http://203.0.113.10:8080/services/";
    public static String scrapingServiceUrl="http://203.0.113.10/ScrapingServiceForUKDriving/api/Admin";

}
