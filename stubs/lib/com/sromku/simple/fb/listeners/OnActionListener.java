// Stand-in for OnActionListener of simple-fb (com.sromku.simple.fb.listeners), not the library:
// written from this app's calls.
package com.sromku.simple.fb.listeners;

/**
 * Outcome of a request: onThinking while it runs, then onComplete, onFail or onException.
 */
public class OnActionListener<T> {

    public void onComplete(T response) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }

    public void onThinking() {
    }
}
