package com.dalremex.hywidget.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the server's clock catalogue: {"data": {"list": [clock, ...]}}.
 */
public class ClockBeanList {
    public Data data;

    public static class Data {
        public List<ClockBean> list;
    }

    public static class ClockBean implements Serializable {
        /**
         * Index into WatchRenderer's skin arrays (0..21).
         */
        public int clock_id;
        public String title;
        /**
         * Address of the clock's picture.
         */
        public String pic;
        public int used;
        /**
         * 1 when the clock may be used; anything else shows it locked.
         */
        public int is_unlock;
    }
}
