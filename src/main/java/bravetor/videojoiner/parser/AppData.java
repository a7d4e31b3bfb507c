/*
 * Both fields are static and mutable, so the feed address can be changed at run time, as
 * ExitActivityTest does before each test.
 */
package bravetor.videojoiner.parser;

import java.util.ArrayList;

/**
 * Where the exit screen's app feed comes from, and the last list it gave.
 */
public class AppData {

    /**
     * The feed's address; README.md says how to serve the feed in stubs/feed from this machine.
     */
    public static String appsUrl = "http://localhost:8080/apps.json";

    public static ArrayList<AppItem> exitApps = new ArrayList<>();
}
