/*
 * Stand-in for org.comtel2000.swing.control.KeyBoardWindow of the module fx-onscreen-keyboard-swing,
 * which no registry serves here. The program only declares a field of this type
 * (AppLocal.window) and never creates the window.
 */
package org.comtel2000.swing.control;

/**
 * The on-screen keyboard window of the Swing screens.
 */
public class KeyBoardWindow {
}
