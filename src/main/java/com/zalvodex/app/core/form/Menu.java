/*
 * Lombok data holder for a menu group, marked by its id key column and owning a list of MenuItem
 * entries.
 */
package com.zalvodex.app.core.form;

import com.zalvodex.app.core.annotation.JoinColumn;
import com.zalvodex.app.core.annotation.KeyColumn;
import com.zalvodex.app.core.annotation.OneToMany;

import java.util.List;

import lombok.Data;

@Data
public class Menu {
    @KeyColumn
    private Integer id;
    private Integer serial;
    private String name;
    private String describe;
    private String icoName;
    private Integer menuType;
    /**
     * Items relate to this menu through their groupId column.
     */
    @OneToMany
    @JoinColumn(name = "groupId")
    private List<MenuItem> items;
}
