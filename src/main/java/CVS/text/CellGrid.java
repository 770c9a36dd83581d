package CVS.text;

import CVS.contract.Contract;

/**
 * Acts as the source of cell data based on its row and column position.
 *
 */
public interface CellGrid {
  /**
   * The character to show for the given cell.
   */
  public char getChar(int row, int col);

  /**
   * Determines if the given cell is occupied.
   */
  public boolean isOccupied(int row, int col);

  /**
   * Gets the instrument at the given cell.
   */
  public Contract getCell(int row, int col);
}
