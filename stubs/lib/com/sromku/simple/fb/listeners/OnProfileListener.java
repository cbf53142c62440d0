// Stand-in for OnProfileListener of simple-fb (com.sromku.simple.fb.listeners), not the library:
// written from this app's calls.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener extends OnActionListener<Profile> {
}
