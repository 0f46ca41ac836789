/*
 * Builds at class initialization one static wrapper per nested class q6_2$a to q6_2$z and q6_2$a0
 * to q6_2$d0, passing that class's b instance, a key and false to v_2.c. Each key equals the one
 * the nested class's a method hands to ComposerKt.A0. Fields typed p_2 hold (Composer, Integer)
 * functions and fields typed q_2 hold (p5, Composer, Integer) ones, and each cast throws
 * ClassCastException during initialization if v_2.c returns an object lacking that interface. A
 * getter named after a nested class returns the field built from it, with A() to D() matching a0
 * to d0.
 */
package androidx.compose.material3;

import androidx.compose.foundation.layout.p5;
import androidx.compose.runtime.Composer;

import gn.p_2;
import gn.q_2;

import jm.h2_2;

import q1.v_2;

import up.k_2;

/* Shared composable lambda instances used as default slots by the app bar composables. */
public final class q6_2 {

    /**
     * a_5 is the instance through which the getters, being instance methods, are called; the
     * static fields are also public and can be read directly.
     */
    @k_2
    public static final q6_2 a_5 = new q6_2();

    /**
     * Static fields initialize in declaration order, so D is set first, which initializes q6_2$k
     * to read its b; the key -2101264077 matches the one in q6_2$k.a.
     */
    @k_2
    public static p_2<Composer, Integer, h2_2> D = (p_2) v_2.c(-2101264077, false, q6_2$k.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> s_3 = (p_2) v_2.c(-1926007989, false, q6_2$j.b);

    /**
     * y_3 is the first field of the three-argument kind, built from q6_2$h.b; its function takes a
     * p5 before the Composer and the mask.
     */
    @k_2
    public static q_2<p5, Composer, Integer, h2_2> y_3 = (q_2) v_2.c(-1846660506, false, q6_2$h.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> m_4 = (q_2) v_2.c(-1707954976, false, q6_2$g.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> k_3 = (q_2) v_2.c(-1401945836, false, q6_2$f.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> o_3 = (q_2) v_2.c(-1276513184, false, q6_2$e.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> e_4 = (q_2) v_2.c(-1270442071, false, q6_2$d.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> v_3 = (p_2) v_2.c(-1230986050, false, q6_2$c.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> j_4 = (p_2) v_2.c(-1168245838, false, q6_2$b.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> A = (p_2) v_2.c(-1113422563, false, q6_2$a.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> b_5 = (p_2) v_2.c(-944449303, false, q6_2$t.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> x_3 = (p_2) v_2.c(-780193532, false, q6_2$r.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> r_3 = (p_2) v_2.c(-790317886, false, q6_2$s.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> t_3 = (p_2) v_2.c(-699106370, false, q6_2$q.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> z_3 = (p_2) v_2.c(-661145402, false, q6_2$p.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> i_4 = (q_2) v_2.c(-643931612, false, q6_2$o.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> g_4 = (q_2) v_2.c(-541682128, false, q6_2$n.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> C = (q_2) v_2.c(-470693625, false, q6_2$m.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> n_3 = (p_2) v_2.c(-229000834, false, q6_2$l.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> p_3 = (p_2) v_2.c(-185842620, false, q6_2$i.b);

    /**
     * E wraps q6_2$a0.b, one of two lambdas annotated with ComposableTarget for the UI applier;
     * the other is q6_2$k.b, held in D.
     */
    @k_2
    public static p_2<Composer, Integer, h2_2> E = (p_2) v_2.c(37575796, false, q6_2$a0.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> h_4 = (p_2) v_2.c(575301698, false, q6_2$b0.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> d_4 = (p_2) v_2.c(657782987, false, q6_2$c0.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> c_4 = (q_2) v_2.c(917296843, false, q6_2$d0.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> q_3 = (q_2) v_2.c(1113419554, false, q6_2$u.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> l_4 = (p_2) v_2.c(1152131198, false, q6_2$v.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> u_4 = (q_2) v_2.c(1702484764, false, q6_2$w.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> B = (p_2) v_2.c(1767216677, false, q6_2$x.b);

    @k_2
    public static p_2<Composer, Integer, h2_2> f_4 = (p_2) v_2.c(1866429650, false, q6_2$y.b);

    @k_2
    public static q_2<p5, Composer, Integer, h2_2> w_3 = (q_2) v_2.c(1921811868, false, q6_2$z.b);

    /**
     * None of the fields is final, so each getter returns whatever its field holds at call time;
     * reassigning D changes what k() returns.
     */
    @k_2
    public final p_2<Composer, Integer, h2_2> k() {
        return D;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> j() {
        return s_3;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> h() {
        return y_3;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> g() {
        return m_4;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> f() {
        return k_3;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> e() {
        return o_3;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> d() {
        return e_4;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> c() {
        return v_3;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> b() {
        return j_4;
    }

    /**
     * a() returns A, built from q6_2$a.b; the uppercase A() below instead returns E, built from
     * q6_2$a0.b.
     */
    @k_2
    public final p_2<Composer, Integer, h2_2> a() {
        return A;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> t() {
        return b_5;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> r() {
        return x_3;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> s() {
        return r_3;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> q() {
        return t_3;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> p() {
        return z_3;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> o() {
        return i_4;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> n() {
        return g_4;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> m() {
        return C;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> l() {
        return n_3;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> i() {
        return p_3;
    }

    /**
     * A() through D() pair with q6_2$a0 through q6_2$d0, while the lowercase getters pair with the
     * single-letter nested classes.
     */
    @k_2
    public final p_2<Composer, Integer, h2_2> A() {
        return E;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> B() {
        return h_4;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> C() {
        return d_4;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> D() {
        return c_4;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> u() {
        return q_3;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> v() {
        return l_4;
    }

    @k_2
    public final q_2<p5, Composer, Integer, h2_2> w() {
        return u_4;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> x() {
        return B;
    }

    @k_2
    public final p_2<Composer, Integer, h2_2> y() {
        return f_4;
    }

    /**
     * z() returns w_3, wrapped from q6_2$z.b under key 1921811868.
     */
    @k_2
    public final q_2<p5, Composer, Integer, h2_2> z() {
        return w_3;
    }
}
