/*
 * Wraps the parsed channel list and can load it from a UTF-8 JSON file through
 * ChannelsV0ListResp.fromReader.
 */
package com.letv.channels.v0;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;

public class ChannelsV0ListJson {
    public List<ChannelsV0ListItem> channellist;
    
    public static ChannelsV0ListJson fromFile(String file) throws JSONException {
        // Returns null when the file cannot be read or the JSON holds no channellist.
        ChannelsV0ListJson errResp = null;
        
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            ChannelsV0ListResp resp = new ChannelsV0ListResp();
            errResp = (ChannelsV0ListJson) resp.fromReader(br);
            // Closing the reader also closes fis; the finally block closes fis again to cover an
            // exception thrown before this line.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return errResp;
    }
}
