package mobi.alriro.collagequick.bean;

import java.util.List;

import mobi.alriro.collagequick.resource.PuzzleRes;

/**
 * One group of the magazine template list: its name and its templates.
 */
public class AllMagazineEntity {

    private final String name;
    private final List<PuzzleRes> list;

    public AllMagazineEntity(String name, List<PuzzleRes> list) {
        this.name = name;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public List<PuzzleRes> getList() {
        return list;
    }
}
