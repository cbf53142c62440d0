package com.zentetix.framework.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Debug utilities that initially handled the printing of traces and logs
 *
 */
public class Debug {



    public enum DebugLevel {

        ASSERT,
        DEBUG,
        ERROR,
        INFO,
        VERBOSE,
        WARN,
        WTF
    }




    public enum TraceLevel {

        NONE,
        LOW,
        MEDIUM,
        HIGH,
        DEEP
    }




    static class TraceObject {

        public final String traceClass;
        public final String traceMethod;
        public final int traceLine;
        public final int traceLevel;




        public TraceObject(String traceClass, String traceMethod, int traceLine, int traceLevel) {
            this.traceClass = traceClass;
            this.traceMethod = traceMethod;
            this.traceLine = traceLine;
            this.traceLevel = traceLevel;
        }

    }




    private static final String EMPTY = "";
    private static final String TAB = "\t";

    public static final String DEBUG_TAG = "framework";

    public static TraceLevel TRACE_LEVEL = TraceLevel.NONE;




    /**
     * Print a simple log with the {@link DEBUG_TAG} and {@link DebugLevel#DEBUG}
     */
    public static void log(String logMessage) {
        if (ApplicationUtils.isReleaseMode()) return;
        if (logMessage == null || logMessage.length() == 0) return;
        printLog(buildLog(logMessage, 0), DebugLevel.DEBUG);
    }


    /**
     * Print a log depending on the {@link DebugLevel} used
     */
    public static void log(String logMessage, DebugLevel debugLevel) {
        if (ApplicationUtils.isReleaseMode()) return;
        if (logMessage == null || logMessage.length() == 0) return;
        printLog(buildLog(logMessage, 0), debugLevel);
    }


    /**
     * Depending on the {@link DebugLevel} provided this method will log a {@code String}
     * with setted up in the specific way with the correct {@code Android Log} method for that
     * level amd with the {@link DEBUG_TAG}
     *
     * @param logMessage the message to log
     * @param debugLevel the level to use
     */
    private static void printLog(String logMessage, DebugLevel debugLevel) {
        switch (debugLevel) {
            case ASSERT:
                Log.println(Log.ASSERT, DEBUG_TAG, logMessage);
                break;
            case DEBUG:
                Log.d(DEBUG_TAG, logMessage);
                break;
            case ERROR:
                Log.e(DEBUG_TAG, logMessage);
                break;
            case INFO:
                Log.i(DEBUG_TAG, logMessage);
                break;
            case VERBOSE:
                Log.v(DEBUG_TAG, logMessage);
                break;
            case WARN:
                Log.w(DEBUG_TAG, logMessage);
                break;
            case WTF:
                Log.wtf(DEBUG_TAG, logMessage);
                break;
        }
    }


    /**
     * Transform an array of {@link StackTraceElement} in a pretty format
     *
     * @param stackTraceElements the list of elements to process into objects
     * @return a list of {@link TraceObject}s with classes, methods and lines
     */
    private static ArrayList<TraceObject> buildObjects(StackTraceElement[] stackTraceElements) {
        ArrayList<TraceObject> traceObjects;
        if (stackTraceElements == null || stackTraceElements.length == 0) {
            traceObjects = new ArrayList<>();
        } else {
            traceObjects = new ArrayList<>();
            for (StackTraceElement se : stackTraceElements) {
                if (traceObjects.size() >= TRACE_LEVEL.ordinal()) break;
                if (se.getClassName().equalsIgnoreCase("com.zentetix.framework.utils.Debug")) continue;
                if (!se.getClassName().startsWith("com.zentetix.framework")) continue;
                traceObjects.add(new TraceObject(
                        se.getClassName(),
                        se.getMethodName(),
                        se.getLineNumber(),
                        Math.max(0, TRACE_LEVEL.ordinal() - traceObjects.size() - 1)));
            }
            Collections.reverse(traceObjects);
        }
        return traceObjects;
    }


    /**
     * Transform a {@link TraceObject} into a trace
     *
     * @param traceObject the object to transform
     * @return the trace with a set indentation
     */
    private static String buildTrace(TraceObject traceObject) {
        return EMPTY;
    }


    /**
     * Transform a simple log message with a prepended indentation
     *
     * @param logMessage the log message to use
     * @param indentation the indentation
     * @return the formatted string with its indentation
     */
    private static String buildLog(String logMessage, int indentation) {
        String log;
        try {
            log = buildTab(TAB, indentation) + logMessage;
        } catch (Exception e) {
            log = e.getClass().getSimpleName();
        }
        return log;
    }


    /**
     * Build a tab with a given indentation
     *
     * @param tabCharacter the tab character used
     * @param indentation the indentation to use
     * @return a tab with a specific indentation
     */
    private static String buildTab(String tabCharacter, int indentation) {
        return EMPTY;
    }

}
