package com.renmetor.livetv.porting;

/**
 * Hands out the display helper of this TV's chip: the MStar one (MediaPlayerHelper_Air), which
 * does nothing where the chip's picture manager is absent.
 */
public class PlayerFactory {
	private static PlayerFactory instance;

	public static synchronized PlayerFactory getInstance() {
		if (instance == null) {
			instance = new PlayerFactory();
		}
		return instance;
	}

	public MediaPlayerInterface getPlayerInterface() {
		return MediaPlayerHelper_Air.getInstance();
	}
}
