// Stand-in for the face SDK's protocol content, which cannot be had here: a plain type the app's code names, no members.
package com.dtf.face.config;

public class ProtocolContent {
}
