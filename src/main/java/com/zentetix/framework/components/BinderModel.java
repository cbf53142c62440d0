package com.zentetix.framework.components;

import java.util.HashMap;

/**
 * Describes how a data row is bound into a layout: template is the layout resource name, name the
 * binder name, and each descriptor maps a data field into the view tagged target, with a value
 * type, an optional format (string resource key) and extra args. Filled by Gson from the
 * "bindings" arrays of component and data source JSON.
 */
public class BinderModel {

    private String name;
    private String template;
    private Descriptor[] descriptor;

    public BinderModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Descriptor[] getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(Descriptor[] descriptor) {
        this.descriptor = descriptor;
    }

    public static class Descriptor {

        private String field;
        private String target;
        private String type;
        private String format;
        private HashMap<String, Object> args;

        public Descriptor() {
        }

        public Descriptor(String field, String target, String type, String format, HashMap<String, Object> args) {
            this.field = field;
            this.target = target;
            this.type = type;
            this.format = format;
            this.args = args;
        }

        public String getField() {
            return field;
        }

        public String getTarget() {
            return target;
        }

        public String getType() {
            return type;
        }

        public String getFormat() {
            return format;
        }

        public HashMap<String, Object> getArgs() {
            return args;
        }
    }
}
