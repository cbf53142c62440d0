/*
 * Carries a message between components: a payload, extra info and a trigger event, plus the
 * sender's id and name, which are set through setters rather than the constructor.
 */
package com.zentetix.framework.components;

import android.util.Log;

public class MessageModel {

    /**
     * Every field starts as an empty string, so getters return "" rather than null until a setter
     * stores null.
     */
    private Object message = "";
    private Object extra_info = "";

    private String sender_component_id = "";
    private String sender_component_name = "";
    private String trigger_event = "";

    public MessageModel() {
        super();
    }

    /**
     * Sender id and name stay empty here and must be set separately.
     */
    public MessageModel(Object message, Object extra_info, String trigger_event) {
        super();

        this.message = message;
        this.extra_info = extra_info;
        this.trigger_event = trigger_event;
    }

    public String getSender_component_id() {
        return sender_component_id;
    }

    public void setSender_component_id(String sender_component_id) {
        this.sender_component_id = sender_component_id;
    }

    public String getSender_component_name() {
        return sender_component_name;
    }

    public void setSender_component_name(String sender_component_name) {
        this.sender_component_name = sender_component_name;
    }

    public String getTrigger_event() {
        return trigger_event;
    }

    public void setTrigger_event(String trigger_event) {
        this.trigger_event = trigger_event;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public Object getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(Object extra_info) {
        this.extra_info = extra_info;
    }

    /**
     * Fields are joined with their labels but no separators, e.g. "message : hiextra_info : ...".
     */
    public String toString() {
        return "message : " + this.message + "extra_info : " + this.extra_info + "sender_component_id : " + this.sender_component_id + "sender_component_name : " + this.sender_component_name + "trigger_event : " + this.trigger_event;
    }

    /**
     * Logs at debug level under the class's simple name.
     */
    public void print() {
        Log.d(this.getClass().getSimpleName(), toString());
    }
}
