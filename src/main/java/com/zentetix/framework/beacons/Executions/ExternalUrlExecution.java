/*
 * Opens the executor's target URL in the in-app web view activity, starting it from whichever
 * activity is currently visible. Nothing happens when no activity is visible, when the visible one
 * was started with the isChild flag, or when it is one of the login, registration, Facebook
 * registration or password recovery screens.
 */
package com.zentetix.framework.beacons.Executions;

import android.content.Intent;

import com.zentetix.framework.FacebookRegistrationActivity;
import com.zentetix.framework.LoginViewActivity;
import com.zentetix.framework.LoginViewActivityNew;
import com.zentetix.framework.ZenteTixWebViewActivity;
import com.zentetix.framework.PasswordRecoverActivity;
import com.zentetix.framework.RegistrationViewActivity;
import com.zentetix.framework.RegistrationViewActivityNew;
import com.zentetix.framework.UIService;
import com.zentetix.framework.Utils;
import com.zentetix.framework.beacons.Executor;

public class ExternalUrlExecution extends BaseExecution{
    public ExternalUrlExecution(Executor executor) {
        super(executor);
    }

    public void execute(){
        // getVisibleActivity is called again for each check. The null test comes first, so the
        // short-circuiting && keeps getIntent and the instanceof tests from running on a null
        // activity.
        if(UIService.getVisibleActivity() != null &&
                !Utils.hasBundleValue(UIService.getVisibleActivity().getIntent(), "isChild") &&
                !(UIService.getVisibleActivity() instanceof LoginViewActivity) &&
                !(UIService.getVisibleActivity() instanceof LoginViewActivityNew) &&
                !(UIService.getVisibleActivity() instanceof RegistrationViewActivity) &&
                !(UIService.getVisibleActivity() instanceof RegistrationViewActivityNew) &&
                !(UIService.getVisibleActivity() instanceof FacebookRegistrationActivity) &&
                !(UIService.getVisibleActivity() instanceof PasswordRecoverActivity))
        {
            Intent in = new Intent(UIService.getVisibleActivity(), ZenteTixWebViewActivity.class);
            // This is the same key the guard above checks. While this web view is the visible
            // activity, a later run does not stack another web view on top of it.
            Utils.copyBundleValue("isChild", true, in);
            // The raw target URL goes through Utils.urlBuilder before it is handed to the web
            // view.
            Utils.copyBundleValue("url", Utils.urlBuilder(executor.getTarget_url()), in);
            UIService.getVisibleActivity().startActivity(in);
        }
    }
}
