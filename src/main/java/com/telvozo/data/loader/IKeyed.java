package com.telvozo.data.loader;

/**
 * An object known by a key, such as its id.
 */
public interface IKeyed {

    /**
     * The key may be of any type the implementation chooses.
     */
    public Object getKey();
}
