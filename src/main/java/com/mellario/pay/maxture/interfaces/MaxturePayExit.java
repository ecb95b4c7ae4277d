/*
 * Callback a pay class invokes when the game should exit.
 */
package com.mellario.pay.maxture.interfaces;

/**
 * 游戏退出回调
 */
public interface MaxturePayExit {
	void gameExit();
}
