/*
 * Decides for each incoming Event whether its action may run, then runs it later on the main
 * thread. schedule() builds a text key from the region, beacon minor, type, class and args, and
 * asks the shared ActionExecutionPolicy whether that key may run now. Only allowed events are
 * posted to the handler. execute() then picks the execution by the action's class, writes a JSON
 * line for it to the beacon channel and runs it.
 */
package com.zentetix.framework.beacons;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zentetix.framework.ActionExecutionPolicy;
import com.zentetix.framework.beacons.Executions.BaseExecution;
import com.zentetix.framework.beacons.Executions.ExternalUrlExecution;
import com.zentetix.framework.beacons.Executions.LocalNotificationExecution;
import com.zentetix.framework.beacons.Executions.ShowControllerExecution;
import com.zentetix.framework.beacons.actions.Action;
import com.zentetix.framework.logger.Channel;
import com.zentetix.framework.logger.Logger;
import com.zentetix.framework.utils.BeaconUtils;
import com.zentetix.framework.utils.Debug;

import org.json.JSONObject;

import java.util.Map;

/**
 * Runs the events of a Space. An action runs once, or again only as often as the execution policy
 * in its args allows (ActionExecutionPolicy.SCHEDULE_NAME / APP_POLICY_NAME), so ranging the same
 * beacon every second does not repeat it. Executions run on the main thread, and each one is
 * written to the beacon log channel.
 */
@SuppressWarnings("rawtypes")
public class Scheduler
{
    private Context context;
    private ActionExecutionPolicy executionPolicy = new ActionExecutionPolicy();
    /**
     * Bound to the main looper, so executions run on the UI thread no matter which thread calls
     * schedule().
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public Scheduler(Context ctx)
    {
        context = ctx;
    }

    public void schedule(final Event event)
    {
        Action action = event.getAction();
        Map args = action.getActionArgs();
        // Region events have no beacon, so the minor is left empty. Entering region "lobby" gives
        // "lobby  REGION_ENTERING ShowController {…}", while a NEAR ranging of minor 7 gives
        // "lobby 7 NEAR ShowController {…}". The text of the args map is part of the key, so
        // actions that differ only in their args are counted apart.
        String actionKey = event.getRegion().getRegionIdentifier() + " " + (event.getBeacon() != null ? event.getBeacon().getMinor() : "") + " " + action.getActionType() + " " + action.getActionClass() + " " + args;

        // The policy is asked on the calling thread, before posting, so a refused event never
        // reaches the handler.
        if (!executionPolicy.allows(actionKey, (Map) args.get(ActionExecutionPolicy.SCHEDULE_NAME), (Map) args.get(ActionExecutionPolicy.APP_POLICY_NAME)))
        {
            return;
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                execute(event);
            }
        });
    }

    private void execute(Event event)
    {
        Action action = event.getAction();
        Executor executor = new Executor(context, action.getActionArgs());
        BaseExecution execution;

        // Class names match ignoring case. An unknown class is logged and dropped before anything
        // goes to the beacon channel.
        if ("ShowController".equalsIgnoreCase(action.getActionClass()))
        {
            execution = new ShowControllerExecution(executor);
        }
        else if ("LocalNotification".equalsIgnoreCase(action.getActionClass()))
        {
            execution = new LocalNotificationExecution(executor);
        }
        else if ("ExternalUrl".equalsIgnoreCase(action.getActionClass()))
        {
            execution = new ExternalUrlExecution(executor);
        }
        else
        {
            Debug.log("BCN unknown action class : " + action.getActionClass());
            return;
        }

        BeaconUtils.printActionExecution(event);
        Logger.onChannel(Channel.BEACON, logLine(event));
        execution.execute();
    }

    private static String logLine(Event event)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Whole seconds: integer division drops the remainder, so 1999 ms gives 1.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000L);
            jsonObject.put("action_type", event.getAction().getActionType().toString());
            jsonObject.put("action_class", event.getAction().getActionClass());
            jsonObject.put("region_identifier", event.getRegion().getRegionIdentifier());
            jsonObject.put("uuid", event.getRegion().getProximityUUID());
            jsonObject.put("major", event.getRegion().getMajor());
            if (event.getBeacon() != null)
            {
                jsonObject.put("minor", event.getBeacon().getMinor());
            }
            if (event.getScanData() != null)
            {
                jsonObject.put("rssi", event.getScanData().getRssi());
                jsonObject.put("accuracy", event.getScanData().getAccuracy());
            }
        }
        catch (Exception e)
        {
            // JSONObject.put throws for a NaN or infinite accuracy. The fields put before it stay,
            // and that partial object is still returned and logged.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
