/*
 * Holds process-wide settings and session state as public static fields that other classes read
 * and assign directly, and answers localized string, bundle and resource lookups through one
 * LocaleResources object. That object is built in the static initializer with the bundles
 * "pos_messages" and "erp_messages", so it is ready before any lookup method runs. The class
 * cannot be instantiated, and every member is static.
 */
package com.telvozo.pos.forms;

import com.license4j.LicenseText;
import com.telvozo.beans.LocaleResources;
import com.telvozo.pos.ticket.MarqueNFC;
import com.telvozo.pos.ticket.PhotoDispaly;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TableInfo;
import com.telvozo.pos.ticket.TicketInfo;

import java.awt.Color;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.stage.Stage;

import org.comtel2000.swing.control.KeyBoardWindow;

/**
 * Only static members and a private constructor, so callers share one copy of every field below.
 */
public class AppLocal {

    public static final String APP_NAME ="Procaisse";
    public static final String APP_ID ="procaisse";
    public static final String APP_VERSION = "3.91.83";
    public static final String SOFT_VERSION = "2.5";
    /**
     * Final and set once in the static block, so every lookup method uses the same instance.
     */
    private static final LocaleResources m_resources;
    public static String currency=null;
    public static boolean  licenActived = true;
    public final static boolean IS_APP_PORTABLE = false;

    public static int Client_ID = -1;
    public static int Address_ID = -1;
    public static boolean demandeLivraison = false;
    public static String  view_back = null;
    public static String  view_current = null;
    public static final Integer UPGRADE_VERSION_DB = 39178;
    public static TicketInfo ticket = null;
    public static TicketInfo ticketLV = null;

    public static String view = null;
    public static String viewSearch = null;
    /**
     * Concatenated into SQL text elsewhere as a function name that wraps nullable columns with a
     * default, for example COALESCE(T.idTable, -1); changing it changes the text of every query
     * built that way.
     */
    public static String SQLFunction = "COALESCE";

    public static PrinterInfo printerCaisse = null;
    public static PrinterInfo printerEcranSuivi = null;

    public static int dateStart = 0;
    public static int dateEnd = 0;
    public static  String modeOrder = null;
    public static final Color color = new Color(30, 144, 255);
    /**
     * Resolved once at class load from the user.home property, so on a Unix home of /home/u it
     * becomes /home/u/procaisse-properties/JET.csv; later changes to the property have no effect.
     */
    public static final String JOURNAL_FILE = System.getProperty("user.home")+ File.separator+"procaisse-properties"+File.separator+"JET.csv";
    public static TicketInfo ticketLivraison =null;
    public static TicketInfo ticketSP =null;
    /**
     * Bound as the WHERE token = ? value when the caisse row is read or updated; while it is null,
     * SQL equality matches no row.
     */
    public static String token =null;
    public static String pathon ="JSFMlDMepN\n" +
            "qNHJ4q7JYjma4SjuZGqXqlXg1qoGDBGKn7uEmwyU8TqaA94+ojDE9V89jwRBcA5KQcKxa9ODnOTh\n" +
            "mw+JsEckC+KXTh0MOSQQoFWPXanQNda5VLUgcdzIPpYuW56l2OmQBoGKsiZdAqA2+BnK3BfPFrrL\n" +
            "WZuqOx28JpwQ7h+SJLkUaqyAVYaK0Bacy+bv4c5ZSx56Pebr3ibkgzn3g4TCrWCQynrPJAsYwo3H\n" +
            "GQQTCBnBVJ/pEd2byVxhZ8nrwS8lYeLWAOCgM/ISF8IZPseRpjVet5foSw3tv0Qyytvuxwp/PZh7\n" +
            "p4ixHJB+j02DAgMBAAECggEBAIrjOwLIBng1Pdwz1XJnFsIC5200g6DfCLz7n8eVx8N/D9GG5j5Z\n" +
            "brh9z6CmQkMUoQf/FzlicPdvSzQ75hwV3NDZmjzcs4GiHbxqn8LpJWrI9Wv2ZPWcn3YMWBcGu11w\n" +
            "j98AnWnuMKKT+Tk8ggVatcIKrH1GA1LgXpYXY9gRgfRqZ8z2sQCfKG0ZY+CxBAo9yZxeCLt4jO6J\n" +
            "l8n6SUc97HbHRsw9bQR4/j+9ded7j0N+pJQ/Rd7Wxo/GaktYqVdWPdDpe7Hj0W5Q5c98vcEChF1M\n" +
            "6EWqYEjbBWeMN9eOgA/LT2AY4rdf+uRwjbmJ+4sjoXCJIFBPogwLXLgd5f6q/LECgYEA4Ygk2c+y\n" +
            "R9B/8fBK4gtD+PK6GDDTHjsq0BHGDxpbEfgpfFtfrwqY8YMD1ZChaCRabw7WJLueFDuXcGQsMPSE\n" +
            "dgPmjq+C";
    public static   KeyBoardWindow window =  null ;
    public static boolean chooseTable =  false ;
    public static TableInfo table =  null ;

    public static String licence = null;
    public static String nameRestaurant = null;
    public static String addressRestaurant = null;
    public static String phoneRestaurant = null;
    public static String footer = null;
    public static String header = null;
    public static String messageWelcome = null;
    public static String addressResto = null;
    public static AppUser user = null;
    public static String lat = null;
    public static String lon = null;
    public static String displayTable = null;
    /**
     * Created eagerly, so the list is never null at start; all callers share and mutate the same
     * list.
     */
    public static List<PhotoDispaly> photos = new ArrayList<>();
    public static int timeSlide = 0;
    public static boolean changeUser = false;
    public static String urlDB = null;
    public static LicenseText licenseText =null;
    public static String adresseFromMarque;
    public static MarqueNFC marqueNFC = null;
    public static boolean confTable = false;

    public static boolean ISPLUSTARD = false;

    public  static boolean ISRENDMONNAIE = false;
    public static boolean IS_STATS_ONLINE_ENABLED = false;

    public static boolean autoCutter =false;
    public static  String modeCaisse;
    public static TicketInfo ticketBorne = null;

    public static boolean loadCallCenter = false;

    /**
     * Shared, initially empty list that any caller may add to or clear.
     */
    public static List<Stage> listPopUp =  new ArrayList<>();

    static {
        // Runs once on first use of the class, before any static method can be called.
        m_resources = new LocaleResources();

        m_resources.addBundleName("pos_messages");
        m_resources.addBundleName("erp_messages");
    }

    /**
     * Private, so no instance can be created.
     */
    private AppLocal() {
    }

    public static String getIntString(String sKey) {
        return m_resources.getString(sKey);
    }

    /**
     * Same as the single-key lookup, but also passes the given values to LocaleResources with the
     * key.
     */
    public static String getIntString(String sKey, Object... sValues) {
        return m_resources.getString(sKey, sValues);
    }

    public static ResourceBundle getBundle(String bundlename) {
        return m_resources.getBundle(bundlename);
    }

    public static InputStream getRessourceAsStream(String name) {
        return m_resources.getRessourceAsStream(name);
    }
}
