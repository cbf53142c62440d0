/*
 * Tests the form and list components one at a time: the field validator's combined rules, the base
 * serialization policy's grouping of fields, the form builder's group names on field maps, the
 * filter dialog's hand-off of a picked category, and a data provider's string default. Each test
 * builds its objects directly and checks results through getters or the views they bind. A
 * Robolectric activity is built only where a context, an inflater or a fragment host is needed.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.BinderModel;
import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.DataModel;
import com.zentetix.framework.components.MIADataProvider;
import com.zentetix.framework.components.MIAFieldValidator;
import com.zentetix.framework.components.MIAFieldValidator.VALIDATION_TYPE;
import com.zentetix.framework.components.MIAFilterDataComponent;
import com.zentetix.framework.components.MIAFormBuilder;
import com.zentetix.framework.components.form.serialization.FormSerializationModel;
import com.zentetix.framework.components.policies.MIABaseFormSerializationPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The plain Application replaces whatever Application subclass the manifest names, so no app
 * start-up runs before these tests.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ComponentRulesTest {

    @Test
    public void aFieldIsValidOnlyWhenEveryRulePasses() {
        // All five rules pass for "Anna": it is not empty, its length 4 lies within 3 and 4, it
        // starts with 'A', and it differs from "guest". The third argument is the rule's
        // parameter, or null where the rule needs none.
        ArrayList<ValidatorModel> rules = new ArrayList<ValidatorModel>(Arrays.asList(
                new ValidatorModel(VALIDATION_TYPE.NOT_EMPTY, "Anna", null),
                new ValidatorModel(VALIDATION_TYPE.MIN_LENGTH, "Anna", 3),
                new ValidatorModel(VALIDATION_TYPE.MAX_LENGTH, "Anna", 4),
                new ValidatorModel(VALIDATION_TYPE.START_WITH_CHAR, "Anna", 'A'),
                new ValidatorModel(VALIDATION_TYPE.NOT_EQUAL, "Anna", "guest")));
        assertTrue(new MIAFieldValidator(rules).isValid());

        // NOT_EQUAL ignores case
        rules.add(new ValidatorModel(VALIDATION_TYPE.NOT_EQUAL, "Anna", "ANNA"));
        // One failing rule among six passing ones makes the whole validator invalid, so the rules
        // are combined with AND.
        assertFalse(new MIAFieldValidator(rules).isValid());

        // A validator holding only the IS_NUMBER rule rejects "12a", where digits are followed by
        // a letter.
        assertFalse(new MIAFieldValidator(new ArrayList<ValidatorModel>(Arrays.asList(
                new ValidatorModel(VALIDATION_TYPE.IS_NUMBER, "12a", null)))).isValid());
    }

    @Test
    public void aFormIsSerializedGroupByGroupThroughThePolicy() {
        // The two "main" entries are separated by a "privacy" entry; the serialized payload still
        // gathers both into one "main" object.
        ArrayList<FormSerializationModel> data = new ArrayList<FormSerializationModel>();
        data.add(model("main", "name", "Anna"));
        data.add(model("privacy", "accept", "1"));
        data.add(model("main", "email", "anna@mail.example"));

        // the calls MIAFormBuilder.getData makes on a policy
        MIABaseFormSerializationPolicy policy = new MIABaseFormSerializationPolicy();
        policy.setData(data);
        policy.setActivityContext(null);
        policy.setActivity(null);
        // The payload is a JSON object keyed by group name, each value an object of field name to
        // value, e.g. {"main":{"name":"Anna","email":...},"privacy":{"accept":"1"}}.
        String payload = policy.getSerializedData();

        // The nested group objects come back as LinkedTreeMap, which is why they are cast below.
        HashMap<String, Object> groups = JSONParser.getInstance().parse(payload, HashMap.class);
        // Three entries fall into two groups.
        assertEquals(2, groups.size());
        LinkedTreeMap main = (LinkedTreeMap) groups.get("main");
        assertEquals("Anna", main.get("name"));
        assertEquals("anna@mail.example", main.get("email"));
        assertEquals("1", ((LinkedTreeMap) groups.get("privacy")).get("accept"));
    }

    // the builder marks each field with the name of the group listing it, the key getData groups by
    @Test
    public void theFormBuilderGivesEachFieldItsGroupsName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fields and groups are given as lists of maps, the shape the builder takes; each group
        // lists its members by field name under "fields".
        ArrayList<LinkedTreeMap> fields = JSONParser.getInstance().parse(
                "[{\"name\":\"email\",\"control_type\":\"text\"},{\"name\":\"accept\",\"control_type\":\"checkbox\"}]", ArrayList.class);
        ArrayList<LinkedTreeMap> groups = JSONParser.getInstance().parse(
                "[{\"name\":\"main\",\"fields\":[\"email\"]},{\"name\":\"privacy\",\"fields\":[\"accept\"]}]", ArrayList.class);
        // The returned view is discarded: the test only checks that the builder writes
        // "group_name" into the same field maps it holds.
        new MIAFormBuilder(activity, null, activity.getLayoutInflater(), fields,
                new ArrayList<LinkedTreeMap>(), groups, new LinkedTreeMap<String, Object>(), "form", "1").getFormView();
        assertEquals("main", fields.get(0).get("group_name"));
        assertEquals("privacy", fields.get(1).get("group_name"));
    }

    // the category picked in the filter dialog is there for the reload it asks its listener for
    @Test
    public void theFilterDialogHandsThePickedCategoryToTheReload() {
        // A FragmentActivity is needed because the filter is shown through a support fragment
        // manager.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MIAFilterDataComponent filter = new MIAFilterDataComponent();
        // target_uid "events" is the targetUid the listener receives.
        filter.setComponent(JSONParser.getInstance().parse("{\"uid\":\"filter\",\"target_uid\":\"events\"}", ComponentWrapper.ComponentModel.class));
        final ArrayList<String> reloads = new ArrayList<String>();
        // The listener is called both to fill the dialog and to reload. A request without params
        // is the filter asking for its own choices and gets two category rows. A request with
        // params carries the picked category and is recorded.
        filter.setOnDataSourceListener((requesterUid, targetUid, requester) -> {
            if (requester.getParams().isEmpty()) {
                ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
                for (String category : Arrays.asList("yoga", "pilates")) {
                    rows.add(new HashMap<String, Object>());
                    rows.get(rows.size() - 1).put("category", category);
                }
                requester.onDataChanged(targetUid, new DataModel(rows), false);
            } else {
                reloads.add(targetUid + ":" + requester.getParams().get(0).getName() + "=" + requester.getParams().get(0).getValue());
            }
        });
        filter.show(host.getSupportFragmentManager(), "filter");
        // Runs the pending show transaction now, so filter.getView() below is not null.
        host.getSupportFragmentManager().executePendingTransactions();

        ((ListView) filter.getView()).performItemClick(null, 1, 1);
        // Position 1 is "pilates". Exactly one reload is recorded, formatted as
        // target:param=value.
        assertEquals(Arrays.asList("events:category=pilates"), reloads);
    }

    // a string descriptor's default stands in only for a row without a value of its own
    @Test
    public void aStringDefaultFillsOnlyTheRowsWithoutAValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, Object> args = new HashMap<String, Object>();
        args.put("default", "Untitled");
        BinderModel binder = new BinderModel();
        binder.setTemplate("celltmplbase");
        // A descriptor of type "string" whose args carry a "default" value.
        binder.setDescriptor(new BinderModel.Descriptor[] { new BinderModel.Descriptor("title", "title", "string", null, args) });
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        rows.add(new HashMap<String, Object>());
        rows.get(0).put("title", "Yoga");
        // The second row has no "title" key at all.
        rows.add(new HashMap<String, Object>());
        MIADataProvider provider = new MIADataProvider(activity, new DataModel(rows), new BinderModel[] { binder }, null, null, new HashMap<String, Object>(), null, false);

        // A hand-built row with a TextView tagged "title"; the assertions show the provider finds
        // its target view by that tag.
        LinearLayout row = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setTag("title");
        row.addView(title);
        provider.bindViewHolder(row, 0);
        assertEquals("Yoga", title.getText().toString());
        // Rebinding the same view to the row without a value replaces "Yoga" with the default
        // rather than leaving the old text.
        provider.bindViewHolder(row, 1);
        assertEquals("Untitled", title.getText().toString());
    }

    /**
     * Builds one serialization entry: its group, field name and value.
     */
    private static FormSerializationModel model(String group, String field, String value) {
        FormSerializationModel model = new FormSerializationModel();
        model.setGroupName(group);
        model.setFieldName(field);
        model.setValue(value);
        return model;
    }
}
