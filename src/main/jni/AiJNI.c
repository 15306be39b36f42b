/*
 * AiJNI: SlowRenju's engine. The rules (five, and renju's fouls for black), a pattern evaluation
 * over every five-cell window of the board, and an alpha-beta search with iterative deepening.
 * Java passes boards as 225 ints indexed x * 15 + y (1 black, -1 white, 0 empty); cells passed
 * in or returned are y * 15 + x, which is also the layout of the boards here.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

#define N 15
#define NC (N * N)
#define NW 572
#define WIN 100000000
#define ROOT_MOVES 20
#define MOVES 12
#define KEPT 32
#define AT(b, x, y) ((x) >= 0 && (x) < N && (y) >= 0 && (y) < N ? (b)[(y) * N + (x)] : 2)

static const int DX[4] = {1, 0, 1, 1}, DY[4] = {0, 1, 1, -1};
/* worth of a window holding n stones of one colour and none of the other */
static const int V[6] = {0, 1, 12, 120, 1200, 1 << 24};

/* ---- rules ---- */

/* length of the row of colour c through (x, y) in direction d, (x, y) included */
static int run(const signed char *b, int x, int y, int d, int c) {
	int k, n = 1;
	for (k = 1; AT(b, x + k * DX[d], y + k * DY[d]) == c; k++) n++;
	for (k = 1; AT(b, x - k * DX[d], y - k * DY[d]) == c; k++) n++;
	return n;
}

static int isFive(int len, int exact) {
	return exact ? len == 5 : len >= 5;
}

/* offsets of the empty points on line d, within four of the stone at (x, y), where colour c
 * makes a five through that stone; exact: only exactly five counts (black under renju) */
static int fivePoints(signed char *b, int x, int y, int d, int c, int exact, int *pts) {
	int k, n = 0;
	for (k = -4; k <= 4; k++) {
		int px = x + k * DX[d], py = y + k * DY[d];
		if (k == 0 || AT(b, px, py) != 0) continue;
		b[py * N + px] = c;
		if (isFive(run(b, x, y, d, c), exact)) pts[n++] = k;
		b[py * N + px] = 0;
	}
	return n;
}

/* an open four: two five points with the four stones between them */
static int openFour(int n, const int *pts) {
	return n == 2 && pts[1] - pts[0] == 5;
}

/* whether one more black stone on line d makes an open four through (x, y) */
static int three(signed char *b, int x, int y, int d) {
	int k, n, pts[9], found = 0;
	for (k = -4; k <= 4 && !found; k++) {
		int px = x + k * DX[d], py = y + k * DY[d];
		if (k == 0 || AT(b, px, py) != 0) continue;
		b[py * N + px] = 1;
		n = fivePoints(b, x, y, d, 1, 1, pts);
		found = openFour(n, pts);
		b[py * N + px] = 0;
	}
	return found;
}

/* renju: whether the black stone at (x, y) is a foul, that is makes no five but an overline,
 * a double four or a double three */
static int foul(signed char *b, int x, int y) {
	int d, n, len, over = 0, fours = 0, threes = 0, pts[9];
	for (d = 0; d < 4; d++) {
		len = run(b, x, y, d, 1);
		if (len == 5) return 0;
		if (len > 5) over = 1;
	}
	if (over) return 1;
	for (d = 0; d < 4; d++) {
		n = fivePoints(b, x, y, d, 1, 1, pts);
		if (n == 0) threes += three(b, x, y, d);
		else fours += openFour(n, pts) ? 1 : n;
	}
	return fours >= 2 || threes >= 2;
}

/* whether colour c at empty cell i makes a five, under the given rule */
static int makesFive(signed char *b, int i, int c, int rule) {
	int d, five = 0;
	b[i] = c;
	for (d = 0; d < 4 && !five; d++) five = isFive(run(b, i % N, i / N, d, c), rule && c == 1);
	b[i] = 0;
	return five;
}

static int isFoul(signed char *b, int i) {
	int d, k, n, lines = 0, f;
	/* a foul needs two lines with two more black stones near, or one with four */
	for (d = 0; d < 4; d++) {
		for (n = 0, k = -4; k <= 4; k++) n += AT(b, i % N + k * DX[d], i / N + k * DY[d]) == 1;
		lines += n >= 4 ? 2 : n >= 2;
	}
	if (lines < 2) return 0;
	b[i] = 1;
	f = foul(b, i % N, i / N);
	b[i] = 0;
	return f;
}

static void load(JNIEnv *env, jintArray board, signed char *b) {
	jint t[NC];
	int x, y;
	(*env)->GetIntArrayRegion(env, board, 0, NC, t);
	for (x = 0; x < N; x++)
		for (y = 0; y < N; y++) b[y * N + x] = (signed char)t[x * N + y];
}

JNIEXPORT jint JNICALL Java_com_ixvovo_slowrenju_GlobalValue_testWin(JNIEnv *env, jclass cls, jintArray board, jint rule, jint pos) {
	signed char b[NC];
	int d, c, i, x = pos % N, y = pos / N;
	load(env, board, b);
	c = b[pos];
	for (d = 0; d < 4; d++)
		if (isFive(run(b, x, y, d, c), rule && c == 1)) return c;
	if (rule && c == 1 && foul(b, x, y)) return -1;
	for (i = 0; i < NC && b[i]; i++);
	return i == NC ? 2 : 0;
}

/* ---- search ---- */

static short win[NW][5], wof[NC][20], nwof[NC];
static signed char B[NC];
static int wc[NW][2], sc[2], n4[2], n5[2], near[NC], renju;
static volatile int stopping, thinking, aborted;
static volatile long nodes;
static long budget;
static struct timeval t0, t1;
static int curMove = -1, bestMove = -1, depthDone, bestEval, rootN, rootMoves[ROOT_MOVES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void initWindows(void) {
	int x, y, d, k, w = 0;
	for (d = 0; d < 4; d++)
		for (x = 0; x < N; x++)
			for (y = 0; y < N; y++) {
				int ex = x + 4 * DX[d], ey = y + 4 * DY[d];
				if (ex < 0 || ex >= N || ey < 0 || ey >= N) continue;
				for (k = 0; k < 5; k++) {
					int i = (y + k * DY[d]) * N + x + k * DX[d];
					win[w][k] = i;
					wof[i][nwof[i]++] = w;
				}
				w++;
			}
}

/* adds (sign 1) or takes away (sign -1) window w's share of the scores */
static void share(int w, int sign) {
	int s;
	for (s = 0; s < 2; s++)
		if (!wc[w][1 - s]) {
			sc[s] += sign * V[wc[w][s]];
			n4[s] += sign * (wc[w][s] == 4);
			n5[s] += sign * (wc[w][s] == 5);
		}
}

/* puts (sign 1) or lifts (sign -1) a stone of side s (0 black, 1 white) at cell i */
static void put(int i, int s, int sign) {
	int k, dx, dy, x = i % N, y = i / N;
	for (k = 0; k < nwof[i]; k++) {
		share(wof[i][k], -1);
		wc[wof[i][k]][s] += sign;
		share(wof[i][k], 1);
	}
	B[i] = sign > 0 ? (s ? -1 : 1) : 0;
	for (dx = -2; dx <= 2; dx++)
		for (dy = -2; dy <= 2; dy++)
			if (AT(B, x + dx, y + dy) != 2) near[(y + dy) * N + x + dx] += sign;
}

/* what a stone of side s at empty cell i gains for s, or takes from the other side */
static int gain(int i, int s) {
	int k, g = 0;
	for (k = 0; k < nwof[i]; k++) {
		int *c = wc[wof[i][k]];
		if (!c[1 - s]) g += V[c[s] + 1] - V[c[s]];
		if (!c[s]) g += V[c[1 - s] + 1] - V[c[1 - s]];
	}
	return g;
}

/* up to max moves for side s near the stones, best first; only blocks when the other side
 * threatens five, and never a black foul under renju */
static int moves(int s, int *mv, int max) {
	int i, j, n = 0, g, sg[KEPT], order[KEPT], forced = n4[1 - s] > 0;
	for (i = 0; i < NC; i++) {
		if (B[i] || !near[i]) continue;
		g = gain(i, s);
		if ((forced && g < V[5] - V[4]) || (n == KEPT && g <= sg[KEPT - 1])) continue;
		if (n < KEPT) n++;
		for (j = n - 1; j > 0 && sg[j - 1] < g; j--) {
			sg[j] = sg[j - 1];
			order[j] = order[j - 1];
		}
		sg[j] = g;
		order[j] = i;
	}
	for (i = j = 0; i < n && j < max; i++)
		if (!(renju && s == 0 && isFoul(B, order[i]))) mv[j++] = order[i];
	return j;
}

static int search(int s, int depth, int alpha, int beta, int ply) {
	int mv[MOVES], n, i, v, best = -WIN;
	if (n5[1 - s]) return -WIN + ply;
	if (n4[s]) return WIN - ply - 1;
	if (depth == 0) return n4[1 - s] > 1 ? -WIN + ply + 2 : sc[s] - sc[1 - s];
	n = moves(s, mv, MOVES);
	if (n == 0) return 0;
	for (i = 0; i < n && best < beta; i++) {
		if (++nodes >= budget || stopping) {
			aborted = 1;
			return 0;
		}
		put(mv[i], s, 1);
		v = -search(1 - s, depth - 1, -beta, -(alpha > best ? alpha : best), ply + 1);
		put(mv[i], s, -1);
		if (aborted) return 0;
		if (v > best) best = v;
	}
	return best;
}

static long since(struct timeval *a, struct timeval *b) {
	return (b->tv_sec - a->tv_sec) * 1000000L + b->tv_usec - a->tv_usec;
}

/* the move of side s (0 black, 1 white) on board B */
static int think(int s, int level) {
	int i, j, n, v, d, best, bestV, mv[ROOT_MOVES], maxDepth = level < 0 ? 20 : 2 + level / 2;
	for (i = 0; i < NC && !B[i]; i++);
	if (i == NC) return 7 * N + 7;
	for (i = 0; i < NC; i++)
		if (!B[i] && makesFive(B, i, s ? -1 : 1, renju)) return i;
	for (i = 0; i < NC; i++)
		if (!B[i] && makesFive(B, i, s ? 1 : -1, renju) && !(renju && s == 0 && isFoul(B, i))) return i;
	n = moves(s, mv, ROOT_MOVES);
	if (n == 0) return -1;
	pthread_mutex_lock(&lock);
	rootN = n;
	memcpy(rootMoves, mv, sizeof mv);
	pthread_mutex_unlock(&lock);
	best = bestMove = mv[0];
	bestEval = 0;
	for (d = 1; d <= maxDepth && !aborted; d++) {
		int iterBest = -1, iterV = -WIN - 1;
		for (i = 0; i < n; i++) {
			curMove = mv[i];
			put(mv[i], s, 1);
			v = -search(1 - s, d - 1, -WIN - 1, -iterV, 1);
			put(mv[i], s, -1);
			if (aborted) break;
			if (v > iterV) {
				iterV = v;
				iterBest = i;
			}
		}
		if (iterBest < 0) break;
		best = mv[iterBest];
		bestV = iterV;
		for (j = iterBest; j > 0; j--) mv[j] = mv[j - 1];
		mv[0] = best;
		pthread_mutex_lock(&lock);
		bestMove = best;
		bestEval = bestV;
		if (!aborted) depthDone = d;
		pthread_mutex_unlock(&lock);
		if (bestV >= WIN - 100 || bestV <= -WIN + 100) break;
	}
	return best;
}

JNIEXPORT jint JNICALL Java_com_ixvovo_slowrenju_GlobalValue_getPos(JNIEnv *env, jclass cls, jintArray board, jint rule, jint level) {
	signed char b[NC];
	int i, stones = 0, move;
	if (!nwof[0]) initWindows();
	load(env, board, b);
	memset(B, 0, sizeof B);
	memset(wc, 0, sizeof wc);
	memset(near, 0, sizeof near);
	sc[0] = sc[1] = n4[0] = n4[1] = n5[0] = n5[1] = 0;
	for (i = 0; i < NC; i++)
		if (b[i]) {
			put(i, b[i] == 1 ? 0 : 1, 1);
			stones += b[i];
		}
	renju = rule;
	pthread_mutex_lock(&lock);
	nodes = aborted = stopping = depthDone = bestEval = rootN = 0;
	curMove = bestMove = -1;
	budget = level < 0 ? 500000 : 1000L * (level + 1) * (level + 1);
	gettimeofday(&t0, NULL);
	thinking = 1;
	pthread_mutex_unlock(&lock);
	move = think(stones == 0 ? 0 : 1, level);
	pthread_mutex_lock(&lock);
	gettimeofday(&t1, NULL);
	thinking = 0;
	curMove = -1;
	pthread_mutex_unlock(&lock);
	return move;
}

JNIEXPORT jstring JNICALL Java_com_ixvovo_slowrenju_GlobalValue_thinkingStatus(JNIEnv *env, jclass cls) {
	char s[512];
	int i, k;
	struct timeval now;
	pthread_mutex_lock(&lock);
	if (thinking) gettimeofday(&now, NULL);
	else now = t1;
	k = snprintf(s, 200, "%ld;%ld;%ld;%d;%d;", nodes, budget, since(&t0, &now), curMove, bestMove);
	for (i = 0; i < rootN; i++) k += snprintf(s + k, 8, i ? ",%d" : "%d", rootMoves[i]);
	snprintf(s + k, 40, ";%d;%d", depthDone, bestEval);
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jint JNICALL Java_com_ixvovo_slowrenju_GlobalValue_stopThink(JNIEnv *env, jclass cls) {
	if (thinking) stopping = 1;
	return thinking;
}
