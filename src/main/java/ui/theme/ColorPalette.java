package ui.theme;

import androidx.compose.ui.graphics.n2_2;
import androidx.compose.ui.graphics.p2_2;

public final class ColorPalette {

    /**
     * Each value comes from a call to p2_2.d, so none is a compile-time constant and all are set
     * when the class initializes. The L suffix matters: without it 0xFF087F5B is a negative int
     * that widens to 0xFFFFFFFFFF087F5B.
     */
    public static final long palette1 = p2_2.d(0xFF087F5BL);
    public static final long palette2 = p2_2.d(0xFF065F46L);
    public static final long palette3 = p2_2.d(0xFF0B7564L);
    public static final long palette4 = p2_2.d(0xFF24E59AL);
    public static final long palette5 = p2_2.d(0xFFB8F5D8L);
    // palette4 at 40% alpha
    public static final long palette6 = n2_2.w(palette4, 0.4F, 0.0F, 0.0F, 0.0F, 14, null);
    /**
     * palette7 onward are independent literals; only palette6 depends on another field.
     */
    public static final long palette7 = p2_2.d(0xFF080E0BL);
    public static final long palette8 = p2_2.d(0xFF141D18L);
    public static final long palette9 = p2_2.d(0xFF20362BL);
    public static final long palette10 = p2_2.d(0xFF16171DL);
    public static final long palette11 = p2_2.d(0xFF0C111DL);
    public static final long palette12 = p2_2.d(0xFF85888EL);
    public static final long palette13 = p2_2.d(0xFFECECEDL);
    public static final long palette14 = p2_2.d(0xFF26272CL);
    public static final long palette15 = p2_2.d(0xFF1E1E1EL);
    public static final long palette16 = p2_2.d(0xFF9CA3AFL);
    public static final long palette17 = p2_2.d(0xFF888888L);
    public static final long palette18 = p2_2.d(0xFF252525L);
    public static final long palette19 = p2_2.d(0xFF121212L);
    public static final long palette20 = p2_2.d(0xFF314155L);
    public static final long palette21 = p2_2.d(0xFFF5F5F5L);
    public static final long palette22 = p2_2.d(0xFF1F2937L);
    public static final long palette23 = p2_2.d(0xFF8F949BL);
    public static final long palette24 = p2_2.d(0xFF5E5E5EL);
    public static final long palette25 = p2_2.d(0xFFFFEB3BL);
    public static final long palette26 = p2_2.d(0xFF6B7280L);
    public static final long palette27 = p2_2.d(0xFFD1D5DBL);
    public static final long palette28 = p2_2.d(0xFF374151L);
    public static final long palette29 = p2_2.d(0xFFF87171L);
    public static final long palette30 = p2_2.d(0xFF10B981L);
    public static final long palette31 = p2_2.d(0xFF6C727FL);
    public static final long palette32 = p2_2.d(0xFF666666L);
    public static final long palette33 = p2_2.d(0xFF435568L);

    /**
     * The getters follow no numeric order. Each returns its public field unchanged, and
     * getPalette6 returns the value derived from palette4.
     */
    public static long getPalette23() {
        return palette23;
    }

    public static long getPalette16() {
        return palette16;
    }

    public static long getPalette27() {
        return palette27;
    }

    public static long getPalette25() {
        return palette25;
    }

    public static long getPalette13() {
        return palette13;
    }

    public static long getPalette21() {
        return palette21;
    }

    public static long getPalette29() {
        return palette29;
    }

    public static long getPalette4() {
        return palette4;
    }

    public static long getPalette7() {
        return palette7;
    }

    public static long getPalette6() {
        return palette6;
    }

    public static long getPalette5() {
        return palette5;
    }

    public static long getPalette1() {
        return palette1;
    }

    public static long getPalette2() {
        return palette2;
    }

    public static long getPalette3() {
        return palette3;
    }

    public static long getPalette8() {
        return palette8;
    }

    public static long getPalette9() {
        return palette9;
    }

    public static long getPalette11() {
        return palette11;
    }

    public static long getPalette30() {
        return palette30;
    }

    public static long getPalette19() {
        return palette19;
    }

    public static long getPalette10() {
        return palette10;
    }

    public static long getPalette15() {
        return palette15;
    }

    public static long getPalette22() {
        return palette22;
    }

    public static long getPalette18() {
        return palette18;
    }

    public static long getPalette14() {
        return palette14;
    }

    public static long getPalette20() {
        return palette20;
    }

    public static long getPalette28() {
        return palette28;
    }

    public static long getPalette33() {
        return palette33;
    }

    public static long getPalette24() {
        return palette24;
    }

    public static long getPalette32() {
        return palette32;
    }

    public static long getPalette26() {
        return palette26;
    }

    public static long getPalette31() {
        return palette31;
    }

    public static long getPalette12() {
        return palette12;
    }

    public static long getPalette17() {
        return palette17;
    }
}
