/*
 * Static entry point that keeps one Context and routes log strings to a channel; without a prior
 * initialize call, channels receive a null context.
 */
package com.zentetix.framework.logger;

import android.content.Context;

import com.zentetix.framework.logger.channels.BeaconChannel;

public class Logger {

    private static Context loggerContext;

    public static void initialize(Context ctx) {
        loggerContext = ctx;
    }

    public static void onChannel(Channel channel, String data) {
        if (channel == Channel.BEACON) {
            BeaconChannel.getInstance().log(loggerContext, data);
        }
    }

}
