package com.ixvovo.slowrenju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManualTest {
	@Before
	public void start() {
		Play.reset();
		Play.start();
	}

	/** The book's white move, as y * 15 + x, for black at the centre and at (bx, by) and white at (wx, wy). */
	static int bookMove(int wx, int wy, int bx, int by) {
		Manual m = GlobalValue.m;
		// A new board, so stones from the started game don't affect the lookup.
		m.board = new int[15][15];
		m.board[7][7] = m.board[bx][by] = 1;
		m.board[wx][wy] = -1;
		int answer = 225;
		// Tries each view in turn until output gives a move other than 225, which means no answer.
		for (Runnable view : new Runnable[] {m::e, m::l, m::r, m::lr, m::ud, m::lrl, m::lrr, m::lrud}) {
			view.run();
			answer = m.output(-1);
			if (answer != 225) break;
		}
		return answer;
	}

	@Test
	public void bookAnswersOnRotatedAndMirroredBoards() {
		// the line white (8, 6), black (8, 8), white (9, 9), turned a quarter
		assertEquals(9 * 15 + 5, bookMove(8, 8, 6, 8));
		// the line white (7, 6), black (7, 8), white (7, 9), mirrored top to bottom
		assertEquals(5 * 15 + 7, bookMove(7, 8, 7, 6));
		// A second black stone off the book's lines gives no answer in any view.
		assertEquals(225, bookMove(7, 6, 3, 3));
	}

	@Test
	public void aiPlaysWhitesFourthMoveFromTheBook() {
		Play.button(0, 3); // renju
		Play.cell(7, 7);
		Play.waitAi();
		// The book's reply to the centre may be either of two points.
		assertTrue(GlobalValue.board[8][6] == -1 || GlobalValue.board[7][6] == -1);
		Play.cell(8, 8);
		Play.waitAi();
		assertEquals(-1, GlobalValue.board[9][9]);
	}
}
