/*
 * The lookup answer nested one level: the outer object only wraps a Value, and getValue returns
 * null until setValue is called.
 */
package com.meizu.media.music.data.bean;

/**
 * Answer of the ringtone-match lookup: value.hv above zero means a matching ringtone exists.
 */
public class KuyinHvrBean {
    private Value value;

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * Static, so a Value can be built without an outer object.
     */
    public static class Value {
        /**
         * The return code is kept as text, never parsed.
         */
        private String retcode;
        private String retdesc;
        private int hv;

        public String getRetcode() {
            return retcode;
        }

        public void setRetcode(String retcode) {
            this.retcode = retcode;
        }

        public String getRetdesc() {
            return retdesc;
        }

        public void setRetdesc(String retdesc) {
            this.retdesc = retdesc;
        }

        public int getHv() {
            return hv;
        }

        public void setHv(int hv) {
            this.hv = hv;
        }
    }
}
