// Stand-in for the script engine's view property, which cannot be had here: a plain type the app's code names, no members.
package com.autonavi.minimap.ajx3.widget.property;

public class BaseProperty {
}
