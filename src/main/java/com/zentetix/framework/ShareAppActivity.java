/*
 * Relays share text and subject from the launching intent's "controller_args" JSON into a
 * plain-text ACTION_SEND intent, using string resources for any missing value, then finishes at
 * once so this activity shows no screen of its own.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class ShareAppActivity extends Activity {
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		HashMap<String, String> controller_args = new HashMap<String, String>();
		// Any exception here, from missing extras or failed parsing, is swallowed and the empty
		// map stays, so both lookups below return null and the resource defaults are used.
		try{
			String ctr_app = getIntent().getExtras().getString("controller_args");
			controller_args = (HashMap<String, String>) JSONParser.getInstance().parse(ctr_app, HashMap.class);
		} catch (Exception e) {
		}
		String s = controller_args.get("share_text");
		String s1 = controller_args.get("share_subject");
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(android.content.Intent.ACTION_SEND);
		// Subject, text and title come from the controller arguments, falling back to string resources.
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, s1 != null ? s1 : getApplicationContext().getResources().getString(R.string.casait_app_share_subject));
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, s != null ? s : getApplicationContext().getResources().getString(R.string.casait_app_share_text));
		// The title reuses the subject, so both always carry the same text.
		sendIntent.putExtra(android.content.Intent.EXTRA_TITLE, s1 != null ? s1 : getApplicationContext().getResources().getString(R.string.casait_app_share_subject));
		sendIntent.setType("text/plain");
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(sendIntent);
		finish();
	}

}
