package mobi.alriro.systextlib.src;

import java.io.File;

import mobi.alriro.lib.resource.WBRes;

/**
 * One group of text textures: a zip of images on the material file host, unpacked into its own
 * folder under TextTextureManager's texture folder.
 */
public class TextureGroupRes extends WBRes {
    private String zipUrl;

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public File getLocalFolder() {
        return new File(TextTextureManager.getTextureFolder(), getName());
    }
}
