package com.fentalix.giphy.mementos;

/**
 * Where a GIPHY sticker list comes from; GIPHY lists the GIFs saved from GIPHY on the device.
 */
public enum GiphyType {
    GIPHY
}
