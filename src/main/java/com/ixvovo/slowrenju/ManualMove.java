/*
 * One book entry: a row-major board position and its scoring symbol.
 */
package com.ixvovo.slowrenju;

public class ManualMove {
	int position;
	char symbol;
	public ManualMove() {}
	public ManualMove(int pos, char sym) {
		position = pos; symbol = sym;
	}
}
