package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A project background: an image resource whose full image (getLocalImageBitmap) fills the area
 * behind the media.
 */
public class BackgroundRes extends WBImageRes {
}
