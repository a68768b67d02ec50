package com.android.letv.browser.useragent;

/**
 * The user agents the browser can send, by the index stored in the "user_agent" preference, one
 * per row of R.array.useragents in its order: 0 the TV's own Android agent, 1 an Android phone
 * agent, 2 a desktop agent, 3 an iPad agent, 4 an iPhone agent.
 */
public interface UserAgentProvider {

    String[] USER_AGENTS = {
            "Mozilla/5.0 (Linux; Android 9; Letv TV) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.136 Safari/537.36",
            "Mozilla/5.0 (Linux; Android 9; Pixel 3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.136 Mobile Safari/537.36",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.136 Safari/537.36",
            "Mozilla/5.0 (iPad; CPU OS 12_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.1 Mobile/15E148 Safari/604.1",
            "Mozilla/5.0 (iPhone; CPU iPhone OS 12_2 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/12.1 Mobile/15E148 Safari/604.1"
    };
}
