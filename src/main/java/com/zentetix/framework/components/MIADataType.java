/*
 * Pairs a value with a DATA_TYPE tag, and toString renders the value according to that tag.
 */
package com.zentetix.framework.components;

public class MIADataType {
    private DATA_TYPE type;

    public static enum DATA_TYPE {
        TEXT,
        EMAIL,
        NUMBER,
        PASSWORD,
        DATETIME,
        BOOLEAN,
        TIME,
        LIST,
        TABLE,
        LIST_ENTRY,
        NULL;

        /**
         * Declared on each constant instead of being static, so it must be called on a constant.
         * It ignores case, so "email" gives EMAIL, and it returns null when no name matches.
         */
        public DATA_TYPE fromName(String name) {
            for (DATA_TYPE h_type : DATA_TYPE.values()) {
                if(h_type.name().compareToIgnoreCase(name) == 0) return h_type;
            }

            return null;
        }
    }

    public MIADataType() {}

    public MIADataType(DATA_TYPE _type, Object _value) {
        this.type = _type;
        this.value = _value;
    }

    private Object value;

    public DATA_TYPE getType() {
        return type;
    }

    public void setType(DATA_TYPE type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        String ret = "";
        // A null type makes the switch throw NullPointerException. TABLE has no case, so it yields
        // the empty string.
        switch (type) {
            case TEXT:
            case EMAIL:
            case TIME:
            case DATETIME:
            case PASSWORD:
            case LIST:
            case LIST_ENTRY:
            case NUMBER:
                // For these types the value must be a String or null; other objects throw
                // ClassCastException.
                ret = (String) value;
                break;
            case BOOLEAN:
                ret = String.valueOf((Boolean) value);
                break;
            case NULL:
                ret = "null";
                break;
        }
        return ret;
    }
}
