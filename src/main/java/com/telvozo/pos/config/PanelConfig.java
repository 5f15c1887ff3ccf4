package com.telvozo.pos.config;

import com.telvozo.pos.forms.AppConfig;
import java.awt.Component;

/**
 * One page of the configuration screens: it reads its settings from the settings file, writes them
 * back, and tells whether the user changed any.
 */
public interface PanelConfig {

    public void loadProperties(AppConfig config);

    public void saveProperties(AppConfig config);

    /**
     * The pages here reset this on load and on save, so it means edited since then.
     */
    public boolean hasChanged();

    public Component getConfigComponent();
}
