/*
 * Loads an opening book from the asset M.lib into a map keyed by a hash of the board pattern, then
 * answers lookups for the current position. init skips the header and calls convert, which replays
 * the book's move tree on its own board and stores each move under the hash of the position it is
 * played from. At lookup time a symmetry encoder fills view and state. output then hashes view,
 * maps each stored move back through transformPosition with that state, and scores it with value.
 */
package com.ixvovo.slowrenju;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Manual {
	HashMap<Long, ArrayList<ManualMove>> manuall;
	long[] hash;
	int move;
	int[][] board;
	InputStream inputStream;
	int state = 0;
	/**
	 * One int per row with two bits per cell: (cell + 4) % 4 maps 0, 1 and -1 to 0, 1 and 3, and
	 * 15 such digits take 30 bits.
	 */
	int view[] = new int[15];
	// board indices ordered from the center outward
	static int[] pm = {7, 8, 6, 9, 5, 10, 4, 11, 3, 12, 2, 13, 1, 14, 0};
	
	public Manual() {
		int i;
		for (i=0;i<15;i++) view[i] = 0;
		manuall = new HashMap<Long, ArrayList<ManualMove>>();
		board = new int[15][15];
		move = 0;
		
		// A fixed seed gives the same row multipliers, and so the same map keys, on every run.
		hash = new long[15];
		Random random = new Random(0);
		for (i=0;i<15;i++) {
			hash[i] = random.nextLong();
		}
	}
	// each of the following encodes the board into view[] under one symmetry
	// (base-4 digits per row) and records the symmetry in state
	void e() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[i][j] + 4) % 4;
			}
		}
		state = 0;
	}
	void l() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[j][14-i] + 4) % 4;
			}
		}
		state = 1;
	}
	void r() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[14-j][i] + 4) % 4;
			}
		}
		state = 2;
	}
	void lr() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[i][14-j] + 4) % 4;
			}
		}
		state = 3;
	}
	void ud() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[14-i][14-j] + 4) % 4;
			}
		}
		state = 4;
	}
	void lrl() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[14-j][14-i] + 4) % 4;
			}
		}
		state = 5;
	}
	void lrr() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[j][i] + 4) % 4;
			}
		}
		state = 6;
	}
	void lrud() {
		for (int i=0;i<15;i++) {
			view[i] = 0;
			for (int j=14;j>=0;j--) {
				view[i] *= 4;
				view[i] += (board[14-i][j] + 4) % 4;
			}
		}
		state = 7;
	}
	// transform one position to another under the symmetric transforms
	// of the board, such as rotation and mirror
	int transformPosition(int pos, int type) {
		int x = 0, y = 0;
		// Positions are row-major, pos = y*15 + x; for example pos 16 under type 1 gives x = 1 and
		// y = 13, so the result is 196.
		int xx = pos % 15, yy = pos / 15;
		switch (type) {
		case 0: x = xx; y = yy; break;
		case 1: x = yy; y = 14-xx; break;
		case 2: x = 14-yy; y = xx; break;
		case 3: x = xx; y = 14-yy; break;
		case 4: x = 14-xx; y = 14-yy; break;
		case 5: x = 14-yy; y = 14-xx; break;
		case 6: x = yy; y = xx; break;
		case 7: x = 14-xx; y = yy; break;
		}
		// if the transforms are out of the border, forbid this move
		return x < 0 || x >= 15 || y < 0 || y >= 15 ? -1 : y*15+x;
	}
	void init() {
		try {
			inputStream = GlobalValue.srid.getResources().getAssets().open("M.lib");
			for (int i=0;i<20;i++) inputStream.read();
			convert();
			inputStream.close();
		} catch(IOException e) {
	    	e.printStackTrace();
	    }
	}
	void convert() throws IOException {
		int x, y, xtemp = 0, ytemp = 0, finish = 0;
		boolean sign = true;
		while (true) {
			// Two-byte record: the first byte packs x in its high nibble and 15 minus y in its low
			// one; the second byte holds the sign flag in its low nibble and the tree flags in its
			// high nibble.
			int[] t = {inputStream.read(), inputStream.read()};
			if (t[0] == 0 && t[1] == 0) continue;
			x = t[0] / 16;
			y = 15 - t[0] % 16;
			switch (t[1] % 16) {
			case  0: sign = false; break;
			case  1: sign = true; break;
			}
			// 0 plays the move, recurses into its children, undoes it and returns as the last
			// sibling; 4 returns after a childless move; 8 recurses but keeps reading siblings; 12
			// records a childless move and goes on.
			switch (t[1] / 16) {
			case  0: e(); vectorout(x, y, sign); xtemp = x; ytemp = y; 
				// Move parity gives the stone colour, and the undo after the recursive call
				// restores the parent position for the next sibling.
				if (move % 2 == 1) board[x][y] = -1; else board[x][y] = 1; move++;
				convert(); board[xtemp][ytemp] = 0; move--; finish = 1; break;
			case  4: e(); vectorout(x, y, sign); finish = 1; break;
			case  8: e(); vectorout(x, y, sign); xtemp = x; ytemp = y;
				if (move % 2 == 1) board[x][y] = -1; else board[x][y] = 1; move++;
				convert(); board[xtemp][ytemp] = 0; move--; break;
			case 12: e(); vectorout(x, y, sign); break;
			}
			if (finish != 0) return;
		}
	}
	// picks a best-valued book move for color c in the current view,
	// or returns 225 if there is none
	int output(int c) {
    	ArrayList<Integer> rt = new ArrayList<Integer>();
		Long key = hashCode(view);
		ArrayList<ManualMove> moves = manuall.get(key);
    	if (moves != null) {
    		int rtt, valuet, Max = -1000000000;
    		for (int i=0;i<moves.size();i++) {
	    		rtt = transformPosition(moves.get(i).position, state);
	    		valuet = value(moves.get(i).symbol, c);
	    		if (rtt != -1) {
		    		if (valuet > Max) {
		    			Max = valuet; rt.clear(); rt.add(rtt);
		    		} else if (valuet == Max) rt.add(rtt);
	    		}
	    	}
	    	// A move is returned only when one to four moves share the top score, and it is picked
	    	// at random among them; more ties or none give 225, one past the last cell.
	    	if (rt.size() > 0 && rt.size() <= 4) {
    			Random random = new Random();
	    		return rt.get(Math.abs(random.nextInt())%rt.size());
	    	} 
    	}
    	return 225;
    }
	// x,y: current move
	// sign: whether the following moves information are available
    void vectorout(int x, int y, boolean sign)throws IOException{
    	long key = hashCode(view);
    	ManualMove entry = new ManualMove();
    	int[] bb = new int[2];
    	// Without the sign flag the symbol is 0, which value scores 0; with it, four more bytes
    	// are read and only the third is kept as the symbol.
    	if (!sign) {
    		entry.position = y*15+x; entry.symbol = (char)0;
    	} else {
    		entry.position = y*15+x;
    		bb[0] = inputStream.read();
			bb[1] = inputStream.read();
    		bb[0] = inputStream.read();
			bb[1] = inputStream.read();
    		entry.symbol = (char)bb[0];
    	}
    	if (!manuall.containsKey(key)) {
    		ArrayList<ManualMove> list = new ArrayList<ManualMove>();
    		list.add(entry);
    		manuall.put(key, list);
    	} else {
    		manuall.get(key).add(entry);
    	}
    }
    int value(char ch, int c) {
    	int cc = 0;
    	// Letters fall through the switch, so 'A', 'a' and 'h' count seven and 'G' counts one; for
    	// c == -1 the count becomes 8 - cc. Example: 'B' gives 6, scoring 9 for c = 1 and 1 for c
    	// = -1. Digits score 20 minus the digit, so '@', read as '2', gives 18.
    	if (ch == '*') ch = 'E';
    	switch (ch) {
    	case 'h': case 'A': case 'a': cc++;
    	case 'B': case 'b': cc++;
    	case 'C': case 'c': cc++;
    	case 'D': case 'd': cc++;
    	case 'E': case 'e': cc++;
    	case 'F': case 'f': cc++;
    	case 'G': case 'g': cc++;
    	    if (cc > 0) {
    	    	if (c == -1) cc = 8 - cc;
    	    	return cc * 2 - 3;
    	    } else return 0;
    	case '?': return -1;
    	case '@': ch = '2'; break;
    	case '#': ch = '1'; break;
    	case '$': ch = '3'; break;
    	case '!': return 1000;
    	}
    	if (ch >= '0' && ch <= '9') return 20 - (ch - '0');
    	else return 0;
    }
    /**
     * Shifts the pattern toward row 0 and column 0: drops leading empty rows, then divides every
     * row by 4 while the lowest digit of each row, column 0, is empty.
     */
    void move() {
    	while (view[0] == 0) {
    		for (int i=0;i<14;i++) {
    			view[i] = view[i+1];
    		}
    		view[14] = 0;
    	}
    	while (true) {
    		int dv = 1; for (int k=0;k<15;k++) if (view[k]%4 > 0) {dv = 0; break;}
    		if (dv == 1) {
    			for (int i=0;i<15;i++) view[i] /= 4;
    		} else break;
    	}
    }
	long hashCode(int[] a) {
		long s = 0;
		for (int i=0;i<15;i++) {
			s += a[i] * hash[i];
		}
		return s;
	}
}
