/*
 * A plain bean tree that fastjson fills through its setters, one nested static class per JSON
 * object level. The fields and accessors keep the underscore key names, so each JSON key maps onto
 * its property directly. @Keep on every class, including each nested one, holds the class and
 * member names through shrinking, so this mapping still works in release builds. A key missing
 * from the JSON leaves its field null or 0.
 */
package com.draletro.beauty.advertisement.splash;

import android.support.annotation.Keep;

/**
 * The splash ad configuration (ad.json) as fastjson reads it: {"data": {"name", "ads":
 * {"background_url", "times_one_day", "starttime", "endtime", "burntime", "play": {"type",
 * "deeplink"}}}}. Times are epoch seconds, burntime seconds.
 */
@Keep
public class SplashResp {

    /**
     * Null when the response has no "data" object, so callers must check before reading the ads.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {

        private String name;
        /**
         * Null when "ads" is absent.
         */
        private AdsBean ads;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public AdsBean getAds() {
            return ads;
        }

        public void setAds(AdsBean ads) {
            this.ads = ads;
        }

        @Keep
        public static class AdsBean {

            /**
             * An underscored name, so the getter and setter become getBackground_url and
             * setBackground_url, which match the "background_url" key.
             */
            private String background_url;
            private int times_one_day;
            private long starttime;
            private long endtime;
            private int burntime;
            /**
             * Null when the ad has no "play" object.
             */
            private PlayBean play;

            public String getBackground_url() {
                return background_url;
            }

            public void setBackground_url(String background_url) {
                this.background_url = background_url;
            }

            public int getTimes_one_day() {
                return times_one_day;
            }

            public void setTimes_one_day(int times_one_day) {
                this.times_one_day = times_one_day;
            }

            public long getStarttime() {
                return starttime;
            }

            public void setStarttime(long starttime) {
                this.starttime = starttime;
            }

            public long getEndtime() {
                return endtime;
            }

            public void setEndtime(long endtime) {
                this.endtime = endtime;
            }

            public int getBurntime() {
                return burntime;
            }

            public void setBurntime(int burntime) {
                this.burntime = burntime;
            }

            public PlayBean getPlay() {
                return play;
            }

            public void setPlay(PlayBean play) {
                this.play = play;
            }

            @Keep
            public static class PlayBean {

                private int type;
                private String deeplink;

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public String getDeeplink() {
                    return deeplink;
                }

                public void setDeeplink(String deeplink) {
                    this.deeplink = deeplink;
                }
            }
        }
    }
}
