package com.ixvovo.slowrenju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	@Before
	public void loadEngine() {
		Play.reset(); // RenjuView loads the library
	}

	/** The engine's board, index x * 15 + y, from rows of text: row y, column x, X black, O white. */
	static int[] board(String... rows) {
		// Missing or short rows leave 0; indexOf - 1 maps O to -1, '.' to 0, X to 1 and any other
		// character to -2.
		int[] b = new int[225];
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				b[x * 15 + y] = "O.X".indexOf(rows[y].charAt(x)) - 1;
		return b;
	}

	/** testWin for the stone just placed at (x, y). */
	static int win(int foul, int x, int y, String... rows) {
		// The board is indexed x * 15 + y, but testWin's last move is y * 15 + x.
		return GlobalValue.testWin(board(rows), foul, y * 15 + x);
	}

	@Test
	public void gomokuOutcomes() {
		// Column 0 is the first character, so ".XXXX" puts black at x 1 to 4 in row 1.
		assertEquals(0, win(0, 4, 1, "", ".XXXX"));
		assertEquals(1, win(0, 5, 1, "", ".XXXXX"));
		assertEquals(-1, win(0, 5, 1, "", ".OOOOO"));
		assertEquals(1, win(0, 6, 1, "", ".XXXXXX"));
		// x / 2 switches colour every two columns and y every row, so no line of any direction
		// holds more than two alike.
		int[] full = new int[225];
		for (int x = 0; x < 15; x++)
			for (int y = 0; y < 15; y++)
				full[x * 15 + y] = (x / 2 + y) % 2 == 0 ? 1 : -1;
		// 112 is the centre, (7, 7).
		assertEquals(2, GlobalValue.testWin(full, 0, 112));
		assertEquals(2, GlobalValue.testWin(full, 1, 112));
	}

	@Test
	public void renjuFoulsLoseForBlack() {
		assertEquals(1, win(1, 5, 1, "", ".XXXXX"));
		// Under renju black's six is an overline and loses; white's six still wins for white.
		assertEquals(-1, win(1, 6, 1, "", ".XXXXXX"));
		assertEquals(-1, win(1, 6, 1, "", ".OOOOOO"));
		// The stone at (5, 5) makes a four in column 5 and another in row 5.
		assertEquals(-1, win(1, 5, 5, "", "", ".....X", ".....X", ".....X", "..XXXX"));
		// Black at x 1, 3, 4, 5, 7: the stone at 4 makes two fours in one row.
		assertEquals(-1, win(1, 4, 1, "", ".X.XXX.X"));
		// Threes in column 5 and row 5 through (5, 5).
		assertEquals(-1, win(1, 5, 5, "", "", "", ".....X", ".....X", "...XXX"));
		// a four and a three is no foul, nor is a three with one end closed
		assertEquals(0, win(1, 5, 5, "", "", ".....X", ".....X", ".....X", "...XXX"));
		assertEquals(0, win(1, 5, 5, "", "", "", ".....X", ".....X", "..OXXX"));
		// a five wins even where the stone also makes a double three
		assertEquals(1, win(1, 5, 5, "", "", "", "...X.X", "....XX", ".XXXXX"));
	}

	@Test
	public void getPosTakesItsFiveAndBlocksTheOpponents() {
		// getPos answers y * 15 + x; black's row-7 four is closed by O at x 2, so only x 7 makes
		// five.
		assertEquals(7 * 15 + 7, GlobalValue.getPos(board("O.O.O", "", "", "", "", "", "", "..OXXXX"), 1, 0));
		assertEquals(9 * 15 + 6, GlobalValue.getPos(board("X.X.X", "", "", "", "", "", "", "", "", ".XOOOO"), 1, 0));
		// under renju black may not block on a double three
		int[] b = board("..............O", "", "", ".....X", ".....X", "...XX", "......O", ".......O", "........O", ".........O", "..........X");
		// White's diagonal four, closed at (10, 10), can only be blocked at (5, 5), which gives
		// black a double three.
		assertEquals(5 * 15 + 5, GlobalValue.getPos(b, 0, 0));
		assertNotEquals(5 * 15 + 5, GlobalValue.getPos(b, 1, 0));
	}

	@Test
	public void aiAnswersAMoveAndGamesEndWithTheRightWinner() {
		Play.start();
		Play.cell(7, 7);
		Play.waitAi();
		assertEquals(2, GlobalValue.move);
		assertEquals(0, RenjuView.inWait);
		// white, the AI, completes its four
		for (int y = 1; y <= 4; y++) GlobalValue.board[1][y] = -1;
		// A move away from the column, so the AI gets a turn with its four.
		Play.cell(12, 12);
		Play.waitAi();
		// The AI fills one end of the column; the other stays empty, so the sum is -1.
		assertEquals(-1, GlobalValue.board[1][5] + GlobalValue.board[1][0]);
		assertEquals(-1, GlobalValue.winPlayer);
		assertEquals(2, RenjuView.inWait);
		Play.button(0, 1); // two players
		Play.button(0, 0);
		// Black fills x 3 to 7 in row 3 while white answers in row 9 only four times, so black's
		// fifth wins.
		for (int x = 3; x < 8; x++) {
			Play.cell(x, 3);
			if (x < 7) Play.cell(x, 9);
		}
		assertEquals(1, GlobalValue.winPlayer);
		assertEquals(2, RenjuView.inWait);
	}

	@Test
	public void thinkPlaysForTheSideToMoveAndStopEndsItEarly() throws InterruptedException {
		Play.start();
		Play.button(0, 1);
		Play.cell(7, 7);
		Play.cell(8, 8);
		Play.cell(6, 8);
		Play.button(2, 2); // think
		assertEquals(1, RenjuView.inWait);
		Thread.sleep(300);
		Play.button(2, 3); // stop
		Play.waitAi();
		assertEquals(4, GlobalValue.move);
		// Read as x = cell % 15 and y = cell / 15.
		int cell = GlobalValue.previous[3];
		assertEquals(-1, GlobalValue.board[cell % 15][cell / 15]);
		// The status has eight ';'-separated fields; field 4 holds the move played.
		String[] status = GlobalValue.thinkingStatus().split(";");
		assertEquals(8, status.length);
		assertTrue(Long.parseLong(status[0]) < Long.parseLong(status[1]));
		assertEquals(cell, Integer.parseInt(status[4]));
		// the analysis drawn from that status
		assertEquals(GlobalValue.thinkingStatus(), RenjuView.curstatus);
		RenjuView.id.draw(new Canvas(Bitmap.createBitmap(RenjuView.width, RenjuView.height, Bitmap.Config.ARGB_8888)));
	}
}
