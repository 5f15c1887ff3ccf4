package com.telvozo.pos.util;

import com.telvozo.pos.forms.AppConfig;
import com.telvozo.pos.forms.AppLocal;

import java.io.File;

/**
 * Locates the till's own files: the settings file and the images (products, options, photos)
 * kept in the installation folder, in the user's home beside the journal (JET.csv).
 */
public class FilerUtils {

    private static FilerUtils INSTANCE = null;

    /**
     * Installation folder: user.home/procaisse-properties.
     */
    private final File m_baseDir;

    private FilerUtils() {
        // This is read once, on first use, so a later change to user.home does not move the
        // folder.
        m_baseDir = new File(System.getProperty("user.home"), AppLocal.APP_ID + "-properties");
    }

    /**
     * The single instance, made on first use.
     *
     * @return the FilerUtils of the application
     */
    public static synchronized FilerUtils getInstance() {
        // getInstance is synchronized so that two threads on first use cannot make two instances.
        if (INSTANCE == null) {
            INSTANCE = new FilerUtils();
        }
        return INSTANCE;
    }

    /**
     * The file at the given path inside the installation folder; it may not exist. Example:
     * "images/products/pizza.png".
     *
     * @param relativePath path below the installation folder
     * @return the file
     */
    public File getFileFullPath(String relativePath) {
        return new File(m_baseDir, relativePath);
    }

    /**
     * The settings file: the one the program starts with (AppConfig.getDefaultFile).
     *
     * @return the settings file
     */
    public File getFileProperties() {
        // This file is not below m_baseDir; AppConfig decides where the settings file is.
        return AppConfig.getDefaultFile();
    }
}
