/*
 * Concrete board adding nothing of its own; each constructor hands its arguments straight to
 * AMTGBoard.
 */
package mtg.pwc.utils.boards;

import mtg.pwc.utils.boards.group.IBoardGrouping;

public class MTGBoard extends AMTGBoard {
	public MTGBoard(IBoardGrouping boardTracker) {
		super(boardTracker);
	}

	public MTGBoard(int maxBoardSize) {
		super(maxBoardSize);
	}

	public MTGBoard(IBoardGrouping boardTracker, int maxBoardSize) {
		super(boardTracker, maxBoardSize);
	}
}
