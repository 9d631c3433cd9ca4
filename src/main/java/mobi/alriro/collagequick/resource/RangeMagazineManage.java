/*
 * Builds a filtered copy of the singleton magazine manager's template list, keeping templates
 * whose image count equals imageCount.
 */
package mobi.alriro.collagequick.resource;

import mobi.alriro.ffplayerlib.player.AppContext;

import java.util.Iterator;

/**
 * 根据限定图片数量的杂志管理类
 */
public class RangeMagazineManage extends MagazinePuzzleManage {

	public RangeMagazineManage(int imageCount) {
		// The assignment inside the argument also sets the inherited context field.
		MagazinePuzzleManage mppm = MagazinePuzzleManage.getSingletManager(context = AppContext.context);
		puzzles.addAll(mppm.puzzles);
		Iterator<PuzzleRes> it = puzzles.iterator();
		PuzzleRes puzzle;
		while (it.hasNext()) {
			puzzle = it.next();
			// Null entries are kept, not removed.
			if(puzzle!=null){
				if (puzzle.getImageNumber() != imageCount) {
					it.remove();
				}
			}
		}
	}

}
