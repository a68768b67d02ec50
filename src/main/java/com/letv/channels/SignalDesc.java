/*
 * Maps each SIGNAL kind to a numeric code in a static table that is filled once when the class
 * loads; getCode looks a kind up and returns its code as text.
 */
package com.letv.channels;

import java.util.HashMap;
import java.util.Map;

public class SignalDesc {
    public enum SIGNAL {
        SATV,       //卫星电视， 1
        Cable,      //有线电视， 2
        Live,       //直播, 3
        CarouselV1, //轮播1, 5
        Virtual,    //虚拟信号, 6
        CarouselV2, //轮播, 7
        Online,     //点播源, 8
    };

    public static Map<SIGNAL, Integer> signalMap = new HashMap<SIGNAL, Integer>();
    static {
        signalMap.put(SIGNAL.SATV, 1);
        signalMap.put(SIGNAL.Cable, 2);
        signalMap.put(SIGNAL.Live, 3);
        signalMap.put(SIGNAL.CarouselV1, 5);
        signalMap.put(SIGNAL.Virtual, 6);
        signalMap.put(SIGNAL.CarouselV2, 7);
        signalMap.put(SIGNAL.Online, 8);
    }
    
    int code;
    SIGNAL signal;

    @Override
    public String toString() {
        return "signal: " + signal.toString() + ", code: " + Integer.toString(code);
    }

    public static String getCode(SIGNAL signal){
    	// All seven kinds are put above; a null key gets null here, and toString then throws.
    	return signalMap.get(signal).toString();
    }
}
