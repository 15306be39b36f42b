/*
 * Robolectric tests that drive RenjuActivity through Play's taps on board points and the three
 * button rows, then check the shared GlobalValue and RenjuView statics. Each test starts from
 * Play.reset and a fresh Play.start, which returns once the splash has closed, so the opening book
 * is loaded. The tests cover the start-up state, a game saved across a destroyed activity,
 * settings read on resume, the rule and level buttons, undo and zoom on tap.
 */
package com.ixvovo.slowrenju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	RenjuActivity app;

	@Before
	public void start() {
		// Statics outlive each test in the same JVM, so without the reset a previous test's move,
		// level or winner would leak in.
		Play.reset();
		app = Play.start();
	}

	@Test
	public void startShowsTheBoardOnceTheBookIsLoaded() {
		assertNotNull(GlobalValue.m);
		assertEquals(RenjuView.id, ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(2, GlobalValue.mode);
		assertEquals(0, GlobalValue.move);
	}

	@Test
	public void gameIsSavedAndRestoredOnTheNextStart() {
		Play.button(0, 1); // two players
		Play.cell(7, 7);
		Play.cell(8, 8);
		Play.button(0, 3); // renju
		Play.button(1, 6);
		// Destroying and restarting stands for a new launch: reset zeroes the statics and onCreate
		// replaces the board, so these values can only come back through loadBoard.
		Play.controller.pause().stop().destroy();
		Play.reset();
		Play.start();
		// Black is 1 and white is -1. Two stones give move 2, button (0,3) sets renju (foul 1) and
		// button (1,6) sets level 6.
		assertEquals(1, GlobalValue.board[7][7]);
		assertEquals(-1, GlobalValue.board[8][8]);
		assertEquals(2, GlobalValue.move);
		assertEquals(3, GlobalValue.mode);
		assertEquals(1, GlobalValue.foul);
		assertEquals(6, GlobalValue.level);

		// A drawn game: a full board with no five, pairs of a colour in each row; black fills the last point.
		for (int x = 0; x < 15; x++)
			for (int y = 0; y < 15; y++)
				GlobalValue.board[x][y] = (x / 2 + y) % 2 == 0 ? 1 : -1;
		// With move at 224 the cell tap lays the 225th stone and fills the board; the pattern at
		// (7,7) gives (3 + 7) % 2 = 0, black's point, and an even count means black is to move.
		GlobalValue.board[7][7] = 0;
		GlobalValue.move = 224;
		Play.cell(7, 7);
		// winPlayer 2 is a draw, the value testWin returns for a full board with no five.
		assertEquals(2, GlobalValue.winPlayer);
		Play.controller.pause().stop().destroy();
		Play.reset();
		Play.start();
		assertEquals(2, GlobalValue.winPlayer);
		// inWait 2 is the value EngineTest sees after a win, so the ended state comes back along
		// with the winner.
		assertEquals(2, RenjuView.inWait);
	}

	@Test
	public void settingsReachTheGameOnResume() {
		Play.button(0, 2);
		// Button (0,2) only starts the settings screen, so the test builds it from the intent the
		// app sent.
		ConfigPreferenceActivity settings = Robolectric.buildActivity(ConfigPreferenceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Before any change the flags hold onResume's defaults: all true except enlarge_clicking.
		assertTrue(GlobalValue.showAnalysis && GlobalValue.showNum && !GlobalValue.enlargeClicking && GlobalValue.showCoordinates && GlobalValue.useOpeningBook);
		for (String key : new String[] {"show_analysis", "show_num", "enlarge_clicking", "show_coordinates", "use_opening_book"}) {
			CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
			box.setChecked(!box.isChecked());
		}
		// Pause then resume runs onResume again, which rereads the preferences the checkboxes just
		// wrote.
		Play.controller.pause().resume();
		assertTrue(!GlobalValue.showAnalysis && !GlobalValue.showNum && GlobalValue.enlargeClicking && !GlobalValue.showCoordinates && !GlobalValue.useOpeningBook);
	}

	@Test
	public void buttonsSetGameRulesAndLevel() {
		Play.button(0, 0); // the first new game gives the human white
		assertEquals(1, GlobalValue.board[7][7]);
		assertEquals(1, GlobalValue.move);
		// The second new game leaves (7,7) empty and move at 0, so the human now plays black and
		// moves first.
		Play.button(0, 0);
		assertEquals(0, GlobalValue.board[7][7]);
		assertEquals(0, GlobalValue.move);
		Play.button(0, 1);
		assertEquals(3, GlobalValue.mode);
		Play.button(0, 1);
		assertEquals(2, GlobalValue.mode);
		Play.button(0, 3);
		assertEquals(1, GlobalValue.foul);
		Play.button(0, 4);
		assertEquals(0, GlobalValue.foul);
		// Row 1 has ten columns, and column n sets level n.
		Play.button(1, 9);
		assertEquals(9, GlobalValue.level);
		Play.button(1, 0);
		assertEquals(0, GlobalValue.level);
	}

	@Test
	public void undoTakesBackAMoveAndItsReply() {
		Play.cell(7, 7);
		Play.waitAi();
		assertEquals(2, GlobalValue.move);
		// Button (2,4) is undo; against the AI it takes back the reply as well, from move 2 to 0.
		Play.button(2, 4);
		assertEquals(0, GlobalValue.move);
		assertEquals(0, GlobalValue.board[7][7]);
		Play.button(0, 1); // two players: one move at a time
		Play.cell(7, 7);
		Play.cell(8, 8);
		Play.button(2, 4);
		assertEquals(1, GlobalValue.move);
		assertEquals(0, GlobalValue.board[8][8]);
		assertFalse(GlobalValue.board[7][7] == 0);
	}

	@Test
	public void zoomOnTapEnlargesFirstThenPlaysThePointTapped() {
		GlobalValue.enlargeClicking = true;
		Play.button(0, 1); // two players
		Play.cell(10, 4);
		// The first tap only zooms in: enlarge becomes 1 and no stone is placed.
		assertEquals(1, RenjuView.enlarge);
		assertEquals(0, GlobalValue.move);
		// A point's centre lies at 25 + 430/14 × index in a 480-wide design scaled by w, so (11,5)
		// is at about 362.9, 178.6 design units.
		float w = RenjuView.id.getWidth() / 480f;
		// In the zoomed view the offset enlargeX/enlargeY is subtracted and the result doubled to
		// give the screen position, so this tap lands on (11,5), beside the first tap at (10,4).
		Play.tap(((25 + 430f / 14 * 11) * w - RenjuView.enlargeX) * 2, ((25 + 430f / 14 * 5) * w - RenjuView.enlargeY) * 2);
		assertEquals(1, GlobalValue.board[11][5]);
		assertEquals(0, RenjuView.enlarge);
	}
}
