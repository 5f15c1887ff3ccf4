package com.telvozo.beans;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The program's localized texts: a list of message bundles searched in the order they were added,
 * plus access to resource files on the class path.
 */
public class LocaleResources {

    /**
     * Searched front to back, so the bundle added first wins for a key that several bundles hold.
     */
    private final List<ResourceBundle> m_resources = new ArrayList<>();

    public LocaleResources() {
    }

    /**
     * Adds the bundle with that base name (for example "pos_messages", read from
     * pos_messages.properties at the root of the class path) to the end of the search list.
     */
    public void addBundleName(String bundlename) {
        // Throws MissingResourceException when no bundle of that name exists, leaving the list
        // unchanged.
        m_resources.add(ResourceBundle.getBundle(bundlename));
    }

    public ResourceBundle getBundle(String bundlename) {
        return ResourceBundle.getBundle(bundlename);
    }

    /**
     * The text of the first bundle that holds the key; the key itself when none does.
     */
    public String getString(String sKey) {
        for (ResourceBundle bundle : m_resources) {
            try {
                return bundle.getString(sKey);
            } catch (MissingResourceException e) {
                // not in this bundle, try the next one
            }
        }
        // A missing key shows as itself, so an untranslated text stays visible instead of failing.
        return sKey;
    }

    /**
     * The text for the key with {0}, {1}... replaced by the values, as {@link MessageFormat}
     * does.
     */
    public String getString(String sKey, Object... sValues) {
        // MessageFormat reads a single quote as a quoting mark, so an apostrophe in the text has
        // to be doubled.
        return MessageFormat.format(getString(sKey), sValues);
    }

    /**
     * A resource file from the class path, by its path from the class path's root; null when
     * there is none.
     */
    public InputStream getRessourceAsStream(String name) {
        return LocaleResources.class.getClassLoader().getResourceAsStream(name);
    }
}
