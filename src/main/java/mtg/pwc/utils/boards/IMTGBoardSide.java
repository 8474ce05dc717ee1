package mtg.pwc.utils.boards;

/**
 * Marks a side board.
 */
public interface IMTGBoardSide extends IMTGBoard {
}
