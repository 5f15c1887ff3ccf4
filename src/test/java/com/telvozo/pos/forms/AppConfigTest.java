/*
 * Exercises AppConfig on files in a temporary folder: values set and saved are read back by a
 * second instance, delete removes the file and a later load leaves no value, and getDefaultFile
 * follows the system property named by CONFIG_PROPERTY. That property is put back afterwards so
 * other tests in the same JVM keep their setting.
 */
package com.telvozo.pos.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings file: what is saved is loaded back, and a factory reset leaves no value.
 */
public class AppConfigTest {

    @TempDir
    Path folder;

    @Test
    public void savedSettingsAreLoadedBack() throws IOException {
        // The folder does not exist yet, as on a first start.
        File file = folder.resolve("conf").resolve("caisse.properties").toFile();
        AppConfig config = new AppConfig(file);
        // Loading a file that does not exist yet does not throw.
        config.load();
        config.setProperty("db.URL", "jdbc:mariadb://localhost:3306/caisse");
        config.setProperty("db.user", "caisse");
        config.setProperty("mandatory.table", "yes");
        // The save writes the file although its "conf" folder was missing.
        config.save();

        AppConfig reread = new AppConfig(file);
        reread.load();
        assertEquals("jdbc:mariadb://localhost:3306/caisse", reread.getProperty("db.URL"));
        assertEquals("caisse", reread.getProperty("db.user"));
        assertEquals("yes", reread.getProperty("mandatory.table"));
        // A key never set reads back as null.
        assertNull(reread.getProperty("db.password"));
    }

    @Test
    public void deleteThenLoadLeavesNoValue() throws IOException {
        File file = folder.resolve("caisse.properties").toFile();
        AppConfig config = new AppConfig(file);
        config.setProperty("db.user", "caisse");
        config.save();

        assertTrue(config.delete());
        assertFalse(file.exists());
        // The value set before the delete is gone after the load, so load does not keep earlier
        // in-memory values.
        config.load();
        assertNull(config.getProperty("db.user"));
    }

    @Test
    public void defaultFileFollowsSystemProperty() {
        // Saved so the finally block can restore, or clear, what other tests set.
        String old = System.getProperty(AppConfig.CONFIG_PROPERTY);
        try {
            File file = folder.resolve("other.properties").toFile();
            System.setProperty(AppConfig.CONFIG_PROPERTY, file.getPath());
            assertEquals(file, AppConfig.getDefaultFile());
        } finally {
            if (old == null) {
                System.clearProperty(AppConfig.CONFIG_PROPERTY);
            } else {
                System.setProperty(AppConfig.CONFIG_PROPERTY, old);
            }
        }
    }
}
