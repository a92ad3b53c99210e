package c.a.t;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

/**
 * Each holder class below builds its k only when its field is first read, and that read happens
 * inside the matching call(), not when this class loads.
 */
public final class a_2 {
    public static final Scheduler a;
    public static final Scheduler b;

    // 各实例的注册顺序需保持: h -> e -> f -> c.a.r.g.h.e() -> g
    static {
        RxJavaPlugins.initSingleScheduler(new h());
        a = RxJavaPlugins.initComputationScheduler(new b_2());
        b = RxJavaPlugins.initIoScheduler(new c_2());
        TrampolineScheduler.instance();
        RxJavaPlugins.initNewThreadScheduler(new f_2());
    }

    /**
     * Passes the stored instance through c.a.s.a_2.o on every call instead of returning a
     * directly; b() does the same with q.
     */
    public static Scheduler a() {
        return RxJavaPlugins.onComputationScheduler(a);
    }

    public static Scheduler b() {
        return RxJavaPlugins.onIoScheduler(b);
    }

    public static final class b_2 implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return a_3.a;
        }
    }

    public static final class h implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return g_2.a;
        }
    }

    public static final class f_2 implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return e_2.a;
        }
    }

    public static final class c_2 implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return d_2.a;
        }
    }

    public static final class e_2 {
        public static final Scheduler a = new NewThreadScheduler();
    }

    public static final class d_2 {
        public static final Scheduler a = new IoScheduler();
    }

    public static final class a_3 {
        public static final Scheduler a = new ComputationScheduler();
    }

    public static final class g_2 {
        public static final Scheduler a = new SingleScheduler();
    }
}
