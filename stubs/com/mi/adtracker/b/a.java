/*
 * Stand-in for the ad SDK's settings holder: its debug flag.
 */
package com.mi.adtracker.b;

public class a {

    public static boolean a;
}
