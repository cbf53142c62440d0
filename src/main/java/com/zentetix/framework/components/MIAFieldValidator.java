/*
 * Checks a field's text against a list of rules and reports whether every rule passes. Each
 * ValidatorModel pairs a rule type with the text to check and an optional value, such as a length,
 * a character or a string. isValid combines the result of each rule with AND.
 */
package com.zentetix.framework.components;

import com.zentetix.framework.Utils;
import com.zentetix.framework.ValidatorModel;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MIAFieldValidator {

    public enum VALIDATION_TYPE {
        NOT_EMPTY, MIN_LENGTH, MAX_LENGTH, CONTAIN_CHAR, START_WITH_CHAR, END_WITH_CHAR,
        START_WITH_CHARSEQUENCE, END_WITH_CHARSEQUENCE, IS_NUMBER, IS_STRING, NOT_EQUAL
    }

    ;

    /**
     * Replaced by the constructor argument, which may be null.
     */
    private ArrayList<ValidatorModel> validators = new ArrayList<>();


    public MIAFieldValidator(ArrayList<ValidatorModel> validators) {

        this.validators = validators;
    }

    /**
     * With a null or empty list it returns true. &= evaluates every rule rather than stopping at
     * the first failure.
     */
    public boolean isValid() {
        boolean isValid = true;
        if (this.validators != null && this.validators.size() != 0) {
            for (ValidatorModel validatorModel : this.validators)
                isValid &= this.isValidModel(validatorModel);
        }
        return isValid;
    }

    /**
     * Starts as false, so a type with no case below, such as CONTAIN_CHAR, always fails.
     */
    private boolean isValidModel(ValidatorModel model) {
        boolean isValid = false;
        VALIDATION_TYPE type = model.getType();
        String text = model.getText();
        Object value = model.getValue();
        switch (type) {
            case NOT_EMPTY:
                isValid = (text != null && text.length() > 0);
                break;
            case MIN_LENGTH:
                // value must be an Integer for the cast. With a value of 3, "abc" passes and "ab"
                // fails; MAX_LENGTH uses the same check with <=.
                isValid = (text != null && value != null && text.length() >= (int) value);
                break;

            case MAX_LENGTH:
                isValid = (text != null && value != null && text.length() <= (int) value);
                break;

            case START_WITH_CHAR:
                // value must be a Character, and an empty text fails; END_WITH_CHAR checks the
                // last character the same way.
                isValid = (text != null && value != null && text.length() > 0 && text.charAt(0) == ((Character)value).charValue());
                break;

            case END_WITH_CHAR:
                isValid = (text != null && value != null && text.length() > 0 && text.charAt(text.length() - 1) == ((Character)value).charValue());
                break;

            case START_WITH_CHARSEQUENCE:
                isValid = (text != null && value != null && text.startsWith(Utils.parseObjectToString(value)));
                break;

            case END_WITH_CHARSEQUENCE:
                isValid = (text != null && value != null && text.endsWith(Utils.parseObjectToString(value)));
                break;
            case IS_NUMBER:
                // StringUtils.isNumeric accepts only digits, so "-1" and "1.5" fail.
                isValid = (text != null && StringUtils.isNumeric(text));
                break;
            case IS_STRING:
                isValid = (text != null && StringUtils.isAlphanumeric(text));
                break;
            case NOT_EQUAL:
                // The comparison ignores case, so text "Abc" against value "abc" fails.
                isValid = (text != null && text.compareToIgnoreCase(Utils.parseObjectToString(value))!=0);
                break;
        }
        return isValid;
    }
}
