/*
 * Holds the custom permission name strings for cloud-to-device messages and receiving maps.
 */
package com.drasaria.jainacharya;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drasaria.jainacharya.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.drasaria.jainacharya.permission.MAPS_RECEIVE";
    }
}
