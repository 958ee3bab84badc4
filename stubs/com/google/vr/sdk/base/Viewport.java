// Stand-in for the VR device SDK's Viewport (not served here): the code reads nothing of it.
package com.google.vr.sdk.base;

public class Viewport {
}
