package com.mellevel.earlycancelationdrivingtest.utilities;

import java.util.ArrayList;

// global variable container
public class Globals {

    public static boolean admin_service_status=true;
    public static boolean client_service_status=false;

    public static String fragName=null;
    public static ArrayList<String> list =new ArrayList<>();

    public static String deviceId,licence,reference;

}
