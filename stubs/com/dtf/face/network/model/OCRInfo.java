// Stand-in for the face SDK's OCR result, which cannot be had here: a plain type the app's code names, no members.
package com.dtf.face.network.model;

public class OCRInfo {
}
