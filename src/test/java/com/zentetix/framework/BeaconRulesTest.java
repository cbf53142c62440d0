/*
 * Checks that proximity and NFC tag actions open the right pages the right number of times. Before
 * each test UIService is bound and a plain activity is registered with it. opened() drains and
 * sorts the pages that activity started, so each assertion sees only the pages opened since the
 * last call. The beacon test feeds region and ranging events straight into the beacon library's
 * notifiers, and the tag tests deliver NDEF intents whose text record holds a JSON action.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
public class BeaconRulesTest {

    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private Activity screen;

    @Before
    public void showScreen() {
        Robolectric.buildService(UIService.class).get().onBind(null);
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Actions run through UIService start their pages from this activity, which is why
        // opened() reads its started intents.
        UIService.registerActivity(screen);
    }

    /** The pages the screen opened: the extra urlExtra of each intent, or its data when null. */
    private List<String> opened(String urlExtra) {
        List<String> urls = new ArrayList<String>();
        // Reading removes each intent from the shadow's queue, so the next call starts empty.
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; )
            urls.add(urlExtra != null ? intent.getStringExtra(urlExtra) : intent.getDataString());
        // Sorted so the assertions do not depend on the order in which the actions ran.
        Collections.sort(urls);
        return urls;
    }

    private static HashMap[] settings(String json) {
        // Lets the JSON be written with single quotes inside a Java string; the result is an array
        // of untyped maps, the form IPConstants.ibeacons_settings is given.
        return new Gson().fromJson(json.replace('\'', '"'), HashMap[].class);
    }

    /** A configured region's entering action and each ranged beacon's action for its band run once each. */
    @Test
    public void enteredRegionAndRangedBeaconRunTheirActionsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // Bluetooth LE is reported present before the beacon manager is started from the settings
        // below.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // One region, entrance, with major 100: entering it opens the welcome page; beacon 1 has
        // IMMEDIATE and FAR actions, beacon 2 a NEAR action.
        IPConstants.ibeacons_settings = settings("[{'identifier':'entrance','uuid':'" + UUID + "','major':100,"
                + "'actions':[{'class':'ExternalUrl','type':'REGION_ENTERING','args':{'target_url':'http://apphost.example/welcome'}}],"
                + "'beacons':[{'minor':1,'major':100,'actions':["
                + "{'class':'ExternalUrl','type':'IMMEDIATE','args':{'target_url':'http://apphost.example/offers'}},"
                + "{'class':'ExternalUrl','type':'FAR','args':{'target_url':'http://apphost.example/far'}}]},"
                + "{'minor':2,'major':100,'actions':[{'class':'ExternalUrl','type':'NEAR','args':{'target_url':'http://apphost.example/near'}}]}]}]");
        MainApplication.startBeaconManager();

        // The device is fed through the library's own notifiers, as its scanner would.
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        // The null third identifier leaves the minor open, so the region covers both beacons.
        Region region = new Region("entrance", Identifier.parse(UUID), Identifier.fromInt(100), null);
        // Beacon 1 is received at -40 dBm against a -59 dBm reference power, stronger than at one
        // metre, so of its two actions only the IMMEDIATE one is expected.
        Beacon close = new Beacon.Builder().setId1(UUID).setId2("100").setId3("1").setTxPower(-59).setRssi(-40).build();
        // the second beacon at arm's length, about 0.7 m: its NEAR action
        Beacon armsLength = new Beacon.Builder().setId1(UUID).setId2("100").setId3("2").setTxPower(-59).setRssi(-57).build();
        // Three identical scans repeat both entering and ranging, yet each page must open once:
        // repeated events for the same region and band must not run an action again.
        for (int scan = 0; scan < 3; scan++) {
            for (MonitorNotifier notifier : beaconManager.getMonitoringNotifiers())
                notifier.didEnterRegion(region);
            for (RangeNotifier notifier : beaconManager.getRangingNotifiers())
                notifier.didRangeBeaconsInRegion(Arrays.asList(close, armsLength), region);
        }
        // Lets queued main-thread work run before the opened pages are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("http://apphost.example/near", "http://apphost.example/offers", "http://apphost.example/welcome"),
                opened("url"));
    }

    /** A tag action runs on every tap (its schedule repeats after 0 s), and never for another app. */
    @Test
    public void tagActionRunsOnEveryTapForThisAppOnly() throws Exception {
        ActivityController<NFCBaseActivity> tagReader = Robolectric.buildActivity(NFCBaseActivity.class).setup();
        String action = "{'class':'externalurl','args':{'target_url':'http://apphost.example/tag'}}".replace('\'', '"');
        Intent tap = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] { new NdefMessage(NdefRecord.createTextRecord("en", action)) });

        // Both deliveries go through the running tag reader's onNewIntent, and each must open the
        // page.
        tagReader.newIntent(tap);
        tagReader.newIntent(tap);

        // Tag actions here open pages by data URI, so opened() is given no extra name.
        assertEquals(Arrays.asList("http://apphost.example/tag", "http://apphost.example/tag"), opened(null));

        HashMap<String, Object> otherApp = new Gson().fromJson(action.replace("/tag", "/other"), HashMap.class);
        // The app policy names another app id, so executeAction must open nothing.
        otherApp.put(ActionExecutionPolicy.APP_POLICY_NAME, Collections.singletonMap("app_rule", Collections.singletonMap("app_id", "another-app")));
        ActionDataManager.executeAction(screen, otherApp);
        assertEquals(Collections.emptyList(), opened(null));
    }

    /** A tag holding plain text, tapped on the tab bar screen, is passed over: the next tag's page opens, once. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.TabHostAsIs.class, StartApp.TabSpecAsIs.class,
            StartApp.TabActivityAsIs.class, StartApp.NoSdkSandbox.class})
    public void plainTextTagOnTheTabBarIsPassedOverAndTheNextTagRuns() throws Exception {
        StartApp.prepare("tabbar");
        StartApp.launch();
        ActivityController<AppTabBarActivity> tabs = Robolectric.buildActivity(AppTabBarActivity.class,
                StartApp.next(AppTabBarActivity.class)).setup();
        String action = "{'class':'externalurl','args':{'target_url':'http://apphost.example/tag'}}".replace('\'', '"');

        // Text that is not a JSON action comes first; only the second tag's page opens, and just
        // once.
        for (String text : new String[] { "hello", action })
            tabs.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                    new NdefMessage[] { new NdefMessage(NdefRecord.createTextRecord("en", text)) }));

        assertEquals(Arrays.asList("http://apphost.example/tag"), opened(null));
    }
}
