/*
 * Holds global switches: the debug logging flag and the imagery server's base URL.
 */
package edu.valdezo.ssec.librealearth;

/**
 * Settings shared by the library and the apps built on it.
 */
public class Constants {

    /**
     * Gates the debug logging in ProdInfoDialog and RetrieveProductsTask; off unless set.
     */
    public static boolean DEBUG = false;

    /**
     * The imagery server every URL is built from. The goes.server system property points it
     * elsewhere, such as at a replacement server on this machine.
     */
    public static final String SERVER = System.getProperty("goes.server", "https://imagery.example");
}
