/*
 * Describes one stream of a channel: rate fields, a shield flag and a PlatForm that holds the tv,
 * pc and phone urls.
 */
package com.letv.channels.v0;

public class StreamEntry implements Cloneable {
    public String rate = "";        //码率
    public String rate_type = ""; //标清/高清
    public String rate_name = "";
    public PlatForm platform;
    public String clientProducts = "";
    public String stream_name = "";
    public String shield = "";  //是否屏蔽

    public class PlatForm {
        public String tv = "";
        public String pc = "";
        public String phone = "";
        
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    @Override
    public String toString() {
        // A null platform makes this throw.
        return String.format("[%s]{%s, %s, %s}", this.getClass().getSimpleName(), rate_name, rate_type, platform.tv);
    }
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy shares the same PlatForm object, so changing its urls through either copy
        // changes both.
        return super.clone();
    }
}
