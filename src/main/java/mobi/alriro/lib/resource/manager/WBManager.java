package mobi.alriro.lib.resource.manager;

import mobi.alriro.lib.resource.WBRes;

/**
 * A list of resources shown in a bar or grid: by position, by name, and a test for names it owns.
 */
public interface WBManager {

    int getCount();

    WBRes getRes(int index);

    WBRes getRes(String name);

    boolean isRes(String name);
}
