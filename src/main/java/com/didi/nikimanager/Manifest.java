/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant.
 */
package com.didi.nikimanager;

public final class Manifest {

    public final static class permission {

        public final static String C2D_MESSAGE = "com.didi.nikimanager.permission.C2D_MESSAGE";
    }

}
