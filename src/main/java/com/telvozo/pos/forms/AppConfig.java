package com.telvozo.pos.forms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings file of the till: a java.util.Properties file (keys such as db.URL, db.user,
 * db.password, mandatory.table...) that is read with load(), changed with setProperty() and
 * written with save().
 */
public class AppConfig implements AppProperties {

    /**
     * System property that names another settings file, for tests and tries.
     */
    public static final String CONFIG_PROPERTY = "telvozo.config";

    private final File configfile;
    /**
     * Not final, because load() replaces it with a fresh object.
     */
    private Properties m_propsconfig;

    /**
     * Creates the settings of the given file; nothing is read until load().
     *
     * @param configfile the settings file
     */
    public AppConfig(File configfile) {
        this.configfile = configfile;
        this.m_propsconfig = new Properties();
    }

    /**
     * The settings file used when none is given: the file named by the system property
     * telvozo.config, or else procaisse.properties in the installation folder of the user's home
     * (procaisse-properties, beside the journal JET.csv).
     *
     * @return the default settings file
     */
    public static File getDefaultFile() {
        String path = System.getProperty(CONFIG_PROPERTY);
        if (path != null) {
            return new File(path);
        }
        return new File(new File(System.getProperty("user.home"), "procaisse-properties"), "procaisse.properties");
    }

    @Override
    public File getConfigFile() {
        return configfile;
    }

    @Override
    public String getProperty(String sKey) {
        return m_propsconfig.getProperty(sKey);
    }

    /**
     * Sets a value in memory; save() writes it to the file.
     *
     * @param sKey the setting's key
     * @param sValue the setting's value
     */
    public void setProperty(String sKey, String sValue) {
        m_propsconfig.setProperty(sKey, sValue);
    }

    /**
     * Reads the file, replacing every value held in memory. With no file (never saved, or
     * deleted) no value is set; a file that cannot be read is logged and leaves no value set.
     */
    public void load() {
        // A new Properties first, so values from an earlier load or setProperty are dropped even
        // when the file is missing.
        m_propsconfig = new Properties();
        if (configfile.exists()) {
            try (InputStream in = new FileInputStream(configfile)) {
                m_propsconfig.load(in);
            } catch (IOException e) {
                Logger.getLogger(AppConfig.class.getName()).log(Level.WARNING, "Cannot read " + configfile, e);
            }
        }
    }

    /**
     * Writes every value held in memory to the file, creating its folder if needed.
     *
     * @throws IOException if the file cannot be written
     */
    public void save() throws IOException {
        // Taking the absolute file first gives even a bare file name a parent folder, the working
        // directory.
        File folder = configfile.getAbsoluteFile().getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        // The whole file is rewritten from memory. Keys set only in the file since the last load
        // are lost.
        try (OutputStream out = new FileOutputStream(configfile)) {
            // Properties.store escapes keys and values and writes this comment and a timestamp
            // line at the top.
            m_propsconfig.store(out, "Till settings");
        }
    }

    /**
     * Deletes the settings file (the factory reset); the values in memory stay until the next
     * load().
     *
     * @return true if no file is left
     */
    public boolean delete() {
        // Also true when there was no file to delete.
        return !configfile.exists() || configfile.delete();
    }
}
