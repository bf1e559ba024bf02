package com.valbelor.xtremeplay.pro.Models;

public class Category {
    private final int category_id;
    private final String category_name;
    private final int parent_id;
    private final int type;

    public Category(int category_id, String category_name, int parent_id, int type) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.parent_id = parent_id;
        this.type = type;
    }

    /**
     * For lookups by id and type only: the name stays null and the parent id 0.
     */
    public Category(int category_id, int type) {
        this(category_id, null, 0, type);
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public int getType() {
        return type;
    }
}
