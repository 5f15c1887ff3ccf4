package com.telvozo.pos.forms;

import java.io.File;

/**
 * Read-only view of the application's settings: the settings file and the values it holds.
 */
public interface AppProperties {

    /**
     * @return the settings file these properties come from
     */
    public File getConfigFile();

    /**
     * @param sKey the setting's key, e.g. "db.URL"
     * @return the setting's value, or null when the key is not set
     */
    public String getProperty(String sKey);
}
