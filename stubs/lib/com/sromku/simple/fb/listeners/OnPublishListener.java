// Stand-in for OnPublishListener of simple-fb (com.sromku.simple.fb.listeners), not the library:
// written from this app's calls.
package com.sromku.simple.fb.listeners;

/** onComplete gets the post id. */
public class OnPublishListener extends OnActionListener<String> {
}
