/*
 * Holds application-wide constants: classpath locations of stylesheets, FXML views and two
 * resource files, shared colors, and configuration keys and values. It also has a screen-size
 * helper and a mutable key string. Every member is static, so callers read the fields directly and
 * never create an instance.
 */
package com.telvozo.pos.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Class servant à rassembler des constantes, variables et autre information
 * servant à une utilisation globale de l'application
 *
 */
public class AppVarUtils {

    /**
     * Prefix for the six kiosk view paths and the stats view below. Changing it moves all seven of
     * those paths, while the two /fxml views stay where they are.
     */
    private final static String FX_DIRECTORY_TEMPLATE = "/fx/templates";

    public static final String FX_STYLESHEET_BOOTSTRAP3 = "/styles/bootstrap3.css";
    public static final String FX_STYLESHEET_DEFAULT = "/styles/styles.css";
    public static final String FX_STYLESHEET_HELPERS = "/styles/helpers.css";
    public static final String FX_STYLESHEET_APP = "/styles/app.css";

    public static final String FIRST_PART = "/locales/styles/myPrinterTest.ts";
    public static final String PBLC_KEY = "/locales/styles/pubkey.txt";


    public static final String FX_VIEW_BORNE = FX_DIRECTORY_TEMPLATE + "/borne/first_page.fxml";
    public static final String FX_VIEW_BORNE_TYPEORDER = FX_DIRECTORY_TEMPLATE + "/borne/typeOrder_page.fxml";
    public static final String FX_VIEW_BORNE_CATALOG = FX_DIRECTORY_TEMPLATE + "/borne/catalog_page.fxml";
    public static final String FX_VIEW_BORNE_PAYMENT = FX_DIRECTORY_TEMPLATE + "/borne/typePayment_page.fxml";
    public static final String FX_VIEW_BORNE_CANCEL = FX_DIRECTORY_TEMPLATE + "/borne/cancelOrder_page.fxml";
    public static final String FX_VIEW_BORNE_SUMMARY = FX_DIRECTORY_TEMPLATE + "/borne/summary_page.fxml";


    public static final String FX_VIEW_CAISSE = "/fxml/sample.fxml";
    public static final String FX_VIEW_STOCK = "/fxml/stock.fxml";

    public static final String FX_VIEW_STATS = FX_DIRECTORY_TEMPLATE + "/stats/index.fxml";

    public static final Color COLOR_PURPLE = new Color(102, 51, 153);
    public static final Color COLOR_PURPLE_LIGHT = new Color(102, 51, 153);
    //config flag
    public static final String CONFIG_FILE_VALUE_YES = "yes";
    public static final String CONFIG_FILE_VALUE_NO = "no";
    public static final String CONFIG_STATS_ONLINE = "stats.online";


    /**
     * Asks the default AWT toolkit for the primary screen size in pixels on every call, so a
     * resolution change is picked up. In a headless JVM the toolkit throws HeadlessException
     * instead of returning a size.
     */
    public static Dimension getScreenDimension() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }
    
    /**
     * Unlike the other members this string is not final, so any class can replace it at runtime.
     * The embedded \n sequences are part of the value, not source formatting.
     */
    public static String pubkey="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuUTtGIQw0JIuLIyyUhTJQzHqTajRyeKu\n" +
"yWI5muEo7mRql6pV4NaqBgwRip+7hJsMlPE6mgPePqIwxPVfPY8EQXAOSkHCsWvTg5zk4ZsPibBH\n" +
"JAvil04dDDkkEKBVj12p0DXWuVS1IHHcyD6WLluepdjpkAaBirImXQKgNvgZytwXzxa6y1mbqjsd\n" +
"vCacEO4fkiS5FGqsgFWGitAWnMvm7+HOWUseej3m694m5IM594OEwq1gkMp6zyQLGMKNxxkEEwgZ\n" +
"wVSf6RHdm8lcYWfJ68EvJWHi1gDgoDPyEhfCGT7HkaY1XreX6EsN7b9EMsrb7scKfz2Ye6eIsRyQ\n" +
"fo9NgwIDAQAB";
}
