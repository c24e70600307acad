/*
 * Tree of parameters in which each node holds a name, a symbol, one or two values and an optional
 * date type, with child nodes kept in subItems; Lombok supplies the accessors, equals, hashCode
 * and toString.
 */
package com.zalvodex.app.Feature.Sign;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SignParameter {
    private Long signId;
    private String signName;
    private String name;
    private String dateType;
    private String value;
    private String symbol;
    private String value2;
    private List<SignParameter> subItems = new ArrayList<>();

    /**
     * The constructors fill fields through setters and leave the rest null; for example, the
     * three-argument form leaves signId, signName, value2 and dateType null.
     */
    public SignParameter(String name, String symbol, String value) {
        setName(name);
        setSymbol(symbol);
        setValue(value);
        subItems = new ArrayList<>();
    }

    public SignParameter(String name, String symbol, String value, String value2) {
        setName(name);
        setSymbol(symbol);
        setValue(value);
        setValue2(value2);
        subItems = new ArrayList<>();
    }

    public SignParameter(String name, String symbol, String value, String value2, String dateType) {
        setName(name);
        setSymbol(symbol);
        setValue(value);
        setValue2(value2);
        setDateType(dateType);
        subItems = new ArrayList<>();
    }

    public void addItem(SignParameter item) {
        // Guards against subItems having been set to null through the Lombok setter.
        if (this.subItems == null) {
            this.subItems = new ArrayList<>();
        }
        this.subItems.add(item);
    }
}
