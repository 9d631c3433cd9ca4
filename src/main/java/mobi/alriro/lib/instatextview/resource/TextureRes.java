package mobi.alriro.lib.instatextview.resource;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A texture image (for text fill or a border) with its icon: both are asset paths or files, as
 * their location types say.
 */
public class TextureRes extends WBImageRes {
}
