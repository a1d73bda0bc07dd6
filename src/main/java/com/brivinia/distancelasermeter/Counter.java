/*
 * Holds static values shared across the app's classes: the ad-skip counter and flags that the
 * start button updates before opening ActivityMain, plus constant names of preference files and
 * keys. These fields reset whenever the process restarts, since nothing in this class stores them.
 */
package com.brivinia.distancelasermeter;

public class Counter {

    public static int counter = 0;
    public static boolean fromFrame = false;
    public static boolean adNotAgain = false;
    public static int rotate = 0;
    public static boolean firstInit = false;

    public static final String PREF_NAME_ = "RATER";
    public static final String PREF_NAME_TUT = "TUT";
    public static final String PREF_NAME_UNIT = "UNIT";
    public static final String PREF_NAME_HEIGHT = "HEIGHT";
    public static final String PREF_NAME_ROTATE = "ROTATE";
    public static final String LAUNCHES = "LAUNCHES";
    public static final String LAUNCHES_TUT = "ONOFF";
    public static final String LAUNCHES_UNIT = "UNIT";
    public static final String LAUNCHES_HEIGHT = "HEIGHT";
    public static final String LAUNCHES_ROTATE = "ROTATE";
}
