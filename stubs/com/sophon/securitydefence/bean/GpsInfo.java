// Stand-in for the security-defence SDK's GPS record, which cannot be had here: a plain type the app's code names, no members.
package com.sophon.securitydefence.bean;

public class GpsInfo {
}
