package android.app.wallpaper;

/** Stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names; SDK 35 has none. */
public final class WallpaperDescription {
}
