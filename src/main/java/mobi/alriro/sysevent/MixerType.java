package mobi.alriro.sysevent;

/** What a mixer (picture-in-picture) shows: a photo or video of the album, a material video, a colour or a texture. */
public enum MixerType {
    ALBUM_VIDEO, ALBUM_PHOTO, MATERIAL_VIDEO, COLOR, TEXTURE
}
