// Stand-in for the VR device SDK's GvrAudioEngine (not served here): only named by the code.
package com.google.vr.sdk.audio;

public class GvrAudioEngine {
}
