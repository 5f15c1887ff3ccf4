package com.telvozo.pos.ticket;

import java.util.List;

/**
 * One product of a carte in the kitchen view of a menu line: the names of its removed ingredients
 * and of its added options.
 */
public class ProductOrder {

    private int id;
    private String name;
    private List<String> listIngredient;
    private List<String> listOptions;

    public ProductOrder(int id, String name, List<String> listIngredient, List<String> listOptions) {
        this.id = id;
        this.name = name;
        // The lists are stored as given, not copied, so later changes by the caller show through
        // the getters.
        this.listIngredient = listIngredient;
        this.listOptions = listOptions;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getListIngredient() {
        return listIngredient;
    }

    public List<String> getListOptions() {
        return listOptions;
    }
}
