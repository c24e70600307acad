/*
 * Identifies special handheld device models the app adapts to; Normal covers every other device.
 */
package com.zalvodex.app.enums;

public enum MachineType {

    Normal(""),

    MoByDataN52("Mobydata-m52"),

    ;
    private final String name;

    MachineType(String name) {
        this.name = name;
    }

    /**
     * Lower-cases o.toString() before comparing, so the model string matches in any letter case;
     * null or any other model name gives Normal.
     */
    public static MachineType getMachineType(Object o){
        MachineType type = Normal;
        if(o!=null){
            switch (o.toString().toLowerCase()){
                case "mobydata-m52":
                    type = MoByDataN52;
                    break;
            }
        }
        return type;
    }

}
