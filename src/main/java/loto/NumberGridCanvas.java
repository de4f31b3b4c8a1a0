/*
 * Shows a grid of 5 columns by 10 rows where the user toggles up to six numbers. The cells are
 * numbered down each column, and the bottom-right cell has no number. Arrow keys move the
 * selection with wraparound, and FIRE toggles the selected number in or out of picked. The Save
 * command is only offered while every pick slot is filled. A touch is mapped to a cell and then
 * sent through the same FIRE path, and both commands reset the grid and return to the parent's bet
 * list.
 */
package loto;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class NumberGridCanvas extends Canvas implements CommandListener {
	/**
	 * Grid shape is shared by all instances; cellNumber and paint's decoding of picked values both
	 * depend on rows.
	 */
	private static int columns, rows, picks;
	private MainForm parent;
	private int width, height;
	private int selectedColumn, selectedRow;
	private int cellSize;
	private int gridLeft, gridTop, gridRight, gridBottom;
	/**
	 * Pick slots filled in selection order; -1 marks an empty slot.
	 */
	private int[] picked;
	private Command backCommand;
	private Command saveCommand;
	
	static {
		columns = 5;
		rows = 10;
		picks = 6;
	}
	
	public NumberGridCanvas(MainForm pParent) {
		width = height = 0;
		selectedColumn = selectedRow = 0;
		cellSize = 20;
		gridLeft = gridTop = gridRight = gridBottom = 0;
		picked = new int[picks];
		backCommand = new Command("Volver", Command.BACK, 1);
		saveCommand = new Command("Guardar", Command.SCREEN, 2);
		setup(pParent);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) resetSelection();
		if (c == saveCommand) {
			// Save is only present when no slot holds -1, so the first Bet.quantity entries are
			// copied into a new array for the stored Bet.
			int[] newNumbers = new int[Bet.quantity];
			for (int i = 0; i < Bet.quantity; i++)
				newNumbers[i] = picked[i];
			DrawData.bets.addElement(new Bet(newNumbers));
			resetSelection();
		}
	}
	
	private void resetSelection() {
		selectedColumn = 0;
		selectedRow = 0;
		for (int i = 0; i < picks; i++)
			picked[i] = -1;
		// Save comes back only after a fresh set of picks fills every slot again.
		removeCommand(saveCommand);
		parent.showBets();
	}
	
	private static int cellNumber(int pColumn, int pRow) {
		// Column-major numbering: column 2, row 3 gives 10*2+3+1 = 24; the skipped bottom-right
		// cell would be 50.
		return (rows * pColumn) + pRow + 1;
	}
	
	private void setup(MainForm pParent) {
		parent = pParent;
		width = getWidth();
		height = getHeight();
		// Centers the grid, e.g. width 176 with 5*20 = 100 gives gridLeft 38 and gridRight 138.
		gridLeft = (width - (columns * cellSize)) / 2;
		gridTop = (height - (rows * cellSize)) / 2;
		gridRight = gridLeft + (columns * cellSize);
		gridBottom = gridTop + (rows * cellSize);
		for (int i = 0; i < picks; i++)
			picked[i] = -1;
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	public final void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
			case UP: {
				// UP steps back one number: from the top of a column it goes to the bottom of the
				// previous column, and from cell 1 it wraps to the bottom-right cell.
				if (selectedRow > 0) selectedRow--;
				else if (selectedColumn > 0) {
					selectedColumn--;
					selectedRow = rows - 1;
				}
				else {
					selectedColumn = columns - 1;
					selectedRow = rows - 1;
				}
				break;
			}
			case LEFT: {
				// LEFT moves along the row, wraps to the last column of the row above, and from
				// the top-left cell goes to the bottom-right.
				if (selectedColumn > 0) selectedColumn--;
				else if (selectedRow > 0) {
					selectedColumn = columns - 1;
					selectedRow--;
				}
				else {
					selectedColumn = columns - 1;
					selectedRow = rows - 1;
				}
				break;
			}
			case RIGHT: {
				if (selectedColumn < columns - 1) selectedColumn++;
				else if (selectedRow != rows - 1) {
					selectedColumn = 0;
					selectedRow++;
				}
				else {
					selectedColumn = 0;
					selectedRow = 0;
				}
				break;
			}
			case DOWN: {
				if (selectedRow < rows - 1) selectedRow++;
				else if (selectedColumn < columns - 1) {
					selectedColumn++;
					selectedRow = 0;
				}
				else {
					selectedColumn = 0;
					selectedRow = 0;
				}
				break;
			}
			//Toggle the selected number
			case FIRE: {
				//If not selected the last cell (it has no number)
				if (selectedColumn != columns - 1 || selectedRow != rows - 1) {
					int i;
					int selection = cellNumber(selectedColumn, selectedRow);
					//Search for selection
					int search = -1;
					for (i = 0; i < picks; i++)
						if (picked[i] == selection) {
							search = i;
							break;
						}
					//If not in the array
					if (search == -1) {
						// New numbers take the first free slot; when all slots are taken the press
						// changes nothing.
						for (i = 0; i < picks; i++)
							if (picked[i] == -1) {
								picked[i] = selection;
								break;
							}
					}
					//If in the array
					else picked[search] = -1;
					//Check picks full
					boolean full = true;
					// Save is added or removed after each toggle so that its presence tracks
					// whether every slot is filled.
					for (i = 0; i < picks; i++)
						if (picked[i] == -1) {
							full = false;
							break;
						}
					if (full) addCommand(saveCommand);
					else removeCommand(saveCommand);
				}
				break;
			}
		}
		refresh();
	}
	
	public final void keyReleased(int pKeyCode) {}
	
	public final void pointerPressed(int pX, int pY) {
		boolean sx, sy;
		sx = sy = false;
		// Comparisons are strict, so a tap exactly on a grid line matches no cell on that axis,
		// and the selection is left unchanged there.
		if (pX >= gridLeft && pX <= gridRight)
			for (int c = 0; c <= columns; c++)
				if (pX > gridLeft + (c * cellSize) && pX < gridLeft + ((c + 1) * cellSize)) {
					selectedColumn = c;
					sx = true;
					break;
				}
		if (pY >= gridTop && pY <= gridBottom)
			for (int r = 0; r <= rows; r++)
				if (pY > gridTop + (r * cellSize) && pY < gridTop + ((r + 1) * cellSize)) {
					selectedRow = r;
					sy = true;
					break;
				}
		// Only a tap inside a cell on both axes toggles, reusing keyPressed so it also repaints.
		if (sx && sy) keyPressed(getKeyCode(FIRE));
	}
	
	public final void pointerReleased(int pX, int pY) {}
	
	public final void paint(Graphics g) {
		int i, c, r;
		//Paint the black background
		g.setColor(Util.black[0], Util.black[1], Util.black[2]);
		g.fillRect(0, 0, width, height);
		g.setColor(Util.white[0], Util.white[1], Util.white[2]);
		//Paint the background of the picked cells
		g.setColor(Util.red[0], Util.red[1], Util.red[2]);
		for (i = 0; i < picks; i++)
			if (picked[i] != -1) {
				int col = 0;
				int row = 0;
				// Recovers the cell from a number n: column (n-1)/rows and row (n-1)%rows, so 24
				// maps to column 2, row 3.
				if (picked[i] <= rows) row = picked[i] - 1;
				else if (picked[i] > rows && picked[i] <= 2 * rows) {
					col = 1;
					row = picked[i] - rows - 1;
				}
				else if (picked[i] > 2 * rows && picked[i] <= 3 * rows) {
					col = 2;
					row = picked[i] - (2 * rows) - 1;
				}
				else if (picked[i] > 3 * rows && picked[i] <= 4 * rows) {
					col = 3;
					row = picked[i] - (3 * rows) - 1;
				}
				else if (picked[i] > 4 * rows && picked[i] <= 5 * rows) {
					col = 4;
					row = picked[i] - (4 * rows) - 1;
				}
				g.fillRect(gridLeft + (col * cellSize), gridTop + (row * cellSize), cellSize, cellSize);
			}
		//Paint the grid
		g.setColor(Util.white[0], Util.white[1], Util.white[2]);
		for (c = 0; c < columns; c++)
			for (r = 0; r < rows; r++) {
				//Paint the border
				g.drawRect(gridLeft + (c * cellSize), gridTop + (r * cellSize), cellSize, cellSize);
				//Paint the text
				//¿Last cell?
				if (c == columns - 1 && r == rows - 1)
					g.fillRect(gridLeft + (c * cellSize), gridTop + (r * cellSize), cellSize, cellSize);
				else
					g.drawString(cellNumber(c, r) + "", gridLeft + (c * cellSize) + (cellSize / 2), gridTop + (r * cellSize) + (cellSize), Graphics.BOTTOM | Graphics.HCENTER);
			}
		//Paint the selector
		g.setColor(Util.darkRed[0], Util.darkRed[1], Util.darkRed[2]);
		// The selector is drawn last so that its dark-red border and number sit on top of the grid
		// and highlight.
		g.drawRect(gridLeft + (selectedColumn * cellSize), gridTop + (selectedRow * cellSize), cellSize, cellSize);
		//The last cell
		if (selectedColumn == columns - 1 && selectedRow == rows - 1)
			g.fillRect(gridLeft + (selectedColumn * cellSize), gridTop + (selectedRow * cellSize), cellSize, cellSize);
		else
			g.drawString(cellNumber(selectedColumn, selectedRow) + "", gridLeft + (selectedColumn * cellSize) + (cellSize / 2), gridTop + (selectedRow * cellSize) + (cellSize), Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public final void refresh() {
		repaint(0, 0, width, height);
		// Blocks until the queued paint has run, so the screen reflects the new state before input
		// handling returns.
		serviceRepaints();
	}
}
