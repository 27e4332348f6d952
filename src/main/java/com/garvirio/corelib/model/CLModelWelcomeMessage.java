package com.garvirio.corelib.model;

/**
 * A welcome message as the web service describes it, with its show rules.
 */
public class CLModelWelcomeMessage {
    private String code;
    private String has_wm;
    private String wm_title;
    private String wm_message;
    private String dismiss_btn_text;
    private int wm_display_every;
    private int wm_display_launch;
    private String wm_id;

    public CLModelWelcomeMessage(String code, String has_wm, String wm_title, String wm_message,
            String dismiss_btn_text, int wm_display_every, int wm_display_launch, String wm_id) {
        this.code = code;
        this.has_wm = has_wm;
        this.wm_title = wm_title;
        this.wm_message = wm_message;
        this.dismiss_btn_text = dismiss_btn_text;
        this.wm_display_every = wm_display_every;
        this.wm_display_launch = wm_display_launch;
        this.wm_id = wm_id;
    }

    public String getHas_wm() {
        return has_wm;
    }

    public String getWm_title() {
        return wm_title;
    }

    public String getWm_message() {
        return wm_message;
    }

    public String getDismiss_btn_text() {
        return dismiss_btn_text;
    }

    /** Days after which the message shows again; 0 or less disables this rule. */
    public int getWm_display_every() {
        return wm_display_every;
    }

    /** Number of launches after which the message shows again. */
    public int getWm_display_launch() {
        return wm_display_launch;
    }

    public String getWm_id() {
        return wm_id;
    }
}
