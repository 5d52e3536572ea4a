// Stand-in for the game engine's PlatformContext: the handle the game passes back with each event.
package com.calrelin.android.engine;

public class PlatformContext {
}
