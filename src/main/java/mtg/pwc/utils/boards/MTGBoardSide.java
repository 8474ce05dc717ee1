/*
 * Board variant that strips commander status from any card added to it, then adds copies through
 * the inherited board logic; by default it groups cards with an ASideBoardGrouping.
 */
package mtg.pwc.utils.boards;

import mtg.pwc.utils.IMTGCard;
import mtg.pwc.utils.boards.group.ASideBoardGrouping;
import mtg.pwc.utils.boards.group.IBoardGrouping;

public class MTGBoardSide extends AMTGBoard implements IMTGBoardSide {
	
	public MTGBoardSide() {
		mBoardGrouper = new ASideBoardGrouping();
	}
	
	public MTGBoardSide(IBoardGrouping grouper) {
		super(grouper);
	}
	
	public MTGBoardSide(int maxAllowedSize) {
		super(maxAllowedSize);
	}
	
	public MTGBoardSide(IBoardGrouping grouper, int maxAllowedSize) {
		super(grouper, maxAllowedSize);
	}
	
	@Override
	public int addCardCopies(IMTGCard cardToAdd, int copiesToAdd) {
		// The owner's commander id and the card's own flag are both cleared before delegating, so
		// the card arrives as a non-commander.
		if (cardToAdd.isCommander()) {
			getOwner().setCommanderId(null);
			cardToAdd.setCommander(false);
		}
		return super.addCardCopies(cardToAdd, copiesToAdd);
	}
}
