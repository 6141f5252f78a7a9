/*
 * Holds a fixed table of named values: int constants written in hex and int arrays written in
 * decimal, all static and final, with no methods and no instance state. Other code reads the
 * values directly by name. Nothing here computes, checks or links one value to another, so each
 * value is exactly what its declaration says. Many scalar names share a value, and many arrays
 * share elements, so neither a value nor an element identifies one field. No call order applies:
 * the arrays exist once class initialization has run, which the first read of an array field
 * triggers.
 */
package app.resources;

/**
 * Abstract and made only of static fields, so it is never instantiated directly and carries no
 * per-object state. Each int field is a compile-time constant, so javac copies its value into
 * every class that reads it, and reading one does not initialize this class. After changing a
 * value here, every class that reads it must be recompiled, or it keeps the old number. Reading an
 * array field, by contrast, goes through this class at run time.
 */
public abstract class ResourceIds {
   /**
    * The unsuffixed uppercase ints A through Q rise by one from 0x6 to 0x16. R then jumps to 0x18,
    * skipping 0x17. T, V, W, X, Y and Z start again near zero, with W = 0x1 and X = 0x3 skipping
    * 0x2. A value therefore cannot be worked out from a letter's place in the alphabet.
    */
   public final static int A = 0x6;
   /**
    * The 0-suffixed run that starts at a0 = 0x6 and climbs one per letter to z0 = 0x1f continues
    * here. A0 = 0x20 (32) through F0 = 0x25, then G0 jumps to 0x27, skipping 0x26, and I0 ends the
    * run at 0x29 (41).
    */
   public final static int A0 = 0x20;
   /**
    * The 1-suffixed uppercase ints A1 to P1 run from 0x4 to 0x13. Q1 is 0x15, skipping 0x14, and
    * S1 stops at 0x17. U1 to Z1 form a separate run that starts again at 0x0 and ends at 0x5.
    */
   public final static int A1 = 0x4;
   /**
    * The 4-suffixed uppercase ints are the one run with no gap: A4 = 0x7 up to Z4 = 0x20, which is
    * 26 consecutive values. A4 therefore equals 7 + 0 and Z4 equals 7 + 25 = 32.
    */
   public final static int A4 = 0x7;
   /**
    * The 5-suffixed run begins at a5 = 0x21 and climbs to z5 = 0x3a, then continues A5 = 0x3b (59)
    * through D5 = 0x3e. E5 jumps to 0x41, skipping 0x3f and 0x40, and the run ends at N5 = 0x4a
    * (74).
    */
   public final static int A5 = 0x3b;
   public final static int B = 0x7;
   public final static int B0 = 0x21;
   public final static int B1 = 0x5;
   public final static int B4 = 0x8;
   public final static int B5 = 0x3c;
   public final static int C = 0x8;
   public final static int C0 = 0x22;
   public final static int C1 = 0x6;
   /**
    * C2 and C3 both hold 0x0, as do many other fields below. Because equal values are allowed,
    * using two such fields as case labels in one switch is a compile error for a duplicate label.
    */
   public final static int C2 = 0x0;
   public final static int C3 = 0x0;
   public final static int C4 = 0x9;
   public final static int C5 = 0x3d;
   public final static int D = 0x9;
   public final static int D0 = 0x23;
   public final static int D1 = 0x7;
   /**
    * The 2-suffixed ints form short runs that restart at zero and contain gaps. D2 to G2 are 0x1
    * to 0x4, then H2 is 0x6, skipping 0x5. Among the lowercase names, c2 = 0x2, d2 = 0x4 and e2 =
    * 0x7 rise unevenly, and g2 drops back to 0x1.
    */
   public final static int D2 = 0x1;
   public final static int D4 = 0xa;
   public final static int D5 = 0x3e;
   public final static int E = 0xa;
   public final static int E0 = 0x24;
   public final static int E1 = 0x8;
   public final static int E2 = 0x2;
   public final static int E4 = 0xb;
   public final static int E5 = 0x41;
   public final static int F = 0xb;
   public final static int F0 = 0x25;
   public final static int F1 = 0x9;
   public final static int F2 = 0x3;
   public final static int F4 = 0xc;
   public final static int F5 = 0x42;
   public final static int G = 0xc;
   public final static int G0 = 0x27;
   public final static int G1 = 0xa;
   public final static int G2 = 0x4;
   /**
    * The 3-suffixed run G3 to P3 covers 0x0 to 0x9 with no gap. S3 to W3 form a separate run that
    * starts at 0x2 rather than zero.
    */
   public final static int G3 = 0x0;
   public final static int G4 = 0xd;
   public final static int G5 = 0x43;
   public final static int H = 0xd;
   public final static int H0 = 0x28;
   public final static int H1 = 0xb;
   public final static int H2 = 0x6;
   public final static int H3 = 0x1;
   public final static int H4 = 0xe;
   public final static int H5 = 0x44;
   public final static int I = 0xe;
   public final static int I0 = 0x29;
   public final static int I1 = 0xc;
   public final static int I2 = 0x7;
   public final static int I3 = 0x2;
   public final static int I4 = 0xf;
   public final static int I5 = 0x45;
   public final static int J = 0xf;
   public final static int J1 = 0xd;
   public final static int J2 = 0x8;
   public final static int J3 = 0x3;
   public final static int J4 = 0x10;
   public final static int J5 = 0x46;
   public final static int K = 0x10;
   public final static int K1 = 0xe;
   public final static int K2 = 0x9;
   public final static int K3 = 0x4;
   public final static int K4 = 0x11;
   public final static int K5 = 0x47;
   public final static int L = 0x11;
   public final static int L1 = 0xf;
   public final static int L2 = 0xa;
   public final static int L3 = 0x5;
   public final static int L4 = 0x12;
   public final static int L5 = 0x48;
   public final static int M = 0x12;
   /**
    * M0 and N0 (0, 1), P0 to R0 (0 to 2) and X0 with Y0 (0, 1) are separate runs. They share their
    * suffix with the longer run that starts at a0 = 0x6.
    */
   public final static int M0 = 0x0;
   public final static int M1 = 0x10;
   public final static int M3 = 0x6;
   public final static int M4 = 0x13;
   public final static int M5 = 0x49;
   public final static int N = 0x13;
   public final static int N0 = 0x1;
   public final static int N1 = 0x11;
   public final static int N3 = 0x7;
   public final static int N4 = 0x14;
   public final static int N5 = 0x4a;
   public final static int O = 0x14;
   public final static int O1 = 0x12;
   public final static int O2 = 0x0;
   public final static int O3 = 0x8;
   public final static int O4 = 0x15;
   public final static int P = 0x15;
   public final static int P0 = 0x0;
   public final static int P1 = 0x13;
   public final static int P2 = 0x1;
   public final static int P3 = 0x9;
   public final static int P4 = 0x16;
   /**
    * P5, Q5 and R5 restart the 5 suffix at 0x0, 0x1 and 0x2. They overlap nothing in the run that
    * ends at N5 = 0x4a.
    */
   public final static int P5 = 0x0;
   public final static int Q = 0x16;
   public final static int Q0 = 0x1;
   public final static int Q1 = 0x15;
   public final static int Q2 = 0x2;
   public final static int Q4 = 0x17;
   public final static int Q5 = 0x1;
   public final static int R = 0x18;
   public final static int R0 = 0x2;
   public final static int R1 = 0x16;
   public final static int R2 = 0x3;
   public final static int R4 = 0x18;
   public final static int R5 = 0x2;
   public final static int S1 = 0x17;
   public final static int S3 = 0x2;
   public final static int S4 = 0x19;
   /**
    * T holds 0x0, the same value as V, so two different unsuffixed names can hold equal values.
    */
   public final static int T = 0x0;
   public final static int T2 = 0x0;
   public final static int T3 = 0x3;
   public final static int T4 = 0x1a;
   public final static int U1 = 0x0;
   public final static int U2 = 0x1;
   public final static int U3 = 0x4;
   public final static int U4 = 0x1b;
   public final static int V = 0x0;
   public final static int V1 = 0x1;
   public final static int V3 = 0x5;
   public final static int V4 = 0x1c;
   public final static int W = 0x1;
   public final static int W1 = 0x2;
   public final static int W2 = 0x0;
   public final static int W3 = 0x6;
   public final static int W4 = 0x1d;
   public final static int X = 0x3;
   public final static int X0 = 0x0;
   public final static int X1 = 0x3;
   public final static int X2 = 0x1;
   public final static int X4 = 0x1e;
   public final static int Y = 0x4;
   public final static int Y0 = 0x1;
   public final static int Y1 = 0x4;
   public final static int Y4 = 0x1f;
   public final static int Z = 0x5;
   public final static int Z1 = 0x5;
   public final static int Z2 = 0x0;
   public final static int Z4 = 0x20;
   /**
    * a0 = 0x6 starts the 0-suffixed run that rises one per letter through z0 and continues into
    * A0. For example, k0 is 0x10 (16), which is 6 + 10.
    */
   public final static int a0 = 0x6;
   public final static int a3 = 0x1;
   /**
    * The 4-suffixed lowercase ints a4 to j4 run 0x0 to 0x9. l4, n4, r4 and t4 are each 0x0. u4 to
    * z4 then continue 0x1 to 0x6 after t4.
    */
   public final static int a4 = 0x0;
   /**
    * a5 = 0x21 (33) starts the 5-suffixed run that passes through z5 = 0x3a into A5.
    */
   public final static int a5 = 0x21;
   /**
    * The unsuffixed lowercase ints are b to j (0x0 to 0x8), m to o (0x0 to 0x2) and u to z (0x0 to
    * 0x5). The lowercase letters a, k, l, p, q, r, s and t are int arrays, not ints. Java names
    * are case sensitive, so int A and array a are separate fields.
    */
   public final static int b = 0x0;
   public final static int b0 = 0x7;
   /**
    * The 1-suffixed lowercase ints restart at zero several times: b1, f1, o1 and w1 are each 0x0.
    * The runs after them climb by one, for example o1 to u1 covering 0x0 to 0x6.
    */
   public final static int b1 = 0x0;
   public final static int b2 = 0x0;
   public final static int b4 = 0x1;
   public final static int b5 = 0x22;
   public final static int c = 0x1;
   public final static int c0 = 0x8;
   public final static int c2 = 0x2;
   public final static int c4 = 0x2;
   public final static int c5 = 0x23;
   public final static int d = 0x2;
   public final static int d0 = 0x9;
   public final static int d2 = 0x4;
   public final static int d3 = 0x0;
   public final static int d4 = 0x3;
   public final static int d5 = 0x24;
   public final static int e = 0x3;
   public final static int e0 = 0xa;
   public final static int e2 = 0x7;
   public final static int e3 = 0x1;
   public final static int e4 = 0x4;
   public final static int e5 = 0x25;
   public final static int f = 0x4;
   public final static int f0 = 0xb;
   public final static int f1 = 0x0;
   public final static int f3 = 0x2;
   public final static int f4 = 0x5;
   public final static int f5 = 0x26;
   public final static int g = 0x5;
   public final static int g0 = 0xc;
   public final static int g1 = 0x1;
   public final static int g2 = 0x1;
   public final static int g3 = 0x3;
   public final static int g4 = 0x6;
   public final static int g5 = 0x27;
   public final static int h = 0x6;
   public final static int h0 = 0xd;
   public final static int h1 = 0x2;
   public final static int h2 = 0x2;
   public final static int h3 = 0x4;
   public final static int h4 = 0x7;
   public final static int h5 = 0x28;
   public final static int i = 0x7;
   public final static int i0 = 0xe;
   public final static int i2 = 0x3;
   public final static int i4 = 0x8;
   public final static int i5 = 0x29;
   public final static int j = 0x8;
   public final static int j0 = 0xf;
   public final static int j2 = 0x4;
   public final static int j3 = 0x0;
   public final static int j4 = 0x9;
   public final static int j5 = 0x2a;
   public final static int k0 = 0x10;
   public final static int k2 = 0x5;
   public final static int k3 = 0x1;
   public final static int k5 = 0x2b;
   public final static int l0 = 0x11;
   public final static int l2 = 0x7;
   public final static int l3 = 0x2;
   public final static int l4 = 0x0;
   public final static int l5 = 0x2c;
   public final static int m = 0x0;
   public final static int m0 = 0x12;
   public final static int m2 = 0x8;
   public final static int m5 = 0x2d;
   public final static int n = 0x1;
   public final static int n0 = 0x13;
   public final static int n2 = 0x9;
   public final static int n4 = 0x0;
   public final static int n5 = 0x2e;
   public final static int o = 0x2;
   public final static int o0 = 0x14;
   public final static int o1 = 0x0;
   public final static int o2 = 0xa;
   public final static int o3 = 0x0;
   public final static int o5 = 0x2f;
   public final static int p0 = 0x15;
   public final static int p1 = 0x1;
   public final static int p3 = 0x1;
   public final static int p5 = 0x30;
   public final static int q0 = 0x16;
   public final static int q1 = 0x2;
   public final static int q2 = 0x0;
   public final static int q3 = 0x2;
   public final static int q5 = 0x31;
   public final static int r0 = 0x17;
   public final static int r1 = 0x3;
   public final static int r2 = 0x1;
   public final static int r3 = 0x3;
   public final static int r4 = 0x0;
   public final static int r5 = 0x32;
   public final static int s0 = 0x18;
   public final static int s1 = 0x4;
   public final static int s2 = 0x2;
   public final static int s3 = 0x4;
   public final static int s5 = 0x33;
   public final static int t0 = 0x19;
   public final static int t1 = 0x5;
   public final static int t2 = 0x3;
   public final static int t4 = 0x0;
   public final static int t5 = 0x34;
   public final static int u = 0x0;
   public final static int u0 = 0x1a;
   public final static int u1 = 0x6;
   public final static int u2 = 0x4;
   public final static int u4 = 0x1;
   public final static int u5 = 0x35;
   public final static int v = 0x1;
   public final static int v0 = 0x1b;
   public final static int v2 = 0x5;
   public final static int v4 = 0x2;
   public final static int v5 = 0x36;
   public final static int w = 0x2;
   public final static int w0 = 0x1c;
   public final static int w1 = 0x0;
   public final static int w2 = 0x6;
   public final static int w4 = 0x3;
   public final static int w5 = 0x37;
   public final static int x = 0x3;
   public final static int x0 = 0x1d;
   public final static int x1 = 0x1;
   public final static int x2 = 0x7;
   public final static int x4 = 0x4;
   public final static int x5 = 0x38;
   public final static int y = 0x4;
   public final static int y0 = 0x1e;
   public final static int y1 = 0x2;
   public final static int y2 = 0x8;
   public final static int y3 = 0x0;
   public final static int y4 = 0x5;
   public final static int y5 = 0x39;
   public final static int z = 0x5;
   public final static int z0 = 0x1f;
   public final static int z1 = 0x3;
   public final static int z2 = 0x9;
   public final static int z4 = 0x6;
   public final static int z5 = 0x3a;
   /**
    * Each array is one shared instance created during class initialization. final fixes only the
    * reference, not the contents, so a write to any element is seen by every reader. This array
    * has 9 ascending elements: the first three are below 16844160 and the rest are at or above
    * 2130968613. 2130969031 also appears in r, V0 and Z0.
    */
   public final static int[] a = { 16842964, 16843919, 16844096, 2130969031, 2130969060, 2130969360, 2130969361, 2130969362, 2130969717 };
   /**
    * Four elements. The first two are consecutive values, 2130969708 and 2130969709.
    */
   public final static int[] k = { 2130969708, 2130969709, 2130969713, 2130969714 };
   /**
    * Three consecutive values, 2130969355 to 2130969357. Index 2 holds 2130969357.
    */
   public final static int[] l = { 2130969355, 2130969356, 2130969357 };
   /**
    * 28 ascending elements, all at or above 2130968642. Indices 8 to 18 hold the unbroken run
    * 2130968671 to 2130968681. Elsewhere there are gaps, so an element's value cannot be computed
    * from its index.
    */
   public final static int[] p = { 2130968642, 2130968654, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130969191, 2130969192, 2130969274, 2130969451, 2130969456, 2130969538, 2130969540, 2130969955, 2130969956 };
   /**
    * 16 ascending elements. Only the first, 16843065, lies in the lower range.
    */
   public final static int[] q = { 16843065, 2130969176, 2130969215, 2130969218, 2130969223, 2130969466, 2130969659, 2130969661, 2130969917, 2130969920, 2130969937, 2130969965, 2130969971, 2130969973, 2130969974, 2130969975 };
   public final static int[] r = { 2130968620, 2130968662, 2130969031, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969180, 2130969462, 2130969531, 2130969552, 2130969554, 2130969555, 2130969612 };
   public final static int[] s = { 16843072, 2130968900, 2130969236, 2130969635, 2130969646 };
   /**
    * t and R3 share their first five elements, 16843039, 16843040, 16843840, 2130968662 and
    * 2130968688, then differ from index 5 onward.
    */
   public final static int[] t = { 16843039, 16843040, 16843840, 2130968662, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968695, 2130968696, 2130968697, 2130968698, 2130969165, 2130969389, 2130969390, 2130969391, 2130969552, 2130969554, 2130969555, 2130969559, 2130969635, 2130969646, 2130969658 };
   public final static int[] S = { 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758 };
   /**
    * 42 elements, so valid indices run from 0 to 41. The first seven lie in the lower range and
    * the other 35 in the upper range.
    */
   public final static int[] U = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968768, 2130968769, 2130968773, 2130968774, 2130968777, 2130968778, 2130968779, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968792, 2130968793, 2130968794, 2130968796, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130969048, 2130969177, 2130969195, 2130969200, 2130969614, 2130969635, 2130969646, 2130969667, 2130969837, 2130969852 };
   /**
    * J0 is an array, while A0 through I0 are ints. A name's letter and suffix pattern therefore do
    * not tell whether a field is an int or an array.
    */
   public final static int[] J0 = { 2130968767, 2130968788, 2130968789, 2130968790, 2130969632, 2130969679, 2130969680 };
   public final static int[] K0 = { 2130969214, 2130969217, 2130969219, 2130969221, 2130969222 };
   public final static int[] L0 = { 2130968807, 2130968810 };
   public final static int[] O0 = { 2130968808, 2130969423, 2130969633 };
   /**
    * 33 elements, all in the upper range. Indices 7 to 17 hold the unbroken run 2130969071 to
    * 2130969081.
    */
   public final static int[] S0 = { 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968940, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969093, 2130969160, 2130969455, 2130969621, 2130969623, 2130969718, 2130969729, 2130969731, 2130969887, 2130969889, 2130969890, 2130969897, 2130969898, 2130969901, 2130969904 };
   public final static int[] T0 = { 2130969285, 2130969286 };
   public final static int[] U0 = { 2130968662, 2130969552, 2130969559 };
   public final static int[] V0 = { 2130968822, 2130969031, 2130969083, 2130969084, 2130969177, 2130969667, 2130969671 };
   /**
    * Two consecutive values. a1 holds only the first of them, 2130968686.
    */
   public final static int[] W0 = { 2130968686, 2130968687 };
   /**
    * Starts with 16842766, which is also the first element of T1, a2, X3 and s4.
    */
   public final static int[] Z0 = { 16842766, 2130968662, 2130968663, 2130968702, 2130969031, 2130969048, 2130969101, 2130969102, 2130969177, 2130969193, 2130969453, 2130969589, 2130969614, 2130969635, 2130969646, 2130969667, 2130969951 };
   /**
    * Single element equal to W0[0]. Its length of 1 makes index 0 the only valid index.
    */
   public final static int[] a1 = { 2130968686 };
   public final static int[] c1 = { 2130968662, 2130969387, 2130969389, 2130969390, 2130969391 };
   public final static int[] d1 = { 2130969188, 2130969365 };
   public final static int[] e1 = { 16843017, 16843264, 2130969162 };
   public final static int[] i1 = { 2130969387, 2130969389, 2130969390, 2130969391, 2130969552, 2130969554, 2130969555, 2130969557, 2130969559 };
   public final static int[] j1 = { 2130969213, 2130969220, 2130969933, 2130969935, 2130969936 };
   public final static int[] k1 = { 2130968907, 2130968908, 2130968923, 2130969218, 2130969222 };
   public final static int[] l1 = { 2130968655, 2130968656, 2130968657, 2130968658, 2130968662 };
   public final static int[] m1 = { 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397 };
   public final static int[] n1 = { 16843296, 16843916, 2130969023, 2130969674, 2130969675, 2130969676, 2130969677 };
   public final static int[] v1 = { 16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968662, 2130968663, 2130968950, 2130969031, 2130969194, 2130969196, 2130969198, 2130969199, 2130969201, 2130969202, 2130969548, 2130969614, 2130969635, 2130969646, 2130969720, 2130969721, 2130969903 };
   /**
    * T1 and a2 both begin with 16842766 and 16843027. Both also contain 2130969225, 2130969635 and
    * 2130969646.
    */
   public final static int[] T1 = { 16842766, 16843027, 2130968735, 2130969225, 2130969635, 2130969646 };
   public final static int[] a2 = { 16842766, 16843027, 2130968766, 2130969225, 2130969632, 2130969635, 2130969646, 2130969680 };
   public final static int[] f2 = { 16843277, 2130968662, 2130968978, 2130968979, 2130968980, 2130968981, 2130969537, 2130969599, 2130969987, 2130969988, 2130969989 };
   public final static int[] p2 = { 16843191, 16843192, 16843193, 16843194, 2130969233, 2130969247, 2130969248, 2130969255, 2130969256, 2130969261 };
   public final static int[] A2 = { 16843237, 2130968743, 2130968768, 2130968770, 2130968771, 2130968772, 2130968773, 2130969614, 2130969635, 2130969646, 2130969710, 2130969720, 2130969721 };
   public final static int[] B2 = { 16843015, 2130968727, 2130968729, 2130968731, 2130968732, 2130968738, 2130968759, 2130968775, 2130969049, 2130969056, 2130969953 };
   public final static int[] M2 = { 2130969711, 2130969712 };
   public final static int[] N2 = { 2130968995, 2130969000, 2130969001, 2130969003, 2130969276 };
   /**
    * Both values here, 2130968738 and 2130969953, also appear in B2. m4 holds the second one
    * alone.
    */
   public final static int[] S2 = { 2130968738, 2130969953 };
   /**
    * Holds only the pair 2130969635 and 2130969646. The same pair also appears in s, U, T1 and
    * many other arrays.
    */
   public final static int[] V2 = { 2130969635, 2130969646 };
   public final static int[] Y2 = { 2130968977, 2130969719 };
   public final static int[] b3 = { 2130969862, 2130969863, 2130969864, 2130969865, 2130969922, 2130969923, 2130969924 };
   public final static int[] c3 = { 16843958, 16844144, 16844159, 2130969158, 2130969364 };
   public final static int[] i3 = { 16842804, 16844159, 2130969364 };
   public final static int[] m3 = { 2130968662, 2130968809, 2130969265 };
   public final static int[] n3 = { 2130969384, 2130969386, 2130969531, 2130969730, 2130969888 };
   public final static int[] t3 = { 16843093, 16843097, 16843173, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969068, 2130969082, 2130969388, 2130969635 };
   public final static int[] u3 = { 2130968615, 2130968662, 2130969031, 2130969189, 2130969190, 2130969197, 2130969231, 2130969232, 2130969234, 2130969237, 2130969239, 2130969240, 2130969244, 2130969245, 2130969246, 2130969258, 2130969259, 2130969260, 2130969261, 2130969269, 2130969270, 2130969273, 2130969459, 2130969461 };
   public final static int[] v3 = { 2130968821, 2130968932, 2130969060, 2130969067, 2130969069, 2130969070, 2130969169, 2130969170, 2130969242, 2130969254, 2130969463, 2130969552, 2130969557, 2130969559, 2130969624, 2130969635, 2130969646, 2130969727 };
   /**
    * 38 elements. Four lie in the lower range. Indices 17 to 24 hold the unbroken run 2130969246
    * to 2130969253.
    */
   public final static int[] w3 = { 16842931, 16842964, 16842973, 16843039, 2130968705, 2130969000, 2130969001, 2130969021, 2130969031, 2130969045, 2130969169, 2130969232, 2130969235, 2130969238, 2130969239, 2130969240, 2130969241, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969257, 2130969259, 2130969261, 2130969262, 2130969461, 2130969635, 2130969646, 2130969706, 2130969723, 2130969724, 2130969725, 2130969726, 2130969912 };
   /**
    * Single element, 2130969423, which is also the middle element of O0.
    */
   public final static int[] x3 = { 2130969423 };
   public final static int[] z3 = { 2130969467, 2130969954 };
   public final static int[] A3 = { 2130969226 };
   public final static int[] B3 = { 2130968694 };
   /**
    * D3 and E3 both contain 16842804, 16843039, 16843087 and 16843088. Only D3 holds them as its
    * first four elements.
    */
   public final static int[] D3 = { 16842804, 16843039, 16843087, 16843088, 2130968662, 2130968983, 2130968985, 2130969031, 2130969161, 2130969178, 2130969360, 2130969361, 2130969531, 2130969720, 2130969721, 2130969834, 2130969886 };
   public final static int[] E3 = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968632, 2130968633, 2130968645, 2130968652, 2130968662, 2130968811, 2130968899, 2130968984, 2130969166, 2130969169, 2130969178, 2130969203, 2130969277, 2130969595, 2130969596, 2130969625, 2130969626, 2130969627, 2130969728, 2130969738, 2130969952, 2130969963 };
   public final static int[] F3 = { 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955 };
   public final static int[] Q3 = { 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130969635, 2130969646, 2130969720, 2130969721 };
   public final static int[] R3 = { 16843039, 16843040, 16843840, 2130968662, 2130968688, 2130968944, 2130969635, 2130969646 };
   /**
    * Ends with 2130969936, the same value that ends j1.
    */
   public final static int[] X3 = { 16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968760, 2130969167, 2130969168, 2130969268, 2130969271, 2130969468, 2130969859, 2130969860, 2130969861, 2130969866, 2130969867, 2130969868, 2130969872, 2130969873, 2130969874, 2130969875, 2130969876, 2130969880, 2130969881, 2130969882, 2130969883, 2130969917, 2130969918, 2130969919, 2130969921, 2130969925, 2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932, 2130969934, 2130969936 };
   public final static int[] Y3 = { 2130969683, 2130969684, 2130969685 };
   public final static int[] Z3 = { 16843039, 2130968613, 2130968635, 2130968659, 2130968662, 2130968663, 2130969031, 2130969449, 2130969635, 2130969646 };
   public final static int[] k4 = { 2130969976 };
   /**
    * Single element, 2130969953, also found in S2 and B2.
    */
   public final static int[] m4 = { 2130969953 };
   public final static int[] o4 = { 16842754, 16842994, 16843087 };
   /**
    * 27 elements. The first 22 run without a gap from 2130969743 to 2130969764. 2130969765 and
    * 2130969768 are absent, so index 22 holds 2130969766, not 2130969743 + 22.
    */
   public final static int[] p4 = { 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969755, 2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764, 2130969766, 2130969767, 2130969769, 2130969770, 2130969771 };
   public final static int[] q4 = { 2130969842 };
   /**
    * The largest array here, with 75 elements and indices 0 to 74. Seven elements lie in the lower
    * range, and the upper range comes in short consecutive runs such as 2130968710 to 2130968720.
    */
   public final static int[] s4 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968964, 2130968965, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969057, 2130969058, 2130969066, 2130969172, 2130969173, 2130969174, 2130969175, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969576, 2130969577, 2130969578, 2130969585, 2130969586, 2130969587, 2130969635, 2130969646, 2130969699, 2130969700, 2130969701, 2130969702, 2130969703, 2130969704, 2130969705, 2130969735, 2130969736, 2130969737 };
   public final static int[] O5 = { 16842804, 2130969046, 2130969047 };
   /**
    * Like O5, this array begins with 16842804. Of its nine elements, seven lie in the lower range.
    */
   public final static int[] S5 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968662, 2130969666 };
}
