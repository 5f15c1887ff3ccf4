package com.telvozo.controllers;

import com.telvozo.basic.BasicException;
import com.telvozo.pos.forms.AppView;

import javafx.scene.Scene;

/**
 * A JavaFX screen controller hosted in a Swing panel: the panel initializes it once with the
 * application and its scene, then calls it again each time the screen is shown.
 */
public interface IAppController {

    /**
     * Sets the screen up once, after its view is loaded.
     */
    public void initialize(AppView app, Scene scene) throws BasicException;

    /**
     * Sets the actions of the screen's controls; called each time the screen is shown.
     */
    public void initalizeAction();

    /**
     * Reloads the screen's data; called when the screen is shown again.
     */
    public void initializer();
}
