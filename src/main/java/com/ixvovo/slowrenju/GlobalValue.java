/*
 * Holds the game state shared across activities in static fields and persists it to the private
 * file board.sav. clearBoard wipes the position and counters and then calls saveBoard. saveBoard
 * and loadBoard write and read the same fixed sequence of single characters, so the two must
 * change together. All three reach the file through srid, so srid must be set and board allocated
 * as 15x15 before any of them runs.
 */
package com.ixvovo.slowrenju;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GlobalValue {
	public static RenjuActivity srid;
	public static Manual m;
	public static StartActivity stid;
	// board[][], 0-blank, 1-First Player, -1-Second Player
	public static int[][] board;
	public static int[] previous = new int[225];
	public static int level, foul, mode, move, winPlayer, tackback, ter;
	public static boolean showAnalysis;
	public static boolean showNum;
	public static boolean enlargeClicking;
	public static boolean showCoordinates;
	public static boolean useOpeningBook;
	public static String server = "http://www.update-server.example/";
	public static String androidId;
	public static native int getPos(int[] b, int foul, int level);
	public static native int testWin(int[] board, int foul, int pos);
	public static native String thinkingStatus();
	public static native int stopThink();
	public static void clearBoard() {
		int i, j;
		for (i=0;i<15;i++) {
			for (j=0;j<15;j++) {
				board[i][j] = 0;
			}
		}
		move = 0;
		tackback = 0;
		ter = 0;
		winPlayer = 0;
		saveBoard();
	}
	public static void saveBoard() {
		int i, j;
		try (FileOutputStream fos = srid.openFileOutput("board.sav", srid.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);
			BufferedWriter bw = new BufferedWriter(osw)) {
			
			for (i=0;i<15;i++) { for (j=0;j<15;j++) {
				// write(int) stores one character per value; -1 is written as 2 so every cell code
				// is non-negative, and loadBoard turns 2 back into -1.
				if (board[i][j] == -1) bw.write(2); else bw.write(board[i][j]);
			}	}
			for (i=0;i<225;i++) {
				bw.write(previous[i]);
			}
			bw.write(move); 
			bw.write(tackback); bw.write(foul); bw.write(level); bw.write(mode); bw.write(ter);
			// winPlayer -1 is written as 2 and 2 as 3, keeping the codes distinct and
			// non-negative; loadBoard reverses this mapping.
			if (winPlayer == -1) bw.write(2); else if (winPlayer == 2) bw.write(3); else bw.write(winPlayer);
		} catch(IOException e) {
	    	e.printStackTrace();
	    }
	}
	public static void loadBoard() {
		int i, j;
		try (FileInputStream fis = srid.openFileInput("board.sav");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr)) {

			for (i=0;i<15;i++) { for (j=0;j<15;j++) {
				board[i][j] = br.read();
				if (board[i][j] == 2) board[i][j] = -1;
			}	}
			for (i=0;i<225;i++) {
				previous[i] = br.read();
			}
			// After the two 225-entry blocks, values are read in saveBoard's order: move,
			// tackback, foul, level, mode, ter, then winPlayer.
			move = br.read(); 
			tackback = br.read();
			foul = br.read(); level = br.read(); mode = br.read(); ter = br.read();
			if (ter == 1) RenjuView.inWait = 2;
			winPlayer = br.read();
			if (winPlayer == 2) winPlayer = -1; else if (winPlayer == 3) winPlayer = 2;
		} catch(IOException e) {
	    	e.printStackTrace();
	    }
	}
}
