/*
 * Activity whose behavior comes entirely from ComponentContainer; onCreate only delegates.
 */
package com.zentetix.framework;

import android.os.Bundle;

public class LoyaltyAwardRedeemableActivity extends ComponentContainer{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
