/*
 * Holds fixed integer tables for the rest of the program: a long list of int constants and a list
 * of int arrays, with no methods and nothing that changes after the class is set up. Every int
 * constant lies between 0 and 74, and names that share a digit suffix mostly climb by one from
 * name to name, then restart at 0 where a new run starts, so many different names end up with the
 * same value. The arrays are filled once, in the static initializer, with large values from two
 * numeric bands, one near 16.84 million and one near 2.13 billion. In every array the values
 * strictly ascend, so lower-band values always come first and no value repeats inside one array.
 * Callers just read the fields; no call order is needed beyond the class initialization Java
 * performs on first use of an array field.
 */
package unnamed;

/**
 * Declared abstract but has no abstract members, so it can't be created with new, and since every
 * member is static no instance is ever needed to read them.
 */
public abstract class ResourceIds
{
    /**
     * Each int field here is a compile-time constant, so the compiler copies its value into every
     * class that reads it; after changing one, recompile all of those classes or they keep the old
     * value. Reading one of these constants does not run the static initializer below, because a
     * constant read is not a use that starts class initialization.
     */
    public static final int idA = 10;
    /**
     * Starts the capital suffix-0 run, which goes on from the lowercase one ending at idz0 = 16:
     * idA0 = 17 up to idX0 = 41. A second lowercase run, ida0 to idg0, also starts at 17, so idA0
     * and ida0 both hold 17, and the pairs from B0/b0 through F0/f0 share 18 to 22 the same way.
     */
    public static final int idA0 = 17;
    /**
     * The capital suffix-1 names climb from 6 here to idG1 = 12, then skip to idH1 = 15 and idI1 =
     * 16, so no suffix-1 name in this class holds 13 or 14.
     */
    public static final int idA1 = 6;
    public static final int idA2 = 22;
    public static final int idA3 = 3;
    /**
     * Part of a single long suffix-5 run: idb5 through idz5 hold 0 to 24, idA5 through idZ5 hold
     * 25 to 50, and the suffix-6 names carry on from ida6 = 51.
     */
    public static final int idA5 = 25;
    public static final int idB = 11;
    public static final int idB0 = 18;
    public static final int idB1 = 7;
    public static final int idB2 = 23;
    /**
     * Suffix-4 values from idB4 = 2 to idF4 = 6 form a run with no idA4 int; the array idsA4 is a
     * separate field and holds no part of this run.
     */
    public static final int idB4 = 2;
    public static final int idB5 = 26;
    public static final int idC = 12;
    public static final int idC0 = 19;
    public static final int idC1 = 8;
    public static final int idC3 = 0;
    public static final int idC4 = 3;
    public static final int idC5 = 27;
    public static final int idD = 13;
    public static final int idD0 = 20;
    public static final int idD1 = 9;
    public static final int idD2 = 0;
    public static final int idD3 = 1;
    public static final int idD4 = 4;
    public static final int idD5 = 28;
    public static final int idE = 14;
    public static final int idE0 = 21;
    public static final int idE1 = 10;
    public static final int idE2 = 1;
    public static final int idE4 = 5;
    public static final int idE5 = 29;
    public static final int idF = 15;
    public static final int idF0 = 22;
    public static final int idF1 = 11;
    public static final int idF2 = 2;
    public static final int idF3 = 0;
    public static final int idF4 = 6;
    public static final int idF5 = 30;
    public static final int idG0 = 23;
    public static final int idG1 = 12;
    public static final int idG2 = 3;
    public static final int idG3 = 1;
    public static final int idG5 = 31;
    public static final int idH0 = 24;
    public static final int idH1 = 15;
    public static final int idH2 = 4;
    public static final int idH5 = 32;
    public static final int idI0 = 25;
    public static final int idI1 = 16;
    public static final int idI2 = 5;
    public static final int idI3 = 0;
    public static final int idI5 = 33;
    /**
     * Begins the run of names with no suffix: idJ = 0, idK = 1, and so on to idZ = 16, one step
     * per letter.
     */
    public static final int idJ = 0;
    public static final int idJ0 = 26;
    public static final int idJ3 = 1;
    public static final int idJ4 = 0;
    public static final int idJ5 = 34;
    public static final int idK = 1;
    public static final int idK0 = 27;
    /**
     * Opens one of several short suffix-1 runs that each restart at 0, such as idK1 = 0, idO1 = 0
     * to idQ1 = 2, and idX1 = 0 to idZ1 = 2.
     */
    public static final int idK1 = 0;
    public static final int idK2 = 0;
    public static final int idK4 = 1;
    public static final int idK5 = 35;
    public static final int idL = 2;
    public static final int idL0 = 28;
    public static final int idL2 = 2;
    public static final int idL4 = 2;
    public static final int idL5 = 36;
    public static final int idM = 3;
    public static final int idM0 = 29;
    public static final int idM2 = 4;
    public static final int idM3 = 0;
    public static final int idM4 = 3;
    public static final int idM5 = 37;
    public static final int idN = 4;
    public static final int idN0 = 30;
    public static final int idN2 = 7;
    public static final int idN3 = 1;
    public static final int idN4 = 4;
    public static final int idN5 = 38;
    public static final int idO = 5;
    public static final int idO0 = 31;
    public static final int idO1 = 0;
    public static final int idO3 = 2;
    public static final int idO4 = 5;
    public static final int idO5 = 39;
    public static final int idP = 6;
    public static final int idP0 = 32;
    public static final int idP1 = 1;
    public static final int idP2 = 1;
    public static final int idP3 = 3;
    public static final int idP4 = 6;
    public static final int idP5 = 40;
    public static final int idQ = 7;
    public static final int idQ0 = 33;
    public static final int idQ1 = 2;
    public static final int idQ2 = 2;
    public static final int idQ3 = 4;
    public static final int idQ4 = 7;
    public static final int idQ5 = 41;
    public static final int idR = 8;
    public static final int idR0 = 34;
    public static final int idR2 = 3;
    public static final int idR4 = 8;
    public static final int idR5 = 42;
    public static final int idS = 9;
    public static final int idS0 = 35;
    public static final int idS2 = 4;
    public static final int idS3 = 0;
    public static final int idS4 = 9;
    public static final int idS5 = 43;
    /**
     * idT shares the value 10 with idA, idE1, idX2, idp2, idu3, idt0 and idl5, so a value read at
     * run time can't tell which of these names produced it, and a switch can't use two of them as
     * case labels because the labels would be duplicates.
     */
    public static final int idT = 10;
    public static final int idT0 = 36;
    public static final int idT2 = 5;
    public static final int idT3 = 1;
    public static final int idT5 = 44;
    public static final int idU = 11;
    public static final int idU0 = 37;
    public static final int idU2 = 7;
    public static final int idU3 = 2;
    public static final int idU4 = 0;
    public static final int idU5 = 45;
    public static final int idV = 12;
    /**
     * No suffix-0 name holds 38: idU0 is 37 and idV0 jumps to 39, and the run then goes on to idX0
     * = 41.
     */
    public static final int idV0 = 39;
    public static final int idV2 = 8;
    public static final int idV5 = 46;
    public static final int idW = 13;
    public static final int idW0 = 40;
    public static final int idW2 = 9;
    public static final int idW5 = 47;
    public static final int idX = 14;
    public static final int idX0 = 41;
    public static final int idX1 = 0;
    public static final int idX2 = 10;
    public static final int idX3 = 0;
    public static final int idX5 = 48;
    public static final int idY = 15;
    public static final int idY1 = 1;
    public static final int idY3 = 1;
    public static final int idY5 = 49;
    public static final int idZ = 16;
    public static final int idZ1 = 2;
    /**
     * The lowercase suffix-2 names rise from ida2 = 3 to idd2 = 6; idf2 then restarts at 0 and
     * climbs to idz2 = 21, skipping 20, before idA2 = 22 and idB2 = 23.
     */
    public static final int idZ2 = 0;
    public static final int idZ3 = 2;
    public static final int idZ4 = 0;
    public static final int idZ5 = 50;
    /**
     * Restarts the lowercase suffix-0 names at 17, the value idA0 already holds; ida0 to idf0 then
     * climb to 22 and idg0 skips to 24.
     */
    public static final int ida0 = 17;
    public static final int ida1 = 0;
    public static final int ida2 = 3;
    /**
     * ida3 restarts at 1 right after idZ3 = 2, and the lowercase run climbs to idi3 = 9, so idY3
     * and ida3 share 1 and idZ3 and idb3 share 2.
     */
    public static final int ida3 = 1;
    public static final int ida4 = 3;
    public static final int ida6 = 51;
    /**
     * Begins the lowercase run without a suffix, idb = 0 up to idj = 8, one step per letter.
     */
    public static final int idb = 0;
    public static final int idb0 = 18;
    public static final int idb1 = 1;
    public static final int idb2 = 4;
    public static final int idb3 = 2;
    public static final int idb4 = 4;
    /**
     * idb5 = 0 is the lowest value of the long suffix-5/6 run; idz5 = 24 hands on to idA5 = 25.
     */
    public static final int idb5 = 0;
    public static final int idb6 = 52;
    public static final int idc = 1;
    public static final int idc0 = 19;
    public static final int idc1 = 2;
    public static final int idc2 = 5;
    public static final int idc3 = 3;
    public static final int idc5 = 1;
    public static final int idc6 = 53;
    public static final int idd = 2;
    public static final int idd0 = 20;
    public static final int idd1 = 3;
    public static final int idd2 = 6;
    public static final int idd3 = 4;
    public static final int idd5 = 2;
    public static final int idd6 = 54;
    public static final int ide = 3;
    public static final int ide0 = 21;
    public static final int ide1 = 4;
    public static final int ide3 = 5;
    public static final int ide5 = 3;
    public static final int ide6 = 55;
    public static final int idf = 4;
    public static final int idf0 = 22;
    public static final int idf2 = 0;
    public static final int idf3 = 6;
    public static final int idf5 = 4;
    public static final int idf6 = 56;
    public static final int idg = 5;
    public static final int idg0 = 24;
    public static final int idg1 = 0;
    public static final int idg2 = 1;
    public static final int idg3 = 7;
    public static final int idg5 = 5;
    public static final int idg6 = 57;
    public static final int idh = 6;
    public static final int idh1 = 1;
    public static final int idh2 = 2;
    public static final int idh3 = 8;
    public static final int idh4 = 0;
    public static final int idh5 = 6;
    public static final int idh6 = 58;
    public static final int idi = 7;
    public static final int idi0 = 0;
    public static final int idi2 = 3;
    public static final int idi3 = 9;
    public static final int idi5 = 7;
    public static final int idi6 = 59;
    public static final int idj = 8;
    public static final int idj1 = 0;
    public static final int idj2 = 4;
    public static final int idj5 = 8;
    public static final int idj6 = 60;
    /**
     * idk0 = 0 begins a lowercase suffix-0 run through idz0 = 16; it holds no 2, since idl0 = 1 is
     * followed by idm0 = 3.
     */
    public static final int idk0 = 0;
    public static final int idk1 = 1;
    public static final int idk2 = 5;
    public static final int idk5 = 9;
    public static final int idk6 = 61;
    public static final int idl0 = 1;
    public static final int idl1 = 2;
    public static final int idl2 = 6;
    public static final int idl3 = 0;
    public static final int idl4 = 0;
    public static final int idl5 = 10;
    public static final int idl6 = 62;
    /**
     * A three-name run, idm = 0, idn = 1, ido = 2, separate from the idr run that follows.
     */
    public static final int idm = 0;
    public static final int idm0 = 3;
    public static final int idm2 = 7;
    public static final int idm3 = 1;
    public static final int idm5 = 11;
    /**
     * The suffix-6 run skips 63 and 64: idl6 is 62 and idm6 jumps to 65, after which it climbs to
     * idv6 = 74, the largest value of any int constant here.
     */
    public static final int idm6 = 65;
    public static final int idn = 1;
    public static final int idn0 = 4;
    public static final int idn2 = 8;
    public static final int idn3 = 2;
    public static final int idn5 = 12;
    public static final int idn6 = 66;
    public static final int ido = 2;
    public static final int ido0 = 5;
    public static final int ido2 = 9;
    public static final int ido3 = 3;
    public static final int ido5 = 13;
    public static final int ido6 = 67;
    public static final int idp0 = 6;
    public static final int idp2 = 10;
    public static final int idp3 = 4;
    public static final int idp4 = 0;
    public static final int idp5 = 14;
    public static final int idp6 = 68;
    public static final int idq0 = 7;
    public static final int idq2 = 11;
    public static final int idq3 = 6;
    public static final int idq4 = 1;
    public static final int idq5 = 15;
    public static final int idq6 = 69;
    /**
     * Begins a run that continues across the capitals: idr = 1 up to idz = 9, then idA = 10 up to
     * idF = 15.
     */
    public static final int idr = 1;
    public static final int idr0 = 8;
    public static final int idr1 = 0;
    public static final int idr2 = 12;
    public static final int idr3 = 7;
    public static final int idr4 = 2;
    public static final int idr5 = 16;
    public static final int idr6 = 70;
    public static final int ids = 2;
    public static final int ids0 = 9;
    public static final int ids1 = 1;
    public static final int ids2 = 13;
    public static final int ids3 = 8;
    public static final int ids4 = 3;
    public static final int ids5 = 17;
    public static final int ids6 = 71;
    public static final int idt = 3;
    public static final int idt0 = 10;
    public static final int idt2 = 14;
    public static final int idt3 = 9;
    public static final int idt4 = 4;
    public static final int idt5 = 18;
    public static final int idt6 = 72;
    public static final int idu = 4;
    public static final int idu0 = 11;
    public static final int idu1 = 0;
    public static final int idu2 = 15;
    public static final int idu3 = 10;
    public static final int idu4 = 5;
    public static final int idu5 = 19;
    public static final int idu6 = 73;
    public static final int idv = 5;
    public static final int idv0 = 12;
    public static final int idv1 = 1;
    public static final int idv2 = 16;
    public static final int idv4 = 6;
    public static final int idv5 = 20;
    public static final int idv6 = 74;
    public static final int idw = 6;
    public static final int idw0 = 13;
    public static final int idw1 = 2;
    public static final int idw2 = 17;
    public static final int idw4 = 7;
    public static final int idw5 = 21;
    public static final int idx = 7;
    public static final int idx0 = 14;
    public static final int idx1 = 3;
    public static final int idx2 = 18;
    public static final int idx3 = 0;
    public static final int idx4 = 8;
    public static final int idx5 = 22;
    /**
     * idx6, idy6 and idz6 restart at 0, 1 and 2 instead of going on from idv6 = 74; the array
     * idsw6 below has exactly three entries.
     */
    public static final int idx6 = 0;
    public static final int idy = 8;
    public static final int idy0 = 15;
    public static final int idy1 = 4;
    public static final int idy2 = 19;
    public static final int idy3 = 1;
    public static final int idy4 = 9;
    public static final int idy5 = 23;
    public static final int idy6 = 1;
    public static final int idz = 9;
    public static final int idz0 = 16;
    public static final int idz1 = 5;
    public static final int idz2 = 21;
    public static final int idz3 = 2;
    public static final int idz5 = 24;
    public static final int idz6 = 2;
    /**
     * These array fields are blank finals: the compiler requires the static initializer to assign
     * each exactly once, and no field can be read with a value until that block has run. Final
     * fixes only the field, not the elements, so every reader shares one array instance and any
     * write to an element is seen by all of them.
     */
    public static final int[] idsa;
    public static final int[] idsk;
    public static final int[] idsl;
    public static final int[] idsp;
    public static final int[] idsq;
    public static final int[] idsG;
    public static final int[] idsH;
    public static final int[] idsI;
    public static final int[] idsh0;
    public static final int[] idsj0;
    public static final int[] idsY0;
    public static final int[] idsZ0;
    public static final int[] idsf1;
    public static final int[] idsi1;
    public static final int[] idsm1;
    public static final int[] idsn1;
    public static final int[] idso1;
    public static final int[] idsp1;
    public static final int[] idsq1;
    public static final int[] idst1;
    public static final int[] idsJ1;
    public static final int[] idsL1;
    public static final int[] idsM1;
    public static final int[] idsN1;
    public static final int[] idsR1;
    public static final int[] idsS1;
    public static final int[] idsT1;
    public static final int[] idsU1;
    public static final int[] idsV1;
    public static final int[] idsW1;
    public static final int[] idse2;
    public static final int[] idsC2;
    public static final int[] idsJ2;
    public static final int[] idsO2;
    public static final int[] idsY2;
    public static final int[] idsj3;
    public static final int[] idsk3;
    public static final int[] idsv3;
    public static final int[] idsw3;
    public static final int[] idsB3;
    public static final int[] idsE3;
    public static final int[] idsH3;
    public static final int[] idsK3;
    public static final int[] idsL3;
    public static final int[] idsR3;
    public static final int[] idsV3;
    public static final int[] idsW3;
    public static final int[] idsc4;
    public static final int[] idsd4;
    public static final int[] idse4;
    public static final int[] idsf4;
    public static final int[] idsg4;
    public static final int[] idsi4;
    public static final int[] idsj4;
    public static final int[] idsk4;
    public static final int[] idsm4;
    public static final int[] idsn4;
    public static final int[] idso4;
    public static final int[] idsz4;
    public static final int[] idsA4;
    public static final int[] idsG4;
    public static final int[] idsH4;
    public static final int[] idsI4;
    public static final int[] idsT4;
    public static final int[] idsV4;
    public static final int[] idsW4;
    public static final int[] idsX4;
    public static final int[] idsY4;
    public static final int[] idsa5;
    public static final int[] idsw6;
    public static final int[] idsA6;
    
    static {
        // The static initializer runs once, when the class is first initialized, and fills the
        // fields in the order written. Each new int[] builds its own array, so two fields never
        // share an instance even where their contents match. idsa has 9 entries: three from the
        // lower band followed by six from the upper band.
        idsa = new int[] { 16842964, 16843919, 16844096, 2130969044, 2130969077, 2130969373, 2130969374, 2130969375, 2130969779 };
        idsk = new int[] { 2130969770, 2130969771, 2130969775, 2130969776 };
        idsl = new int[] { 2130969369, 2130969370, 2130969371 };
        // idsp has 28 entries, all from the upper band, 19 of them packed between 2130968645 and
        // 2130968684.
        idsp = new int[] { 2130968645, 2130968657, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671, 2130968672, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130969210, 2130969211, 2130969297, 2130969464, 2130969468, 2130969554, 2130969556, 2130970027, 2130970028 };
        idsq = new int[] { 16843065, 2130969195, 2130969236, 2130969239, 2130969244, 2130969481, 2130969717, 2130969719, 2130969987, 2130969990, 2130970007, 2130970037, 2130970043, 2130970045, 2130970046, 2130970047 };
        idsG = new int[] { 2130968620, 2130968665, 2130969044, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969199, 2130969474, 2130969546, 2130969570, 2130969572, 2130969573, 2130969644 };
        idsH = new int[] { 16843072, 2130968906, 2130969259, 2130969692, 2130969703 };
        // idsI ends with a run shared by other arrays: 2130969570, 2130969572 and 2130969573 also
        // occur in idsG, and the pair 2130969692, 2130969703 occurs in many arrays here.
        idsI = new int[] { 16843039, 16843040, 16843840, 2130968665, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968698, 2130968699, 2130968700, 2130968701, 2130969184, 2130969402, 2130969403, 2130969404, 2130969570, 2130969572, 2130969573, 2130969577, 2130969692, 2130969703, 2130969716 };
        idsh0 = new int[] { 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762 };
        // idsj0 has 42 entries: seven from the lower band, then 35 from the upper band.
        idsj0 = new int[] { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968773, 2130968774, 2130968778, 2130968779, 2130968782, 2130968783, 2130968784, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968797, 2130968798, 2130968799, 2130968801, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130969063, 2130969196, 2130969214, 2130969220, 2130969646, 2130969692, 2130969703, 2130969722, 2130969907, 2130969922 };
        idsY0 = new int[] { 2130968772, 2130968793, 2130968794, 2130968795, 2130969689, 2130969736, 2130969738 };
        idsZ0 = new int[] { 2130969235, 2130969238, 2130969240, 2130969242, 2130969243 };
        // A two-entry array; both values fall between neighbouring entries of idsi1 and idsj0, so
        // none of the three arrays contains another.
        idsf1 = new int[] { 2130968813, 2130968816 };
        idsi1 = new int[] { 2130968814, 2130969436, 2130969690 };
        // idsm1 has 33 entries, with an unbroken run of eleven from 2130969088 to 2130969098.
        idsm1 = new int[] { 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968946, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969110, 2130969178, 2130969467, 2130969673, 2130969675, 2130969780, 2130969791, 2130969793, 2130969957, 2130969959, 2130969960, 2130969967, 2130969968, 2130969971, 2130969974 };
        idsn1 = new int[] { 2130969307, 2130969308 };
        idso1 = new int[] { 2130968665, 2130969570, 2130969577 };
        idsp1 = new int[] { 2130968828, 2130969044, 2130969100, 2130969101, 2130969196, 2130969722, 2130969728 };
        idsq1 = new int[] { 2130968689, 2130968690 };
        idst1 = new int[] { 16842766, 2130968665, 2130968666, 2130968705, 2130969044, 2130969063, 2130969118, 2130969119, 2130969196, 2130969212, 2130969466, 2130969620, 2130969646, 2130969692, 2130969703, 2130969722, 2130970022 };
        // idsJ1 holds one value, 2130968689, which is also the first entry of idsq1.
        idsJ1 = new int[] { 2130968689 };
        idsL1 = new int[] { 2130968665, 2130969400, 2130969402, 2130969403, 2130969404 };
        idsM1 = new int[] { 2130969207, 2130969378 };
        idsN1 = new int[] { 16843017, 16843264, 2130969180 };
        idsR1 = new int[] { 2130969400, 2130969402, 2130969403, 2130969404, 2130969570, 2130969572, 2130969573, 2130969575, 2130969577 };
        idsS1 = new int[] { 2130969234, 2130969241, 2130970003, 2130970005, 2130970006 };
        idsT1 = new int[] { 2130968913, 2130968914, 2130968929, 2130969239, 2130969243 };
        idsU1 = new int[] { 2130968658, 2130968659, 2130968660, 2130968661, 2130968665 };
        idsV1 = new int[] { 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410 };
        idsW1 = new int[] { 16843296, 16843916, 2130969034, 2130969731, 2130969732, 2130969733, 2130969734 };
        idse2 = new int[] { 16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968665, 2130968666, 2130968956, 2130969044, 2130969213, 2130969215, 2130969217, 2130969218, 2130969221, 2130969222, 2130969564, 2130969646, 2130969692, 2130969703, 2130969782, 2130969783, 2130969973 };
        idsC2 = new int[] { 16842766, 16843027, 2130968738, 2130969247, 2130969692, 2130969703 };
        idsJ2 = new int[] { 16842766, 16843027, 2130968771, 2130969247, 2130969689, 2130969692, 2130969703, 2130969738 };
        idsO2 = new int[] { 16843277, 2130968665, 2130968984, 2130968985, 2130968986, 2130968987, 2130969553, 2130969631, 2130970060, 2130970061, 2130970062 };
        idsY2 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130969256, 2130969270, 2130969271, 2130969278, 2130969279, 2130969284 };
        idsj3 = new int[] { 16843237, 2130968747, 2130968773, 2130968775, 2130968776, 2130968777, 2130968778, 2130969646, 2130969692, 2130969703, 2130969772, 2130969782, 2130969783 };
        idsk3 = new int[] { 16843015, 2130968730, 2130968732, 2130968734, 2130968735, 2130968741, 2130968763, 2130968780, 2130969066, 2130969073, 2130970024 };
        idsv3 = new int[] { 2130969773, 2130969774 };
        idsw3 = new int[] { 2130969009, 2130969011, 2130969012, 2130969014, 2130969299 };
        idsB3 = new int[] { 2130968741, 2130970024 };
        // Holds only the pair 2130969692, 2130969703, which also sits inside idsH, idsI, idsj0,
        // idst1, idse2 and several later arrays.
        idsE3 = new int[] { 2130969692, 2130969703 };
        idsH3 = new int[] { 2130968983, 2130969781 };
        idsK3 = new int[] { 2130969932, 2130969933, 2130969934, 2130969935, 2130969992, 2130969993, 2130969994 };
        idsL3 = new int[] { 16843958, 16844144, 16844159, 2130969176, 2130969377 };
        idsR3 = new int[] { 16842804, 16844159, 2130969377 };
        idsV3 = new int[] { 2130968665, 2130968815, 2130969288 };
        idsW3 = new int[] { 2130969397, 2130969399, 2130969546, 2130969792, 2130969958 };
        idsc4 = new int[] { 16843093, 16843097, 16843173, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969085, 2130969099, 2130969401, 2130969692 };
        idsd4 = new int[] { 2130968616, 2130968665, 2130969044, 2130969208, 2130969209, 2130969216, 2130969254, 2130969255, 2130969257, 2130969260, 2130969262, 2130969263, 2130969267, 2130969268, 2130969269, 2130969281, 2130969282, 2130969283, 2130969284, 2130969292, 2130969293, 2130969296, 2130969471, 2130969473 };
        idse4 = new int[] { 2130968827, 2130968938, 2130969077, 2130969084, 2130969086, 2130969087, 2130969188, 2130969189, 2130969265, 2130969277, 2130969475, 2130969570, 2130969575, 2130969577, 2130969676, 2130969692, 2130969703, 2130969789 };
        idsf4 = new int[] { 16842931, 16842964, 16842973, 16843039, 2130968708, 2130969011, 2130969012, 2130969032, 2130969044, 2130969060, 2130969188, 2130969255, 2130969258, 2130969261, 2130969262, 2130969263, 2130969264, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969280, 2130969282, 2130969284, 2130969285, 2130969473, 2130969692, 2130969703, 2130969768, 2130969785, 2130969786, 2130969787, 2130969788, 2130969982 };
        // One entry, 2130969436, the same value idsi1 holds in its middle slot.
        idsg4 = new int[] { 2130969436 };
        idsi4 = new int[] { 2130969482, 2130970026 };
        idsj4 = new int[] { 2130969248 };
        idsk4 = new int[] { 2130968697 };
        idsm4 = new int[] { 16842804, 16843039, 16843087, 16843088, 2130968665, 2130968989, 2130968991, 2130969044, 2130969179, 2130969197, 2130969373, 2130969374, 2130969546, 2130969782, 2130969783, 2130969904, 2130969956 };
        idsn4 = new int[] { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636, 2130968648, 2130968655, 2130968665, 2130968817, 2130968905, 2130968990, 2130969185, 2130969188, 2130969197, 2130969223, 2130969300, 2130969627, 2130969628, 2130969677, 2130969678, 2130969679, 2130969790, 2130969800, 2130970023, 2130970035 };
        idso4 = new int[] { 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961 };
        idsz4 = new int[] { 2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130969692, 2130969703, 2130969782, 2130969783 };
        idsA4 = new int[] { 16843039, 16843040, 16843840, 2130968665, 2130968691, 2130968950, 2130969692, 2130969703 };
        // idsG4 has 41 entries: six from the lower band, then 35 from the upper band, mostly in
        // short runs of consecutive values.
        idsG4 = new int[] { 16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968764, 2130969186, 2130969187, 2130969291, 2130969294, 2130969483, 2130969929, 2130969930, 2130969931, 2130969936, 2130969937, 2130969938, 2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969950, 2130969951, 2130969952, 2130969953, 2130969987, 2130969988, 2130969989, 2130969991, 2130969995, 2130969996, 2130969997, 2130969998, 2130969999, 2130970000, 2130970001, 2130970002, 2130970004, 2130970006 };
        idsH4 = new int[] { 2130969741, 2130969742, 2130969743 };
        idsI4 = new int[] { 16843039, 2130968614, 2130968638, 2130968662, 2130968665, 2130968666, 2130969044, 2130969462, 2130969692, 2130969703 };
        idsT4 = new int[] { 2130970049 };
        // Holds only 2130970024, which is also the last entry of both idsk3 and idsB3.
        idsV4 = new int[] { 2130970024 };
        idsW4 = new int[] { 16842754, 16842994, 16843087 };
        // idsX4 has 27 entries, the consecutive values from 2130969813 to 2130969841 except
        // 2130969835 and 2130969838.
        idsX4 = new int[] { 2130969813, 2130969814, 2130969815, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969836, 2130969837, 2130969839, 2130969840, 2130969841 };
        idsY4 = new int[] { 2130969912 };
        // idsa5 is the largest array, with 75 entries, seven of them from the lower band. Its
        // positions run from 0 to 74, so its last position equals idv6, the highest int constant
        // in this class.
        idsa5 = new int[] { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968970, 2130968971, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969074, 2130969075, 2130969083, 2130969191, 2130969192, 2130969193, 2130969194, 2130969200, 2130969201, 2130969202, 2130969203, 2130969204, 2130969581, 2130969582, 2130969583, 2130969584, 2130969585, 2130969596, 2130969597, 2130969598, 2130969616, 2130969617, 2130969618, 2130969692, 2130969703, 2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969797, 2130969798, 2130969799 };
        idsw6 = new int[] { 16842804, 2130969061, 2130969062 };
        // The last assignment in the initializer: nine entries, seven from the lower band, then
        // 2130968665, a value many arrays here share, and 2130969721.
        idsA6 = new int[] { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968665, 2130969721 };
    }
}
