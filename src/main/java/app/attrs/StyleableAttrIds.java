/*
 * Holds only static data: scalar int constants and int arrays, with no methods besides an empty
 * constructor. Many scalars form runs of consecutive small integers that restart at 0 or continue
 * from an earlier run, and the largest scalar is 71. The arrays hold mostly large int values, and
 * no code here ties any scalar to any array. Java treats each scalar as a constant variable, so
 * code that reads one embeds its value. The arrays are built once when the class is initialized
 * and are shared by reference with every reader.
 */
package app.attrs;

/**
 * Declared abstract, so it cannot be created with new directly, though its public no-argument
 * constructor can run when a subclass is constructed. Every member is static, so all values are
 * read through the class name and no instance is needed.
 */
public abstract class StyleableAttrIds {



    /**
     * G through b0 count from 0 to 21 in steps of one, with no gaps or repeats: G is 0, Z is 19,
     * a0 is 20 and b0 is 21. Because each is a static final int set from a literal, code that
     * reads it embeds the number itself, so a change here reaches that code only after it is
     * recompiled too.
     */
    public static final int G = 0;

    public static final int H = 1;

    public static final int I = 2;
    public static final int J = 3;
    public static final int K = 4;
    public static final int L = 5;
    public static final int M = 6;
    public static final int N = 7;
    public static final int O = 8;

    public static final int P = 9;

    public static final int Q = 10;
    public static final int R = 11;

    public static final int S = 12;
    public static final int T = 13;
    public static final int U = 14;
    public static final int V = 15;
    public static final int W = 16;
    public static final int X = 17;
    public static final int Y = 18;
    public static final int Z = 19;

    public static final int a0 = 20;
    public static final int b0 = 21;
    /**
     * c0 holds nine values, so its valid positions run 0 to 8 and reading c0[9] throws
     * ArrayIndexOutOfBoundsException. The first entry is far smaller than the other eight, and the
     * values rise from start to end. Unlike the scalars, an array is read through its reference,
     * and final fixes only that reference, so a write to an element is seen by every reader of c0.
     */
    public static final int c0[] = {16843065, 2130969222, 2130969257, 2130969550, 2130969765, 2130969767, 2130970015, 2130970018, 2130970023};
    /**
     * c1 sits inside the run a1 = 9, b1 = 10, c1 = 11 and onward through C1 = 37, one step per
     * name. The run then leaves out 38, giving D1 = 39, E1 = 40 and F1 = 41.
     */
    public static final int c1 = 11;
    /**
     * c2 = 9 belongs to the run a2 = 7, b2 = 8, then c2 through q2 climbing from 9 to 23, one per
     * letter.
     */
    public static final int c2 = 9;
    /**
     * c6 = 9 is part of the short run a6 = 7, b6 = 8, c6 = 9 up to g6 = 13. The value 9 is also
     * held by c2, P and p8. Equal constants are the same value to Java, so two of them cannot both
     * be case labels in one switch.
     */
    public static final int c6 = 9;
    /**
     * c7 = 7 belongs to a7 = 5, b7 = 6, then c7 through t7 counting 7 to 24, the longest run among
     * the names ending in 7.
     */
    public static final int c7 = 7;
    public static final int c8 = 14;
    /**
     * c9 = 48 continues the chain that starts at g8 = 0. In that chain g8 to z8 give 0 to 19, A8
     * to Z8 give 20 to 45, a9 and b9 give 46 and 47, and c9 to n9 give 48 to 59.
     */
    public static final int c9 = 48;

    /**
     * d0 through k0 take 1 to 8, one per letter. The name c0 in this sequence is the array above,
     * so no scalar here holds 0 for it.
     */
    public static final int d0 = 1;

    public static final int d1 = 12;
    public static final int d2 = 10;
    /**
     * d4 and d5 are both 0, like many other constants here. A repeated value is legal in Java, but
     * any map keyed on these numbers, or any switch over them, sees the two names as one key.
     */
    public static final int d4 = 0;
    public static final int d5 = 0;
    public static final int d6 = 10;
    public static final int d7 = 8;
    public static final int d9 = 49;

    public static final int e0 = 2;
    public static final int e1 = 13;
    public static final int e2 = 11;
    /**
     * d4 through g4 run 0 to 3. The name h4 is an array, so the sequence restarts at i4 = 1 and
     * climbs to l4 = 4, leaves out 5, and continues m4 = 6 to p4 = 9.
     */
    public static final int e4 = 1;
    public static final int e5 = 1;
    public static final int e6 = 11;
    public static final int e7 = 9;
    /**
     * e8 = 0 stands apart from the long run that begins at g8. The names a8 = 10, b8 = 12 and c8 =
     * 14 climb by two, not by one.
     */
    public static final int e8 = 0;
    public static final int e9 = 50;


    /**
     * f3, g3 and h3 take 0, 1 and 2. Other groups ending in 3 restart the count: B3 = 0 to G3 = 5,
     * and I3 = 0 to Y3 = 16, followed by Z3 = 19 after a gap.
     */
    public static final int f0 = 3;
    public static final int f1 = 14;
    public static final int f2 = 12;
    public static final int f3 = 0;
    public static final int f4 = 2;

    public static final int f6 = 12;
    public static final int f7 = 10;
    public static final int f9 = 51;

    public static final int g0 = 4;
    public static final int g1 = 15;
    public static final int g2 = 13;
    public static final int g3 = 1;
    public static final int g4 = 3;
    /**
     * g5 to l5 run 0 to 5. Names ending in 5 form short groups that restart at 0: d5 and e5, g5 to
     * l5, n5 to p5, r5 to t5, v5 and w5, y5 to C5, N5 to R5, T5 to Z5, and a5 and b5.
     */
    public static final int g5 = 0;
    public static final int g6 = 13;
    public static final int g7 = 11;
    /**
     * g8 = 0 starts the widest sequence in the class. It runs one value per name up to x9 = 71,
     * the largest scalar value here, and only 60 and 61 are left out.
     */
    public static final int g8 = 0;
    public static final int g9 = 52;

    public static final int h0 = 5;
    public static final int h1 = 16;
    public static final int h2 = 14;

    public static final int h3 = 2;
    public static final int h5 = 1;

    public static final int h7 = 12;
    public static final int h8 = 1;
    public static final int h9 = 53;

    public static final int i0 = 6;
    public static final int i1 = 17;
    public static final int i2 = 15;

    public static final int i4 = 1;
    public static final int i5 = 2;
    /**
     * i6 to m6 run 0 to 4. Other groups ending in 6 are E6 = 0 to N6 = 9 and Q6 = 2 to U6 = 6. W6
     * = 0 is followed by X6 = 2, so 1 is left out of that group.
     */
    public static final int i6 = 0;
    public static final int i7 = 13;
    public static final int i8 = 2;
    public static final int i9 = 54;

    public static final int j0 = 7;
    public static final int j1 = 18;
    public static final int j2 = 16;

    public static final int j4 = 2;
    public static final int j5 = 3;
    public static final int j6 = 1;

    public static final int j7 = 14;
    public static final int j8 = 3;
    public static final int j9 = 55;

    public static final int k0 = 8;
    public static final int k1 = 19;
    public static final int k2 = 17;
    public static final int k4 = 3;
    public static final int k5 = 4;

    public static final int k6 = 2;
    public static final int k7 = 15;
    public static final int k8 = 4;

    public static final int k9 = 56;
    /**
     * The single lowercase names l to t take 0 to 8 in alphabet order. The names u and v are
     * arrays, and w, x and y restart at 0, 1 and 2.
     */
    public static final int l = 0;
    public static final int l1 = 20;
    public static final int l2 = 18;
    public static final int l4 = 4;
    public static final int l5 = 5;
    public static final int l6 = 3;
    public static final int l7 = 16;
    public static final int l8 = 5;
    public static final int l9 = 57;
    public static final int m = 1;
    public static final int m1 = 21;
    public static final int m2 = 19;
    /**
     * m4 = 6 follows l4 = 4 with 5 left out, so counting from i4 as if the values were consecutive
     * is off by one from m4 onward.
     */
    public static final int m4 = 6;
    public static final int m6 = 4;
    public static final int m7 = 17;
    public static final int m8 = 6;
    public static final int m9 = 58;
    public static final int n = 2;

    public static final int n1 = 22;
    public static final int n2 = 20;
    public static final int n4 = 7;
    public static final int n5 = 0;
    public static final int n7 = 18;
    public static final int n8 = 7;
    public static final int n9 = 59;
    public static final int o = 3;
    /**
     * o0 through J0 count 0 to 21 without a break, and K0 then jumps to 23, leaving 22 unused. A
     * later group, R0 = 0 to Z0 = 8, repeats the same small values. Among the names in between, O0
     * = 3 stands alone.
     */
    public static final int o0 = 0;
    public static final int o1 = 23;
    public static final int o2 = 21;
    public static final int o4 = 8;
    public static final int o5 = 1;
    public static final int o7 = 19;
    public static final int o8 = 8;
    /**
     * o9 = 62 resumes the g8 chain after n9 = 59. No name ending in 8 or 9 holds 60 or 61, and the
     * chain continues from p9 = 63 to x9 = 71.
     */
    public static final int o9 = 62;
    public static final int p = 4;
    public static final int p0 = 1;
    public static final int p1 = 24;

    public static final int p2 = 22;
    public static final int p4 = 9;
    public static final int p5 = 2;
    public static final int p7 = 20;
    public static final int p8 = 9;
    public static final int p9 = 63;
    public static final int q = 5;
    public static final int q0 = 2;
    public static final int q1 = 25;
    public static final int q2 = 23;
    public static final int q7 = 21;
    public static final int q8 = 10;
    public static final int q9 = 64;
    public static final int r = 6;
    public static final int r0 = 3;
    public static final int r1 = 26;
    /**
     * r4 through A4 run 0 to 9. C4 = 0 to J4 = 7 then jump to K4 = 11 and L4 = 12. N4 = 0 to R4 =
     * 4 leave out 5, and S4 = 6 to W4 = 10 follow. The pair a4 = 20 and b4 = 21 stands on its own.
     */
    public static final int r4 = 0;
    public static final int r5 = 0;

    public static final int r7 = 22;
    public static final int r8 = 11;
    public static final int r9 = 65;

    public static final int s = 7;
    public static final int s0 = 4;

    public static final int s1 = 27;
    /**
     * s2 = 0 and t2 = 1 form a pair. Other groups ending in 2 are H2 = 0 and I2 = 1, K2 = 0 to R2
     * = 7, and an upper group S2 = 31 to W2 = 35 followed by X2 = 38 and Y2 = 39 after a gap.
     */
    public static final int s2 = 0;

    public static final int s4 = 1;
    public static final int s5 = 1;
    public static final int s7 = 23;
    public static final int s8 = 12;
    public static final int s9 = 66;
    public static final int t = 8;

    public static final int t0 = 5;
    public static final int t1 = 28;
    public static final int t2 = 1;

    public static final int t4 = 2;
    public static final int t5 = 2;
    public static final int t7 = 24;
    public static final int t8 = 13;
    public static final int t9 = 67;
    public static final int u0 = 6;
    public static final int u1 = 29;
    public static final int u4 = 3;
    public static final int u6 = 0;

    public static final int u8 = 14;
    public static final int u9 = 68;
    public static final int v0 = 7;
    public static final int v1 = 30;
    public static final int v4 = 4;
    public static final int v5 = 0;

    public static final int v8 = 15;
    public static final int v9 = 69;
    public static final int w = 0;
    public static final int w0 = 8;
    public static final int w1 = 31;
    public static final int w4 = 5;
    public static final int w5 = 1;
    /**
     * w7 to F7 run 0 to 9, and Q7 to Z7 repeat 0 to 9, so each value in that range has at least
     * two names ending in 7.
     */
    public static final int w7 = 0;

    public static final int w8 = 16;
    public static final int w9 = 70;
    public static final int x = 1;
    public static final int x0 = 9;
    public static final int x1 = 32;
    public static final int x4 = 6;
    public static final int x7 = 1;
    public static final int x8 = 17;
    public static final int x9 = 71;
    public static final int y = 2;

    public static final int y0 = 10;
    public static final int y1 = 33;
    public static final int y4 = 7;
    public static final int y5 = 0;
    public static final int y7 = 2;
    public static final int y8 = 18;
    public static final int z0 = 11;
    public static final int z1 = 34;
    public static final int z4 = 8;
    public static final int z5 = 1;
    public static final int z7 = 3;
    public static final int z8 = 19;
    /**
     * z9, A9 and B9 take 0, 1 and 2, and E9 = 0 through L9 = 7 form another run. These reuse low
     * values of the g8 chain and do not extend it past 71.
     */
    public static final int z9 = 0;

    /**
     * A has four entries in rising order, the first far below the other three, so positions 0 to 3
     * are valid.
     */
    public static final int[] A = {16843033, 2130969808, 2130969983, 2130969984};
    public static final int A0 = 12;
    public static final int A1 = 35;

    public static final int A4 = 9;
    public static final int A5 = 2;
    public static final int A6 = 0;
    public static final int A7 = 4;
    public static final int A8 = 20;
    public static final int A9 = 1;
    /**
     * B also has four rising entries. Its first value also sits inside L7, so one number can
     * appear in several arrays. Each initializer creates its own object, so two arrays can be
     * equal only by content.
     */
    public static final int[] B = {16843074, 2130969977, 2130969978, 2130969979};
    public static final int B0 = 13;
    public static final int B1 = 36;

    public static final int B3 = 0;
    public static final int B5 = 3;
    public static final int B7 = 5;
    public static final int B8 = 21;
    public static final int B9 = 2;
    /**
     * C holds seven values, all small, rising from 16842804 to 16843667. 16842804 is also the
     * first entry of D, Q0, C6, B6, D9, q5 and y9.
     */
    public static final int[] C = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int C0 = 14;
    public static final int C1 = 37;
    public static final int C3 = 1;

    public static final int C4 = 0;
    public static final int C5 = 4;
    public static final int C7 = 6;

    public static final int C8 = 22;
    /**
     * D has 22 entries, one small value followed by 21 large ones in rising order, so positions
     * run 0 to 21.
     */
    public static final int[] D = {16842804, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130969041, 2130969042, 2130969043, 2130969044, 2130969046, 2130969047, 2130969048, 2130969049, 2130969066, 2130969155, 2130969191, 2130969200, 2130969310, 2130969397, 2130969896, 2130969951};
    public static final int D0 = 15;

    public static final int D1 = 39;
    public static final int D3 = 2;
    public static final int D4 = 1;
    public static final int D7 = 7;
    public static final int D8 = 23;
    /**
     * E has 127 entries by count: two small values, then large ones rising to the end, so
     * positions 0 to 126 are valid. Even x9 = 71, the largest scalar, is inside its bounds.
     */
    public static final int[] E = {16842839, 16842926, 2130968579, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968592, 2130968593, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968618, 2130968625, 2130968626, 2130968627, 2130968628, 2130968652, 2130968708, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968746, 2130968747, 2130968780, 2130968791, 2130968851, 2130968853, 2130968855, 2130968858, 2130968859, 2130968860, 2130968864, 2130968892, 2130968894, 2130968916, 2130968957, 2130969010, 2130969015, 2130969016, 2130969022, 2130969027, 2130969053, 2130969054, 2130969058, 2130969059, 2130969061, 2130969231, 2130969250, 2130969400, 2130969401, 2130969402, 2130969403, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969642, 2130969643, 2130969644, 2130969674, 2130969676, 2130969703, 2130969705, 2130969706, 2130969707, 2130969736, 2130969741, 2130969743, 2130969744, 2130969793, 2130969794, 2130969857, 2130969919, 2130969921, 2130969922, 2130969923, 2130969925, 2130969926, 2130969927, 2130969928, 2130969939, 2130969940, 2130970003, 2130970004, 2130970006, 2130970007, 2130970047, 2130970062, 2130970063, 2130970064, 2130970065, 2130970066, 2130970067, 2130970068, 2130970069, 2130970070, 2130970071};
    public static final int E0 = 16;
    public static final int E1 = 40;
    public static final int E3 = 3;

    public static final int E4 = 2;
    public static final int E6 = 0;
    public static final int E7 = 8;

    public static final int E8 = 24;
    public static final int E9 = 0;
    /**
     * F has 22 entries, the same length as D, but every value is large, rising from 2130968661 to
     * 2130970046.
     */
    public static final int[] F = {2130968661, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130969233, 2130969234, 2130969475, 2130969619, 2130969621, 2130970045, 2130970046};
    public static final int F0 = 17;
    public static final int F1 = 41;

    public static final int F3 = 4;

    public static final int F4 = 3;

    public static final int F6 = 1;
    public static final int F7 = 9;
    public static final int F8 = 25;
    public static final int F9 = 1;
    public static final int G0 = 18;
    public static final int G3 = 5;
    public static final int G4 = 4;
    public static final int G6 = 2;
    public static final int G8 = 26;
    public static final int G9 = 2;
    public static final int H0 = 19;

    public static final int H2 = 0;

    public static final int H4 = 5;
    public static final int H6 = 3;
    public static final int H8 = 27;
    public static final int H9 = 3;
    public static final int I0 = 20;
    public static final int I1 = 0;

    public static final int I2 = 1;

    public static final int I3 = 0;

    public static final int I4 = 6;

    public static final int I6 = 4;
    public static final int I8 = 28;
    public static final int I9 = 4;
    public static final int J0 = 21;

    public static final int J1 = 1;

    public static final int J3 = 1;

    public static final int J4 = 7;
    public static final int J6 = 5;
    public static final int J8 = 29;
    public static final int J9 = 5;

    public static final int K0 = 23;
    public static final int K1 = 2;

    public static final int K2 = 0;

    public static final int K3 = 2;

    public static final int K4 = 11;

    public static final int K6 = 6;
    public static final int K8 = 30;
    public static final int K9 = 6;

    public static final int L2 = 1;

    public static final int L3 = 3;

    public static final int L4 = 12;

    public static final int L6 = 7;
    public static final int L8 = 31;
    public static final int L9 = 7;

    public static final int M1 = 0;

    public static final int M2 = 2;

    public static final int M3 = 4;

    public static final int M6 = 8;
    public static final int M8 = 32;
    public static final int N1 = 1;

    public static final int N2 = 3;

    public static final int N3 = 5;

    public static final int N4 = 0;

    public static final int N5 = 0;

    public static final int N6 = 9;

    public static final int N8 = 33;

    public static final int O0 = 3;

    public static final int O2 = 4;
    public static final int O3 = 6;
    public static final int O4 = 1;

    public static final int O5 = 1;

    public static final int O8 = 34;
    public static final int P1 = 0;

    public static final int P2 = 5;
    public static final int P3 = 7;
    public static final int P4 = 2;

    public static final int P5 = 2;

    public static final int P8 = 35;
    public static final int Q1 = 1;

    public static final int Q2 = 6;
    public static final int Q3 = 8;
    public static final int Q4 = 3;
    public static final int Q5 = 3;
    public static final int Q6 = 2;
    public static final int Q7 = 0;

    public static final int Q8 = 36;

    public static final int R0 = 0;
    public static final int R1 = 2;
    public static final int R2 = 7;
    public static final int R3 = 9;

    public static final int R4 = 4;

    public static final int R5 = 4;
    public static final int R6 = 3;
    public static final int R7 = 1;

    public static final int R8 = 37;

    public static final int S0 = 1;

    public static final int S2 = 31;
    public static final int S3 = 10;
    public static final int S4 = 6;
    public static final int S6 = 4;
    public static final int S7 = 2;
    public static final int S8 = 38;

    public static final int T0 = 2;

    public static final int T1 = 0;
    public static final int T2 = 32;
    public static final int T3 = 11;

    public static final int T4 = 7;

    public static final int T5 = 0;

    public static final int T6 = 5;

    public static final int T7 = 3;

    public static final int T8 = 39;

    public static final int U0 = 3;
    public static final int U1 = 1;

    public static final int U2 = 33;
    public static final int U3 = 12;

    public static final int U4 = 8;

    public static final int U5 = 1;

    public static final int U6 = 6;
    public static final int U7 = 4;

    public static final int U8 = 40;

    public static final int V0 = 4;

    public static final int V1 = 2;

    public static final int V2 = 34;

    public static final int V3 = 13;
    public static final int V4 = 9;
    public static final int V5 = 2;

    public static final int V7 = 5;
    public static final int V8 = 41;

    public static final int W0 = 5;

    public static final int W1 = 3;

    public static final int W2 = 35;

    public static final int W3 = 14;

    public static final int W4 = 10;
    public static final int W5 = 3;

    public static final int W6 = 0;
    public static final int W7 = 6;
    public static final int W8 = 42;

    public static final int X0 = 6;
    public static final int X1 = 4;

    public static final int X2 = 38;

    public static final int X3 = 15;

    public static final int X5 = 4;

    public static final int X6 = 2;

    public static final int X7 = 7;
    public static final int X8 = 43;
    public static final int Y0 = 7;
    public static final int Y1 = 5;
    public static final int Y2 = 39;
    public static final int Y3 = 16;

    public static final int Y5 = 5;
    public static final int Y6 = 3;
    public static final int Y7 = 8;
    public static final int Y8 = 44;
    public static final int Z0 = 8;

    public static final int Z1 = 6;

    public static final int Z3 = 19;

    public static final int Z5 = 6;

    public static final int Z6 = 4;

    public static final int Z7 = 9;

    public static final int Z8 = 45;
    /**
     * a has 29 rising entries, so positions run 0 to 28. Its values 2130968660 and 2130968668 are
     * also the first two of e. Its value 2130969062 also appears in k, l0, v7 and E2.
     */
    public static final int[] a = {2130968660, 2130968668, 2130968669, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968986, 2130969019, 2130969020, 2130969062, 2130969217, 2130969225, 2130969231, 2130969232, 2130969236, 2130969256, 2130969283, 2130969415, 2130969611, 2130969675, 2130969694, 2130969695, 2130969841, 2130969845, 2130969986, 2130970000};

    public static final int a1 = 9;

    public static final int a2 = 7;

    public static final int a3 = 0;

    public static final int a4 = 20;
    public static final int a5 = 0;

    public static final int a6 = 7;
    public static final int a7 = 5;

    public static final int a8 = 10;
    public static final int a9 = 46;

    public static final int b1 = 10;

    public static final int b2 = 8;
    public static final int b4 = 21;
    public static final int b5 = 1;

    public static final int b6 = 8;

    public static final int b7 = 6;
    public static final int b8 = 12;
    public static final int b9 = 47;
    /**
     * b and c each hold a single value, so only index 0 is valid. b's value is also the first
     * entry of v3 and appears in n6 and B2. c's value appears in w2, x2, z2, D9, f8 and N0.
     */
    public static final int[] b = {16842931};
    public static final int[] c = {16843071};

    /**
     * The body is empty. Because the class is abstract, it runs only while a subclass instance is
     * being built, and it sets no state since every field is static.
     */
    public StyleableAttrIds() {}


    /**
     * d and z are zero-length arrays. Any index, even 0, throws ArrayIndexOutOfBoundsException,
     * and a loop over them runs zero times. Each is a separate object, so d == z is false even
     * though both are empty.
     */
    public static final int[] d = new int[0];
    /**
     * e holds six rising values. Five of them also occur in a, but 2130968838 does not.
     */
    public static final int[] e = {2130968660, 2130968668, 2130968838, 2130969217, 2130969845, 2130970000};
    public static final int[] f = {2130969096, 2130969262};

    public static final int[] g = {16842994, 2130968741, 2130968744, 2130969404, 2130969405, 2130969606, 2130969773, 2130969781};
    /**
     * h and I7 list the same six values in the same order, yet they are distinct arrays.
     * Arrays.equals(h, I7) is true while h == I7 is false, and writing an element of one leaves
     * the other unchanged.
     */
    public static final int[] h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * i, j and the one-element J7 all contain 16843161. It is the last entry of i, the first of j,
     * and the only one of J7.
     */
    public static final int[] i = {16842960, 16843161};

    public static final int[] j = {16843161, 16843849, 16843850, 16843851};

    /**
     * k has nine rising entries, three small and six large. It includes 2130969062, the value E2
     * holds alone.
     */
    public static final int[] k = {16842964, 16843919, 16844096, 2130969062, 2130969097, 2130969393, 2130969394, 2130969395, 2130969829};
    public static final int[] u = {2130969820, 2130969821, 2130969825, 2130969826};
    public static final int[] v = {2130969389, 2130969390, 2130969391};

    public static final int[] z = new int[0];

    /**
     * c3 holds seven consecutive values, so c3[i] is 2130969192 + i for i from 0 to 6; for
     * example, c3[4] is 2130969196.
     */
    public static final int[] c3 = {2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198};
    public static final int[] c4 = {16842766, 2130968781, 2130969746, 2130969784};
    public static final int[] b3 = {2130969294, 2130969398};
    public static final int[] d3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969190, 2130969199, 2130969200, 2130969201, 2130970035};
    public static final int[] e3 = {16843017, 16843264, 2130969205};
    /**
     * j3 equals i3 with its middle value 16842960 removed. So 16842961 sits at position 2 in i3
     * but at position 1 in j3, and an index chosen for one array does not carry over to the other.
     */
    public static final int[] i3 = {16842755, 16842960, 16842961};
    public static final int[] j3 = {16842755, 16842961};
    public static final int[] k3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    /**
     * l0 has 17 entries, so positions run 0 to 16. Its values 2130969635, 2130969637 and
     * 2130969638, with 2130969636 absent, also appear in that order in n0 and n3.
     */
    public static final int[] l0 = {2130968623, 2130968670, 2130969062, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969226, 2130969500, 2130969610, 2130969635, 2130969637, 2130969638, 2130969717};
    public static final int[] l3 = {16843173, 16844052};
    public static final int[] m0 = {16843072, 2130968931, 2130969277};
    public static final int[] m3 = {2130968636, 2130968703, 2130968726, 2130968956, 2130968977, 2130969251, 2130969252, 2130969253, 2130969254, 2130969633, 2130969722, 2130969723, 2130969727, 2130970054};
    public static final int[] m5 = {16843958, 16844159, 2130969397};
    public static final int[] n0 = {16843039, 16843040, 16843840, 2130968670, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968699, 2130968700, 2130968701, 2130968702, 2130969209, 2130969423, 2130969424, 2130969425, 2130969635, 2130969637, 2130969638, 2130969641, 2130969751, 2130969759, 2130969764};
    /**
     * n3 holds the same seven values that occupy positions 14 to 20 of n0, from 2130969423 to
     * 2130969641, but in n3 they sit at positions 0 to 6. For example, n0[17] and n3[3] are both
     * 2130969635.
     */
    public static final int[] n3 = {2130969423, 2130969424, 2130969425, 2130969635, 2130969637, 2130969638, 2130969641};
    public static final int[] o3 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968979, 2130969207, 2130969600, 2130969602, 2130970026, 2130970028, 2130970030};
    /**
     * p3 and r3 have 21 entries each and agree on the first 16. From position 16 on, p3 holds
     * 2130970056 to 2130970060 and r3 holds 2130970055 to 2130970059, so each value there differs
     * by exactly one; p3[16] is 2130970056 and r3[16] is 2130970055. o3 differs again, since it
     * also includes 16843552 and 16843553.
     */
    public static final int[] p3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968979, 2130969207, 2130969600, 2130969602, 2130970028, 2130970030, 2130970056, 2130970057, 2130970058, 2130970059, 2130970060};

    public static final int[] q3 = {2130968979, 2130969040, 2130969207, 2130969303, 2130969602, 2130969650, 2130969652, 2130969653, 2130969654, 2130969655, 2130969785, 2130970028};
    public static final int[] q4 = {16843191, 16843192, 16843193, 16843194, 2130969275, 2130969287, 2130969288, 2130969295, 2130969296, 2130969300};
    public static final int[] q5 = {16842804, 16844159, 2130969397};
    public static final int[] r3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968979, 2130969207, 2130969600, 2130969602, 2130970028, 2130970030, 2130970055, 2130970056, 2130970057, 2130970058, 2130970059};
    public static final int[] s3 = {2130969207, 2130969602, 2130969603, 2130969604, 2130969622, 2130969624, 2130969625, 2130970032, 2130970033, 2130970034, 2130970049, 2130970050, 2130970051};
    /**
     * t3 opens with nine small values and then holds the unbroken run 2130969325 to 2130969358
     * that also appears in w2, x2 and z2. t3 then moves straight to 2130969360, leaving out
     * 2130969359, which w2 and x2 include.
     */
    public static final int[] t3 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968688, 2130968689, 2130968690, 2130968775, 2130968936, 2130968937, 2130969213, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969384, 2130969392, 2130969476, 2130969480, 2130969549, 2130969553};
    public static final int[] u3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969020, 2130969025, 2130969498, 2130969768};
    public static final int[] u5 = {2130968829, 2130969304};

    public static final int[] u7 = {2130969787, 2130969788, 2130969789};

    public static final int[] v3 = {16842931, 16842996, 16842997, 16843137};

    public static final int[] v7 = {16843039, 2130968615, 2130968643, 2130968666, 2130968670, 2130968671, 2130969062, 2130969473, 2130969751, 2130969759};

    public static final int[] w3 = {2130969255, 2130969259};

    public static final int[] x3 = {16843436, 16843437};
    public static final int[] x5 = {2130969416, 2130969418, 2130969610, 2130969842, 2130969987};

    public static final int[] y3 = {2130968662, 2130968663, 2130968664, 2130968665};
    public static final int[] y9 = {16842804, 2130969079, 2130969080};
    /**
     * z3 holds six consecutive values, so z3[i] is 2130969427 + i for i from 0 to 5.
     */
    public static final int[] z3 = {2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432};
    public static final int[] A3 = {16843296, 16843916, 2130969777, 2130969778, 2130969779, 2130969780};
    public static final int[] D6 = {2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130968966, 2130968967, 2130968968, 2130968969, 2130968970};
    /**
     * G5 likewise holds six consecutive values, so G5[i] is 2130969554 + i; for example, G5[5] is
     * 2130969559.
     */
    public static final int[] G5 = {2130969554, 2130969555, 2130969556, 2130969557, 2130969558, 2130969559};

    public static final int[] r2 = {2130969320, 2130969321};
    public static final int[] s6 = {16842972, 16843551, 2130969359, 2130969600, 2130970052};
    public static final int[] u2 = {16843173, 16843551, 16844359, 2130968634, 2130969306};
    public static final int[] v2 = {16843015, 2130968738, 2130968748, 2130968749};
    /**
     * By count, w2, x2 and z2 have 124, 111 and 122 entries. They share much of their content but
     * not positions. z2 lacks 2130969343 and 2130969366, which w2 holds, and x2 adds values such
     * as 16842998 and 2130968815 to 2130968819, so one index picks different values in each array.
     */
    public static final int[] w2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968638, 2130968641, 2130968688, 2130968689, 2130968690, 2130968775, 2130968936, 2130968937, 2130969040, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969213, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969384, 2130969392, 2130969600, 2130969601, 2130969650, 2130969660, 2130969666, 2130969697, 2130969698, 2130969699, 2130970026, 2130970028, 2130970030, 2130970052};
    public static final int[] x2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968688, 2130968689, 2130968690, 2130968775, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968933, 2130968936, 2130968937, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969213, 2130969314, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969384, 2130969385, 2130969392};
    public static final int[] y2 = {2130968939, 2130969665};

    public static final int[] z2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968638, 2130968641, 2130968688, 2130968689, 2130968690, 2130968775, 2130968932, 2130968936, 2130968937, 2130969007, 2130969040, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969213, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969367, 2130969368, 2130969369, 2130969370, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969384, 2130969392, 2130969600, 2130969601, 2130969650, 2130969660, 2130969666, 2130969699, 2130970028, 2130970030};
    public static final int[] A2 = {2130969305, 2130969828};

    public static final int[] B2 = {16842931, 2130969317, 2130969318, 2130969319, 2130969371, 2130969382, 2130969383};
    public static final int[] B4 = {16843237, 2130968753, 2130968783, 2130968785, 2130968786, 2130968787, 2130968788, 2130969720, 2130969751, 2130969759, 2130969822, 2130969833, 2130969834};
    public static final int[] B6 = {16842804, 16843087, 16843088, 2130968998, 2130969001, 2130969062, 2130969203, 2130969224, 2130969610, 2130969833, 2130969834, 2130969985};
    public static final int[] C2 = {2130968650, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968987, 2130968988, 2130968989, 2130969546};
    public static final int[] C6 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968639, 2130968640, 2130968653, 2130968831, 2130968930, 2130969000, 2130969211, 2130969216, 2130969224, 2130969245, 2130969313, 2130969700, 2130969701, 2130969733, 2130969734, 2130969735, 2130969840, 2130969849, 2130970041, 2130970053};
    public static final int[] C9 = {16842927, 16843072, 2130968739, 2130968839, 2130968840, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130969415, 2130969417, 2130969474, 2130969499, 2130969608, 2130969609, 2130969675, 2130969841, 2130969843, 2130969844, 2130969986, 2130969990, 2130969991, 2130969992, 2130969993, 2130969994, 2130969995, 2130969997, 2130969998};
    public static final int[] D2 = {2130968648, 2130968649, 2130968687, 2130968850, 2130969045, 2130969208, 2130969791, 2130969962};
    public static final int[] D5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] D9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968670};
    /**
     * E2 holds only 2130969062, a value that also appears in a, k, l0, v7, B6, F2, H3, J2, S5 and
     * n6.
     */
    public static final int[] E2 = {2130969062};
    public static final int[] E5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968594, 2130968614, 2130968616, 2130968635, 2130968940, 2130969243, 2130969244, 2130969620, 2130969766, 2130970009};
    public static final int[] F2 = {2130968841, 2130969062, 2130969107, 2130969108, 2130969223, 2130969769, 2130969774};
    public static final int[] F5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969691, 2130969835};
    public static final int[] G1 = {2130968782, 2130968803, 2130968804, 2130968805, 2130969746, 2130969782, 2130969784};
    public static final int[] G2 = {2130968691, 2130968692};
    public static final int[] G7 = {16842930, 16843126, 16843131, 16843362, 2130969675};
    public static final int[] H1 = {2130969258, 2130969260, 2130969261};
    public static final int[] H3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968670, 2130968671, 2130968965, 2130969062, 2130969236, 2130969238, 2130969239, 2130969240, 2130969243, 2130969244, 2130969720, 2130969751, 2130969759, 2130969833, 2130969834, 2130970001};
    public static final int[] H5 = {2130968638, 2130968641, 2130969040, 2130969599, 2130969601, 2130969650, 2130969697, 2130969698, 2130969699, 2130970028};
    public static final int[] H7 = {16842960, 2130968938};

    public static final int[] I5 = {2130969623, 2130969626};
    public static final int[] I7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] J2 = {16842766, 2130968670, 2130968671, 2130968707, 2130969062, 2130969081, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969223, 2130969235, 2130969477, 2130969692, 2130969720, 2130969751, 2130969759, 2130969769, 2130970039};
    public static final int[] J5 = {2130968645, 2130968978, 2130969314, 2130969560, 2130969600, 2130969770};
    public static final int[] J7 = {16843161};
    public static final int[] K5 = {2130968997, 2130969315};
    public static final int[] K7 = {2130969002};
    public static final int[] L0 = {2130968633};
    public static final int[] L1 = {2130968827, 2130968830};
    public static final int[] L5 = {2130969893, 2130969894, 2130969895};
    public static final int[] L7 = {16843044, 16843045, 16843074, 2130969772, 2130969802, 2130969853, 2130969854, 2130969858, 2130969971, 2130969972, 2130969973, 2130970014, 2130970024, 2130970025};
    public static final int[] M0 = {2130969702, 2130969762};
    public static final int[] M4 = {16843015, 2130968738, 2130968740, 2130968742, 2130968743, 2130968748, 2130968774, 2130968790, 2130969085, 2130969092, 2130970042};
    public static final int[] M5 = {16843093, 16843097, 16843173, 2130969422, 2130969751};
    /**
     * M7 holds 2130970042 alone. The same value is the last entry of both Z4 and M4.
     */
    public static final int[] M7 = {2130970042};

    public static final int[] M9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970026};
    public static final int[] N0 = {16843071, 16843072, 2130968750, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756, 2130968947, 2130968948, 2130968950, 2130968951, 2130968953};
    public static final int[] N7 = {16842754, 16842994, 16843087};
    public static final int[] N9 = {16842960, 2130968659, 2130968934, 2130968935, 2130969056, 2130969315, 2130969597, 2130969650, 2130969810, 2130970027, 2130970029};
    public static final int[] O1 = {2130968828, 2130969455, 2130969747};
    public static final int[] O6 = {2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130969751, 2130969759, 2130969833, 2130969834};
    public static final int[] O7 = {2130969861, 2130969862, 2130969863, 2130969864, 2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969884, 2130969885, 2130969887, 2130969888, 2130969889};
    public static final int[] O9 = {2130968938, 2130969713, 2130969714, 2130969715, 2130969716};
    public static final int[] P0 = {16843016, 2130968777, 2130968778, 2130968779};
    public static final int[] P6 = {16843039, 16843040, 16843840, 2130968670, 2130968693, 2130968959, 2130969751, 2130969759};
    public static final int[] P7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969191, 2130969200, 2130969896, 2130969951};
    public static final int[] P9 = {16842752, 16842970, 2130969636, 2130969639, 2130969961};
    public static final int[] Q0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968783, 2130968784, 2130968788, 2130968789, 2130968792, 2130968793, 2130968794, 2130968796, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968802, 2130968807, 2130968808, 2130968809, 2130968811, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130969081, 2130969223, 2130969237, 2130969242, 2130969720, 2130969751, 2130969759, 2130969769, 2130969941, 2130969956};

    public static final int[] Q9 = {16842964, 2130968670, 2130968671};

    public static final int[] R9 = {16842948};

    public static final int[] S1 = {2130968842, 2130968843, 2130968844, 2130968954, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969114, 2130969202, 2130969478, 2130969730, 2130969732, 2130969830, 2130969986, 2130969988, 2130969989, 2130969996, 2130969999, 2130970002};

    public static final int[] S5 = {2130968670, 2130969062, 2130969273, 2130969274, 2130969279, 2130969280, 2130969284, 2130969285, 2130969286, 2130969298, 2130969299, 2130969300, 2130969309, 2130969499};
    public static final int[] S9 = {16842960, 16842994, 16842995};
    public static final int[] V6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969214, 2130969215, 2130969307, 2130969308, 2130969552, 2130969963, 2130969964, 2130969968, 2130969969, 2130969970, 2130969974, 2130969975, 2130969976, 2130969980, 2130969981, 2130969982, 2130970015, 2130970016, 2130970017, 2130970022};
    public static final int[] X4 = {2130969823, 2130969824};
    public static final int[] Y4 = {2130969021, 2130969023, 2130969024, 2130969026, 2130969311};

    /**
     * Z2 holds just the first value of G2, so Z2[0] equals G2[0], while G2 also has 2130968692 at
     * position 1.
     */
    public static final int[] Z2 = {2130968691};
    public static final int[] Z4 = {2130968748, 2130970042};

    /**
     * c5 holds the pair 2130969751 and 2130969759. The same pair also occurs side by side inside
     * B4, v7, P6, H3, J2, O6, Q0, f8 and n6.
     */
    public static final int[] c5 = {2130969751, 2130969759};
    public static final int[] d8 = {2130969946};
    public static final int[] f5 = {2130969965, 2130969966, 2130969967, 2130970019, 2130970020, 2130970021};
    /**
     * f8 begins with seven small values and rises through 2130969848. Its values 2130968715 to
     * 2130968725 form one unbroken run of eleven.
     */
    public static final int[] f8 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969093, 2130969094, 2130969098, 2130969218, 2130969219, 2130969220, 2130969221, 2130969227, 2130969228, 2130969229, 2130969230, 2130969645, 2130969646, 2130969647, 2130969648, 2130969649, 2130969662, 2130969663, 2130969664, 2130969688, 2130969689, 2130969690, 2130969751, 2130969759, 2130969812, 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969846, 2130969847, 2130969848};
    public static final int[] h4 = {16843277, 2130968993, 2130968994, 2130968995, 2130968996, 2130969617, 2130969704, 2130970072, 2130970073, 2130970074};
    public static final int[] h6 = {2130969216, 2130969282, 2130969501, 2130969635, 2130969641};
    /**
     * n6 has four small values followed by large ones, rising throughout. It shares 2130969023 and
     * 2130969024 with Y4.
     */
    public static final int[] n6 = {16842931, 16842964, 16842973, 16843039, 2130968710, 2130969023, 2130969024, 2130969051, 2130969062, 2130969216, 2130969274, 2130969276, 2130969278, 2130969279, 2130969280, 2130969281, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969297, 2130969300, 2130969301, 2130969499, 2130969751, 2130969759, 2130969836, 2130969837, 2130969838, 2130969839, 2130970010};
    public static final int[] o6 = {2130968826, 2130969891};
    public static final int[] p6 = {2130968651, 2130969037, 2130969038, 2130969039, 2130969396, 2130969472, 2130969479, 2130969605, 2130969615, 2130969628, 2130969721, 2130969803, 2130969804, 2130969805, 2130969806, 2130969807, 2130970011, 2130970012, 2130970013};
    public static final int[] q6 = {16843126, 16843465, 2130969632};
    public static final int[] r6 = {2130969819};
    public static final int[] t6 = {2130969455};
    public static final int[] v6 = {2130969551, 2130970044};
    public static final int[] w6 = {2130969634, 2130969640};
    public static final int[] x6 = {16842948, 16842987, 16842993, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969316, 2130969719, 2130969790, 2130969809};
    public static final int[] y6 = {2130969264};
    /**
     * z6 holds one value, 2130968698, which n0 does not contain: n0 moves from 2130968697 straight
     * to 2130968699.
     */
    public static final int[] z6 = {2130968698};



}
