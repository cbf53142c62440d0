package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIAFieldValidator;
import com.zentetix.framework.components.MIAFieldValidator.VALIDATION_TYPE;
import com.zentetix.framework.components.form.serialization.FormSerializationModel;
import com.zentetix.framework.components.policies.MIABaseFormSerializationPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ComponentRulesTest {

    @Test
    public void aFieldIsValidOnlyWhenEveryRulePasses() {
        ArrayList<ValidatorModel> rules = new ArrayList<ValidatorModel>(Arrays.asList(
                new ValidatorModel(VALIDATION_TYPE.NOT_EMPTY, "Anna", null),
                new ValidatorModel(VALIDATION_TYPE.MIN_LENGTH, "Anna", 3),
                new ValidatorModel(VALIDATION_TYPE.MAX_LENGTH, "Anna", 4),
                new ValidatorModel(VALIDATION_TYPE.START_WITH_CHAR, "Anna", 'A'),
                new ValidatorModel(VALIDATION_TYPE.NOT_EQUAL, "Anna", "guest")));
        assertTrue(new MIAFieldValidator(rules).isValid());

        // NOT_EQUAL ignores case
        rules.add(new ValidatorModel(VALIDATION_TYPE.NOT_EQUAL, "Anna", "ANNA"));
        assertFalse(new MIAFieldValidator(rules).isValid());

        assertFalse(new MIAFieldValidator(new ArrayList<ValidatorModel>(Arrays.asList(
                new ValidatorModel(VALIDATION_TYPE.IS_NUMBER, "12a", null)))).isValid());
    }

    @Test
    public void aFormIsSerializedGroupByGroupThroughThePolicy() {
        ArrayList<FormSerializationModel> data = new ArrayList<FormSerializationModel>();
        data.add(model("main", "name", "Anna"));
        data.add(model("privacy", "accept", "1"));
        data.add(model("main", "email", "anna@mail.example"));

        // the calls MIAFormBuilder.getData makes on a policy
        MIABaseFormSerializationPolicy policy = new MIABaseFormSerializationPolicy();
        policy.setData(data);
        policy.setActivityContext(null);
        policy.setActivity(null);
        String payload = policy.getSerializedData();

        HashMap<String, Object> groups = JSONParser.getInstance().parse(payload, HashMap.class);
        assertEquals(2, groups.size());
        LinkedTreeMap main = (LinkedTreeMap) groups.get("main");
        assertEquals("Anna", main.get("name"));
        assertEquals("anna@mail.example", main.get("email"));
        assertEquals("1", ((LinkedTreeMap) groups.get("privacy")).get("accept"));
    }

    private static FormSerializationModel model(String group, String field, String value) {
        FormSerializationModel model = new FormSerializationModel();
        model.setGroupName(group);
        model.setFieldName(field);
        model.setValue(value);
        return model;
    }
}
