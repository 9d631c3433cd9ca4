/*
 * Event carrying the PuzzleRes to refresh with; the field is public and can be changed after
 * construction.
 */
package mobi.alriro.collagequick.event;

import mobi.alriro.collagequick.resource.PuzzleRes;

public class RefreshMagazineEvent {
    public PuzzleRes puzzleRes;
    public RefreshMagazineEvent(PuzzleRes puzzleRes){
        this.puzzleRes = puzzleRes;
    }
}
