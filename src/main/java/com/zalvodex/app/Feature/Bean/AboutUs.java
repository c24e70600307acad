/*
 * Holds one entry with a title, an explanatory text, an optional numeric type and a flag for
 * showing a button. The shorter constructors all chain into the four-argument one, which assigns
 * each field through its setter.
 */
package com.zalvodex.app.Feature.Bean;

public class AboutUs {
    private String Title;
    private boolean button;
    private Integer id;
    private String illustrate;
    private Integer type;
    public String getTitle() {
        return Title;
    }
    public void setTitle(String title) {
        Title = title;
    }

    public String getIllustrate() {
        return illustrate;
    }
    public void setIllustrate(String illustrate) {
        this.illustrate = illustrate;
    }

    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }

    public boolean isButton() {
        return button;
    }

    public void setButton(boolean button) {
        this.button = button;
    }

    public AboutUs(){

    }
    /**
     * No constructor sets id, so it stays null until setId is called. This form also leaves type
     * null, and both shorter forms pass false for button.
     */
    public AboutUs(String title,String illustrate){
        this(null,title,false,illustrate);
    }

    public AboutUs(Integer type,String title,String illustrate){
        this(type,title,false,illustrate);
    }

    public AboutUs(Integer type,String title,boolean button,String illustrate){
        setType(type);
        setTitle(title);
        setButton(button);
        setIllustrate(illustrate);
    }
}
