package c.a.t;

import c.a.k;

import java.util.concurrent.Callable;

/**
 * Each holder class below builds its k only when its field is first read, and that read happens
 * inside the matching call(), not when this class loads.
 */
public final class a_2 {
    public static final k a;
    public static final k b;

    // 各实例的注册顺序需保持: h -> e -> f -> c.a.r.g.h.e() -> g
    static {
        c.a.s.a_2.h(new h());
        a = c.a.s.a_2.e(new b_2());
        b = c.a.s.a_2.f(new c_2());
        c.a.r.g.h.e();
        c.a.s.a_2.g(new f_2());
    }

    /**
     * Passes the stored instance through c.a.s.a_2.o on every call instead of returning a
     * directly; b() does the same with q.
     */
    public static k a() {
        return c.a.s.a_2.o(a);
    }

    public static k b() {
        return c.a.s.a_2.q(b);
    }

    public static final class b_2 implements Callable<k> {
        @Override
        public k call() {
            return a_3.a;
        }
    }

    public static final class h implements Callable<k> {
        @Override
        public k call() {
            return g_2.a;
        }
    }

    public static final class f_2 implements Callable<k> {
        @Override
        public k call() {
            return e_2.a;
        }
    }

    public static final class c_2 implements Callable<k> {
        @Override
        public k call() {
            return d_2.a;
        }
    }

    public static final class e_2 {
        public static final k a = new c.a.r.g.d_2();
    }

    public static final class d_2 {
        public static final k a = new c.a.r.g.c_2();
    }

    public static final class a_3 {
        public static final k a = new c.a.r.g.a_2();
    }

    public static final class g_2 {
        public static final k a = new c.a.r.g.g_2();
    }
}
