package com.zentetix.framework;

import com.zentetix.framework.components.MIAFieldValidator;

/**
 * One validation rule for MIAFieldValidator: the rule type, the text it checks and the rule's
 * parameter (an Integer for MIN_LENGTH/MAX_LENGTH, a Character for the *_WITH_CHAR rules, text for
 * the others).
 */
public class ValidatorModel {

    private MIAFieldValidator.VALIDATION_TYPE type;
    private String text;
    private Object value;

    public ValidatorModel(MIAFieldValidator.VALIDATION_TYPE type, String text, Object value) {
        this.type = type;
        this.text = text;
        this.value = value;
    }

    public MIAFieldValidator.VALIDATION_TYPE getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public Object getValue() {
        return value;
    }
}
