/*
 * Callbacks GameView sends its host about game progress, touches, scoring and scroll animations,
 * plus getGameType, which GameView queries for mode-specific behavior.
 */
package com.pelrilio.basgec.android;

public interface GameStatusListener {
	public static final int TYPE_ARCADE = 0;
	public static final int TYPE_CLASSIC = 1;
	public static final int TYPE_ZEN = 2;
	
	public void onPrepare();
	public void onGameEnd();
	public void onGameStart();
	public void onGameWon();
	public void onGamePause();
	public void onGameResume();
	public void onManualPress();
	public void onBoxHit();
	public void onBoxMiss();
	public void onScoreUpdate(int score);
	public void onRollbackFinish();
	public void onRollForwardFinish();
	public int getGameType();
}
