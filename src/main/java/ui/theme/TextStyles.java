package ui.theme;

import androidx.compose.material3.ka0;
import androidx.compose.ui.graphics.n2_2;
import androidx.compose.ui.text.font.p1_2;
import androidx.compose.ui.text.font.v0_2;
import androidx.compose.ui.text.font.y_2;

import jm.c0_2;
import jm.e0_2;

import l2.y3_2;

import up.k_2;

import x2.z_2;

public final class TextStyles {
    /**
     * Static members initialize in textual order, so the static block sets textStyle before style1
     * to style8 are built.
     */
    @k_2
    public static final ka0 textStyle;

    static {
        // baseStyle uses weight m at size 16, like createStyle3, and also sets the font family,
        // line height 24 and letter spacing 0.5.
        p1_2 fontFamily = y_2.c.b();
        v0_2 fontWeight = v0_2.c.m();
        long fontSize = z_2.m(16);
        long lineHeight = z_2.m(24);
        long letterSpacing = z_2.k(0.5);
        y3_2 baseStyle = new y3_2(0, fontSize, fontWeight, null, null, fontFamily,
                null, letterSpacing, null, null, null, 0L, null, null, null,
                0, 0, lineHeight, null, null, null, 0, 0,
                null, 16645977, null);

        // textStyle is built once and shared by every getTextStyle call, with baseStyle as its
        // only non-null object argument.
        textStyle = new ka0(null, null, null, null, null, null, null, null, null,
                baseStyle,
                null, null, null, null, null, 32255, null);
    }

    /**
     * createStyle1 and createStyle2 pass identical arguments: weight k at size 14. Each call
     * returns a new y3_2.
     */
    public static y3_2 createStyle1() {
        // Every createStyle method reads n2_2.b.w() as its color, so all eight styles share it.
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.k();
        long fontSize = z_2.m(14);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    public static y3_2 createStyle2() {
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.k();
        long fontSize = z_2.m(14);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    /**
     * Styles 5 to 8 share weight D and differ only in size: 16, 17, 18 and 24.
     */
    public static y3_2 createStyle5() {
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.D();
        long fontSize = z_2.m(16);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    /**
     * This matches createStyle5 except that it uses weight k instead of D.
     */
    public static y3_2 createStyle4() {
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.k();
        long fontSize = z_2.m(16);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    /**
     * This matches createStyle4 except that it uses weight m, the same weight and size as
     * baseStyle.
     */
    public static y3_2 createStyle3() {
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.m();
        long fontSize = z_2.m(16);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    public static y3_2 createStyle6() {
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.D();
        long fontSize = z_2.m(17);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    public static y3_2 createStyle7() {
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.D();
        long fontSize = z_2.m(18);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    public static y3_2 createStyle8() {
        long color = n2_2.b.w();
        v0_2 fontWeight = v0_2.c.D();
        long fontSize = z_2.m(24);
        return new y3_2(color, fontSize, fontWeight, null, null, null,
                null, 0L, null, null, null,
                0L, null, null, null, 0,
                0, 0L, null, null, null, 0,
                0, null, 16777208, null);
    }

    /**
     * Each holder is built from the createStyle method with the same number, and the getters'
     * casts to y3_2 rely on that pairing.
     */
    @k_2
    public static final c0_2 style1 = e0_2.a(TextStyles::createStyle1);
    @k_2
    public static final c0_2 style2 = e0_2.a(TextStyles::createStyle2);
    @k_2
    public static final c0_2 style3 = e0_2.a(TextStyles::createStyle3);
    @k_2
    public static final c0_2 style4 = e0_2.a(TextStyles::createStyle4);
    @k_2
    public static final c0_2 style5 = e0_2.a(TextStyles::createStyle5);
    @k_2
    public static final c0_2 style6 = e0_2.a(TextStyles::createStyle6);
    @k_2
    public static final c0_2 style7 = e0_2.a(TextStyles::createStyle7);
    @k_2
    public static final c0_2 style8 = e0_2.a(TextStyles::createStyle8);

    @k_2
    public static ka0 getTextStyle() {
        return textStyle;
    }

    @k_2
    public static y3_2 getStyle1() {
        return (y3_2) style1.getValue();
    }

    @k_2
    public static y3_2 getStyle2() {
        return (y3_2) style2.getValue();
    }

    @k_2
    public static y3_2 getStyle5() {
        return (y3_2) style5.getValue();
    }

    @k_2
    public static y3_2 getStyle4() {
        return (y3_2) style4.getValue();
    }

    @k_2
    public static y3_2 getStyle3() {
        return (y3_2) style3.getValue();
    }

    @k_2
    public static y3_2 getStyle6() {
        return (y3_2) style6.getValue();
    }

    @k_2
    public static y3_2 getStyle7() {
        return (y3_2) style7.getValue();
    }

    @k_2
    public static y3_2 getStyle8() {
        return (y3_2) style8.getValue();
    }
}
