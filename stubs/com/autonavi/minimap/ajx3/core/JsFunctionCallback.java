// Stand-in for the script engine's function handle, which cannot be had here: a plain type the app's code names, no members.
package com.autonavi.minimap.ajx3.core;

public interface JsFunctionCallback {
}
