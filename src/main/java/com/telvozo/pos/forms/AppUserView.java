package com.telvozo.pos.forms;

/**
 * The logged-in user's view of the application: the user, and the panel shown to them.
 */
public interface AppUserView {

    /**
     * @return the user logged in
     */
    public AppUser getUser();

    /**
     * Shows the panel of the given class: creates it on first use, activates it and shows it.
     *
     * @param sTaskClass the full class name of a {@link JPanelView}
     */
    public void showTask(String sTaskClass);
}
